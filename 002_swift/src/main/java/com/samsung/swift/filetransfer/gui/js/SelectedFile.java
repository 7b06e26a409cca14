/*
 * Holds a chosen file's name and size for object-literal output.
 */
package com.samsung.swift.filetransfer.gui.js;

import com.samsung.swift.filetransfer.util.Utils;

public class SelectedFile {
	
	public String fileName;
	public long fileSize;

	
	public SelectedFile(String fileName, long fileSize) {
		this.fileName = fileName;
		this.fileSize = fileSize;
	}
	
	/**
	 * Unquoted keys make this a JavaScript object literal, not strict JSON.
	 */
	public String toJSON() {
		return "{" + "fileName:" + Utils.QuoteJSONString(this.fileName) + "," +
				"fileSize:" + this.fileSize +
				 "}";
		
	}
}
