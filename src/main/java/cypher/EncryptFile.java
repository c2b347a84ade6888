/*
 * Turns a file into an XML Encryption document. The file is base64-encoded into the text of one
 * root element whose "id" holds the bare file name. That element is encrypted with a fresh AES-256
 * key in GCM mode, and the AES key is wrapped with RSA-OAEP using the public key of a keystore
 * certificate. The certificate goes into the EncryptedKey's KeyInfo and the result is written to
 * the output file. encrypt() drives the chain; each helper logs failures and sets errorFlag
 * instead of throwing, so callers check isErrorFlag() afterward.
 */
package cypher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.security.Key;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.logging.Logger;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.encryption.EncryptedData;
import org.apache.xml.security.encryption.EncryptedKey;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.keys.content.X509Data;
import org.apache.xml.security.utils.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sun.misc.BASE64Encoder;

/**
 * Class that allows encrypt files
 * 
 *
 */
public class EncryptFile {
	/**
	 * These fields hold the arguments of the last encrypt() call; only encrypt reads them.
	 */
	private String jksFile = null;
	private String jksAlias = null;
	private String jksPassword = null;
	private String inputFile = null;
	private String outputFile = null;
	/**
	 * Set by any failing step and never reset here, so it reports whether any part of the last
	 * encrypt() call failed.
	 */
	private boolean errorFlag = false;
	
	private static Logger LOGGER = Logger.getLogger("cypher.EncryptFile");
	
	// Security init
	static {
		org.apache.xml.security.Init.init();
	}

	/**
	* Gets encoded file using base64
	*
	* @param fileName  file to encode
	*/
	private String encodeFileBase64(String fileName){
		String encodedBytes = null;
		try (RandomAccessFile f= new RandomAccessFile(new File(fileName), "r")) {
			// Sizes the buffer from the file length and fills it in one read.
			byte[] b = new byte[(int)f.length()];				
			f.read(b);
			sun.misc.BASE64Encoder encoder = new BASE64Encoder();
			// encodeBuffer inserts line breaks into the base64 text, which DecryptFile's decoder
			// accepts.
			encodedBytes = encoder.encodeBuffer(b);
		} catch (Exception e) {
			// On failure the element gets empty text instead of null, and the flag records the
			// error.
			encodedBytes = "";
			this.setErrorFlag(true);
			LOGGER.warning("Exception " + e.getMessage());
		}	
		return encodedBytes;
		
	}
    /**
     * Generate a document embedding file
     *
     * @param fileName  file to embed
     */
    private Document embedFileIntoDocument(String fileName)
        throws Exception {
    	Document document = null;
		try {
			File f = new File(fileName);
			String filewithoutpath = f.getName();
			// DOMs for documents
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
		
			String fileStr = encodeFileBase64(fileName);
			document = dbf.newDocumentBuilder().newDocument();
			// This element becomes the document root; encrypt() later replaces the whole element
			// with EncryptedData, and decryption restores it.
			Element elemento = document.createElement("dummy");
			// Only the name without directories is stored; DecryptFile uses it as the output file
			// name.
			elemento.setAttribute("id", filewithoutpath);
			// DecryptFile does not read these two attributes; they travel inside the encrypted
			// element.
			elemento.setAttribute("Encoding", "http://www.w3.org/2000/09/xmldsig#base64");
			elemento.setAttribute("MimeType", "application/octet-stream");
				
			elemento.setTextContent(fileStr);
			document.appendChild(elemento);				
		} catch (Exception e) {
			this.setErrorFlag(true);
			LOGGER.warning("Exception: " + e.getMessage());
		}
    	return document;
    }
    
    /**
     * Generates the symmetric data encryption key
     *
     * 
     * @return secretKey used to encrypt the data
     */
    private SecretKey generateDataEncryptionKey(String algName, int bitSize) {
        KeyGenerator keyGenerator = null;
        SecretKey secret = null;
    	try {
    		keyGenerator = KeyGenerator.getInstance(algName);
    		// A key size the provider does not support makes init throw, so the method returns
    		// null with the flag set.
    		keyGenerator.init(bitSize);
    		secret = keyGenerator.generateKey();
    	} catch (Exception e) {
    		this.setErrorFlag(true);
			LOGGER.warning("Exception: " + e.getMessage());
    	}
        return secret;
    }

    /**
     * Writes the <code>Document</code> to the given file.
     */
    private void outputDocToFile(Document doc, String fileName) {
    	try{
            File encryptionFile = new File(fileName);
            FileOutputStream f = new FileOutputStream(encryptionFile);
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            // Writes the document without an XML declaration.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(f);
            transformer.transform(source, result);
            f.close();
			// Logged only after the stream is closed, so this message means the whole document was
			// written.
			LOGGER.info("Wrote document containing encrypted data to "+encryptionFile.toURI().toURL().toString());
    	} catch (Exception e) {
    		this.setErrorFlag(true);
			LOGGER.warning("Exception: " + e.getMessage());
    	}
    }
	/**
	 * Encrypts the input file with a generated AES key, wrapped with the
	 * public key of the keystore certificate, and writes the result to the output file.
	 */
	public void encrypt(String jKeyStoreFile, String jKeyStoreAlias, String jKeyStorePassword, String inputF, String outputF) {
		try {
			// Add BC as provider
			Security.addProvider(new BouncyCastleProvider());
			jksFile = jKeyStoreFile;
			jksAlias = jKeyStoreAlias;
			jksPassword = jKeyStorePassword;
			inputFile = inputF;
			outputFile = outputF;
			Document document = this.embedFileIntoDocument(inputFile);
			// Via jce is generated a 256 bit AES key
			Key symmetricKey = this.generateDataEncryptionKey("AES", 256);
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			PublicKey publicKey = null;
			Certificate cert = null;
			// A missing alias makes getCertificate return null and the next line throw; the catch
			// logs it and publicKey stays null.
			try (FileInputStream fis = new FileInputStream(jksFile)) {
				ks.load(fis, jksPassword.toCharArray());

				// Get certificate
				cert = ks.getCertificate(jksAlias);
				publicKey = cert.getPublicKey();				
			} catch (Exception e) {
				this.setErrorFlag(true);
				LOGGER.warning("Exception: " + e.getMessage());
			}
			// RSA-OAEP with MGF1 wraps the AES key under the certificate's public key.
			String algorithmURI = "http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p";
			XMLCipher keyCipher = XMLCipher.getInstance(algorithmURI);
			keyCipher.init(XMLCipher.WRAP_MODE, publicKey);
			// The third argument selects the MGF1 digest; the fourth supplies OAEP parameter bytes
			// taken from a base64 literal.
			EncryptedKey encryptedKey = keyCipher.encryptKey(document, symmetricKey, "http://www.w3.org/2009/xmlenc11#mgf1sha512", Base64.decode("ZHVtbXkxMjM=".getBytes("UTF-8")));
			// Encrypts the <code>Element</code> and replaces it with its encrypted form.
			Element rootElement = document.getDocumentElement();
			// AES-256 in GCM mode, matching the 256-bit key generated above.
			algorithmURI = "http://www.w3.org/2009/xmlenc11#aes256-gcm";
			XMLCipher xmlCipher = XMLCipher.getInstance(algorithmURI);
			xmlCipher.init(XMLCipher.ENCRYPT_MODE, symmetricKey);
			// This is the EncryptedData that doFinal serialises, so the KeyInfo must be set on it
			// before doFinal runs.
			EncryptedData encryptedData = xmlCipher.getEncryptedData();
			KeyInfo keyInfo = new KeyInfo(document);
			KeyInfo encryptedKeyInfo = encryptedKey.getKeyInfo();
			// A KeyInfo is created when the EncryptedKey has none so the certificate can be
			// attached; DecryptFile searches this nested KeyInfo for it.
			if (encryptedKeyInfo == null) {
				encryptedKeyInfo = new KeyInfo(document);
				encryptedKey.setKeyInfo(encryptedKeyInfo);
			}
			try {
				X509Data x509Data = new X509Data(document);
				x509Data.addCertificate((X509Certificate) cert);
				encryptedKeyInfo.add(x509Data);
			} catch (Exception e) {
				// Only logs, so the output is still written, but without the certificate.
				this.setErrorFlag(true);
				LOGGER.warning("Exception: " + e.getMessage());
			}
			// The outer KeyInfo carries the EncryptedKey; DecryptFile reads it as item 0.
			keyInfo.add(encryptedKey);
			encryptedData.setKeyInfo(keyInfo);
			// false encrypts the element itself rather than only its content, so the root is
			// replaced by EncryptedData.
			xmlCipher.doFinal(document, rootElement, false);
			this.outputDocToFile(document, outputFile);
		} catch (Exception e) {
			this.setErrorFlag(true);
			LOGGER.warning("Exception: " + e.getMessage());
		}
	}

	public boolean isErrorFlag() {
		return errorFlag;
	}

	public void setErrorFlag(boolean errorFlag) {
		this.errorFlag = errorFlag;
	}
}
