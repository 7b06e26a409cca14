package com.samsung.swift.servicediscovery;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LonePhoneTest extends DiscoveryRun {

	@Test
	public void aLonePhoneIsConnectedByItself() throws Exception {
		phone("Phone A", "192.168.77.2");
		start();
		// A single phone is opened without a click, then the program exits.
		await(10, () -> exitStatus != null);
		assertEquals(asList("http://192.168.77.2:8080/"), shown());
	}
}
