// Password encoding: AES-128/ECB/PKCS5Padding, key = first 16 bytes of SHA-256("CollectionCredential:" + variant), Base64 without line breaks.
package app.crypto;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes and decodes the passwords kept in the CREDENTIAL table. The variant selects the key, so
 * a login can try each variant in turn. The same text always gives the same encoding, which lets
 * the login compare encodings in SQL.
 */
public class CryptoHelper {

	private static final String KEY_SEED = "CollectionCredential:";

	private static SecretKeySpec keyFor(int variant) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] hash = digest.digest((KEY_SEED + variant).getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}

	public static String encrypt(Context context, String text, int variant) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keyFor(variant));
			byte[] encoded = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(encoded, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("CryptoHelper", "encrypt failed: " + e.getMessage());
			return "";
		}
	}

	public static String encode(Context context, String text, int variant) {
		return encrypt(context, text, variant);
	}

	public static String decrypt(Context context, String encoded, int variant) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keyFor(variant));
			byte[] plain = cipher.doFinal(Base64.decode(encoded, Base64.NO_WRAP));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			Log.e("CryptoHelper", "decrypt failed: " + e.getMessage());
			return "";
		}
	}
}
