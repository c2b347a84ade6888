/*
 * Stand-in for the JDK 8 internal sun.misc.BASE64Decoder, which later JDKs no longer hold: only
 * the member that DecryptFile calls, handing the work on to java.util.Base64's MIME decoder.
 */
package sun.misc;

import java.util.Base64;

public class BASE64Decoder {
	/** Decodes base64 text, line breaks included. */
	public byte[] decodeBuffer(String data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
