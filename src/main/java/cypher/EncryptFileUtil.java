package cypher;

/**
 * Records the arguments and runs one EncryptFile.encrypt call, then copies its error flag.
 */
public class EncryptFileUtil {
	private String fileToEncrypt, keyStoreFileName, keyStorePassword, keyStoreAlias, outputFile;
	private EncryptFile encryptFile;
	/**
	 * Starts true, so an error is reported until doFileEncryption completes and copies the flag
	 * from EncryptFile.
	 */
	private boolean errorFlag = true;
	public void doFileEncryption(String fileToEncrypt, String outputFile, String keyStoreFile, String alias, String password){
		setFileToEncrypt(fileToEncrypt);
		setOutputFile(outputFile);
		setKeyStoreFileName(keyStoreFile);
		setKeyStoreAlias(alias);
		setKeyStorePassword(password);
		encryptFile = new EncryptFile();
		// encrypt takes keystore, alias, password, input, output, an order that differs from this
		// method's parameters.
		encryptFile.encrypt(getKeyStoreFileName(), getKeyStoreAlias(), getKeyStorePassword(), getFileToEncrypt(), getOutputFile());
		setErrorFlag(encryptFile.isErrorFlag());
	}
	
	/**
	 * @return the fileToEncrypt
	 */
	public String getFileToEncrypt() {
		return fileToEncrypt;
	}
	/**
	 * @param fileToEncrypt the fileToEncrypt to set
	 */
	public void setFileToEncrypt(String fileToEncrypt) {
		this.fileToEncrypt = fileToEncrypt;
	}
	/**
	 * @return the keyStoreFileName
	 */
	public String getKeyStoreFileName() {
		return keyStoreFileName;
	}
	/**
	 * @param keyStoreFileName the keyStoreFileName to set
	 */
	public void setKeyStoreFileName(String keyStoreFileName) {
		this.keyStoreFileName = keyStoreFileName;
	}
	/**
	 * @return the keyStorePassword
	 */
	public String getKeyStorePassword() {
		return keyStorePassword;
	}
	/**
	 * @param keyStorePassword the keyStorePassword to set
	 */
	public void setKeyStorePassword(String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}
	/**
	 * @return the keyStoreAlias
	 */
	public String getKeyStoreAlias() {
		return keyStoreAlias;
	}
	/**
	 * @param keyStoreAlias the keyStoreAlias to set
	 */
	public void setKeyStoreAlias(String keyStoreAlias) {
		this.keyStoreAlias = keyStoreAlias;
	}
	/**
	 * @return the outputFile
	 */
	public String getOutputFile() {
		return outputFile;
	}
	/**
	 * @param outputFile the outputFile to set
	 */
	private void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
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
