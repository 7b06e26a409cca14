package com.samsung.swift.servicediscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CancelTest extends DiscoveryRun {

	@Test
	public void cancelClosesTheProgram() throws Exception {
		phone("Phone A", "192.168.77.1");
		phone("Phone B", "192.168.77.2");
		start();
		await(10, () -> button("Cancel") != null);
		click("Cancel");
		// System.exit(0) is recorded, not obeyed; the frame must be disposed and no address shown.
		await(5, () -> exitStatus != null);
		assertEquals(0, (int) exitStatus);
		assertFalse(main.isDisplayable());
		assertTrue(shown().isEmpty());
	}
}
