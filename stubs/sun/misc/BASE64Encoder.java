/*
 * Stand-in for the JDK 8 internal sun.misc.BASE64Encoder, which later JDKs no longer hold: only
 * the member that EncryptFile calls, handing the work on to java.util.Base64's MIME encoder.
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {
	/** Encodes the bytes as base64 broken into lines. */
	public String encodeBuffer(byte[] data) {
		return Base64.getMimeEncoder().encodeToString(data);
	}
}
