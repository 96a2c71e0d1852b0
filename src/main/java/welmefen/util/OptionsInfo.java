package welmefen.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* Read/write options for a program.
*
*/
public class OptionsInfo {

	/** Name of file for storing settings */
    private String file = null;

	/** The contents of the option file */
    private Hashtable<String, String> options = null;
    
	/**
	 * Creates an empty <code>OptionsInfo</code> object.
	 */
    public OptionsInfo () {
        options = new Hashtable<String, String>();
    }

	/**
	 * Creates an <code>OptionsInfo</code> object.
	 * @param fname Name of file to use for options.
	 */
    public OptionsInfo(String fname) {
        // Nothing is read here; readOptions must be called to load the file.
        options = new Hashtable<String, String>();
        file = fname;
    }

	/**
	 * Clears out the entire options list.
	 */
    public synchronized void clearOptions() {

        options.clear();
    }
   
	/**
	 * Reads options from a file.
	 */
    public synchronized void readOptions () {

        String line, option, value;
        int index;
        
        // Without a file name, reading does nothing and keeps the current entries.
        if (file == null)
            return;
        
        try {
            BufferedReader fin = new BufferedReader (new FileReader (file));
            try {
                do {
                    // A null line reaches continue, which goes to the while test, and that test
                    // ends the loop.
                    line = fin.readLine();
                    if (line == null)
                        continue;
                    index = line.indexOf("=");
                    // Lines with no '=' or with '=' as the last character are skipped. For
                    // example, "a=" is dropped, while "=b" stores the key "" with value "b".
                    if ((index < 0) || (index >= (line.length()-1)))
                        continue;
                    option = line.substring(0, index);
                    // Only the first '=' splits the line, so "k=a=b" stores key "k" with value
                    // "a=b".
                    value = line.substring(index+1);
                    
                    // replace or add this option
                    options.put(option, value);

                } while (line != null);
            } finally {
                // A missing or unreadable file is ignored silently, and entries already in memory
                // are kept.
                fin.close();
            }
        } catch (FileNotFoundException fnf) {
        } catch (Exception e) {
        }
    }
    
	/**
	 * Writes options to a file.
	 * @return Whether or not the write was successful.
	 */
    public synchronized boolean writeOptions () {

        String option, value;
        File parent, current;
        Enumeration e;
        
        // Returns false when no file name is set.
        if (file == null)
            return false;
        
        try {
			// create options directory if necessary
            current = new File(file);
            // A relative name is resolved against the working directory so that its parent is
            // never null.
            if (!current.isAbsolute())
                parent = current.getAbsoluteFile().getParentFile();
            else
                parent = new File(current.getParent());
            // The result of mkdirs is ignored; a failure shows up when the stream below fails to
            // open.
            if (!parent.isDirectory())
                parent.mkdirs();
                        
			// write options in file
            PrintWriter fout = new PrintWriter (new FileOutputStream (file));
            try {
                // Entries are written in hashtable order, not insertion order.
                for (e=options.keys(); e.hasMoreElements(); ) {
                    option = (String)e.nextElement();
                    value = options.get(option);
                    fout.println(option + "=" + value);
                }
                fout.flush();
            } finally {
                fout.close();
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
    
	/**
	 * Gets a value for an option.
	 * @param option Option whose value is to be returned.
	 * @return Value of option specified.
	 */
    public synchronized String getOption (String option) {

        return options.get(option);
    }

	/**
	 * Sets a value for an option.
	 * @param option Option whose value is to be set.
	 * @param value Value to set option to.
	 */
    public synchronized void setOption (String option, String value) {

        // Null values are ignored, because Hashtable rejects them; there is no way to remove an
        // option.
        if (value == null)
            return;
        options.put(option, value);
    }

	/**
	 * Gets the name of the options file.
	 * @return Name of options file.
	 */
    public String getFile(){
        return file;
    }
    
	/**
	 * Sets the name of the options file.
	 * @param name Name of option file.
	 */
    public void setFile(String name) {

        file = name;
    }
    
	/**
	 * Checks if the options are empty.
	 */
    public boolean isEmpty() {
        return options.isEmpty();
    }
}
