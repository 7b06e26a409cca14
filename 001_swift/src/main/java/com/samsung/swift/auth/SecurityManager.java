package com.samsung.swift.auth;

import android.util.Log;

import com.samsung.swift.service.NativeComponents;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Lazy singleton; creating it first calls NativeComponents.instance() before any native method
 * here is used.
 */
public class SecurityManager {
	private final static String LOGTAG = SecurityManager.class.getSimpleName();
	/* Singleton */
	private static SecurityManager _instance = null;

	private static long autoLoginTime;

	private static final long AUTO_LOGIN_TIME_OUT = 5000; //in msec

	private static final String TIME_OUT = "time_out";

	private static String guid;

	private static boolean isConnectedByPC;

	private SecurityManager() { NativeComponents.instance(); }

	/**
	 * Not synchronized, so two threads arriving together can each build an instance.
	 */
	public static SecurityManager instance() {
		if (_instance == null) {
			_instance = new SecurityManager();
		}
		return _instance;
	}


	public native void clearClientList();
	public native Client[] clientList();
	public native void clearPendingClients();
	public native void clearShortTermClients();
	public native void clearBlockedClients();
	public native boolean removeClient(String clientId);
	/**
	 * 
	 * @param useEncrpytion true if we want to use encryption,false otherwise
	 * 
	 * Use this method to set the encryption flag.
	 */
	public native void	setUseEncryption(boolean useEncrpytion);
	
	public native void makeDecisionOnPendingClient(String uuid, boolean accept);               
	public native Client findFirstWithStatus(int status);               
	
	private long setAutoLoginCurrentTime() {
		autoLoginTime = System.currentTimeMillis();
		return autoLoginTime;
	}
	
	public static void setGUID(String s) {
		guid = s;
	}
	
	public static String getGUID() {
		return guid;
	}
	
	/**
	 * Returns the new GUID as lowercase hex, or an empty string if DES or MD5 is unavailable; it
	 * also records the auto-login time.
	 */
	public String generateGUID() {
		/*
		 * Key Generator instance with Data Encryption Algorithm (DES), 
		 * this is not asymmetrical encryption. Reason to use in just to facilitate 
		 * the key generation process.The key generated through this process is 
		 * NOT used to encrypt/decrypt any real information.
		 * 
		 */
		String stringGUID = "";
		try {
			setAutoLoginCurrentTime();
			
			SecureRandom keyRandom = new SecureRandom(); 
			KeyGenerator keygen = KeyGenerator.getInstance("DES");
			keygen.init(keyRandom);
			SecretKey key = keygen.generateKey();
			/*
			 * The MD5 hash of the key bytes, as a hex string, is the GUID
			 */
			byte[] byteRegID = getMD5Hash(key.getEncoded(), 0, key.getEncoded().length);
			// Signum 1 keeps the hash non-negative; toString drops leading zeros, so a digest
			// starting 0x0a gives "a..." and the result can be shorter than 32 characters.
			BigInteger bigInt = new BigInteger(1, byteRegID);
			stringGUID = bigInt.toString(16);
			// Stored statically so getGUID returns it until replaced.
			setGUID(stringGUID);
		} catch (NoSuchAlgorithmException e) {
			Log.e(LOGTAG,"GUID generation Failed.");
		}
		return stringGUID;
	}
	
	/**
	 * Hashes bytesRead bytes of buffer starting at offset and returns the 16-byte MD5 digest.
	 */
	private byte[] getMD5Hash(byte[] buffer, int offset, int bytesRead) throws NoSuchAlgorithmException {
		MessageDigest dig = MessageDigest.getInstance("MD5");
		dig.update(buffer, offset, bytesRead);
		return dig.digest();
	}
	
	private static void setIsConnectedByPC(boolean isConnected) {
		isConnectedByPC = isConnected;
	}
	
	public static boolean isConnectedByPC() {
		return isConnectedByPC;
	}
}
