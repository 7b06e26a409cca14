/*
 * Rewrites user-facing strings for sale codes listed in the chinese_sale_codes string resource,
 * replacing every "Wi-Fi", in any letter case, with "WLAN". For other markets, and for null input,
 * strings pass through unchanged.
 */
package com.samsung.swift.util;

import com.samsung.swift.Swift;

import java.util.regex.Pattern;

public class MarketSpecificModifier {
	public static int CHINESE = 1;

	int model = 0;

	private static MarketSpecificModifier instance = null;

	private Pattern regexPattern;

	private MarketSpecificModifier() {
		String saleCode = Swift.getSaleCode();
		if (saleCode == null) {
			return;
		}

		String saleCodes = Swift.getString("chinese_sale_codes");
		if (saleCodes == null) {
			return;
		}

		// Entries are trimmed before the comparison, so "A, B" matches sale code B. The pattern is
		// compiled only on a match, which is why modifyString checks model first.
		String [] codes = saleCodes.split(",");
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].trim().equals(saleCode)) {
				regexPattern = Pattern.compile("Wi-Fi", Pattern.CASE_INSENSITIVE);
				model = CHINESE;
				break;
			}
		}
	}

	public static MarketSpecificModifier getInstance() {
		if (instance == null) {
			instance = new MarketSpecificModifier();
		}
		
		return instance;
	}

	public String modifyString(String string) {
		if (string != null && this.model == CHINESE) {
			string = regexPattern.matcher(string).replaceAll("WLAN");
		}
		return string;
	}
}
