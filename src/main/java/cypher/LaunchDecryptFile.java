/*
 * Command-line entry point for decryption. It parses -k, -p, -f and -o flag/value pairs into a map
 * and checks that all four are present and not blank. Only if they are does it construct a
 * DecryptFile, which decrypts in its constructor. loadArgs must run before launch because
 * checkArgs fills the fields that launch reads.
 */
package cypher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class LaunchDecryptFile {
	private boolean argsError = false;
	private List listErrorArgs = new ArrayList();
	/**
	 * Flags that parse accepts; other arguments starting with "-" are skipped without a value.
	 */
	private HashSet usedFlags = new HashSet();
	private Map options = new HashMap();
	private String inputFile, outputPath, keyStoreFileName=null, keyStorePassword=null;
	protected  DecryptFile decryptFile;
	private static Logger LOGGER = Logger.getLogger("cypher.LaunchDecryptFile");	
	
	
	public static void main(String[] args) {
		LaunchDecryptFile decrypt = new LaunchDecryptFile();
		if (decrypt.loadArgs(args))
			decrypt.launch();
	}

	protected void launch() {
		try {
			// DecryptFile catches its own exceptions, so decryption failures show up only in
			// decryptFile.isErrorFlag(), not in this catch.
			decryptFile = new DecryptFile(inputFile, outputPath, keyStoreFileName, keyStorePassword);
		} catch (Exception e) {
			LOGGER.warning(e.getMessage());
		}
	}

	protected boolean loadArgs(String[] args) {
		initUsedArgs();
		boolean resFlag = false;
		//
		// parse args (-k keystoreFile -p keystorePassword -f inputFileName -o OutputPath)
		//
		parse(args);
		String resStr = checkArgs();
		// An empty message means all four values were found.
		if (resStr.length() == 0) {
			resFlag = true;
		} else {
			resFlag = false;
			LOGGER.warning("Syntax error/s:\n"+resStr);
		}
		return resFlag;
	}

	private void initUsedArgs() {
		usedFlags.add("-f");
		usedFlags.add("-o");
		usedFlags.add("-k");
		usedFlags.add("-p");
	}
	private String checkArgs() {
		String strRes = "";
		// When no recognised flag got a value, only the single usage line is returned.
		if (options != null && !options.isEmpty()) {
			String param = "-k";
			String message = "Missing parameter -k. Use: -k keystoreFile\n";
			// Values are trimmed, and a blank value counts as missing, e.g. -p "  " is reported as
			// a missing -p.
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

			param = "-f";
			message = "Missing parameter -f. Use: -f FileToUnEncrypt\n";
			if (options.containsKey(param) && ((String) options.get(param)).trim().length() != 0) {
				inputFile = ((String) options.get(param)).trim();
			} else
				strRes += message;

			param = "-o";
			message = "Missing parameter -o. Use: -o OutputPath\n";
			if (options.containsKey(param) && ((String) options.get(param)).trim().length() != 0) {
				outputPath = ((String) options.get(param)).trim();
			} else
				strRes += message;
		} else {
			String message = "Use with parameters: -k keystoreFile -p keystorePassword -f FileToUnEncrypt -o OutputPath";
			strRes += message;
		}
		return strRes;
	}

	private boolean parse(String[] args) {
		// A recognised flag always takes the next argument as its value, even one starting with
		// "-". For example, "-k -p secret" stores "-p" as the keystore and records "secret" as a
		// stray argument. A flag given last has no value and is reported missing, and a repeated
		// flag keeps its last value.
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
	
	public String getDecryptFileName(){
		String res = "";
		// Returns "" before launch has created a DecryptFile, e.g. when loadArgs rejected the
		// arguments.
		if(decryptFile != null)
			res = decryptFile.getEmbeddedFileName();
		return res;
	}
	
}
