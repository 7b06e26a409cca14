package com.samsung.swift.servicediscovery;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Waits out the program's fixed 60 s scan without a phone. */
public class ScanAgainTest extends DiscoveryRun {

	@Test
	public void failureCardThenScanAgainFindsAPhone() throws Exception {
		start();
		// 75 s leaves 15 s over the 60 s scan. The phone starts only after the failure card.
		await(75, () -> titled("Failed.Title") && button("ScanAgain") != null);
		phone("Phone A", "192.168.77.1");
		click("ScanAgain");
		await(10, () -> exitStatus != null);
		assertEquals(asList("http://192.168.77.1:8080/"), shown());
	}
}
