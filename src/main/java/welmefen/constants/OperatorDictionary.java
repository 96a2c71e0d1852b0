/*
 * Keeps a static table of operator properties keyed by operator text, where a key with no prefix
 * is the infix form and keys starting with "_pre_" or "_post_" are the prefix and postfix forms.
 * The static initializer fills the table through the addEntry family when the class loads, and two
 * side sets record which keys came from the punctuation and relational helpers. Callers query it
 * through lookUp, which falls back across forms and finally to a built-in property, or through the
 * exact-key simpleLookUp, formLookUp and the boolean tests. setOpDictFile can later read a text
 * file whose lines change entries in the same shared table or add new ones.
 */
package welmefen.constants;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * FORM_INFIX, FORM_PREFIX and FORM_POSTFIX, used unqualified in formLookUp, are not declared here,
 * so they come from the two implemented interfaces; all state and methods are static, so every
 * caller in the program shares one table.
 */
public class OperatorDictionary implements PropertyConstants, CharConstants {
	
	/**
	 * Holds the name last passed to setOpDictFile, or null until that runs; it is stored even when
	 * reading the file failed, so it records the request, not a successful load.
	 */
	private static String opdict_file;

	/**
	 * Parses a text file one trimmed line at a time: a line reading INFIX, PREFIX or POSTFIX (any
	 * case) switches the key prefix for the lines after it, blank lines and lines starting with //
	 * are skipped, and any other line is "name, lspace, rspace[, attr=value ...]". Entries are
	 * staged in a local table and merged into dict only after the whole file has been read and the
	 * default lines applied, so a read error partway through leaves dict unchanged.
	 */
	private static void readOperatorProperties(String fn) {
		
            // The prefix stays in force until the next section header, and it starts empty, so
            // lines before any header are treated as infix entries.
            String prefix = "";

            // Every exception, including a missing file, is caught below and dropped, so a bad
            // path or unreadable file just leaves the built-in table as it was, with no signal to
            // the caller.
            try {
                BufferedReader reader = new BufferedReader(new FileReader(fn));

                // Staging table for this file's entries; keeping them apart from dict lets the
                // default lines below be applied to the existing entries without touching the ones
                // this file names.
                Hashtable n_dict = new Hashtable();

                try {
                    String line = null;
                    String[] tmp = null;

                    while ((line = reader.readLine()) != null) {
                        // Trimming first means headers and comment markers match even when
                        // indented, and the header match ignores case, so "Prefix" and "PREFIX"
                        // both switch to "_pre_".
                        line = line.trim();

                        if (line.equalsIgnoreCase("INFIX")) {
                            prefix = "";
                        } else if (line.equalsIgnoreCase("PREFIX")) {
                            prefix = "_pre_";
                        } else if (line.equalsIgnoreCase("POSTFIX")) {
                            prefix = "_post_";
                        } else if (line.length() == 0 || line.startsWith("//")) {
                            // Ignore
                        } else {
                            // A line with fewer than three comma-separated fields cannot carry
                            // both spacing values, so it is skipped; for example "x,1em" splits
                            // into two fields and is ignored.
                            tmp = line.split(",");
                            if (tmp.length < 3) continue;

                            // An attribute without "=" or a spacing value that is not a number
                            // throws inside this block, and the catch clauses drop the whole line
                            // before it reaches n_dict, so a line with one bad attribute changes
                            // nothing.
                            try {
                                // Fields are trimmed so "x , 0.2em , 0.3em" parses the same as
                                // "x,0.2em,0.3em" before the unit suffix is checked.
                                for (int i = 0; i < tmp.length; i++) {
                                    tmp[i] = tmp[i].trim();
                                }

                                String name = tmp[0];
                                // Handles an operator that is itself a comma. The line
                                // ",,0.2em,0.3em" splits to ["", "", "0.2em", "0.3em"], both first
                                // fields are empty, so the name becomes "," and the line minus its
                                // first character is split again to ["", "0.2em", "0.3em"],
                                // putting the spacing values back at indexes 1 and 2. Fields from
                                // this second split are not trimmed.
                                if (tmp[0].equals("") && tmp[1].equals("")) {
                                    name = ",";
                                    tmp = line.substring(1).split(",");
                                }

                                // The literal name "default" is kept as written, in any case, so
                                // the merge step can find it; every other name is passed through
                                // EntityNames.get and turned into a String by concatenating with
                                // the empty string.
                                if (!name.equalsIgnoreCase("default")) {
                                    name = EntityNames.get(name) + "";
                                }
                                
                                // Under a PREFIX header a default line becomes "_pre_default" and
                                // under POSTFIX "_post_default", the keys the merge step below
                                // removes and applies.
                                name = prefix + name;
                                
                                // Starting from the lookUp result means attributes this line
                                // leaves out keep the values lookUp found for that name, including
                                // its form fallback; for a name unknown in every form lookUp
                                // supplies its built-in property, so prop is not left empty.
                                OperatorProperty prop = lookUp(name);
                                
                                if (prop == null)
                                    prop = new OperatorProperty();
                                
                                // Both spacing fields go through the same unit conversion, so
                                // "0.2em" stores 2 and "18u" stores 2 (18 / 10 = 1.8, rounded).
                                prop.lspace = getSpaceInTenthsOfEms(tmp[1]);
                                prop.rspace = getSpaceInTenthsOfEms(tmp[2]);

                                if (tmp.length > 3) {
                                    for (int i = 3; i < tmp.length; i++) {
                                        // Each extra field is split on "=", and the value matches
                                        // true only when it equals "true" ignoring case, so
                                        // "largeop=yes" sets the flag to false. Unknown attribute
                                        // names fall through every branch and are ignored.
                                        String name_value[] = tmp[i].trim().split("=");
                                                    
                                        if (name_value[0].equalsIgnoreCase("largeop")) {
                                            prop.large = name_value[1].equalsIgnoreCase("true");
                                        } else if (name_value[0].equalsIgnoreCase("fence")) {
                                            // Under a PREFIX header fence sets only l_fence, under
                                            // POSTFIX only r_fence, and in the infix section it
                                            // sets both from the same value.
                                            if (!prefix.equals("_post_"))
                                                prop.l_fence = name_value[1].equalsIgnoreCase("true");
                                            if (!prefix.equals("_pre_"))
                                                prop.r_fence = name_value[1].equalsIgnoreCase("true");
                                        } else if (name_value[0].equalsIgnoreCase("stretchy")) {
                                            prop.stretchy = name_value[1].equalsIgnoreCase("true");
                                        } else if (name_value[0].equalsIgnoreCase("accent")) {
                                            prop.accent = name_value[1].equalsIgnoreCase("true");
                                        } else if (name_value[0].equalsIgnoreCase("movablelimits")) {
                                            prop.movescripts = name_value[1].equalsIgnoreCase("true");
                                        } else if (name_value[0].equalsIgnoreCase("symmetric")) {
                                            prop.symmetric = name_value[1].equalsIgnoreCase("true");
                                        } else if (name_value[0].equalsIgnoreCase("dsi:linebreakop")) {
                                            prop.linebreakop = name_value[1].equalsIgnoreCase("true");
                                        }
                                    }
                                }
                                
                                // Keys are prefixed names, so a later line with the same name and
                                // section replaces an earlier one in the staging table, while the
                                // same name under another header gets its own key.
                                n_dict.put(name, prop);
                            } catch (IndexOutOfBoundsException ex) {
                            } catch (NumberFormatException ex) {
                            }
                        }
                    }
                } finally {
                    // Closing in finally releases the file whether the loop finishes or throws; an
                    // exception from readLine still propagates to the outer catch after the close,
                    // so n_dict is dropped unmerged.
                    reader.close();
                }

                // Default lines are not stored as operators: they are removed from the staging
                // table, and their lspace and rspace are written into entries already in dict.
                // Other attributes on a default line are not applied to those entries.
                if (n_dict.containsKey("default") ||
                    n_dict.containsKey("_pre_default") ||
                    n_dict.containsKey("_post_default")  )
                {
                    // Set default lspace and rspace.
                    OperatorProperty defProp = (OperatorProperty)n_dict.remove("default");
                    // remove returns null when that form had no default line, which the null
                    // checks below use to skip the form.
                    OperatorProperty preProp = (OperatorProperty)n_dict.remove("_pre_default");
                    OperatorProperty postProp = (OperatorProperty)n_dict.remove("_post_default");

                    // This walks dict, the entries that existed before this file, not the staged
                    // ones, so names listed in the file keep the spacing the file gave them once
                    // the merge below runs.
                    for (Enumeration e = dict.keys(); e.hasMoreElements(); ) {
                        String nm = (String)e.nextElement();

                        // A key starting with "_pre_" gets the prefix default and one starting
                        // with "_post_" the postfix default; with "_pre_default,0.1em,0.2em" in
                        // the file every existing "_pre_" entry ends with lspace 1 and rspace 2.
                        if (preProp != null && nm.startsWith("_pre_")) {
                            ((OperatorProperty)dict.get(nm)).lspace = preProp.lspace;
                            ((OperatorProperty)dict.get(nm)).rspace = preProp.rspace;
                        } else if (postProp != null && nm.startsWith("_post_")) {
                            ((OperatorProperty)dict.get(nm)).lspace = postProp.lspace;
                            ((OperatorProperty)dict.get(nm)).rspace = postProp.rspace;
                        }
                        
                        // This is a separate test, not part of the else chain, and it excludes
                        // prefixed keys, so the plain default reaches only keys with no form
                        // prefix.
                        if (defProp != null && !nm.startsWith("_pre_") && !nm.startsWith("_post_")) {
                            ((OperatorProperty)dict.get(nm)).lspace = defProp.lspace;
                            ((OperatorProperty)dict.get(nm)).rspace = defProp.rspace;
                        }
                    }
                }
                
                // The merge runs after the defaults pass, so a staged entry replaces any
                // same-named dict entry, including one the defaults pass just changed.
                for (Enumeration e = n_dict.keys(); e.hasMoreElements(); ) {
                    String key = (String)e.nextElement();
                    dict.put(key, (OperatorProperty)n_dict.get(key));
                }
            } catch (FileNotFoundException fnfe) {
            } catch (Exception e) {
            }
        }

	/**
	 * Converts a spacing field to a whole number of tenths of an em by its suffix: "em" values are
	 * multiplied by 10, "u" values and bare numbers are divided by 10. For example "0.25em" gives
	 * 2.5, "35u" gives 3.5 and "5" gives 0.5, and each rounds up to 3, 4 and 1. An empty field, a
	 * lone "em" or any non-numeric text makes parseFloat throw NumberFormatException, which the
	 * caller catches by skipping the line.
	 */
	private static int getSpaceInTenthsOfEms(String spaceval) {
            // The -1 start is always replaced, since every branch below either assigns space or
            // throws.
            float space = -1;
            
            if (spaceval.endsWith("em")) {
                String num = spaceval.substring(0, spaceval.length()-2);
                space = Float.parseFloat(num)*10;
            } else if (spaceval.endsWith("u")) {
                String num = spaceval.substring(0, spaceval.length()-1);
                space = Float.parseFloat(num)/10;
            } else {
                // substring(0, length) is the whole string, so a bare number is read as written
                // and then scaled like the "u" form.
                String num = spaceval.substring(0, spaceval.length());
                space = Float.parseFloat(num)/10;
            }
            
            // Math.round on a float rounds half up, so 1.5 becomes 2 and -1.5 becomes -1.
            return (int)Math.round(space);
        }

	/**
	 * Declared before the static initializer at the end of the class, and static initializers run
	 * in source order, so the table exists by the time the addEntry calls fill it; moving the
	 * static block above this line would make every addEntry call fail on a null table. The
	 * initial capacity of 990 only sizes the hash table.
	 */
	static Hashtable<String, OperatorProperty> dict     = new Hashtable<>(990);
	/**
	 * Filled only by addRelOpEntry, and never emptied, so a key keeps its membership even if a
	 * later call or the file replaces its property.
	 */
	static HashSet<String> relOp = new HashSet<>();
	/**
	 * Filled only by addPunctEntry, with any "_post_" prefix already removed by the String
	 * overload.
	 */
	static HashSet<String> punctOp = new HashSet<>();
	
	/**
	 * Stores an entry under the single character's string, replacing whatever was there; the key
	 * is the same string as the String overload would use for that character, so a char call and a
	 * String call for one character share one slot.
	 */
	private static void addEntry(char  ch, int op_form, int prec,
								 int space1, int space2) {


		dict.put(String.valueOf(ch),new OperatorProperty(op_form,prec,space1,space2));
	}

	/**
	 * Same as the five-argument char overload but passes the boolean through to the six-argument
	 * OperatorProperty constructor.
	 */
	private static void addEntry(char  ch, int op_form, int prec,
								 int space1, boolean symm, int space2) {
		dict.put(String.valueOf(ch),new OperatorProperty(op_form,prec,space1,symm,space2));
	}
	/**
	 * Used for multi-character names and for keys built with a "_pre_" or "_post_" prefix; the key
	 * is stored exactly as given.
	 */
	private static void addEntry(String  ch, int op_form, int prec,
								 int space1, int space2) {

		dict.put(ch,new OperatorProperty(op_form,prec,space1,space2));
	}
	/**
	 * Fence entries use the three-argument constructor with the first three numbers and put the
	 * last number in fencetype, so entries that share a type value, such as "(" and ")", can be
	 * matched as a pair by callers.
	 */
	private static void addFenceEntry(char ch, int op_form, int prec,
									  int space1, int type) {
		OperatorProperty op = new OperatorProperty(op_form,prec,space1);
		op.fencetype = type;
		dict.put(String.valueOf(ch),op);
	}
	/**
	 * String form of the fence helper for keys written as strings; "(" here and '(' in the char
	 * form would land on the same key.
	 */
	private static void addFenceEntry(String name, int op_form, int prec,
									  int space1, int type) {
		OperatorProperty op = new OperatorProperty(op_form,prec,space1);
		op.fencetype = type;
		dict.put(name,op);
	}

	/**
	 * Records the key as punctuation and then stores it through the plain addEntry, so
	 * isPunctuationOp and the dict entry use the same key.
	 */
	private static void addPunctEntry(char  ch, int op_form, int prec,
								 int space1, int space2) {
		punctOp.add(String.valueOf(ch));
		addEntry(ch,op_form,prec,space1,space2);

	}
	/**
	 * A leading "_post_" is removed before both the set and the table are updated, so "_post_!" is
	 * stored and recorded under the key "!" and is found by lookUp and formLookUp as an infix
	 * entry.
	 */
	private static void addPunctEntry(String  ch, int op_form, int prec,
								 int space1, int space2) {
		if (ch.startsWith("_post_"))
			ch = ch.substring(6);
		punctOp.add(String.valueOf(ch));
		addEntry(ch,op_form,prec,space1,space2);
					
	}	

	/**
	 * Records the key as relational before storing it, so isRelationalOp answers from the set
	 * alone and does not depend on the table entry.
	 */
	private static void addRelOpEntry(char  ch, int op_form, int prec,
								 int space1, int space2) {
		relOp.add(String.valueOf(ch));
		addEntry(ch,op_form,prec,space1,space2);
	}

	/**
	 * Relational variant that also passes the boolean through to the six-argument constructor, as
	 * used for '<' and '>'.
	 */
	private static void addRelOpEntry(char  ch, int op_form, int prec,
								 int space1, boolean symm, int space2) {
		relOp.add(String.valueOf(ch));
		addEntry(ch,op_form,prec,space1,symm,space2);
	}


		
	/**
	 * Exact string match against the punctuation set, so "_post_!" is false while "!" is true.
	 */
	public static boolean isPunctuationOp(String ch) {
		return punctOp.contains(ch);
	}

	/**
	 * Exact string match; form-prefixed keys are never in this set because addRelOpEntry only
	 * takes single characters.
	 */
	public static boolean isRelationalOp(String ch) {
		return relOp.contains(ch);
	}

		

	/**
	 * Reports which forms exist for ch, using exact keys only with no fallback: form is FORM_INFIX
	 * for the plain key, FORM_PREFIX for "_pre_" and FORM_POSTFIX for "_post_". With exactly one
	 * form, the result carries that form's property. With several forms, the result carries only
	 * the count, and the caller must choose a form itself. Returns null when no form exists.
	 */
	public static OperatorFormInfo formLookUp(String ch) {

		OperatorProperty prop = null,temp = null;		
		int form = 0,nforms = 0;

		// When several forms exist, prop ends holding the last one found, but the multi-form
		// result below does not use it.
		if ((temp=simpleLookUp(ch)) != null) {
			nforms += 1;
			form = FORM_INFIX;
			prop = temp;
		}
		if ((temp=simpleLookUp("_pre_"+ch)) != null) {
			nforms += 1;
			form = FORM_PREFIX;
			prop = temp;
		}

		if ((temp=simpleLookUp("_post_"+ch)) != null) {
			nforms += 1;
			form = FORM_POSTFIX;
			prop =temp;
		}
		// For "+" both "+" and "_pre_+" exist, so nforms is 2 and only the count is returned; for
		// "(" only the plain key exists, giving FORM_INFIX with its property; for "!" the
		// punctuation helper stored the plain key, so it also reports FORM_INFIX.
		if (nforms == 1)
			return new OperatorFormInfo(form,prop);
		if (nforms == 0)
			return null;
		
		return new OperatorFormInfo(nforms);
	}

	/**
	 * True only when at least two of the plain, "_pre_" and "_post_" keys exist for ch; a missing
	 * operator gives false rather than an error, since formLookUp's null is checked first.
	 */
	public static boolean isMultiForm(String ch) {
		OperatorFormInfo temp = formLookUp(ch);
		if (temp == null)
			return false;

		return temp.nforms > 1;
	}



	/**
	 * Tries the exact key, then strips a leading "_post_" or "_pre_" and tries the bare name, then
	 * the bare name with "_post_", then with "_pre_", and finally builds a fresh
	 * OperatorProperty(8,3,3). For example lookUp("_post_+") misses, then finds "+"; lookUp("sin")
	 * misses the plain and "_post_" keys and finds "_pre_sin". Because of the last step the result
	 * is never null.
	 */
	public static OperatorProperty lookUp(String key) {
		OperatorProperty tmp =(OperatorProperty) dict.get(key);

		if (tmp == null) {
			// Look for names like _post_x and _pre_x.
			String newkey = null;
			// The length tests need at least one character after the prefix, so a key of exactly
			// "_post_" or "_pre_" is treated as a bare name.
			if (key.length()>6 && key.substring(0,6).equals("_post_"))
				newkey = key.substring(6);
			else if (key.length()>5 && key.substring(0,5).equals("_pre_"))
				newkey = key.substring(5);
			else
				newkey = key;
			
			// This compares references: substring with a start above zero returns a new string, so
			// the test is true only when a prefix was stripped and skips a repeat of the exact-key
			// lookup for bare names.
			if (key != newkey)
				tmp = (OperatorProperty )dict.get(newkey);

			if (tmp == null) 
				tmp = (OperatorProperty)dict.get("_post_"+newkey);

			if (tmp == null)
				tmp = (OperatorProperty)dict.get("_pre_"+newkey);

			
			// Reached only when no form of the name exists, so unknown text still gets a usable
			// property instead of null.
			if (tmp == null) {
				tmp = new OperatorProperty(8,3,3);
			} 
		} 

            
        // Callers get the result of copy() rather than the table's stored object.
        return tmp.copy();
    }

	/**
	 * Exact lookup of one character with no form fallback; returns null when the character has no
	 * plain entry, even if a "_pre_" or "_post_" entry exists.
	 */
	public static OperatorProperty simpleLookUp(char ch) {
		return (OperatorProperty)dict.get(String.valueOf(ch));
	}

	/**
	 * Exact key lookup with no fallback, used by formLookUp; callers must add any "_pre_" or
	 * "_post_" prefix themselves and handle null.
	 */
	public static OperatorProperty simpleLookUp(String ch) {
		return (OperatorProperty)dict.get(ch);
	}

	
	/**
	 * Reports whether any form of s has an entry, using the same key families as lookUp but
	 * without the built-in fallback, so unknown text gives false. For example isOperator("cos") is
	 * true through "_pre_cos", and isOperator("_post_cos") is also true after stripping.
	 */
	public static boolean isOperator(String s) {

		boolean opflag = true;

		String newkey = null;

			// Checks "_pre_" before "_post_", the opposite order to lookUp; the result is the same
			// because a key cannot start with both.
			if (s.length()>5 && s.substring(0,5).equals("_pre_"))
				newkey = s.substring(5);
			else if (s.length()>6 && s.substring(0,6).equals("_post_"))
				newkey = s.substring(6);
			else
				newkey = s;

        // The exact key is tried first; when s has no prefix, newkey is s itself and the lookup
        // below repeats it harmlessly.
        OperatorProperty tmp = (OperatorProperty)dict.get(s);
        
        if (tmp == null) {
            tmp = (OperatorProperty)dict.get(newkey);

            if (tmp == null)
                tmp = (OperatorProperty)dict.get("_pre_"+newkey);

            if (tmp == null)
                tmp = (OperatorProperty)dict.get("_post_"+newkey);
            
            // Only after all four keys miss is the answer false.
            if (tmp == null)
                opflag = false;
        }

		return opflag;
	}
	
	/**
	 * The file is read and merged into the shared table before the name is recorded; since reading
	 * drops its own errors, this call returns normally even for a missing file and still records
	 * the name. Calling it again reads another file on top of the table as already changed.
	 */
	public static void setOpDictFile(String fn) {
		OperatorDictionary.readOperatorProperties(fn);
		opdict_file = fn;
	}
	
	/**
	 * Returns the last requested file name, or null if setOpDictFile was never called.
	 */
	public static String getOpDictFile() {
		return opdict_file;
	}

	/**
	 * Loads one fixed file path as a manual run; any failure is swallowed inside the reader, so it
	 * prints nothing either way.
	 */
	public static void main(String[] args) {
		
		OperatorDictionary.setOpDictFile("C:\\tmp\\mfopdict.txt");

	}
	
	static {
		 // Fills dict at class load. Each call passes its numbers unchanged to an OperatorProperty
		 // constructor, and a later call with the same key replaces the earlier entry, so the last
		 // call for a key decides what lookups see.
		 addEntry('\u2061',  0,                0,    0, 65000);

		 // "+" has this plain key and the "_pre_+" key added later in this block, so
		 // formLookUp("+") reports two forms and isMultiForm("+") is true. The same holds for "-",
		 // U+2212, U+00B1 and U+2213, whose prefix keys are added further down.
		 addEntry("+",       128,              3,    3, 28000);
		 addEntry('/',       0,                3,    3, 46000);
		 addEntry('*',       0,                3,    3, 39000);
		 addEntry('-',       0,                3,    3, 28000);
		 addEntry('\u2212',  0,                3,    3, 28000);
		 // "=" and "+" are the two entries here passing 128 as the second argument while their
		 // neighbours pass 0; the value goes to the constructor unchanged.
		 addEntry("=",       128,              3,    3, 26000);
		 addEntry('%',       0,                3,    3, 44000);
		 // A multi-character key: "mod" is only found when the caller looks up the whole string,
		 // not one character at a time.
		 addEntry("mod",     0,                3,    3, 44000);

		 // This run of entries shares the values 3, 3 and 26000, apart from a few with a slightly
		 // lower last number such as 25995 and 25980.
		 addEntry('\u224D',  0,                3,    3, 26000);
		 addEntry('\u226D',  0,                3,    3, 26000);
		 addEntry('\u2257',  0,                3,    3, 26000);
		 addEntry('\u2259',  0,                3,    3, 26000);
		 addEntry('\u225A',  0,                3,    3, 26000);
		 // U+2A6E is added again near the end of this block with 26500 as the last argument, and
		 // that later call replaces this entry.
		 addEntry('\u2A6E',  0,                3,    3, 26000);
		 addEntry('\u225C',  0,                3,    3, 26000);
		 addEntry('\u225F',  0,                3,    3, 26000);
		 addEntry('\u2260',  0,                3,    3, 25995);
		 addEntry('\u2245',  0,                3,    3, 26000);
		 addEntry('\u2247',  0,                3,    3, 26000);
		 addEntry('\u2261',  0,                3,    3, 26000);
		 addEntry('\u2262',  0,                3,    3, 25990);
		 addEntry('\u223C',  0,                3,    3, 25985);
		 addEntry('\u2243',  0,                3,    3, 26000);
		 addEntry('\u2241',  0,                3,    3, 26000);
		 addEntry('\u2244',  0,                3,    3, 26000);
		 addEntry('\u2246',  0,                3,    3, 26000);
		 addEntry('\u2248',  0,                3,    3, 25980);
		 addEntry('\u2249',  0,                3,    3, 25985);
		 addEntry('\u221D',  0,                3,    3, 26000);

		 // Adds the plain key; the next call adds the "_pre_" key for the same character with a
		 // different last argument, giving the character two forms.
		 addEntry('\u00B1',  0,                3,    3, 28000);
		 addEntry("_pre_"+String
				  .valueOf('\u00B1'),0,             3,    3, 47000);

		 addEntry('\u2213',  0,                3,    3, 28000);
		 addEntry("_pre_"+String
				  .valueOf('\u2213'),0,             3,    3, 47000);
		 addEntry('\u2214',  0,                3,    3, 28000); 
		 // These two use the six-argument overload with true, the only plain addEntry calls in
		 // this group that set the boolean.
		 addEntry('\u22CA',  0,                3,    3,true,26000);
		 addEntry('\u22C9',  0,                3,    3,true,26000);
		 addEntry('\u22CB',  0,                3,    3, 26000);
		 addEntry('\u22CC',  0,                3,    3, 26000);
		 // Word operators are stored as whole strings, like "mod" above, and have no
		 // single-character counterpart.
		 addEntry("and",     0,                3,    3, 20000);
		 addEntry("or",      0,                3,    3, 19000);
		 addEntry("xor",     0,                3,    3, 19000);
		 // The key is the one-character string ".", distinct from the U+00B7 and U+22C5 entries
		 // below.
		 addEntry('.',           0,                3,    3, 39000);
		 addEntry('\u229E',  0,                3,    3, 28000);
		 addEntry('\u22A0',  0,                3,    3, 39000);
		 addEntry('\u229F',  0,                3,    3, 28000);
		 addEntry('\u22A1',  0,                3,    3, 39000);
		 addEntry('\u00D7',  0,                3,    3, 39000);
		 addEntry('\u2A2F',  0,                3,    3, 39000);
		 addEntry('\u2228',  0,                3,    3, 19000);
		 // These entries pass 2 rather than 3 for the two middle arguments, unlike most of the
		 // group.
		 addEntry('\u2225',  0,                2,    2, 26000);
		 addEntry('\u2226',  0,                2,    2, 26000);
		 addEntry('\u2223',  0,                3,    3, 26500);
		 addEntry('\u2224',  0,                2,    2, 26000);
		 addEntry('\u22A5',  0,                3,    3, 26000);
		 addEntry('\u22D4',  0,                3,    3, 26000);
		 addEntry('\u2240',  0,                2,    2, 34000);
		 addEntry('\u22A4',  0,                3,    3, 17000);

		 addEntry('\u00B7',  0,                3,    3, 40000);
		 addEntry('\u22C5',  0,                3,    3, 40000);
		 addEntry('\u00F7',  0,                3,    3, 46000);
		 addEntry('\u2218',  0,                3,    3, 70000);
		 // This entry and the three below pass 1 as the last argument, far below the values used
		 // for the rest of this group.
		 addEntry('\u2A3F',  0,                3,    3, 1);

		 addEntry('\u2022',  0,                3,    3, 1);
		 addEntry('\u25A1',  0,                3,    3, 1);
		 addEntry('\u25AA',  0,                3,    3, 1);

		 // Both entries here share 7000 as the last argument, lower than most single-character
		 // entries in this block.
		 addEntry('\u2234',  0,                3,    3, 7000);
		 addEntry('\u2235',  0,                3,    3, 7000);
		 // Prefix-only entries: these keys exist only with "_pre_", so lookUp of the bare
		 // character finds them through its "_pre_" fallback and formLookUp reports FORM_PREFIX.
		 addEntry("_pre_"+String.valueOf('\u2207'),  0,               2,   1, 54000);
		 // The key here is two characters after "_pre_", so only a lookup of that exact
		 // two-character text finds it, not either character alone.
		 addEntry("_pre_"+String.valueOf('\u2207')+String.valueOf('\u00B7'),  0,          2,   1, 53500);
		 addEntry("_pre_"+String.valueOf('\u2207')+String.valueOf('\u22C5'),  0,          2,   1, 53500);
		 addEntry("_pre_"+String.valueOf('\u2207')+String.valueOf('\u00D7'),  0,          2,   1, 53700);		 


		 // In this arrow group some entries pass 2 as the second argument while others pass 0, and
		 // the middle two numbers vary between 1, 2, 3 and 4.
		 addEntry('\u2190',  2,              3,    3, 27010);
		 addEntry('\u21D0',  0,              4,    4, 27000);
		 addEntry('\u2192',  2,              3,    3, 27000);
		 addEntry('\u21D2',  0,              3,    3, 27000);
		 addEntry('\u21D4',  0,              4,    4, 27000);
		 addEntry('\u2194',  2,              3,    3, 27000);
		 addEntry('\u21A6',                        0,               4,   3, 27000);
		 addEntry('\u21AA',                        0,               3,   3, 27000);
		 addEntry('\u21A9',                        0,               3,   3, 27000);
		 addEntry('\u2191',                        2,               3,   3, 57000);
		 addEntry('\u21D1',                        0,               3,   3, 57000);
		 addEntry('\u2193',                        2,               3,   3, 57000);
		 addEntry('\u21D3',                        0,               3,   3, 57000);
		 addEntry('\u2195',                        2,               3,   3, 57000);
		 addEntry('\u21D5',                        0,               3,   3, 57000);
		 addEntry('\u2197',                        0,               3,   3, 27010);
		 addEntry('\u2198',                        0,               3,   3, 27010);
		 addEntry('\u2196',                        0,               3,   3, 27000);
		 addEntry('\u2199',                        0,               3,   3, 27000);
		 addEntry('\u27F5',                        2,               2,   3, 27000);
		 addEntry('\u27F6',                        2,               3,   2, 27000);
		 addEntry('\u27F7',                        2,               2,   2, 27000);
		 // Private-use characters are stored like any other single character.
		 addEntry('\uE191',                        2,               1,   1, 27000);
		 addEntry('\uE193',                        2,               1,   1, 27000);
		 addEntry('\uE195',                        2,               1,   1, 27000);
		 addEntry('\u219A',                        0,               3,   3, 27000); 
		 addEntry('\u219B',                        0,               3,   3, 27000);
		 addEntry('\u21AE',                        0,               3,   3, 27000);
		 addEntry('\u21CD',                        0,               4,   4, 27000);
		 addEntry('\u21CF',                        0,               4,   4, 27000);
		 addEntry('\u21CE',                        0,               4,   4, 27000);
		 addEntry('\u22B8',                        0,               4,   3, 27000);

		 addEntry('\u21BC',                        0,               3,   3, 27000);
		 addEntry('\u21C0',                        2,               3,   3, 27000);
		 addEntry('\u21DD',                        0,               3,   3, 27000);
		 addEntry('\u21AD',                        0,               3,   3, 27000);

	     // This run of entries passes 2, 2 for the middle arguments and 24000 at the end, with two
	     // exceptions below.
	     addEntry('\u2282',     0,     2,       2,           24000);  
	     addEntry('\u2286',     0,     2,       2,           24000);  
	     addEntry('\u2283',     0,     2,       2,           24000);
	     addEntry('\u2287',     0,     2,       2,           24000);
	     // The six-argument overload with true; the entry after it also uses true but ends with
	     // 16000 instead of 24000.
	     addEntry('\u2208',     0,     2,       2, true ,    24000);  
	     addEntry('\u220B',     0,     2,       2, true ,    16000);  
	     addEntry('\u2209',     0,     2,       2,           24000);  
	     addEntry('\u220C',     0,     2,       2,           24000);  
	     addEntry('\u2284',     0,     2,       2,           24000);  
	     addEntry('\u2288',     0,     2,       2,           24000);
	     addEntry('\u2285',     0,     2,       2,           24000);
	     addEntry('\u2289',     0,     2,       2,           24000);
	     addEntry('\u228A',     0,     2,       2,           24000);
	     addEntry('\u228B',     0,     2,       2,           24000);
	  

		 // Two characters sharing the same values, one standard and one private-use.
		 addEntry('\u2216',      0,                3,     2,    45000);
		 addEntry('\uE216',      0,                3,     2,    45000);
		 // Both entries pass 0 for the two middle arguments.
		 addEntry('\u200B',      0,                0,     0,    65000); 
		 addEntry('\u2062',      0,                0,     0,    39000); 
		 addEntry('\u2201',      0,                1,     2,    24000);

		 // The punctuation helper both stores the entry and records the key in punctOp, so these
		 // keys answer true to isPunctuationOp.
		 addPunctEntry('\\',                         0,		0,  0,   45000); 
		 // The key is the single comma, the same key a file line for the comma operator builds
		 // after its double split.
		 addPunctEntry(',',                        0,                0,    3, 3000);  
		 addPunctEntry(';',                      0,                0,    3, 5000);  
		 addPunctEntry(':',                      0,               1,    2, 10000);
		 // Stored under the key "!", not "_post_!", because the String punctuation helper strips
		 // the prefix before storing.
		 addPunctEntry("_post_!",                  0,              1,    0, 61000); 
		 addPunctEntry('\u2026',      0,              0,    0, 15000);
		 addPunctEntry('\u22EF',      0,              0,    0, 15000);
		 addPunctEntry('\u22EE',      0,              0,    0, 15000);
		 addPunctEntry('\u22F1',      0,              0,    0, 15000);

	     // This group of entries uses 16 or 18 as the second argument and, apart from '^' with 1,
	     // 1, zeros for the middle two.
	     addEntry('\u00AF',      18,            0,    0, 68000); 
	     addEntry('\u0332',      18,            0,    0, 68000); 
	     addEntry('\uE1C0',      18,            0,    0, 68000);  
	     addEntry('^',           18,            1,    1, 68000);
	     addEntry('\u0302',      16,            0,    0, 68000);
	     addEntry('\u02C7',      18,            0,    0, 68000); 
	     addEntry('\u02D9',      16,            0,    0, 68000);
	     addEntry('\u00A8',      16,            0,    0, 68000);
	     addEntry('\uFE37',      18,            0,    0, 68000); 
	     addEntry('\uFE38',      18,            0,    0, 68000);
	     addEntry('\u23B5',      18,            0,    0, 68000); 
	     addEntry('\u23B4',      18,            0,    0, 68000);  
	     addEntry('\u02DC',      18,            0,    0, 68000); 
	     addEntry('\u2322',      18,            0,    0, 68000);  
	     // The plain '~' key; "_pre_~" is added below, so '~' has two forms.
	     addEntry('~',           18,            0,    0, 68000);

	     // Gives '%' a postfix key next to its plain key added above, so formLookUp("%") reports
	     // two forms.
	     addEntry("_post_%",  0,            0,    0, 60000);
	     addEntry("_post_"+String.valueOf('\u2032'),  0,      0,    2, 60000);  
	     addEntry("_post_"+String.valueOf('\u266F'),  0,      0,    2, 60000);
	     addEntry("_post_"+String.valueOf('\u266E'),  0,      0,    2, 60000);
	     addEntry("_post_"+String.valueOf('\u266D'),  0,      0,    2, 60000);  
	  

		 // Prefix-only keys for these three characters, with zero for both middle arguments.
		 addEntry("_pre_"+String.valueOf('\u2220'),    0,          0,   0,   47000);
		 addEntry("_pre_"+String.valueOf('\u2221'),    0,          0,   0,   47000);
		 addEntry("_pre_"+String.valueOf('\u2222'),    0,          0,   0,   47000);
		 // U+223C also has a plain entry earlier in this block, so it has two forms.
		 addEntry("_pre_"+String.valueOf('\u223C'),    0,          2,   1,   48000);
		 addEntry("_pre_~",                       0,          2,   1,   48000);
	     addEntry("_post_"+String.valueOf('\u00B0'),      0,              0,   0, 60000);
	     // These three prefix entries share the values 2, 1 and 23000.
	     addEntry("_pre_"+String.valueOf('\u2203'),      0,   2,1, 23000);  
	     addEntry("_pre_"+String.valueOf('\u2204'),      0,   2,1, 23000);   
	     addEntry("_pre_"+String.valueOf('\u2200'),      0,   2,1, 23000);  
		 addEntry("_pre_"+String.valueOf('\u00AC'),    0,        2,  1,   48000);
		 addEntry("_pre_"+String.valueOf('\u2146'),    0,        2,  0,   54000);
		 addEntry("_pre_"+String.valueOf('\u2145'),    0,        2,  1,   54000);
		 addEntry("_pre_"+String.valueOf('\u2202'),    0,        2,  1,   54000);
		 // Prefix keys for both minus characters and "+", paired with the plain entries near the
		 // top of this block.
		 addEntry("_pre_-"                , 0,          2,   1,   47000);
		 addEntry("_pre_"+String.valueOf('\u2212'), 0,          2,   1,   47000);
		 addEntry("_pre_+",                       0,          2,   1,   47000);

	     // U+2297, U+2295, U+2296, U+2299, U+2298, U+222A and U+2229 get both this "_pre_" entry
	     // and a plain entry a few lines below, with different numbers for each form.
	     addEntry("_pre_"+String.valueOf('\u2297'),         5,   0,  2,    35000);  
	     addEntry("_pre_"+String.valueOf('\u2295'),         5,   0,  2,    35000);  
	     addEntry("_pre_"+String.valueOf('\u2296'),         5,   0,  2,    35000);  
	     addEntry("_pre_"+String.valueOf('\u2299'),         5,   0,  2,    35000);  
	     addEntry("_pre_"+String.valueOf('\u2298'),         5,   0,  2,    35000);  
	     addEntry("_pre_"+String.valueOf('\u222A'),         5,   0,  2,    35000);
	     addEntry("_pre_"+String.valueOf('\u2229'),         5,   0,  2,    35000);
	     // This entry passes -1 as the fourth argument; the value goes to the constructor
	     // unchanged.
	     addEntry("_pre_"+String.valueOf('\u222B'),         1,   0,  -1,    31000);  
	     addEntry("_pre_"+String.valueOf('\u222C'),         1,   0,  0,    30000);  
	     addEntry("_pre_"+String.valueOf('\u222D'),         1,   0,  0,    30000);
	     // The only entry in this block passing 133 as the second argument.
	     addEntry("_pre_"+String.valueOf('\u2211'),       133,   1,  2,    29000);
	     // Plain keys for characters whose "_pre_" keys were added just above, giving each two
	     // forms.
	     addEntry('\u2297',         5,   2,  2,    41000);
	     addEntry('\u2295',         5,   1,  1,    30000);
	     addEntry('\u2296',         0,   1,  1,    30000);
	     addEntry('\u2298',         0,   1,  1,    30000);
	     addEntry('\u2299',         5,   1,  1,    51000);
	     addEntry('\u222A',         5,   3,  3,    32000);
	     addEntry('\u2229',         5,   3,  3,    33000);
	     // U+2210 gets only a plain key here.
	     addEntry('\u2210',         5,   1,  2,    36000);
	     addEntry("_pre_"+String.valueOf('\u222E'),         5,   0,  0,    31000);
	     addEntry("_pre_"+String.valueOf('\u220F'),         5,   1,  2,    35000);
	     addEntry('\u2227',         5,   1,  2,    20000);
		 // Private-use characters added with "_pre_" keys and the same values as the -1 entry
		 // above.
		 addEntry("_pre_"+String.valueOf('\uE22B'),         1,   0,   -1,    31000);
		 addEntry("_pre_"+String.valueOf('\uE22C'),         1,   0,   -1,    31000);
		 addEntry("_pre_"+String.valueOf('\uE22D'),         1,   0,   -1,    31000);
	     addEntry("_pre_"+String.valueOf('\uE211'),         5,   1,   2,    29000);
	     addEntry("_pre_"+String.valueOf('\u2A02'),         5,   1,   2,    41000);
	     addEntry("_pre_"+String.valueOf('\u2A01'),         5,   1,   2,    30000);
	     addEntry("_pre_"+String.valueOf('\u2A00'),         5,   1,   2,    51000);
	     addEntry("_pre_"+String.valueOf('\u22C3'),         5,   1,   2,    32000);
	     addEntry("_pre_"+String.valueOf('\u22C2'),         5,   1,   2,    33000);
	     addEntry("_pre_"+String.valueOf('\u22C0'),         5,   1,   2,    43000);
	     addEntry("_pre_"+String.valueOf('\u22C1'),         5,   1,   2,    42000);
	     addEntry("_pre_"+String.valueOf('\uE210'),         5,   1,   2,    35000);
	     addEntry("_pre_"+String.valueOf('\uE22E'),         5,   0,   0,    31000);
	     addEntry("_pre_"+String.valueOf('\uE20F'),         5,   1,   2,    35000);

		 // Multi-character names under "_pre_"; these three pass 4 as the second argument and
		 // differ only in the last number.
		 addEntry("_pre_lim"                , 4,          1,      1, 28800);
		 addEntry("_pre_liminf"             , 4,          1,      1, 28810);
		 addEntry("_pre_limsup"             , 4,          1,      1, 28820);

		 // Prefix entries for single characters and then function names. Most pass 1 and 3 as the
		 // middle arguments, some pass 1, 1 or 1, 0, and all share 64500 at the end.
		 addEntry("_pre_"+String.valueOf('\u2113'),0,          1,      1, 64500);
		 addEntry("_pre_"+String.valueOf('\u211C'),0,          1,      1, 64500);
		 addEntry("_pre_"+String.valueOf('\u2111'),0,          1,      1, 64500);
		 addEntry("_pre_"+String.valueOf('\u03C3'),0,          1,      1, 64500);  
		 addEntry("_pre_Pr"                 , 0,          1,      3, 64500);
		 addEntry("_pre_abs"                , 0,          1,      3, 64500);
		 addEntry("_pre_arccos"             , 0,          1,      3, 64500);
		 addEntry("_pre_arcsin"             , 0,          1,      3, 64500);
		 addEntry("_pre_arctan"             , 0,          1,      3, 64500);
		 addEntry("_pre_arcsec"             , 0,          1,      3, 64500);
		 addEntry("_pre_arccsc"             , 0,          1,      3, 64500);
		 addEntry("_pre_arccot"             , 0,          1,      3, 64500);
		 addEntry("_pre_arcsinh"            , 0,          1,      3, 64500);
		 addEntry("_pre_arccosh"            , 0,          1,      3, 64500);
		 addEntry("_pre_arctanh"            , 0,          1,      3, 64500);
		 addEntry("_pre_arccsch"            , 0,          1,      3, 64500);
		 addEntry("_pre_arccoth"            , 0,          1,      3, 64500);
		 addEntry("_pre_arg"                , 0,          1,      3, 64500);
		 // "_pre_cos" passes 1, 1 while its neighbours such as "_pre_cosh" pass 1, 3.
		 addEntry("_pre_cos"                , 0,          1,      1, 64500);
		 addEntry("_pre_cosh"               , 0,          1,      3, 64500);
		 addEntry("_pre_cot"                , 0,          1,      3, 64500);
		 addEntry("_pre_coth"               , 0,          1,      3, 64500);
		 addEntry("_pre_csc"                , 0,          1,      3, 64500);
		 addEntry("_pre_csch"               , 0,          1,      3, 64500);
		 addEntry("_pre_deg"                , 0,          1,      3, 64500);
		 addEntry("_pre_det"                , 0,          1,      3, 64500);
		 addEntry("_pre_dim"                , 0,          1,      3, 64500);
		 addEntry("_pre_exp"                , 0,          1,      3, 64500);
		 addEntry("_pre_gcd"                , 0,          1,      0, 64500);
		 addEntry("_pre_hom"                , 0,          1,      3, 64500);
		 addEntry("_pre_inf"                , 0,          1,      1, 64500);
		 addEntry("_pre_ker"                , 0,          1,      3, 64500);
		 addEntry("_pre_lg"                 , 0,          1,      3, 64500);
		 addEntry("_pre_ln"                 , 0,          1,      3, 64500);
		 addEntry("_pre_log"                , 0,          1,      3, 64500);
		 addEntry("_pre_max"                , 0,          1,      1, 64500);
		 addEntry("_pre_mean"                , 0,          1,      0, 64500);
		 addEntry("_pre_median"             , 0,          1,      0, 64500);
		 addEntry("_pre_min"                , 0,          1,      1, 64500);
		 addEntry("_pre_mode"               , 0,          1,      0, 64500);
		 addEntry("_pre_sec"                , 0,          1,      3, 64500);
		 addEntry("_pre_sin"                , 0,          1,      1, 64500);
		 addEntry("_pre_sinh"               , 0,          1,      3, 64500);
		 addEntry("_pre_sup"                , 0,          1,      3, 64500);
		 addEntry("_pre_tan"                , 0,          1,      3, 64500);
		 addEntry("_pre_tanh"               , 0,          1,      3, 64500);

		 // The relational helper records these keys in relOp; the first two also pass true through
		 // the six-argument constructor.
		 addRelOpEntry('<',            0,            3, 3, true , 25970);
		 addRelOpEntry('>',            0,            3, 3, true , 25960);
		 // Four-argument relational entries with last values between 25940 and 25975, so close
		 // neighbours still differ.
		 addRelOpEntry('\u226E',       0,            3, 3, 25975);
		 addRelOpEntry('\u226F',       0,            3, 3, 25965);
		 addRelOpEntry('\u2264',       0,            3, 3, 25940);
		 addRelOpEntry('\u2265',       0,            3, 3, 25950);
		 addRelOpEntry('\u2270',       0,            3, 3, 25945);
		 addRelOpEntry('\u2271',       0,            3, 3, 25955);

		 // This run of relational entries shares 3, 3 and 26000.
		 addRelOpEntry('\uE270',                   0,         3, 3, 26000);
		 addRelOpEntry('\uE271',                 0,         3, 3, 26000);
		 addRelOpEntry('\u2A87',       0,            3, 3, 26000);
		 addRelOpEntry('\u2A88',       0,            3, 3, 26000);
		 addRelOpEntry('\u226A',       0,            3, 3, 26000);  
		 addRelOpEntry('\u226B',       0,            3, 3, 26000);
		 addRelOpEntry('\u22D8',       0,            3, 3, 26000);  
		 addRelOpEntry('\u22D9',       0,            3, 3, 26000);
		 addRelOpEntry('\u22D6',       0,            3, 3, 26000);
		 addRelOpEntry('\u22D7',       0,            3, 3, 26000);
		 addRelOpEntry('\u2268',       0,            3, 3, 26000);
		 addRelOpEntry('\u2269',       0,            3, 3, 26000);
		 addRelOpEntry('\u227A',       0,            3, 3, 26000);
		 addRelOpEntry('\u227B',       0,            3, 3, 26000);
		 addRelOpEntry('\u2280',       0,            3, 3, 26000);
		 addRelOpEntry('\u2281',       0,            3, 3, 26000);
		 // U+2AB0 in the next line is added again near the end of this block by plain addEntry,
		 // which replaces its table entry with 26500 as the last argument while relOp still
		 // contains it.
		 addRelOpEntry('\u2AAF',            0,                    3, 3, 26000);
		 addRelOpEntry('\u2AB0',            0,                    3, 3, 26000);
		 addRelOpEntry('\uEAAF',            0,                    3, 3, 26000);
		 addRelOpEntry('\uEAB0',            0,                    3, 3, 26000);
		 // U+227C is added again later by plain addEntry with 26500, which replaces this entry;
		 // its relOp membership from this call remains.
		 addRelOpEntry('\u227C',                   0,              3, 3, 26000);
		 addRelOpEntry('\u227D',                   0,              3, 3, 26000);
		 addRelOpEntry('\u25B5',       0,            3, 3, 26000);
		 addRelOpEntry('\u25B3',       0,            3, 3, 26000);
		 addRelOpEntry('\u25BF',       0,            3, 3, 26000);
		 addRelOpEntry('\u25C3',       0,            3, 3, 26000);
		 addRelOpEntry('\u25B9',       0,            3, 3, 26000);
		 addRelOpEntry('\u25B4',       0,            3, 3, 26000);
		 addRelOpEntry('\u25BE',       0,            3, 3, 26000);
		 addRelOpEntry('\u25C2',       0,            3, 3, 26000);
		 addRelOpEntry('\u25B8',       0,            3, 3, 26000);
		 addRelOpEntry('\u22B4',       0,            3, 3, 26000);
		 addRelOpEntry('\u22B5',       0,            3, 3, 26000);
		 addRelOpEntry('\u22EA',       0,            3, 3, 26000);
		 addRelOpEntry('\u22EB',       0,            3, 3, 26000);
		 addRelOpEntry('\u22EC',       0,            3, 3, 26000);
		 addRelOpEntry('\u22ED',       0,            3, 3, 26000);
		 // These relational entries share 17000 as the last argument.
		 addRelOpEntry('\u22A3',           0,              3, 3, 17000);
		 addRelOpEntry('\u22A2',            0,              3, 3, 17000);
	     addRelOpEntry('\u22A8',  0,              3, 3, 17000);
	     addRelOpEntry('\u22A9',  0,              3, 3, 17000);
	     addRelOpEntry('\u22AC',              0,              3, 3, 17000);
	     addRelOpEntry('\u22AD',              0,              3, 3, 17000);
	     addRelOpEntry('\u22AE',          0,              3, 3, 17000);
	     addRelOpEntry('\u22AF',          0,              3, 3, 17000);

		 // Fence pairs: each opening and closing character shares one type value, here 1 for round
		 // brackets, 2 for square and 3 for curly, and the opening and closing entries differ in
		 // the second argument.
		 addFenceEntry("(",      42,    1,    1, 1);
		 addFenceEntry(")",      74,    1,    1, 1);
		 addFenceEntry("[",      42,    2,    1, 2);
		 addFenceEntry("]",      74,    1,    2, 2);
		 addFenceEntry("{",      42,    2,    1, 3);
		 addFenceEntry("}",      74,    1,    2, 3);
		 // These pairs use 34 and 66, and the next two pairs 32 and 64, for opening and closing,
		 // with types 4 to 7.
		 addFenceEntry('\u230A', 34,    2,    1, 4);
		 addFenceEntry('\u230B', 66,    1,    2, 4);
		 addFenceEntry('\u2308', 34,    2,    1, 5);
		 addFenceEntry('\u2309', 66,    1,    2, 5);
		 addFenceEntry('\u231C', 32,    2,    1, 6);
		 addFenceEntry('\u231D', 64,    1,    2, 6);
		 addFenceEntry('\u231E', 32,    2,    1, 7);
		 addFenceEntry('\u231F', 64,    1,    2, 7);
		 // Both pairs here use type 8, so two different bracket pairs share one fencetype value.
		 addFenceEntry('\u2329', 42,    1,    2, 8);
		 addFenceEntry('\u232A', 74,    2,    1, 8);
		 addFenceEntry('\u27E8', 42,    1,    2, 8);
		 addFenceEntry('\u27E9', 74,    2,    1, 8);
		 // String.valueOf('|') is the same key "|", so the next line replaces this entry: the
		 // stored fence has type 10 and both middle values 1.
		 addFenceEntry("|",      106,   2,    2, 9);
		 // This call runs after the string call for "|", so its values are the ones every lookup
		 // of "|" returns.
		 addFenceEntry('|',      106,   1,    1, 10);
		 // A single fence with type 11 and 106 as the second argument, like the bar above.
		 addFenceEntry('\u2016', 106,   1,    1, 11);

		 // A long run of arrow-block characters stored with 0, 3, 3 and 27000.
		 addEntry('\u219C',      0,                3, 3, 27000); 
		 addEntry('\u219D',      0,                3, 3, 27000); 
		 addEntry('\u219E',      0,                3, 3, 27000); 
		 addEntry('\u219F',      0,                3, 3, 27000); 
		 addEntry('\u21A0',      0,                3, 3, 27000); 
		 addEntry('\u21A1',      0,                3, 3, 27000); 
		 addEntry('\u21A2',      0,                3, 3, 27000); 
		 addEntry('\u21A3',      0,                3, 3, 27000); 
		 addEntry('\u21A4',      0,                3, 3, 27000); 
		 addEntry('\u21A5',      0,                3, 3, 27000); 
		 addEntry('\u21A7',      0,                3, 3, 27000); 
		 addEntry('\u21A8',      0,                3, 3, 27000); 
		 addEntry('\u21AB',      0,                3, 3, 27000); 
		 addEntry('\u21AC',      0,                3, 3, 27000); 
		 addEntry('\u21AF',      0,                3, 3, 27000); 
		 addEntry('\u21B0',      0,                3, 3, 27000); 
		 addEntry('\u21B1',      0,                3, 3, 27000); 
		 addEntry('\u21B2',      0,                3, 3, 27000); 
		 addEntry('\u21B3',      0,                3, 3, 27000); 
		 addEntry('\u21B4',      0,                3, 3, 27000); 
		 addEntry('\u21B5',      0,                3, 3, 27000); 
		 addEntry('\u21B6',      0,                3, 3, 27000); 
		 addEntry('\u21B7',      0,                3, 3, 27000); 
		 addEntry('\u21B8',      0,                3, 3, 27000); 
		 addEntry('\u21B9',      0,                3, 3, 27000); 
		 addEntry('\u21BA',      0,                3, 3, 27000); 
		 addEntry('\u21BB',      0,                3, 3, 27000); 
		 addEntry('\u21BD',      0,                3, 3, 27000); 
		 addEntry('\u21BE',      0,                3, 3, 27000); 
		 addEntry('\u21BF',      0,                3, 3, 27000); 
		 addEntry('\u21C1',      0,                3, 3, 27000); 
		 addEntry('\u21C2',      0,                3, 3, 27000); 
		 addEntry('\u21C3',      0,                3, 3, 27000); 
		 addEntry('\u21C5',      0,                3, 3, 27000); 
		 addEntry('\u21C7',      0,                3, 3, 27000); 
		 addEntry('\u21C8',      0,                3, 3, 27000); 
		 addEntry('\u21C9',      0,                3, 3, 27000); 
		 addEntry('\u21CA',      0,                3, 3, 27000); 
		 addEntry('\u21CB',      0,                3, 3, 27000); 
		 addEntry('\u21CC',      0,                3, 3, 27000); 
		 addEntry('\u21D6',      0,                3, 3, 27000); 
		 addEntry('\u21D7',      0,                3, 3, 27000); 
		 addEntry('\u21D8',      0,                3, 3, 27000); 
		 addEntry('\u21D9',      0,                3, 3, 27000); 
		 addEntry('\u21DA',      0,                3, 3, 27000); 
		 addEntry('\u21DB',      0,                3, 3, 27000); 
		 addEntry('\u21DC',      0,                3, 3, 27000); 
		 addEntry('\u21DE',      0,                3, 3, 27000); 
		 addEntry('\u21DF',      0,                3, 3, 27000); 
		 addEntry('\u21E0',      0,                3, 3, 27000); 
		 addEntry('\u21E1',      0,                3, 3, 27000); 
		 addEntry('\u21E2',      0,                3, 3, 27000); 
		 addEntry('\u21E3',      0,                3, 3, 27000); 
		 addEntry('\u21E4',      0,                3, 3, 27000); 
		 addEntry('\u21E5',      0,                3, 3, 27000); 
		 addEntry('\u21E6',      0,                3, 3, 27000); 
		 addEntry('\u21E7',      0,                3, 3, 27000); 
		 addEntry('\u21E8',      0,                3, 3, 27000); 
		 addEntry('\u21E9',      0,                3, 3, 27000); 
		 addEntry('\u21EA',      0,                3, 3, 27000); 
		 addEntry('\u21EB',      0,                3, 3, 27000); 
		 addEntry('\u21EC',      0,                3, 3, 27000); 
		 addEntry('\u21ED',      0,                3, 3, 27000); 
		 addEntry('\u21EE',      0,                3, 3, 27000); 
		 addEntry('\u21EF',      0,                3, 3, 27000); 
		 addEntry('\u21F0',      0,                3, 3, 27000); 
		 addEntry('\u21F1',      0,                3, 3, 27000); 
		 addEntry('\u21F2',      0,                3, 3, 27000); 
		 addEntry('\u21F3',      0,                3, 3, 27000); 
		 addEntry('\u21F4',      0,                3, 3, 27000); 
		 addEntry('\u21F5',      0,                3, 3, 27000); 
		 addEntry('\u21F6',      0,                3, 3, 27000); 
		 addEntry('\u21F7',      0,                3, 3, 27000); 
		 addEntry('\u21F8',      0,                3, 3, 27000); 
		 addEntry('\u21F9',      0,                3, 3, 27000); 
		 addEntry('\u21FA',      0,                3, 3, 27000); 
		 addEntry('\u21FB',      0,                3, 3, 27000); 
		 addEntry('\u21FC',      0,                3, 3, 27000); 
		 addEntry('\u21FD',      0,                3, 3, 27000); 
		 addEntry('\u21FE',      0,                3, 3, 27000); 
		 addEntry('\u21FF',      0,                3, 3, 27000); 
	     // A run of operator characters stored with 0, 3, 3 and 26500; no helper other than plain
	     // addEntry is used until the fence entries further down.
	     addEntry('\u2206',                   0,  3, 3, 26500); 
	     addEntry('\u220A',                   0,  3, 3, 26500); 
	     addEntry('\u220D',                   0,  3, 3, 26500); 
	     addEntry('\u220E',                   0,  3, 3, 26500); 
	     addEntry('\u2215',                   0,  3, 3, 26500); 
	     addEntry('\u2217',                   0,  3, 3, 26500); 
	     addEntry('\u2219',                   0,  3, 3, 26500); 
	     addEntry('\u221B',                   0,  3, 3, 26500); 
	     addEntry('\u221C',                   0,  3, 3, 26500); 
	     addEntry('\u221F',                   0,  3, 3, 26500); 
	     addEntry('\u222F',                   0,  3, 3, 26500); 
	     addEntry('\u2230',                   0,  3, 3, 26500); 
	     addEntry('\u2231',                   0,  3, 3, 26500); 
	     addEntry('\u2232',                   0,  3, 3, 26500); 
	     addEntry('\u2233',                   0,  3, 3, 26500); 
	     addEntry('\u2236',                   0,  3, 3, 26500); 
	     addEntry('\u2237',                   0,  3, 3, 26500); 
	     addEntry('\u2238',               0,  3, 3, 26500); 
	     addEntry('\u2239',                   0,  3, 3, 26500); 
	     addEntry('\u223A',                   0,  3, 3, 26500); 
	     addEntry('\u223B',                   0,  3, 3, 26500); 
	     addEntry('\u223D',                   0,  3, 3, 26500); 
	     addEntry('\u223E',                   0,  3, 3, 26500); 
	     addEntry('\u223F',                   0,  3, 3, 26500);  
	     addEntry('\u2242',                   0,  3, 3, 26500);  
	     addEntry('\u224A',                   0,  3, 3, 26500); 
	     addEntry('\u224B',                   0,  3, 3, 26500); 
	     addEntry('\u224C',                   0,  3, 3, 26500); 
	     addEntry('\u224E',      0, 3, 3, 26500); 
	     addEntry('\u224F',     0, 3, 3, 26500); 
	     addEntry('\u2250',                   0,  3, 3, 26500); 
	     addEntry('\u2251',                   0,  3, 3, 26500); 
	     addEntry('\u2252',                   0,  3, 3, 26500); 
	     addEntry('\u2253',                   0,  3, 3, 26500); 
	     addEntry('\u2254',                   0,  3, 3, 26500); 
	     addEntry('\u2255',                   0,  3, 3, 26500); 
	     addEntry('\u2256',                   0,  3, 3, 26500); 
	     addEntry('\u2258',                   0,  3, 3, 26500); 
	     addEntry('\u225D',                   0,  3, 3, 26500); 
	     addEntry('\u225E',                   0,  3, 3, 26500); 
	     addEntry('\u2263',                   0,  3, 3, 26500); 
	     addEntry('\u2266',                   0,  3, 3, 26500); 
	     addEntry('\u2267',                   0,  3, 3, 26500); 
	     addEntry('\u226C',                   0,  3, 3, 26500); 
	     addEntry('\u2272',                   0,  3, 3, 26500); 
	     addEntry('\u2273',                   0,  3, 3, 26500); 
	     addEntry('\u2274',                   0,  3, 3, 26500);          
	     addEntry('\u2275',                   0,  3, 3, 26500);  
	     addEntry('\u2276',                   0,  3, 3, 26500);          
	     addEntry('\u2277',                   0,  3, 3, 26500);  
	     addEntry('\u2278',                   0,  3, 3, 26500);    
	     addEntry('\u2279',                   0,  3, 3, 26500); 
	     // This replaces the relational entry for U+227C added above; isRelationalOp still reports
	     // it because relOp is never cleared.
	     addEntry('\u227C',                   0,  3, 3, 26500);  
	     addEntry('\u227E',                   0,  3, 3, 26500);          
	     addEntry('\u227F',                   0,  3, 3, 26500); 
	     addEntry('\u228C',                   0,  3, 3, 26500); 
	     addEntry('\u228D',                   0,  3, 3, 26500);
	     addEntry('\u228E',                   0,  3, 3, 26500);
	     addEntry('\u228F',                   0,  3, 3, 26500);
	     addEntry('\u2290',                   0,  3, 3, 26500);
	     addEntry('\u2291',                   0,  3, 3, 26500);
	     addEntry('\u2292',                   0,  3, 3, 26500);
	     addEntry('\u2293',                   0,  3, 3, 26500);
	     addEntry('\u2294',                   0,  3, 3, 26500);  
	     addEntry('\u229A',                   0,  3, 3, 26500);      
	     addEntry('\u229B',                   0,  3, 3, 26500);     
	     addEntry('\u229C',                   0,  3, 3, 26500);
	     addEntry('\u229D',                   0,  3, 3, 26500);  
	     addEntry('\u22A6',                   0,  3, 3, 26500);
	     addEntry('\u22A7',                   0,  3, 3, 26500);  
	     addEntry('\u22AA',                   0,  3, 3, 26500);
	     addEntry('\u22AB',                   0,  3, 3, 26500);
	     addEntry('\u22B0',                   0,  3, 3, 26500);
	     addEntry('\u22B1',                   0,  3, 3, 26500);    
	     addEntry('\u22B2',     0, 3, 3, 26500); 
	     addEntry('\u22B3',     0, 3, 3, 26500); 
	     addEntry('\u22B6',          0, 3, 3, 26500); 
	     addEntry('\u22B7',          0, 3, 3, 26500); 
	     addEntry('\u22B9',          0, 3, 3, 26500); 
	     addEntry('\u22BA',                         0, 3, 3, 26500); 
	     addEntry('\u22BB',                          0, 3, 3, 26500); 
	     addEntry('\u22BC',                      0, 3, 3, 26500); 
	     addEntry('\u22BD',                    0, 3, 3, 26500); 
	     addEntry('\u22BE',                        0, 3, 3, 26500); 
	     addEntry('\u22BF',                 0, 3, 3, 26500); 
	     addEntry('\u22C4',     0, 3, 3, 26500); 
	     addEntry('\u22C6',                  0, 3, 3, 26500); 
	     addEntry('\u22C7',           0, 3, 3, 26500); 
	     addEntry('\u22C8',                    0, 3, 3, 26500); 
	     addEntry('\u22CD',               0, 3, 3, 26500); 
	     addEntry('\u22CE',               0, 3, 3, 26500); 
	     addEntry('\u22CF',                    0, 3, 3, 26500); 
	     addEntry('\u22D0',                     0, 3, 3, 26500); 
	     addEntry('\u22D1',                    0, 3, 3, 26500); 
	     addEntry('\u22D2',                0, 3, 3, 26500); 
	     addEntry('\u22D3',        0, 3, 3, 26500); 
	     addEntry('\u22D5',          0, 3, 3, 26500); 
	     addEntry('\u22DA',  0, 3, 3, 26500);
	     addEntry('\u22DB',  0, 3, 3, 26500);
	     addEntry('\u22DC',          0, 3, 3, 26500); 
	     addEntry('\u22DD',                   0, 3, 3, 26500); 
	     addEntry('\u22DE',                  0, 3, 3, 26500); 
	     addEntry('\u22DF',                   0, 3, 3, 26500); 
	     addEntry('\u22E0',   0, 3, 3, 26500); 
	     addEntry('\u22E1',             0, 3, 3, 26500); 
	     addEntry('\u22E2',               0, 3, 3, 26500); 
	     addEntry('\u22E3',              0, 3, 3, 26500); 
	     addEntry('\u22E4',         0, 3, 3, 26500); 
	     addEntry('\u22E5',             0, 3, 3, 26500); 
	     addEntry('\u22E6',                   0, 3, 3, 26500); 
	     addEntry('\u22E7',                    0, 3, 3, 26500); 
	     addEntry('\u22E8',     0, 3, 3, 26500); 
	     addEntry('\u22E9',               0, 3, 3, 26500); 
	     addEntry('\u22F0',   0, 3, 3, 26500); 
	     addEntry('\u22F2',        0, 3, 3, 26500); 
	     addEntry('\u22F3',        0, 3, 3, 26500); 
	     addEntry('\u22F4',         0, 3, 3, 26500); 
	     addEntry('\u22F5',     0, 3, 3, 26500); 
	     addEntry('\u22F6',             0, 3, 3, 26500); 
	     addEntry('\u22F7',             0, 3, 3, 26500); 
	     addEntry('\u22F8',            0, 3, 3, 26500); 
	     addEntry('\u22F9',                0, 3, 3, 26500); 
	     addEntry('\u22FA',                0, 3, 3, 26500); 
	     addEntry('\u22FB',          0, 3, 3, 26500); 
	     addEntry('\u22FC',                 0, 3, 3, 26500); 
	     addEntry('\u22FD',            0, 3, 3, 26500); 
	     addEntry('\u22FE',             0, 3, 3, 26500); 
	    addEntry('\u22FF',              0, 3, 3, 26500); 
		 // Another run sharing 0, 3, 3 and 27000, the same values as the arrow run above.
		 addEntry('\u2900',                 0, 3, 3, 27000); 
		 addEntry('\u2901',                  0, 3, 3, 27000); 
	     addEntry('\u2902',          0, 3, 3, 27000); 
	     addEntry('\u2903',               0, 3, 3, 27000); 
	     addEntry('\u2904',          0, 3, 3, 27000); 
	     addEntry('\u2905',              0, 3, 3, 27000); 
	     addEntry('\u2906',               0, 3, 3, 27000); 
	     addEntry('\u2907',               0, 3, 3, 27000); 
	     addEntry('\u2908',                  0, 3, 3, 27000); 
	     addEntry('\u2909',                   0, 3, 3, 27000); 
	     addEntry('\u290A',                   0, 3, 3, 27000); 
	     addEntry('\u290B',                   0, 3, 3, 27000); 
	     addEntry('\u290C',                   0, 3, 3, 27000); 
	     addEntry('\u290D',                   0, 3, 3, 27000); 
	     addEntry('\u290E',                   0, 3, 3, 27000); 
	     addEntry('\u290F',                   0, 3, 3, 27000); 
	     addEntry('\u2910',                   0, 3, 3, 27000); 
	     addEntry('\u2911',                  0, 3, 3, 27000); 
	     addEntry('\u2912',                  0, 3, 3, 27000); 
	     addEntry('\u2913',                  0, 3, 3, 27000); 
	     addEntry('\u2914',                 0, 3, 3, 27000); 
		 addEntry('\u2915',                 0, 3, 3, 27000); 
		 addEntry('\u2916',                           0, 3, 3, 27000); 
	     addEntry('\u2917',                           0, 3, 3, 27000); 
	     addEntry('\u2918',                     0, 3, 3, 27000); 
	     addEntry('\u2919',                    0, 3, 3, 27000); 
	     addEntry('\u291A',                  0, 3, 3, 27000); 
	     addEntry('\u291B',                   0, 3, 3, 27000); 
	     addEntry('\u291C',                 0, 3, 3, 27000); 
	     addEntry('\u291D',                  0, 3, 3, 27000); 
		 addEntry('\u291E',                 0, 3, 3, 27000); 
		 addEntry('\u291F',                 0, 3, 3, 27000); 
		 addEntry('\u2920',                             0, 3, 3, 27000); 
		 addEntry('\u2921',                           0, 3, 3, 27000); 
		 addEntry('\u2922',                       0, 3, 3, 27000); 
		 addEntry('\u2923',                       0, 3, 3, 27000); 
		 addEntry('\u2924',                              0, 3, 3, 27000); 
		 addEntry('\u2925',             0, 3, 3, 27000); 
		 addEntry('\u2926',                             0, 3, 3, 27000); 
		 addEntry('\u2927',                             0, 3, 3, 27000); 
		 addEntry('\u2928',                   0, 3, 3, 27000); 
		 addEntry('\u2929',                  0, 3, 3, 27000); 
		 addEntry('\u292A',                       0, 3, 3, 27000); 
		 addEntry('\u292B',                       0, 3, 3, 27000); 
		 addEntry('\u292C',                            0, 3, 3, 27000); 
		 addEntry('\u292D',                  0, 3, 3, 27000); 
		 addEntry('\u292E',                      0, 3, 3, 27000); 
		 addEntry('\u292F',                          0, 3, 3, 27000); 
		 addEntry('\u2930',                0, 3, 3, 27000); 
		 addEntry('\u2931',            0, 3, 3, 27000); 
		 addEntry('\u2932',                0, 3, 3, 27000); 
		 addEntry('\u2933',                0, 3, 3, 27000); 
		 addEntry('\u2934',              0, 3, 3, 27000); 
		 addEntry('\u2935',             0, 3, 3, 27000); 
		 addEntry('\u2936',                 0, 3, 3, 27000); 
		 addEntry('\u2937',                0, 3, 3, 27000); 
		 addEntry('\u2938',                      0, 3, 3, 27000); 
		 addEntry('\u2939',                     0, 3, 3, 27000); 
		 addEntry('\u293A',                 0, 3, 3, 27000); 
		 addEntry('\u293B',                0, 3, 3, 27000); 
		 addEntry('\u293C',                       0, 3, 3, 27000); 
		 addEntry('\u293D',                      0, 3, 3, 27000); 
		 addEntry('\u293E',                              0, 3, 3, 27000); 
		 addEntry('\u293F',                            0, 3, 3, 27000); 
		 addEntry('\u2940',                0, 3, 3, 27000); 
		 addEntry('\u2941',            0, 3, 3, 27000); 
		 addEntry('\u2942',                0, 3, 3, 27000); 
		 addEntry('\u2943',                     0, 3, 3, 27000); 
		 addEntry('\u2944',                     0, 3, 3, 27000); 
		 addEntry('\u2945',                    0, 3, 3, 27000); 
		 addEntry('\u2946',                0, 3, 3, 27000); 
		 addEntry('\u2947',                  0, 3, 3, 27000); 
		 addEntry('\u2948',               0, 3, 3, 27000); 
		 addEntry('\u2949',               0, 3, 3, 27000); 
		 addEntry('\u294A',                0, 3, 3, 27000); 
		 addEntry('\u294B',               0, 3, 3, 27000); 
		 addEntry('\u294C',             0, 3, 3, 27000); 
		 addEntry('\u294D',            0, 3, 3, 27000); 
		 addEntry('\u294E',              0, 3, 3, 27000); 
		 addEntry('\u294F',             0, 3, 3, 27000); 
		 addEntry('\u2950',                   0, 3, 3, 27000); 
		 addEntry('\u2951',                    0, 3, 3, 27000); 
		 addEntry('\u2952',                   0, 3, 3, 27000); 
		 addEntry('\u2953',                   0, 3, 3, 27000); 
		 addEntry('\u2954',                  0, 3, 3, 27000); 
		 addEntry('\u2955',                 0, 3, 3, 27000); 
		 addEntry('\u2956',                    0, 3, 3, 27000); 
		 addEntry('\u2957',                   0, 3, 3, 27000); 
		 addEntry('\u2958',                 0, 3, 3, 27000); 
		 addEntry('\u2959',                0, 3, 3, 27000); 
		 addEntry('\u295A',                 0, 3, 3, 27000); 
		 addEntry('\u295B',                0, 3, 3, 27000); 
		 addEntry('\u295C',                      0, 3, 3, 27000); 
		 addEntry('\u295D',                     0, 3, 3, 27000); 
		 addEntry('\u295E',                             0, 3, 3, 27000); 
		 addEntry('\u295F',                           0, 3, 3, 27000); 
		 addEntry('\u2960',               0, 3, 3, 27000); 
		 addEntry('\u2961',           0, 3, 3, 27000); 
		 addEntry('\u2962',               0, 3, 3, 27000); 
		 addEntry('\u2963',                    0, 3, 3, 27000); 
		 addEntry('\u2964',                    0, 3, 3, 27000); 
		 addEntry('\u2965',                   0, 3, 3, 27000); 
		 addEntry('\u2966',               0, 3, 3, 27000); 
		 addEntry('\u2967',                 0, 3, 3, 27000); 
		 addEntry('\u2968',              0, 3, 3, 27000); 
		 addEntry('\u2969',              0, 3, 3, 27000); 
		 addEntry('\u296A',               0, 3, 3, 27000); 
		 addEntry('\u296B',              0, 3, 3, 27000); 
		 addEntry('\u296C',            0, 3, 3, 27000); 
		 addEntry('\u296D',           0, 3, 3, 27000); 
		 addEntry('\u296E',             0, 3, 3, 27000); 
		 addEntry('\u296F',            0, 3, 3, 27000); 
		 addEntry('\u2970',                  0, 3, 3, 27000); 
		 addEntry('\u2971',                   0, 3, 3, 27000); 
		 addEntry('\u2972',                  0, 3, 3, 27000); 
		 addEntry('\u2973',                  0, 3, 3, 27000); 
		 addEntry('\u2974',                 0, 3, 3, 27000); 
		 addEntry('\u2975',                0, 3, 3, 27000); 
		 addEntry('\u2976',                   0, 3, 3, 27000); 
		 addEntry('\u2977',                  0, 3, 3, 27000); 
		 addEntry('\u2978',                0, 3, 3, 27000); 
		 addEntry('\u2979',               0, 3, 3, 27000); 
		 addEntry('\u297A',                0, 3, 3, 27000); 
		 addEntry('\u297B',               0, 3, 3, 27000); 
		 addEntry('\u297C',             0, 3, 3, 27000); 
		 addEntry('\u297D',            0, 3, 3, 27000); 
		 addEntry('\u297E',              0, 3, 3, 27000); 
		 addEntry('\u297F',             0, 3, 3, 27000); 
		 // A single fence character with type 12 and 106, in the middle of plain entries.
		 addFenceEntry('\u2980',             106,     1, 1, 12); 
	     addEntry('\u2981',                   0, 3, 3, 26500); 
	     addEntry('\u2982',                   0, 3, 3, 26500); 
		 // Bracket pairs in this range use 42 and 74 (or 34 and 66) with one type per pair,
		 // numbered 13 to 21 across the pairs.
		 addFenceEntry('\u2983',             42,  1, 1, 13); 
		 addFenceEntry('\u2984',               74,     1, 1, 13); 
		 addFenceEntry('\u2985',             42,  1, 1, 14); 
		 addFenceEntry('\u2986',               74,     1, 1, 14); 
		 addFenceEntry('\u2987',             42,  1, 1, 15); 
		 addFenceEntry('\u2988',               74,     1, 1, 15); 
		 addFenceEntry('\u2989',             42,           1, 1, 16); 
		 addFenceEntry('\u298A',                   74,           1, 1, 16); 
		 addFenceEntry('\u298B',             34, 1, 1, 17); 
		 addFenceEntry('\u298C',               66,      1, 1, 17); 
		 addFenceEntry('\u298D',             34,           1, 1, 18); 
		 addFenceEntry('\u298E',            66,           1, 1, 18); 
		 addFenceEntry('\u298F',             34,               1, 1, 19); 
		 addFenceEntry('\u2990',                66,            1, 1, 19); 
		 addFenceEntry('\u2991',             42,               1, 1, 20); 
		 addFenceEntry('\u2992',                74,      1, 1, 20); 
	     // Four plain entries between the fence pairs, with 26500 as the last argument.
	     addEntry('\u2993',                 0, 3, 3, 26500); 
	     addEntry('\u2994',               0, 3, 3, 26500); 
	     addEntry('\u2995',                0, 3, 3, 26500); 
	     addEntry('\u2996',            0, 3, 3, 26500); 
		 addFenceEntry('\u2997',             42,             1, 1, 21); 
		 addFenceEntry('\u2998',               74,       1, 1, 21); 
		 // Two single fences with types 22 and 23 and 106 as the second argument.
		 addFenceEntry('\u2999',             106,              1, 1, 22); 
	     addFenceEntry('\u299A',             106,            1, 1, 23); 
	     // Plain entries with 26500, except the two right after this run that use 26000.
	     addEntry('\u29B0',                           0, 3, 3, 26500); 
	     addEntry('\u29B1',                    0, 3, 3, 26500); 
	     addEntry('\u29B2',                           0, 3, 3, 26500); 
	     addEntry('\u29B3',                            0, 3, 3, 26500); 
	     addEntry('\u29B4',                  0, 3, 3, 26500); 
	     addEntry('\u29B5',                  0, 3, 3, 26500); 
	     addEntry('\u29B6',                   0, 3, 3, 26500); 
	     addEntry('\u29B7',                  0, 3, 3, 26500); 
	     addEntry('\u29B8',                      0, 3, 3, 26500); 
	     addEntry('\u29B9',                     0, 3, 3, 26500); 
	     addEntry('\u29BA',                 0, 3, 3, 26500); 
	     addEntry('\u29BB',               0, 3, 3, 26500); 
	     addEntry('\u29BC',               0, 3, 3, 26500); 
	     addEntry('\u29BD',            0, 3, 3, 26500); 
	     addEntry('\u29BE',          0, 3, 3, 26500); 
	     addEntry('\u29BF',         0, 3, 3, 26500); 
	     addEntry('\u29C0',                          0, 3, 3, 26000); 
	     addEntry('\u29C1',                         0, 3, 3, 26000); 
	     addEntry('\u29C2',             0, 3, 3, 26500); 
	     addEntry('\u29C3',          0, 3, 3, 26500); 
	     addEntry('\u29C6',                     0, 3, 3, 26500); 
	     addEntry('\u29C7',                     0, 3, 3, 26500); 
	     addEntry('\u29CE',                0, 3, 3, 26500); 
	     addEntry('\u29CF',                0, 3, 3, 26500); 
	     addEntry('\u29D0',                         0, 3, 3, 26500); 
		 // Two more fence pairs with types 24 and 25.
		 addFenceEntry('\u29D8',             42,               1, 1, 24); 
		 addFenceEntry('\u29D9',               74,         1, 1, 24); 
		 addFenceEntry('\u29DA',             42,          1, 1, 25); 
		 addFenceEntry('\u29DB',               74,     1, 1, 25); 
	     addEntry('\u29DF',                 0, 3, 3, 27000); 
	     addEntry('\u29E1',                            0, 3, 3, 26500); 
	     addEntry('\u29E2',                           0, 3, 3, 26500); 
	     addEntry('\u29E3',                    0, 3, 3, 26000); 
	     addEntry('\u29E4',                    0, 3, 3, 26000); 
	     addEntry('\u29E5',                0, 3, 3, 26000); 
	     addEntry('\u29E6',                0, 3, 3, 26000); 
	     addEntry('\u29F4',                 0, 3, 3, 27000); 
	     addEntry('\u29F5',              0, 3, 3, 26500); 
	     addEntry('\u29F6',                   0, 3, 3, 26500); 
	     addEntry('\u29F7',                 0, 3, 3, 26500); 
	     addEntry('\u29F8',              0, 3, 3, 26500); 
	     addEntry('\u29F9',           0, 3, 3, 26500); 
	     addEntry('\u29FA',             0, 3, 3, 26500); 
	     addEntry('\u29FB',            0, 3, 3, 26500); 
		 // Both entries here use type 26 and pass 42 as the second argument.
		 addFenceEntry('\u29FC',             42,    1, 1, 26); 
		 addFenceEntry('\u29FD',               42,    1, 1, 26); 
	     addEntry('\u29FE',               0, 3, 3, 26500); 
	     addEntry('\u29FF',                0, 3, 3, 26500); 
	     // The remaining plain entries use 0, 3, 3 with 26500; the two calls that repeat keys from
	     // above replace those entries when they run.
	     addEntry('\u2A03',                  0, 3, 3, 26500); 
	     addEntry('\u2A04',             0, 3, 3, 26500); 
	     addEntry('\u2A05',           0, 3, 3, 26500); 
	     addEntry('\u2A06',            0, 3, 3, 26500); 
	     addEntry('\u2A07',                           0, 3, 3, 26500); 
	     addEntry('\u2A08',                            0, 3, 3, 26500); 
	     addEntry('\u2A09',                0, 3, 3, 26500); 
	     addEntry('\u2A0A',         0, 3, 3, 26500); 
	     addEntry('\u2A0B',         0, 3, 3, 26500); 
	     addEntry('\u2A0C',         0, 3, 3, 26500); 
	     addEntry('\u2A0D',           0, 3, 3, 26500); 
	     addEntry('\u2A0E',      0, 3, 3, 26500); 
	     addEntry('\u2A0F',                      0, 3, 3, 26500); 
	     addEntry('\u2A10',              0, 3, 3, 26500); 
	     addEntry('\u2A11',                        0, 3, 3, 26500); 
	     addEntry('\u2A12',                       0, 3, 3, 26500); 
	     addEntry('\u2A13',                      0, 3, 3, 26500); 
	     addEntry('\u2A14',                       0, 3, 3, 26500); 
	     addEntry('\u2A15',              0, 3, 3, 26500); 
	     addEntry('\u2A16',                  0, 3, 3, 26500); 
	     addEntry('\u2A17',                         0, 3, 3, 26500); 
	     addEntry('\u2A18',                          0, 3, 3, 26500); 
	     addEntry('\u2A19',            0, 3, 3, 26500); 
	     addEntry('\u2A1A',        0, 3, 3, 26500); 
	     addEntry('\u2A1B',                         0, 3, 3, 26500); 
	     addEntry('\u2A1C',                        0, 3, 3, 26500); 
	     addEntry('\u2A1D',          0, 3, 3, 26500); 
	     addEntry('\u2A1E',      0, 3, 3, 26500); 
	     addEntry('\u2A1F',                        0, 3, 3, 26500); 
	     addEntry('\u2A20',                       0, 3, 3, 26500); 
	     addEntry('\u2A21',                  0, 3, 3, 26500); 
	     addEntry('\u2A22',               0, 3, 3, 26500); 
	     addEntry('\u2A23',                      0, 3, 3, 26500); 
	     addEntry('\u2A24',                 0, 3, 3, 26500); 
	     addEntry('\u2A25',                     0, 3, 3, 26500); 
	     addEntry('\u2A26',                    0, 3, 3, 26500); 
	     addEntry('\u2A27',       0, 3, 3, 26500); 
	     addEntry('\u2A28',         0, 3, 3, 26500); 
	     addEntry('\u2A29',      0, 3, 3, 26500); 
	     addEntry('\u2A2A',               0, 3, 3, 26500); 
	     addEntry('\u2A2B',                       0, 3, 3, 26500); 
	     addEntry('\u2A2C',                 0, 3, 3, 26500); 
	     addEntry('\u2A2D',                0, 3, 3, 26500); 
	     addEntry('\u2A2E',                   0, 3, 3, 26500); 
	     addEntry('\u2A30',                  0, 3, 3, 26500); 
	     addEntry('\u2A31',                  0, 3, 3, 26500); 
	     addEntry('\u2A32',                  0, 3, 3, 26500); 
	     addEntry('\u2A33',                  0, 3, 3, 26500); 
	     addEntry('\u2A34',            0, 3, 3, 26500); 
	     addEntry('\u2A35',                 0, 3, 3, 26500); 
	     addEntry('\u2A36',                  0, 3, 3, 26500); 
	     addEntry('\u2A37',                   0, 3, 3, 26500); 
	     addEntry('\u2A38',                  0, 3, 3, 26500); 
	     addEntry('\u2A39',                   0, 3, 3, 26500); 
	     addEntry('\u2A3A',               0, 3, 3, 26500); 
	     addEntry('\u2A3B',                 0, 3, 3, 26500); 
	     addEntry('\u2A3C',                  0, 3, 3, 26500); 
	     addEntry('\u2A3D',                  0, 3, 3, 26500); 
	     addEntry('\u2A3E',            0, 3, 3, 26500); 
	     addEntry('\u2A40',                        0, 3, 3, 26500); 
	     addEntry('\u2A41',                  0, 3, 3, 26500); 
	     addEntry('\u2A42',                       0, 3, 3, 26500); 
	     addEntry('\u2A43',                     0, 3, 3, 26500); 
	     addEntry('\u2A44',                  0, 3, 3, 26500); 
	     addEntry('\u2A45',                   0, 3, 3, 26500); 
	     addEntry('\u2A46',                       0, 3, 3, 26500); 
	     addEntry('\u2A47',                     0, 3, 3, 26500); 
	     addEntry('\u2A48',                      0, 3, 3, 26500); 
	     addEntry('\u2A49',                   0, 3, 3, 26500); 
	     addEntry('\u2A4A',                      0, 3, 3, 26500); 
	     addEntry('\u2A4B',                    0, 3, 3, 26500); 
	     addEntry('\u2A4C',                     0, 3, 3, 26500); 
	     addEntry('\u2A4D',                   0, 3, 3, 26500); 
	     addEntry('\u2A4E',                0, 3, 3, 26500); 
	     addEntry('\u2A4F',                     0, 3, 3, 26500); 
	     addEntry('\u2A50',                     0, 3, 3, 26500); 
	     addEntry('\u2A51',                 0, 3, 3, 26500); 
	     addEntry('\u2A52',                       0, 3, 3, 26500); 
	     addEntry('\u2A53',                   0, 3, 3, 26500); 
	     addEntry('\u2A54',                    0, 3, 3, 26500); 
	     addEntry('\u2A55',                      0, 3, 3, 26500); 
	     addEntry('\u2A56',                      0, 3, 3, 26500); 
	     addEntry('\u2A57',                  0, 3, 3, 26500); 
	     addEntry('\u2A58',                 0, 3, 3, 26500); 
	     addEntry('\u2A59',         0, 3, 3, 26500); 
	     addEntry('\u2A5A',            0, 3, 3, 26500); 
	     addEntry('\u2A5B',           0, 3, 3, 26500); 
	     addEntry('\u2A5C',             0, 3, 3, 26500); 
	     addEntry('\u2A5D',                  0, 3, 3, 26500); 
	     addEntry('\u2A5E',          0, 3, 3, 26500); 
	     addEntry('\u2A5F',      0, 3, 3, 26500); 
	     addEntry('\u2A60',                        0, 3, 3, 26500); 
	     addEntry('\u2A61',                  0, 3, 3, 26500); 
	     addEntry('\u2A62',                        0, 3, 3, 26500); 
	     addEntry('\u2A63',                           0, 3, 3, 26500); 
	     addEntry('\u2A64',                  0, 3, 3, 26500); 
	     addEntry('\u2A65',                           0, 3, 3, 26500); 
	     addEntry('\u2A66',                       0, 3, 3, 26500); 
	     addEntry('\u2A67',                      0, 3, 3, 26500); 
	     addEntry('\u2A68',              0, 3, 3, 26500); 
	     addEntry('\u2A69',             0, 3, 3, 26500); 
	     addEntry('\u2A6A',                      0, 3, 3, 26500); 
	     addEntry('\u2A6B',                           0, 3, 3, 26500); 
	     addEntry('\u2A6C',                 0, 3, 3, 26500); 
	     addEntry('\u2A6D',               0, 3, 3, 26500); 
	     // U+2A6E was added near the top of this block with 26000; this later call replaces it, so
	     // lookups return the 26500 entry.
	     addEntry('\u2A6E',                      0, 3, 3, 26500); 
	     addEntry('\u2A6F',                       0, 3, 3, 26500); 
	     addEntry('\u2A70',                      0, 3, 3, 26500); 
	     addEntry('\u2A71',                    0, 3, 3, 26500); 
	     addEntry('\u2A72',                           0, 3, 3, 26500); 
	     addEntry('\u2A73',                  0, 3, 3, 26500); 
	     addEntry('\u2A74',                       0, 3, 3, 26500); 
	     addEntry('\u2A75',                     0, 3, 3, 26500); 
	     addEntry('\u2A76',                 0, 3, 3, 26500); 
	     addEntry('\u2A77',                           0, 3, 3, 26500); 
	     addEntry('\u2A78',                       0, 3, 3, 26500); 
	     addEntry('\u2A79',                      0, 3, 3, 26500); 
	     addEntry('\u2A7A',      0, 3, 3, 26500); 
	     addEntry('\u2A7B',         0, 3, 3, 26500);
	     addEntry('\u2A7C',          0, 3, 3, 26500); 
	     addEntry('\u2A7D',     0, 3, 3, 26500);
	     addEntry('\u2A7E',        0, 3, 3, 26500);
	     addEntry('\u2A7F',            0, 3, 3, 26500);
	     addEntry('\u2A80',            0, 3, 3, 26500);
	     addEntry('\u2A81',      0, 3, 3, 26500); 
	     addEntry('\u2A82',            0, 3, 3, 26500); 
	     addEntry('\u2A83',   0, 3, 3, 26500); 
	     addEntry('\u2A84',  0, 3, 3, 26500); 
	     addEntry('\u2A85',      0, 3, 3, 26500); 
	     addEntry('\u2A86',     0, 3, 3, 26500); 
	     addEntry('\u2A89',              0, 3, 3, 26500); 
	     addEntry('\u2A8A',                  0, 3, 3, 26500); 
	     addEntry('\u2A8B',   0, 3, 3, 26500); 
	     addEntry('\u2A8C',  0, 3, 3, 26500); 
	     addEntry('\u2A8D',       0, 3, 3, 26500); 
	     addEntry('\u2A8E',      0, 3, 3, 26500); 
	     addEntry('\u2A8F',      0, 3, 3, 26500); 
	     addEntry('\u2A90',    0, 3, 3, 26500); 
	     addEntry('\u2A91',     0, 3, 3, 26500); 
	     addEntry('\u2A92',    0, 3, 3, 26500); 
	     addEntry('\u2A93',                       0, 3, 3, 26500); 
	     addEntry('\u2A94',                  0, 3, 3, 26500); 
	     addEntry('\u2A95',                           0, 3, 3, 26500);
	     addEntry('\u2A96',                            0, 3, 3, 26500);
	     addEntry('\u2A97',                        0, 3, 3, 26500); 
	     addEntry('\u2A98',                       0, 3, 3, 26500);
	     addEntry('\u2A99',                      0, 3, 3, 26500); 
	     addEntry('\u2A9A',                        0, 3, 3, 26500);
	     addEntry('\u2A9B',                       0, 3, 3, 26500); 
	     addEntry('\u2A9C',                   0, 3, 3, 26500); 
	     addEntry('\u2A9D',                            0, 3, 3, 26500);
	     addEntry('\u2A9E',                             0, 3, 3, 26500);
	     addEntry('\u2A9F',                         0, 3, 3, 26500); 
	     addEntry('\u2AA0',                        0, 3, 3, 26500);
	     addEntry('\u2AA1',                       0, 3, 3, 26500); 
	     addEntry('\u2AA2',                       0, 3, 3, 26500); 
	     addEntry('\u2AA3',                  0, 3, 3, 26500); 
	     addEntry('\u2AA4',        0, 3, 3, 26500); 
	     addEntry('\u2AA5',         0, 3, 3, 26500); 
	     addEntry('\u2AA6',        0, 3, 3, 26500); 
	     addEntry('\u2AA7',      0, 3, 3, 26500); 
	     addEntry('\u2AA8',        0, 3, 3, 26500); 
	     addEntry('\u2AA9',       0, 3, 3, 26500); 
	     addEntry('\u2AAA',                       0, 3, 3, 26500); 
	     addEntry('\u2AAB',                        0, 3, 3, 26500); 
	     addEntry('\u2AAC',              0, 3, 3, 26500); 
	     addEntry('\u2AAD',             0, 3, 3, 26500); 
	     addEntry('\u2AAE',           0, 3, 3, 26500); 
	     // Repeats the key of the relational entry for U+2AB0 above, replacing its table entry
	     // while leaving it in relOp.
	     addEntry('\u2AB0',   0, 3, 3, 26500); 
	     addEntry('\u2AB1',    0, 3, 3, 26500); 
	     addEntry('\u2AB2',     0, 3, 3, 26500); 
	     addEntry('\u2AB3',    0, 3, 3, 26500); 
	     addEntry('\u2AB4',            0, 3, 3, 26500); 
	     addEntry('\u2AB5',           0, 3, 3, 26500); 
	     addEntry('\u2AB6',            0, 3, 3, 26500); 
	     addEntry('\u2AB7',           0, 3, 3, 26500); 
	     addEntry('\u2AB8',       0, 3, 3, 26500); 
	     addEntry('\u2AB9',              0, 3, 3, 26500); 
	     addEntry('\u2ABA',          0, 3, 3, 26500); 
	     addEntry('\u2ABB',         0, 3, 3, 26500); 
	     addEntry('\u2ABC',   0, 3, 3, 26500); 
	     addEntry('\u2ABD',  0, 3, 3, 26500); 
	     addEntry('\u2ABE',        0, 3, 3, 26500); 
	     addEntry('\u2ABF',   0, 3, 3, 26500); 
	     addEntry('\u2AC0',   0, 3, 3, 26500); 
	     addEntry('\u2AC1',  0, 3, 3, 26500); 
	     addEntry('\u2AC2',         0, 3, 3, 26500); 
	     addEntry('\u2AC3',        0, 3, 3, 26500); 
	     addEntry('\u2AC4',   0, 3, 3, 26500); 
	     addEntry('\u2AC5',  0, 3, 3, 26500); 
	     addEntry('\u2AC6',   0, 3, 3, 26500); 
	     addEntry('\u2AC7',  0, 3, 3, 26500); 
	     addEntry('\u2AC8',   0, 3, 3, 26500); 
	     addEntry('\u2AC9',  0, 3, 3, 26500); 
	     addEntry('\u2ACA',    0, 3, 3, 26500); 
	     addEntry('\u2ACB',   0, 3, 3, 26500); 
	     addEntry('\u2ACC',   0, 3, 3, 26500); 
	     addEntry('\u2ACD',  0, 3, 3, 26500); 
	     addEntry('\u2ACE',  0, 3, 3, 26500); 
	     addEntry('\u2ACF',   0, 3, 3, 26500); 
	     addEntry('\u2AD0',   0, 3, 3, 26500); 
	     addEntry('\u2AD1',  0, 3, 3, 26500); 
	     addEntry('\u2AD2',    0, 3, 3, 26500); 
	     addEntry('\u2AD3',   0, 3, 3, 26500); 
	     addEntry('\u2AD4',            0, 3, 3, 26500); 
	     addEntry('\u2AD5',           0, 3, 3, 26500); 
	     addEntry('\u2AD6',           0, 3, 3, 26500); 
	     addEntry('\u2AD7',          0, 3, 3, 26500); 
	     addEntry('\u2AD8',            0, 3, 3, 26500); 
	     addEntry('\u2AD9',                          0, 3, 3, 26500); 
	     addEntry('\u2ADA',   0, 3, 3, 26500); 
	     addEntry('\u2ADB',   0, 3, 3, 26500); 
	     addEntry('\u2ADC',                            0, 3, 3, 26500); 
	     addEntry('\u2ADD',   0, 3, 3, 26500); 
	     addEntry('\u2ADE',                     0, 3, 3, 26500); 
	     addEntry('\u2ADF',         0, 3, 3, 26500); 
	     addEntry('\u2AE0',       0, 3, 3, 26500); 
	     addEntry('\u2AE1',                        0, 3, 3, 26500); 
	     addEntry('\u2AE2',                        0, 3, 3, 26500); 
	     addEntry('\u2AE3',          0, 3, 3, 26500); 
	     addEntry('\u2AE4',         0, 3, 3, 26500); 
	     addEntry('\u2AE5',         0, 3, 3, 26500); 
	     addEntry('\u2AE6',        0, 3, 3, 26500); 
	     addEntry('\u2AE7',      0, 3, 3, 26500); 
	     addEntry('\u2AE8',       0, 3, 3, 26500); 
	     addEntry('\u2AE9',      0, 3, 3, 26500); 
	     addEntry('\u2AEA',           0, 3, 3, 26500);
	     addEntry('\u2AEB',      0, 3, 3, 26500); 
	     addEntry('\u2AEC',           0, 3, 3, 26500);
	     addEntry('\u2AED',      0, 3, 3, 26500); 
	     addEntry('\u2AEE',  0, 3, 3, 26500); 
	     addEntry('\u2AEF',        0, 3, 3, 26500); 
	     addEntry('\u2AF0',     0, 3, 3, 26500); 
	     addEntry('\u2AF1',   0, 3, 3, 26500); 
	     addEntry('\u2AF2',  0, 3, 3, 26500);
	     addEntry('\u2AF3',    0, 3, 3, 26500); 
	     addEntry('\u2AF4',            0, 3, 3, 26500); 
	     addEntry('\u2AF5',          0, 3, 3, 26500); 
	     addEntry('\u2AF6',         0, 3, 3, 26500); 
	     addEntry('\u2AF7',       0, 3, 3, 26500); 
	     addEntry('\u2AF8',                    0, 3, 3, 26500); 
	     addEntry('\u2AF9',                   0, 3, 3, 26500); 
	     addEntry('\u2AFA',                    0, 3, 3, 26500); 
	     addEntry('\u2AFB',                   0, 3, 3, 26500); 
	     addEntry('\u2AFC',          0, 3, 3, 26500); 
	     addEntry('\u2AFD',               0, 3, 3, 26500); 
	     addEntry('\u2AFE',           0, 3, 3, 26500); 
	     // The last call in the block; after it dict holds every built-in entry, and setOpDictFile
	     // is the only code here that changes the table later.
	     addEntry('\u2AFF',            0, 3, 3, 26500);
	}
}
