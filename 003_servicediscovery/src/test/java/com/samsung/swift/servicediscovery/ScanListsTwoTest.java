package com.samsung.swift.servicediscovery;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScanListsTwoTest extends DiscoveryRun {

	@Test
	public void scanListsBothPhones() throws Exception {
		phone("Phone A", "192.168.77.1");
		phone("Phone B", "192.168.77.2");
		start();
		await(10, () -> titled("Success.Title") && list().getModel().getSize() == 2);
		// Each entry is the friendly name, then the URL in brackets, in the order the phones
		// started.
		assertEquals("Phone A [http://192.168.77.1:8080/]", list().getModel().getElementAt(0));
		assertEquals("Phone B [http://192.168.77.2:8080/]", list().getModel().getElementAt(1));
	}
}
