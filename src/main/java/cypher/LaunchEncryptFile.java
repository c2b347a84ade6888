/*
 * Command-line entry point for encryption. It parses -k, -p, -os, -fte and -f flag/value pairs
 * into a map and checks that each is present and not blank. Only then does it call
 * EncryptFile.encrypt with the keystore file, alias, password, input file and output file.
 * loadArgs must run first because checkArgs fills the fields that launch passes on. Encryption
 * failures stay in encryptFile's error flag, since encrypt catches its own exceptions.
 */
package cypher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Command-line launcher that handles user's input for file encryption.
 * 
 *
 */
public class LaunchEncryptFile {

	List arguments;
	boolean argsError = false;
	List listErrorArgs = new ArrayList();
	/**
	 * Flags that parse accepts; other arguments starting with "-" are skipped without a value.
	 */
	HashSet usedFlags = new HashSet();
	Map options = new HashMap();
	String fileToEncrypt, keyStoreFileName, keyStorePassword, keyStoreAlias, outputFile;
	EncryptFile encryptFile;
	private static Logger LOGGER = Logger.getLogger("cypher.LaunchEncryptFile");	
	public static void main(String[] args) {
		LaunchEncryptFile encrypt = new LaunchEncryptFile();
		if (encrypt.loadArgs(args))
			encrypt.launch();
	}

	public void launch() {
		try {
			encryptFile = new EncryptFile();
			// The argument order must match encrypt's parameters: keystore file, alias, password,
			// then input and output file.
			encryptFile.encrypt(keyStoreFileName, keyStoreAlias, keyStorePassword, fileToEncrypt, outputFile);
		} catch (Exception e) {
			LOGGER.warning("Exception " + e.getMessage());
		}
	}

	public boolean loadArgs(String[] args) {
		initUsedArgs();
		boolean resFlag = false;
		//
		// parse args (-k keystoreFile -p keystorePassword -os keystoreAlias -fte FileNameToEncrypt -f OutputFileName)
		//
		parse(args);
		String resStr = checkArgs();
		// An empty message means all five values were found.
		if (resStr.length() == 0) {
			resFlag = true;
		} else {
			LOGGER.warning("Syntax error. Use with params:\n" + resStr);
			resFlag = false;
		}
		return resFlag;
	}

	public void initUsedArgs() {
		usedFlags.add("-k");
		usedFlags.add("-p");
		usedFlags.add("-os");
		usedFlags.add("-fte");
		usedFlags.add("-f");
	}

	public String checkArgs() {
		String strRes = "";
		// When no recognised flag got a value, only the usage line is returned.
		if (options != null && !options.isEmpty()) {
			String param = "-k";
			String message = "Missing parameter -k. Use: -k keystoreFile\n";
			// Values are trimmed, and a blank value counts as missing.
			if (options.containsKey(param) && ((String) options.get(param)).trim().length() != 0) {
				keyStoreFileName = ((String) options.get(param)).trim();
			} else
				strRes += message;

			param = "-p";
			message = "Missing parameter -p. Use: -p keystorePassword\n";
			if (options.containsKey(param) && ((String) options.get(param)).trim().length() != 0) {
				keyStorePassword = ((String) options.get(param)).trim();
			} else
				strRes += message;

			param = "-os";
			message = "Missing parameter -os. Use: -os keystoreAlias\n";
			if (options.containsKey(param) && ((String) options.get(param)).trim().length() != 0) {
				keyStoreAlias = ((String) options.get(param)).trim();
			} else
				strRes += message;

			param = "-fte";
			message = "Missing parameter -fte. Use: -fte FileNameToEncrypt\n";
			if (options.containsKey(param) && ((String) options.get(param)).trim().length() != 0) {
				try {
					// The path is not checked for existence here; a missing file surfaces later as
					// EncryptFile's error flag, with an empty element encrypted.
					fileToEncrypt = ((String) options.get(param)).trim();
					File f = new File(fileToEncrypt);
					if (f.toString().trim().length() <= 0)
						strRes += message;
				} catch (Exception ex) {
					strRes += message;
					fileToEncrypt = "";
				}
			} else
				strRes += message;

			param = "-f";
			message = "Missing or bad parameter -f. Use: \"-f OutputFileName\".\n";
			if (options.containsKey(param) && ((String) options.get(param)).trim().length() != 0) {
				try {
					// An existing output file is overwritten when EncryptFile writes its result.
					outputFile = ((String) options.get(param)).trim();
					new File(outputFile);
				} catch (Exception ex) {
					strRes += message;
					outputFile = "";
				}
			} else
				strRes += message;

		} else {
			String message = "Use with parameters: -k keystoreFile -p keystorePassword -os keystoreAlias -fte FileNameToEncrypt -f OutputFileName";
			strRes += message;
		}
		return strRes;
	}

	public boolean parse(String[] args) {
		// A recognised flag always takes the next argument as its value, even one starting with
		// "-". For example, "-os -f out.xml" stores "-f" as the alias and records "out.xml" as a
		// stray argument. A flag given last gets no value, and a repeated flag keeps its last
		// value.
		for (int n = 0; n < args.length; n++) {
			if (args[n].startsWith("-")) {
				String name = args[n];
				String value = null;
				if (usedFlags.contains(args[n])) {
					if (n < args.length - 1) {
						value = args[++n];
						options.put(name, value);
					}
				}
			} else {
				listErrorArgs.add(args[n]);
				argsError = true;
			}
		}
		return argsError;
	}

	
}
