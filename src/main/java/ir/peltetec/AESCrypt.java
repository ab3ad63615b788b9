package ir.peltetec;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM with a 128-bit tag. The key is the SHA-256 of the key string, a fresh 12-byte nonce
 * comes before the ciphertext, and the whole is Base64 without line breaks. decrypt throws on
 * any text this class did not make with the same key.
 */
public class AESCrypt {
	
	private static SecretKeySpec key(String _key) throws Exception {
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(_key.getBytes(StandardCharsets.UTF_8)), "AES");
	}
	
	public static String encrypt(String _key, String _text) throws Exception {
		byte[] nonce = new byte[12];
		new SecureRandom().nextBytes(nonce);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key(_key), new GCMParameterSpec(128, nonce));
		byte[] sealed = cipher.doFinal(_text.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(ByteBuffer.allocate(12 + sealed.length).put(nonce).put(sealed).array(), Base64.NO_WRAP);
	}
	
	public static String decrypt(String _key, String _text) throws Exception {
		byte[] all = Base64.decode(_text, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key(_key), new GCMParameterSpec(128, all, 0, 12));
		return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
	}
}
