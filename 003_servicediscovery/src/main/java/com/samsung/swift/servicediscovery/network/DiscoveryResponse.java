package com.samsung.swift.servicediscovery.network;

/**
 * A phone found by a scan: the friendly name and the presentation URL of its device description.
 * Two responses are the same phone when their presentation URLs are equal; they sort by that URL.
 */
public class DiscoveryResponse implements Comparable<DiscoveryResponse> {

	private final String friendlyName;
	private final String presentationURL;

	/**
	 * Neither value is checked for null, and a null URL makes compareTo, equals and hashCode
	 * throw.
	 */
	public DiscoveryResponse(String friendlyName, String presentationURL) {
		this.friendlyName = friendlyName;
		this.presentationURL = presentationURL;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public String getPresentationURL() {
		return presentationURL;
	}

	/**
	 * The order goes by URL alone, consistent with equals, so two responses with the same URL but
	 * different names compare as 0.
	 */
	public int compareTo(DiscoveryResponse other) {
		return presentationURL.compareTo(other.presentationURL);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof DiscoveryResponse
				&& presentationURL.equals(((DiscoveryResponse) other).presentationURL);
	}

	@Override
	public int hashCode() {
		return presentationURL.hashCode();
	}
}
