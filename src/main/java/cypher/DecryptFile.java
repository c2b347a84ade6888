/*
 * Decrypts an XML Encryption file and writes the file it carries back to disk. The constructor
 * does all the work in a fixed order: it parses the XML, unwraps the symmetric key with the
 * private key whose keystore alias matches the certificate in the KeyInfo, decrypts the first
 * EncryptedData in place, and then base64-decodes the root element's text into outputDir. Each
 * step catches its own exceptions, logs them and sets errorFlag instead of throwing. Callers
 * therefore check isErrorFlag() and getEmbeddedFileName() after construction.
 */
package cypher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.encryption.EncryptedData;
import org.apache.xml.security.encryption.EncryptedKey;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.keys.KeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DecryptFile {
	//
	// Default name used when the XML source carries no "id" attribute
	private String	embeddedFileName = "no_ID_in_XML_source";
	/**
	 * Set to true by any failing step and never set back to false inside this class, so one
	 * failure marks the whole run.
	 */
	private boolean errorFlag = false;
	private Logger LOGGER = Logger.getLogger("cypher.DecryptFile");	
	static {
		// Runs once when the class loads, so the XML Security library is initialised before any
		// XMLCipher is created.
		org.apache.xml.security.Init.init();
	}

	/**
	 * Loads the <code>Document</code> to decrypt.
	 */
	private Document loadEncryptionDocument(String inputFile) {
		Document document = null;

		try {
			File encryptionFile = new File(inputFile);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// With DOCTYPE declarations disallowed, any input containing a DTD makes parse throw,
			// and the method returns null with errorFlag set.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			
			DocumentBuilder db = dbf.newDocumentBuilder();
			document = db.parse(encryptionFile);

			LOGGER.info("Encrypted document loaded from "
							+ encryptionFile.toURI().toURL().toString());
		} catch (Exception e) {
			setErrorFlag(true);
			LOGGER.warning("Exception: " + e.getMessage());
		}
		// Null after any failure; the constructor's own catch handles the follow-on error when it
		// dereferences the result.
		return document;
	}

	/**
	 * Unwraps the symmetric key of the first EncryptedData element, using the
	 * private key stored in the keystore under the alias of the certificate
	 * found in the KeyInfo.
	 */
	private Key loadDecryptionKey(Document document, String jksFile, String jksPassword) {
		Key key = null;

		try {
			// Takes the first EncryptedData in document order; only that one is used for the key.
			Element e = (Element) document
					.getElementsByTagNameNS(
							"http://www.w3.org/2001/04/xmlenc#",
							"EncryptedData").item(0);
			XMLCipher cipher = XMLCipher.getInstance();
			// No key is given because this cipher only turns the element into an EncryptedData
			// object; nothing is decrypted with it.
			cipher.init(XMLCipher.DECRYPT_MODE, null);
			EncryptedData encryptedData = cipher.loadEncryptedData(document, e);

			if (encryptedData == null) {
				setErrorFlag(true);
				throw new Exception("EncryptedData is null");
			}

			if (encryptedData.getKeyInfo() == null) {
				setErrorFlag(true);
				throw new Exception("KeyInfo of the EncryptedData is null");
			}

			PrivateKey privateKey = null;
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());

			try (FileInputStream fis = new FileInputStream(jksFile)) {
				ks.load(fis, jksPassword.toCharArray());

				// Get key
				EncryptedKey ek = encryptedData.getKeyInfo().itemEncryptedKey(0);
				KeyInfo ki = encryptedData.getKeyInfo();
				// The certificate is first looked for directly in the outer KeyInfo, then in the
				// KeyInfo nested in the first EncryptedKey, which is where EncryptFile attaches
				// it.
				X509Certificate cert = ki.getX509Certificate();
				if (cert == null) {
					try {
						EncryptedKey encryptedKey = ki.itemEncryptedKey(0);
						KeyInfo encryptedKeyInfo = encryptedKey.getKeyInfo();
						cert = encryptedKeyInfo.getX509Certificate();
					} catch (Exception exx) {
						setErrorFlag(true);
						LOGGER.warning("Exception: " + exx.getMessage());
					}
				}

				LOGGER.info("Encrypted with X509 CERTIFICATE: ");
				LOGGER.info("Issuer: " + cert.getIssuerDN().toString());
				LOGGER.info("Subject: " + cert.getSubjectDN().toString());
				
				// The alias is found by matching the certificate against the keystore entries, so
				// the keystore must hold this exact certificate.
				String certAlias = ks.getCertificateAlias(cert);
				if (certAlias != null) {
					LOGGER.info("Found alias " + certAlias + " for X509 Certificate.");
					// The key entry is read with the keystore password, so the private key's
					// password must equal the store password.
					privateKey = (PrivateKey) ks.getKey(certAlias,
							jksPassword.toCharArray());
				} else {
					setErrorFlag(true);
					LOGGER.warning("Cannot find alias for this certificate in " + jksFile);
					privateKey = null;
				}
				if (ek != null) {
					XMLCipher keyCipher = XMLCipher.getInstance();
					keyCipher.init(XMLCipher.UNWRAP_MODE, privateKey);
					// The data EncryptionMethod URI tells the unwrapper which key type to build,
					// e.g. an AES key for the aes256-gcm data written by EncryptFile.
					key = keyCipher.decryptKey(ek, encryptedData
							.getEncryptionMethod().getAlgorithm());
				}
			} catch (Exception ex) {
				setErrorFlag(true);
				LOGGER.warning("Exception: " + ex.getMessage());
			}

		} catch (Exception e) {
			setErrorFlag(true);
			LOGGER.warning("Exception: " + e.getMessage());
		}
		// Null when there is no EncryptedKey or when any step failed.
		return key;
	}

	/**
	 * Decodes the base64 content of the decrypted <code>Document</code> and
	 * writes it to a file in the output directory.
	 */
	private void outputDocToFile(Document doc, String outputDir) {
		try {

			// The Document's first child must be the root element EncryptFile built, and that
			// element's first child must be the text node holding the base64 data.
			Node nodoDummy = doc.getFirstChild();
			// After doFinal the document's first child is the restored element, so its first child
			// is the text to decode.
			Node nodo = nodoDummy.getFirstChild();
			String data = nodo.getNodeValue();
			NamedNodeMap nnm = nodoDummy.getAttributes();
			if(nnm!=null){
				// Get embedded filename
				this.setEmbeddedFileName(new File(nnm.getNamedItem("id").getNodeValue()).getName());
			}
			// If the root has no attribute map, the default name from the field is used.
			decodeFileBase64(outputDir + "/" + this.getEmbeddedFileName(), data);			
			
			LOGGER.info("Wrote document containing decrypted data to "
							+ outputDir + "/" + this.getEmbeddedFileName());
		} catch (Exception e) {
			setErrorFlag(true);
			LOGGER.warning("Exception: " + e.getMessage());
		}
	}
	
	public DecryptFile(String inputFile, String outputDir, String jksFile, String jksPassword) {
		try {
			// addProvider leaves the provider list unchanged when BouncyCastle is already
			// installed, so repeated constructions are harmless.
			Security.addProvider(new BouncyCastleProvider());
			// Load Encryption xml	
			Document document = this.loadEncryptionDocument(inputFile);
			// Load the first EncryptedData element.
			Element encryptedDataElement = (Element) document
					.getElementsByTagNameNS(
							"http://www.w3.org/2001/04/xmlenc#",
							"EncryptedData").item(0);
			Key secretKey = this.loadDecryptionKey(document, jksFile, jksPassword);
			XMLCipher xmlCipher = XMLCipher.getInstance();
			xmlCipher.init(XMLCipher.DECRYPT_MODE, secretKey);
			// doFinal replaces the EncryptedData element with its decrypted content in the same
			// Document; outputDocToFile depends on this in-place swap.
			xmlCipher.doFinal(document, encryptedDataElement);
			
			// Output Decrypted file	
			this.outputDocToFile(document, outputDir);			
		} catch (Exception e) {
			setErrorFlag(true);
			LOGGER.warning("Exception: " + e.getMessage());
		}
	}

	private void decodeFileBase64(String fileName, String data){
		try {
			sun.misc.BASE64Decoder decoder = new sun.misc.BASE64Decoder();
			// decodeBuffer accepts the line breaks that EncryptFile's encodeBuffer puts into the
			// base64 text.
			byte[] decodedBytes = decoder.decodeBuffer(data);  
			File of = new File(fileName);				
			// An existing file with the same name is overwritten.
			FileOutputStream osf = new FileOutputStream(of);
			osf.write(decodedBytes);
			osf.flush();
			osf.close();
		} catch (Exception e) {
			setErrorFlag(true);
			LOGGER.warning("Exception: " + e.getMessage());
		}
	}

	public String getEmbeddedFileName() {
		return embeddedFileName;
	}
	public void setEmbeddedFileName(String embeddedFileName) {
		this.embeddedFileName = embeddedFileName;
	}
	public boolean isErrorFlag() {
		return errorFlag;
	}

	public void setErrorFlag(boolean errorFlag) {
		this.errorFlag = errorFlag;
	}


}
