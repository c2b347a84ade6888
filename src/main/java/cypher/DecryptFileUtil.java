package cypher;

/**
 * Records the output folder and runs one DecryptFile, then copies its error flag.
 */
public class DecryptFileUtil {
	private String outputPath;
	private DecryptFile decryptFile;
	/**
	 * Starts true, so an error is reported until doFileDecryption completes and copies the flag
	 * from DecryptFile.
	 */
	private boolean errorFlag = true;
	public void doFileDecryption(String inputFile, String outputPath, String keyStoreFile, String password){
		this.outputPath = outputPath;
		// The DecryptFile constructor does the whole decryption.
		decryptFile = new DecryptFile(inputFile, outputPath, keyStoreFile, password);
		setErrorFlag(decryptFile.isErrorFlag());
	}

	/**
	 * @return the outputPath
	 */
	public String getOutputPath() {
		return outputPath;
	}
	/**
	 * @return the name of the file that the decryption wrote
	 */
	public String getEmbeddedFileName() {
		return decryptFile.getEmbeddedFileName();
	}
	/**
	 * @return the errorFlag
	 */
	public boolean isErrorFlag() {
		return errorFlag;
	}
	/**
	 * @param errorFlag the errorFlag to set
	 */
	private void setErrorFlag(boolean errorFlag) {
		this.errorFlag = errorFlag;
	}

}
