package com.samsung.swift.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

public class LinuxIO {
	/**
	 * Sets the file's permission bits to mode, such as 0660 or 0775.
	 */
	public static void chmod(File file, int mode) throws IOException {
		// PosixFilePermission lists owner, group and others, each read, write, execute: the
		// order of the bits from 0400 down to 0001.
		PosixFilePermission[] bits = PosixFilePermission.values();
		Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
		for (int i = 0; i < bits.length; i++) {
			// Bit i is 0400 >> i: i=0 is owner read (0400), i=8 is others execute (0001). 0660
			// gives owner and group read and write.
			if ((mode & (0400 >> i)) != 0) {
				permissions.add(bits[i]);
			}
		}
		// Sets all nine bits at once. Bits above 0777, such as setuid, are ignored.
		Files.setPosixFilePermissions(file.toPath(), permissions);
	}
}
