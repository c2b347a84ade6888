/*
 * Exercises encryption and decryption through the launchers, the Util wrappers and
 * EncryptFile/DecryptFile, each test in its own temporary directory. setUp writes the plain file,
 * names the encrypted file and creates an empty output folder; encrypt() then produces the
 * encrypted file that the decrypt tests read. The checks cover the XML produced, byte-for-byte
 * restoration, and that bad arguments or keys write nothing.
 */
package cypher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncryptDecryptTest {
	/**
	 * Relative paths, so tests must run with the project root as the working directory.
	 */
	static final String KEYSTORE = "src/test/resources/test.jks";
	static final String OTHER_KEYSTORE = "src/test/resources/other.jks";
	static final String PASSWORD = "secret12";
	/**
	 * Several lines, so the check that "second line" is absent shows the content is not stored as
	 * plain text.
	 */
	static final byte[] CONTENT = "first line\nsecond line\nthird line\n".getBytes();

	@TempDir
	Path dir;
	Path input, encrypted, out;

	@BeforeEach
	void setUp() throws Exception {
		input = Files.write(dir.resolve("notes.txt"), CONTENT);
		// Only a path here; encrypt() creates the file, so a failed launch can be detected by its
		// absence.
		encrypted = dir.resolve("notes.xml");
		out = Files.createDirectory(dir.resolve("out"));
	}

	/**
	 * Passes every flag; tests needing an encrypted file call this first.
	 */
	void encrypt() {
		LaunchEncryptFile.main(new String[] { "-k", KEYSTORE, "-p", PASSWORD, "-os", "test",
				"-fte", input.toString(), "-f", encrypted.toString() });
	}

	@Test
	void launchEncryptFileWritesEncryptedData() throws Exception {
		encrypt();
		String xml = Files.readString(encrypted);
		assertTrue(xml.startsWith("<xenc:EncryptedData"), xml);
		assertTrue(xml.contains("http://www.w3.org/2009/xmlenc11#aes256-gcm"));
		assertTrue(xml.contains("<xenc:EncryptedKey>"));
		assertTrue(xml.contains("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p"));
		assertTrue(xml.contains("<ds:X509Certificate>"));
		assertFalse(xml.contains("second line"));
		// The original name is not in plain text, yet decryption recovers "notes.txt", so the name
		// travels inside the encrypted content.
		assertFalse(xml.contains("notes.txt"));
	}

	@Test
	void launchDecryptFileRestoresOriginal() throws Exception {
		encrypt();
		LaunchDecryptFile decrypt = new LaunchDecryptFile();
		assertTrue(decrypt.loadArgs(new String[] { "-k", KEYSTORE, "-p", PASSWORD,
				"-f", encrypted.toString(), "-o", out.toString() }));
		decrypt.launch();
		// Reads the launcher's decryptFile field directly, which works because the test shares its
		// package.
		assertFalse(decrypt.decryptFile.isErrorFlag());
		assertEquals("notes.txt", decrypt.getDecryptFileName());
		assertArrayEquals(CONTENT, Files.readAllBytes(out.resolve("notes.txt")));
	}

	@Test
	void utilitiesEncryptThenDecrypt() throws Exception {
		EncryptFileUtil encryptionUtility = new EncryptFileUtil();
		encryptionUtility.doFileEncryption(input.toString(), encrypted.toString(), KEYSTORE, "test", PASSWORD);
		DecryptFileUtil decryptionUtility = new DecryptFileUtil();
		decryptionUtility.doFileDecryption(encrypted.toString(), out.toString(), KEYSTORE, PASSWORD);
		assertFalse(encryptionUtility.isErrorFlag());
		assertFalse(decryptionUtility.isErrorFlag());
		assertEquals("notes.txt", decryptionUtility.getEmbeddedFileName());
		assertArrayEquals(CONTENT, Files.readAllBytes(out.resolve("notes.txt")));
	}

	@Test
	void missingOrBlankFlagsStopTheLaunchers() throws Exception {
		assertFalse(new LaunchEncryptFile().loadArgs(new String[0]));
		assertFalse(new LaunchEncryptFile().loadArgs(new String[] { "-k", KEYSTORE, "-p", " ",
				"-os", "test", "-fte", input.toString(), "-f", encrypted.toString() }));
		// The -os flag is left out, so main must stop before writing the encrypted file.
		LaunchEncryptFile.main(new String[] { "-k", KEYSTORE, "-p", PASSWORD,
				"-fte", input.toString(), "-f", encrypted.toString() });
		assertFalse(Files.exists(encrypted));

		encrypt();
		assertFalse(new LaunchDecryptFile().loadArgs(new String[0]));
		// No -k flag.
		LaunchDecryptFile.main(new String[] { "-p", PASSWORD, "-f", encrypted.toString(), "-o", out.toString() });
		// -o has no value.
		LaunchDecryptFile.main(new String[] { "-k", KEYSTORE, "-p", PASSWORD, "-f", encrypted.toString(), "-o" });
		// Neither faulty launch may write anything to the output folder.
		assertEquals(0, out.toFile().list().length);
	}

	@Test
	void decryptWithKeystoreLackingCertificateFails() {
		encrypt();
		// The constructor runs the whole decryption and sets the error flag.
		DecryptFile decryptFile = new DecryptFile(encrypted.toString(), out.toString(), OTHER_KEYSTORE, PASSWORD);
		assertTrue(decryptFile.isErrorFlag());
		assertEquals(0, out.toFile().list().length);
	}

	@Test
	void wrongKeystorePasswordSetsEncryptError() {
		EncryptFile encryptFile = new EncryptFile();
		encryptFile.encrypt(KEYSTORE, "test", "wrong-password", input.toString(), encrypted.toString());
		assertTrue(encryptFile.isErrorFlag());
	}
}
