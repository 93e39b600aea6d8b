package de.ixririx.plots;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;

/**
 * Holds the translations of the language named in the config. Keys are stored lower-case, and
 * values are already passed through ColorHelper.convert.
 */
public final class Translate {

	private static final String[] langs = new String[]{"german", "english"}; // valid languages those get automatically copied to the game dir
	
	// Method to check if language exists
	private static final Predicate<String> LANG_CHECKER = langName -> {
		// A null language name is looked up as the file "null.txt" instead of throwing.
		if(langName == null) langName = "null";
		langName = langName.toLowerCase();
		return new File(Filer.LANG_PATH, langName + ".txt").exists();
	};

	private static final Map<String, String> map = new HashMap<String, String>();

	static {
		
		// Create lang dir if not exists
		File dir = new File(Filer.LANG_PATH);
		if(!dir.exists()) {
			dir.mkdirs();
		}
		
		// Copying language files from jar to game dir
		for(String lang : langs) {
			File file = new File(Filer.LANG_PATH, lang+".txt");
			
			// Write
			try(BufferedReader br = new BufferedReader(new InputStreamReader(Translate.class.getResourceAsStream("/" + lang + ".txt"), Charset.forName("UTF-8")))) {
				try(BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.forName("UTF-8")))) {
					
					String line;
					while((line = br.readLine()) != null) {
						bw.write(line);
						bw.newLine();
					}
					
				}
			} catch(IOException e) {
				System.err.println("Error while writing language file \"" + file.getName() + "\":");
				e.printStackTrace();
			}
			
		}
		
	}

	/**
	 * Reloads all translations from Filer.LANG_PATH / [language].txt
	 */
	public static final synchronized void reload() {
		String lang = Plots.config.getLanguage();
		// Any language without a file in the lang dir falls back to english.
		if(!LANG_CHECKER.test(lang)) lang = "english";
		
		File file = new File(Filer.LANG_PATH, lang.toLowerCase() + ".txt");
		try(BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8")))) {
			
			String line;
			while((line = br.readLine()) != null) {
				// Only a '#' in the very first column marks a comment, so "  #x=y" is read as an
				// entry.
				if(line.startsWith("#")) continue;
				try {

					if(!line.contains("=")) {
						if(line.length() != 0 && !containsOnlyEmptyCharacter(line)) { // If line != '' && != '\s' && != '\t' --> Write to console
							System.err.println("Found invalid language entry: " + line);
						}
						continue;
					}
					
					// Splits at the first '=', so values may contain '='. For example, "a=b=c"
					// gives key "a" and value "b=c".
					int index = line.indexOf("=");
					String key = line.substring(0, index);
					String val = line.substring(index + 1, line.length());

					if(key.length() == 0 || containsOnlyEmptyCharacter(key)) {
						System.err.println("Found invalid language entry: " + line); continue;
					}
					
					if(val.length() == 0 || containsOnlyEmptyCharacter(val)) {
						System.err.println("Found invalid language entry: " + line); continue;
					}
					
					// Entries are only added or replaced here. A key removed from the file keeps
					// the value it had before the reload.
					map.put(key.toLowerCase(), ColorHelper.convert(val));
					
				} catch(Throwable t) {
					System.err.println("Couldn't handle line '" + line + "':");
					t.printStackTrace();
				}
			}
			
		} catch(IOException e) {
			System.err.println("Error while reading language file \"" + file.getName() + "\":");
			e.printStackTrace();
		}
		
	}
	
	// --> Internal Use <--
	
	/**
	 * Checks if a String contains only tabulators and spaces and returns the result
	 * @param text Text
	 * @return yes/no
	 */
	private static boolean containsOnlyEmptyCharacter(String text) {
		// Null counts as empty, so it is rejected like a blank key or value.
		if(text == null) return true;
		boolean yes = true;
		for(char c : text.toCharArray()) {
			if(c != ' ' && c != '\t') {
				yes = false;
				break;
			}
		}
		return yes;
	}
	
	// --> Public API <--
	
	/**
	 * Translates a message to the current language and returns the translated message.
	 * @param key Translation Key. Example: <i>nypb.test</i>
	 * @return Translated message
	 */
	public static final synchronized String translate(String key) {
		return Translate.translate(key, (String[]) null);
	}

	/**
	 * Translates a message to the current language and returns the translated message.<br>
	 * <hr>
	 * Example usage:<br>
	 * <code>String lang = Translate.translate("key", "replace");</code><br>
	 * In this example, the first %s in the message will be replaced with "replace". The key is returned if no translation is found.
	 * @param key Translation Key. Example: <i>nypb.test</i>
	 * @param array Values that replace the %s placeholders in order.
	 * @return Translated message
	 */
	public static final synchronized String translate(String key, String... array) {
		if (key == null) {
			key = "plots.invalid_key";
		}
		if (array == null) {
			array = new String[] { };
		}
		// The loop compares ignoring case, so any casing of a stored key matches.
		key = key.toLowerCase();
		for(String k : map.keySet()) {
			if(k.equalsIgnoreCase(key)) {
				String val = map.getOrDefault(k, key);				
				if(array.length > 0) {
					for(String part : array) {
						if(val.contains("%s")) {
							// Placeholders are filled left to right. Extra arguments are
							// ignored, and missing ones leave "%s" in place: "%s has %s" with
							// ("Bob") gives "Bob has %s". quoteReplacement keeps '$' and '\'
							// in arguments literal.
							val = val.replaceFirst("%s", Matcher.quoteReplacement(part));
						} else {
							break;
						}
					}
				}
				return ColorHelper.convert(val);
			}
		}
		// An unknown key comes back lower-cased, e.g. "Plots.X" returns "plots.x".
		return key;
	}
	
}
