package com.samsung.swift.servicediscovery;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ConnectTest extends DiscoveryRun {

	@Test
	public void connectOpensTheChosenPhone() throws Exception {
		phone("Phone A", "192.168.77.1");
		phone("Phone B", "192.168.77.2");
		start();
		await(10, () -> list() != null && list().getModel().getSize() == 2);
		// Connect stays disabled while nothing is selected.
		assertFalse(onEdt(() -> button("Connect").isEnabled()));
		onEdt(() -> {
			// Index 1 is Phone B, so only its address may be opened.
			list().setSelectedIndex(1);
			return null;
		});
		click("Connect");
		await(10, () -> exitStatus != null);
		assertEquals(asList("http://192.168.77.2:8080/"), shown());
		assertEquals(0, (int) exitStatus);
	}
}
