package com.samsung.swift.nfc;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the NFC payload between two phones that run this app. The key is derived
 * from this class's name, which both ends share; each message carries its own random IV in front
 * of the cipher text.
 */
public class Encrypt {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static SecretKeySpec key() throws GeneralSecurityException {
		// Both ends derive the key from this class's name. Renaming or moving the class changes
		// the key, and messages from a phone that uses the other name no longer decrypt.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(Encrypt.class.getName().getBytes(UTF8));
		// The first 16 of the 32 SHA-256 bytes make an AES-128 key.
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	public static byte[] encryption(String text) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
		byte[] sealed = cipher.doFinal(text.getBytes(UTF8));
		// The output is the IV followed by the cipher text. A 5-byte text pads to one 16-byte
		// block, so out is 16 + 16 = 32 bytes.
		byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
		System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
		return out;
	}

	/**
	 * The inverse of encryption: the UTF-8 bytes of the text.
	 */
	public static byte[] decryption(byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// Data shorter than IV_LENGTH throws IllegalArgumentException here. A wrong key or damaged
		// data usually fails the padding check in doFinal.
		cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, IV_LENGTH));
		return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
	}
}
