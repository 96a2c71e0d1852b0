/*
 * Turns a command-line argument array into a case-insensitive option table and serves typed,
 * validated lookups from it. setArgs fills the table, pairing each dash-prefixed word with the
 * word after it. getString, getInteger, getBoolean, getDouble and getURL then read through
 * getParameter. They return the caller's default when the option is absent and throw
 * ParameterException when a value cannot be used. getURL also relies on the base path set
 * beforehand to resolve relative file names.
 */
package welmefen.wizard;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import welmefen.util.ApplicationInfo;
import welmefen.util.SystemInfo;

/**
 * Get parameter from commandline
 */

public class CommandLineProcessor
{
    /**
     * Candidate drive letters; getURL upper-cases the first character of a value before looking it
     * up here.
     */
    static String upperCaseLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Maps an option name, lower-cased and without its dash, to its raw value; each setArgs call
     * rebuilds it from scratch.
     */
    Hashtable cmdlineOpts;
    /**
     * When this is null, getURL returns null for relative names rather than the default.
     */
    URL basepath = null; // used when command line option is a relative pathname

    public CommandLineProcessor(URL basepath, String args[])
    {
        setBasePath(basepath);
        setArgs(args);
    }

    public void setArgs(String args[])
    {
        // A fresh table means options from an earlier call never survive.
        cmdlineOpts = new Hashtable();
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].charAt(0) == '-')
            {
                // A trailing dash option with no word after it is dropped without notice.
                if (i + 1 < args.length)
                {
                    String key = args[i].substring(1).toLowerCase();
                    String val = args[i + 1];
                    // A repeated option overwrites its earlier value, so the last occurrence wins.
                    cmdlineOpts.put(key, val);
                    // Skips the value so it is not read as an option of its own; for example
                    // -Quality Good stores key quality with value Good.
                    i++;
                }
            }
            else
            {
                // Plain words all go under the empty key, so when there are several only the last
                // one is kept.
                cmdlineOpts.put("", args[i]);
            }
        }
    }

    public void setBasePath(URL basepath){ this.basepath = basepath;};

    public String getString(String parameter, String def) throws ParameterException
    {
        String result = getParameter(parameter);
        if (result != null)
        {
            // Only these enumerated options are lower-cased, so their values match in any case;
            // other strings keep the case they were given.
            if (parameter.equals("align") ||
                parameter.equals("valign") ||
                parameter.equals("colorspace") ||
                parameter.equals("delims") ||
                parameter.equals("imgtype") ||
                parameter.equals("quality") ||
                parameter.equals("namespace") ||
                parameter.equals("outtype"))
                result = result.toLowerCase();
        }

        // An empty value skips validation and falls through to the default below.
        if ((result != null) && !result.equals(""))
        {
            if (parameter.equals("align"))
            {
                if (!result.equals("left") && !result.equals("center") &&
                    !result.equals("middle") && !result.equals("right"))
                    throw new ParameterException(parameter, result);
            }
            else if (parameter.equals("valign"))
            {
                if (!result.equals("top") && !result.equals("center") &&
                    !result.equals("middle") && !result.equals("baseline") &&
                    !result.equals("bottom"))
                    throw new ParameterException(parameter, result);
            }
            else if (parameter.equals("colorspace"))
            {
                if (!result.equals("colors") && !result.equals("grayscale"))
                    throw new ParameterException(parameter, result);
            }
            else if (parameter.equals("delims"))
            {
                if (!result.equals("webtex") && !result.equals("mathml") &&
                    !result.equals("auto"))
                    throw new ParameterException(parameter, result);
            }
            else if (parameter.equals("imgtype"))
            {
                if (!result.equals("none") && !result.equals("jpeg") && 
                    !result.equals("gif") && !result.equals("png"))
                    throw new ParameterException(parameter, result);
            }
            else if (parameter.equals("quality"))
            {
                if (!result.equals("excellent") && !result.equals("verygood") &&
                    !result.equals("good") && !result.equals("notsogood"))
                    throw new ParameterException(parameter, result);
            }
            else if (parameter.equals("namespace"))
            {
                if (!result.equals("none") && !result.equals("mozilla") && 
                    !result.equals("viewercontrol") && !result.equals("mathplayer") && 
                    !result.equals("techexplorer"))
                    throw new ParameterException(parameter, result);
            }
            else if (parameter.equals("outtype"))
            {
                if (!result.equals("applets") && !result.equals("mathml_applets") && 
                    !result.equals("mathml_only") && !result.equals("images_only"))
                    throw new ParameterException(parameter, result);
            }
        }
        // Missing and empty values both yield def; for example -align Center returns center.
        return ((result != null && !result.equals("")) ? result : def);
    }

    public int getInteger(String parameter, int def)
    throws ParameterException
    {
        String result = getParameter(parameter);
        int resultInt = def;
        // An absent option returns def, but a present value, even an empty one, must parse as a
        // decimal int, so -width 12x raises ParameterException.
        if (result != null)
        {
            try
            {
                resultInt = Integer.parseInt(result);
            }
            catch (NumberFormatException e)
            {
                throw new ParameterException(parameter, result);
            }
        }
        return resultInt;
    }

    public boolean getBoolean(String parameter, boolean def) 
    throws ParameterException
    {
        String result = getParameter(parameter);
        boolean real_fraction = def;
        if (result != null)
        {
            // Case is ignored, so TRUE and False are accepted; anything else, including an empty
            // value, is rejected.
            if ("false".equals(result.toLowerCase()))
                real_fraction = false;
            else if ("true".equals(result.toLowerCase()))
                real_fraction = true;
            else
                throw new ParameterException(parameter, result);
        }
        return real_fraction;
    }
       
    public double getDouble(String parameter, double def) 
    throws ParameterException
    {
        String result = getParameter(parameter);
        double resultDouble = def;
        if (result != null)
        {
            try
            {
                // Admits only digits and at most one point, so values Double.valueOf would take,
                // such as -2 or 1e3, are rejected and turned into ParameterException.
                DigitCheck.check(result);
                resultDouble = Double.valueOf(result).doubleValue();
            }
            catch (NumberFormatException e)
            {
                throw new ParameterException(parameter, result);
            }
        }
        return resultDouble;
    }
       
    public URL getURL(String parameter, URL def) throws ParameterException
    {
        URL url = null;
        String result = getParameter(parameter);
        if ((result != null) && !result.equals(""))
        {
            try
            {
                url = new URL(result);
            }
            catch (MalformedURLException e)
            {
                // Windows drive letter path, e.g. D:\...
                boolean bool = false;
                try
                {
                    // A drive path needs a letter, a colon and the separator character in
                    // positions 0 to 2, and the OS name must start with windows.
                    bool = ((CommandLineProcessor.upperCaseLetters.indexOf(result.toUpperCase().charAt(0)) != -1) &&
                            (result.charAt(1) == ':') &&
                            (ApplicationInfo.FILE_SEPARATOR.charAt(0) == result.charAt(2)) &&
                            SystemInfo.OS_NAME.startsWith("windows"));
                }
                catch (StringIndexOutOfBoundsException strge)
                {
                    // too short to be a drive letter path
                }

                // absolute path
                if (bool || 
                    (ApplicationInfo.FILE_SEPARATOR.charAt(0) == result.charAt(0)))
                {
                    try
                    {
                        // Absolute names are prefixed with file: without any further resolution.
                        url = new URL("file:" + result);
                    }
                    catch (MalformedURLException exc)
                    {
                        throw new ParameterException(parameter, result);
                    }
                }

                // relative path, resolved against basepath
                else
                {
                    try 
                    {
                        if (basepath == null)
                        {
                            // With no base path, a relative name yields null, not def.
                            url = null;
                        }
                        else
                        {
                            // The base path's file part is joined with a slash; a base of
                            // file:/home/u and data/x.tex gives file:/home/u/data/x.tex.
                            String fullPath = basepath.getFile() + "/" + result;
                            url = new URL("file:" + fullPath);
                        }
                    }
                    catch (MalformedURLException except)
                    {
                        throw new ParameterException(parameter, result);
                    }
                }
            }
        }
        else
            url = def;
        return url;
    }

    private String getParameter(String parameter)
    {
        // Lower-casing the query matches the lower-cased keys stored by setArgs.
        return (String)cmdlineOpts.get(parameter.toLowerCase());
    }
}
