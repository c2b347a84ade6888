/*
 * Runs a fixed round trip: main encrypts a text file into an XML file using a key from a JKS
 * keystore, then decrypts that XML into a directory, printing each step's error flag. The order
 * matters because decrypt reads the exact file that encrypt writes, so calling decrypt alone needs
 * that file to already exist.
 */
package cypher;

public class LaunchFromUtility {

    EncryptFileUtil encryptionUtility;
    DecryptFileUtil decryptionUtility;

    public static void main(String[] args) {
        LaunchFromUtility launcher = new LaunchFromUtility();
        launcher.encrypt();
        launcher.decrypt();
    }

    public void encrypt() {
        String fileToEncrypt = "c:\\DEMOS\\files\\helloword.txt";
        String outputFile = "c:\\DEMOS\\mytests\\files\\helloword.txt.xml";
        String keyStoreFile = "c:\\DEMOS\\allJKS.jks";
        // The alias selects the keystore entry used for encryption; decryption passes no alias.
        String alias = "nsa";
        String password = "KEYSTORE_PASSWORD";

        encryptionUtility = new EncryptFileUtil();
        // LOAD PUBLIC KEY FROM KEYSTORE FILE
        encryptionUtility.doFileEncryption(fileToEncrypt, outputFile, keyStoreFile, alias, password);

        // The call's result is not used, so failure is read from the flag, and "Done." prints
        // either way.
        System.out.println("Error en cifrado: " + encryptionUtility.isErrorFlag());
        System.out.println("Done.");
    }

    public void decrypt() {
        String inputFile = "c:\\DEMOS\\mytests\\files\\helloword.txt.xml";
        // This is a directory, not a file; the decrypted file's name is printed afterwards via
        // getEmbeddedFileName.
        String outputPath = "c:\\DEMOS\\mytests\\files";
        String keyStoreFile = "c:\\DEMOS\\allJKS.jks";
        String keyStorePassword = "KEYSTORE_PASSWORD";

        decryptionUtility = new DecryptFileUtil();
        // LOAD PRIVATE KEY FROM KEYSTORE FILE
        decryptionUtility.doFileDecryption(inputFile, outputPath, keyStoreFile, keyStorePassword);

        System.out.println("Error en descifrado: " + decryptionUtility.isErrorFlag());
        System.out.println("Ruta fichero descifrado: " + decryptionUtility.getOutputPath());
        System.out.println("Fichero descifrado: " + decryptionUtility.getEmbeddedFileName());
        System.out.println("Done.");
    }
}
