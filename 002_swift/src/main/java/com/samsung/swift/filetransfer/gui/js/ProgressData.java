package com.samsung.swift.filetransfer.gui.js;

import com.samsung.swift.filetransfer.util.Utils;

public class ProgressData {

	/**
	 * The int constants below index these name arrays, so each array entry must stay at the
	 * position equal to its constant.
	 */
	public static final String[] MSG_SRC =	{ "MSG_SRC_UPLOAD", "MSG_SRC_DOWNLOAD" };
	public static final int MSG_SRC_UPLOAD 						= 0;
	public static final int MSG_SRC_DOWNLOAD 					= 1;
	
	public static final String[] MSG_TYPE =	{ "MSG_TYPE_PROGRESS", "MSG_TYPE_COMPLETE", "MSG_TYPE_ALLCOMPLETE", "MSG_TYPE_ERROR" };
	public static final int MSG_TYPE_PROGRESS 					= 0;
	public static final int MSG_TYPE_COMPLETE 					= 1;
	public static final int MSG_TYPE_ALLCOMPLETE 				= 2;
	public static final int MSG_TYPE_ERROR 				= 		3;
	
	/**
	 * ERROR_CODE_UNAUTHORIZED (5) and ERROR_CODE_OTHER (-1) have no entry here, so decoding either
	 * with this array throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[] ERROR_CODE =	{ "ERROR_CODE_NONE", "ERROR_CODE_DISK_SPACE", "ERROR_CODE_NETWORK", 
													"ERROR_CODE_DESTINATION_EXISTS", "ERROR_CODE_DESTINATION_PATH_NOT_EXIST", 
													"ERROR_CODE_OTHER"};
	public static final int ERROR_CODE_NONE 						= 0;
	public static final int ERROR_CODE_DISK_SPACE 					= 1;
	public static final int ERROR_CODE_NETWORK 						= 2;
	public static final int ERROR_CODE_DESTINATION_EXISTS 			= 3;
	public static final int ERROR_CODE_DESTINATION_PATH_NOT_EXIST 	= 4;
	public static final int ERROR_CODE_UNAUTHORIZED			 		= 5;
	public static final int ERROR_CODE_OTHER 						= -1;
	
	public int msgSrc; // One of MSG_SRC_UPLOAD, MSG_SRC_DOWNLOAD
	public int msgType; // One of MSG_TYPE_PROGRESS, MSG_TYPE_COMPLETE, MSG_TYPE_ALLCOMPLETE, MSG_TYPE_ERROR
	public int errorCode; // Meaningful only if msgType is MSG_TYPE_ERROR
	public String context; // For AppCmd.CHOOSEFILE is purpose, for AppCmd.CHOOSEDIR is JSON field ids to be returned by the js
	public String source; // URL of source
	public String destination; // URL of destination
	public int fP; // Number of files processed
	public int tP; // Number of files (in batch) to process
	public int cT; // Cumulative time - starting with the first file in the batch, the time taken to process all files processed so far
	public int rT; // Predicted remaining time - predicted time to process all the rest of the files in the batch. 
					// Result will always be approximate (at best..)
	
	
	@Override
    public String toString() { 
		// Raw numeric form that never indexes the name arrays, so it works for any field values.
		return "msgSrc= "  + this.msgSrc + " msgType=" + this.msgType + " errorCode=" + this.errorCode + " source=" + this.source + 
		" destination=" + this.destination + " fP=" + this.fP + " tP=" + this.tP + " cT=" + this.cT + " rT=" + this.rT; 
   }
	
	/**
	 * Indexes the name arrays directly; an out-of-range msgSrc, msgType, or error errorCode throws
	 * instead of printing.
	 */
	public String toStringDecoded() { 
		return "msgSrc=" + MSG_SRC[this.msgSrc] + " msgType=" + MSG_TYPE[this.msgType] 
		                                           + (this.msgType == MSG_TYPE_ERROR ? " errorCode=" + ERROR_CODE[this.errorCode] : "") 
		                                           + (this.source != null ? " source=" + this.source : "") 
		                                           + (this.destination != null ? " destination=" + this.destination : "") 
		                                           + " fP=" + this.fP + " tP=" + this.tP + " cT=" + this.cT + " rT=" + this.rT; 
	}
	
	/**
	 * Builds a JavaScript object literal with unquoted keys and a trailing semicolon, so the
	 * result is meant to be evaluated as script rather than parsed as strict JSON.
	 */
	public String toJSON() {
		return "{" + "msgSrc:" + this.msgSrc + "," + 
				"msgType:" + this.msgType + "," + 
				"errorCode:" + this.errorCode + "," + 
				"context:" + Utils.QuoteJSONString(this.context) + "," +
				"source:" + Utils.QuoteJSONString(this.source) + "," +
				"destination:" + Utils.QuoteJSONString(this.destination) + "," +
				"fP:" + this.fP + "," +
				"tP:" + this.tP + "," +
				"cT:" + this.cT + "," +
				"rT:" + this.rT +
				 "};";
		
	}	

}
