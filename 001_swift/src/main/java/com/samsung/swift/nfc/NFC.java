/*
 * Exchanges up to ten text fields between devices over NFC, either by Android Beam push or by
 * writing a tag. Outgoing fields are joined with "|" separators and passed through
 * Encrypt.encryption. The result is packed into an NDEF message holding a MIME record typed
 * "application/" plus the package name, followed by an application record. Incoming intents
 * reverse this by decrypting the first record's payload and splitting it on "|". setAdapter must
 * succeed before the enable and disable methods are called, since they use the adapter it stores.
 */
package com.samsung.swift.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.samsung.swift.service.webserver.WebServer;
import com.samsung.swift.service.webserver.WebServerJNI;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.StringTokenizer;

public class NFC implements NfcAdapter.CreateNdefMessageCallback
{
	private static final String TAG = "NFC";
	/**
	 * Starts as ten null slots; the ten-slot limit is shared with setMessages and processIntent.
	 */
	private String[] mNfcMessages = new String[10];
	private PendingIntent mNfcPendingIntent;
	
	private NfcAdapter mNfcAdapter;
	private Context mContext;
	private boolean mWriteMode;
	private String mPackgageName;
	
	private IntentFilter[] mNdefExchangeFilters;
	private IntentFilter[] mWriteTagFilters;
	
	private String mUniqueString;
	
	MODE mCurrentNfcMode;
	
	public NFC(Context context)
	{
		mContext = context;
		mPackgageName = context.getPackageName();
		Log.e(TAG, "application info " + mContext.getApplicationInfo().className +  " package name : " + mPackgageName);
		mWriteMode = false;
		
		// MIME type of the payload record; for example, package "com.x" gives "application/com.x".
		mUniqueString = "application/" + mPackgageName;
		mCurrentNfcMode = MODE.NONE;
	}
	
	public void setPendingIntent(PendingIntent pending)
	{
		mNfcPendingIntent = pending;
	}
	
	/**
	 * Arrays longer than ten are rejected with a log and the previous array is kept. Shorter
	 * arrays replace it as they are, so the number of outgoing fields follows the caller's array.
	 */
	public void setMessages(String[] message)
	{
		if(message.length > 10)
			Log.e(TAG, "max message is 10");
		else
			mNfcMessages = message;
	}
	
	public void setNFCMode(MODE mode)
	{
		mCurrentNfcMode = mode;
	}
	public MODE getNFCMode()
	{
		return mCurrentNfcMode;
	}
	/**
	 * Registers this object as the Beam push callback for the activity. On devices without NFC it
	 * returns false and leaves the adapter null, and the enable and disable methods must then not
	 * be called.
	 */
	public boolean setAdapter(Activity activity)
	{
		boolean result = false;
		mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
		if(mNfcAdapter == null){
			Log.e(TAG, "adapter null");
		} else {
			mNfcAdapter.setNdefPushMessageCallback(this, activity);
			result = true;
		}
		
		return result;
	}
	
	public boolean isAndroidBeamEnabled()
	{
		if(null == mNfcAdapter)
			return false;
		
		return mNfcAdapter.isNdefPushEnabled();
	}
	
	/**
	 * Returns null for any action other than NDEF_DISCOVERED, so callers can pass every new intent
	 * through here.
	 */
	public String[] nfcIntent(Intent intent)
	{
		String[] result = null;
		if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			Log.e(TAG, "resume nfc");
			result = processIntent(intent);
		}
		return result;
	}
	@Override
	public NdefMessage createNdefMessage(NfcEvent event) {
		NdefMessage msg = null;
		WebServer webServer = new WebServerJNI();
		
		if(webServer.isRunning())
		{
			String guid = com.samsung.swift.auth.SecurityManager.instance().generateGUID();
			// Slot 6 is overwritten with a fresh GUID on every push, but only when the array has
			// at least seven entries. The extra "|" leaves an empty token on the receiving side,
			// which StringTokenizer skips.
			if (!TextUtils.isEmpty(guid) && mNfcMessages.length > 6)
				mNfcMessages[6] = guid + "|";
			
			String buffer = "";
			// Each field gets a trailing "|", so {"a","b"} becomes "a|b|". A null field is
			// appended as the text "null".
			for(int i = 0; i < mNfcMessages.length; i++)
			{
				String result = mNfcMessages[i] + "|";
				buffer = buffer + result;
			}
			
			byte[] byteEncrypt = null;
			try {
				byteEncrypt = Encrypt.encryption(buffer.toString());
			} catch (Exception e) {
				Log.e(TAG, "encryption fail");
				return msg;
			}
			msg = new NdefMessage(new NdefRecord[] {
					createMimeRecord(mUniqueString, byteEncrypt),
					NdefRecord.createApplicationRecord(mPackgageName) });
		}
		return msg;
	}
	
	/**
	 * Builds a MIME-media record with an empty id, with the type encoded as US-ASCII.
	 */
	public NdefRecord createMimeRecord(String mimeType, byte[] payload) {
        byte[] mimeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));
        NdefRecord mimeRecord = new NdefRecord(
                NdefRecord.TNF_MIME_MEDIA, mimeBytes, new byte[0], payload);
        return mimeRecord;
    }
	
	/**
	 * Reads only the first NDEF message and its first record. Returns null when decryption throws
	 * or when more than ten tokens arrive. Otherwise it returns a ten-slot array filled from index
	 * 0; for example, payload "x|y|" gives {"x","y",null,...}. With no message at all it returns
	 * ten nulls rather than null.
	 */
	public String[] processIntent(Intent intent)
	{
		Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		NdefMessage msg = null;
		if (rawMsgs != null) {
			msg = (NdefMessage) rawMsgs[0];
		}
		byte[] byteDecryt = null;
		if(msg != null)
		{
			try {
				byteDecryt = Encrypt.decryption(msg.getRecords()[0].getPayload());
			} catch (Exception e) {
				Log.e(TAG, "decryption exception");
				return null;
			}
		}
		
		String buffer = null;
		if(byteDecryt != null) {
			// Decoded with the platform default charset.
			buffer = new String(byteDecryt);
		}
		
		StringTokenizer stkn = null;
		if(buffer != null) {
			// StringTokenizer drops empty fields, so "a||b" yields two tokens and the later fields
			// shift down.
			stkn = new StringTokenizer(buffer, "|");
		}
		
		int count = 0;
		String[] result = new String[10];
		if(stkn != null)
		{
			while(stkn.hasMoreTokens())
			{
				if(count >= 10) {
					 Log.e(TAG, "msg count is over 10");
					 return null;
				 }
				
				result[count] = stkn.nextToken();
				count++;
			}
			return result;
		}
		return result;
	}
	
	public void disableNdefExchangeMode(Activity activity)
	{
		mNfcAdapter.disableForegroundNdefPush(activity);
		mNfcAdapter.disableForegroundDispatch(activity);
	}
	
	/**
	 * Pushes the current fields while the activity is in the foreground, and routes matching
	 * intents to the pending intent set through setPendingIntent.
	 */
	public void enableNdefExchangeMode(Activity activity)
	{
		mNfcAdapter.enableForegroundNdefPush(activity ,getNoteAsNdef());
		mNfcAdapter.enableForegroundDispatch(activity, mNfcPendingIntent, mNdefExchangeFilters, null);
	}
	
	/**
	 * Same encoding as createNdefMessage but without the GUID step; returns null if encryption
	 * fails.
	 */
	public NdefMessage getNoteAsNdef()
	{
		String buffer = "";
		for(int i = 0; i < mNfcMessages.length; i++)
		{
			String result = mNfcMessages[i] + "|";
			buffer = buffer + result;
		}
		
		byte[] byteEncrypt = null;
		try {
			byteEncrypt = Encrypt.encryption(buffer.toString());
		} catch (Exception e) {
			Log.e(TAG, "encryption fail");
			return null;
		}
		
		return new NdefMessage(
				new NdefRecord[] {createMimeRecord(
								  mUniqueString, byteEncrypt),
								  NdefRecord.createApplicationRecord(mPackgageName)
	            });
	}
	
	/**
	 * Dispatches any discovered tag to the pending intent, so the activity receives tags it can
	 * pass to writeTag.
	 */
	public void enableTagWriteMode(Activity activity)
	{
		mWriteMode = true;
		
		IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		mWriteTagFilters = new IntentFilter[] { tagDetected };
		
		mNfcAdapter.enableForegroundDispatch(activity, 
				mNfcPendingIntent, 
				mWriteTagFilters, null);
	}
	
	public void disableTagWriteMode(Activity activity)
	{
		mWriteMode = false;
		
		mNfcAdapter.disableForegroundDispatch(activity);
	}
	
	/**
	 * A tag that is already NDEF-formatted is written after checks that it is writable and large
	 * enough. Otherwise a formattable tag is formatted with the message. Returns true only when a
	 * write or format completed. Every failure path shows a toast, except runtime exceptions,
	 * which are only printed.
	 */
	public boolean writeTag(NdefMessage message, Tag tag) {
		boolean result = false;
		Log.e(TAG, "Write tag");
		// Size in bytes of the serialized message, compared below with the tag's capacity.
		int size = message.toByteArray().length;
		Ndef ndef = null;
		NdefFormatable format = null;
		
		try {
			ndef = Ndef.get(tag);
			if (ndef != null) {
				ndef.connect();
				if (!ndef.isWritable()) {
					toast("Tag is read-only.");
					return result;
				}
				if (ndef.getMaxSize() < size) {
					toast("Tag capacity is " + ndef.getMaxSize()
							+ " bytes, message is " + size + " bytes.");
					return result;
				}
				ndef.writeNdefMessage(message);
				toast("Wrote message to pre-formatted tag.");
			} else {
				format = NdefFormatable.get(tag);
				if (format != null) {
					try {
						format.connect();
						format.format(message);
						toast("Formatted tag and wrote message");
					} catch (IOException e) {
						toast("Failed to format tag.");
						return false;
					}
				} else {
					toast("Tag doesn't support NDEF.");
					return result;
				}
			}
			result = true;
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			toast("Failed to write tag");
		} finally {
			// Closes whichever technology was obtained, including after the early returns.
			if(ndef != null)
				try {
					ndef.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(format != null)
				try {
					format.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return result;
	}
	
	private void toast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
	
	public enum MODE {
		NONE,NDEF, TAG
	}
}
