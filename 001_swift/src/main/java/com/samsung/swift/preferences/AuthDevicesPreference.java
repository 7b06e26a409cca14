package com.samsung.swift.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.samsung.swift.R;
import com.samsung.swift.auth.Client;
import com.samsung.swift.auth.SecurityManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Multi-choice list of the long-term authorised clients, headed by an "all" row. The positive
 * button hands the checked client ids to the change listener, which removes those clients.
 */
public class AuthDevicesPreference extends ContentLockListPreference {

	public AuthDevicesPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Lists the clients afresh each time the dialog opens; none is checked.
	 */
	@Override
	protected Set<String> loadValues() {
		List<String> names = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();
		for (Client client : SecurityManager.instance().clientList()) {
			// Only clients that are both authorised and long-term are listed.
			if (client.authStatus() == Client.AUTHSTATUS_AUTHORISED && client.longTerm()) {
				ids.add(client.clientId());
				// The label is the display name, else the IP, else a generic label. ids and names
				// stay index-aligned.
				if (client.displayName().length() > 0) {
					names.add(client.displayName());
				} else if (client.ip().length() > 0) {
					names.add(client.ip());
				} else {
					names.add(getContext().getString(R.string.sw_unnamedConnection));
				}
			}
		}
		// The all row is added only when there is a client, so an empty list has no rows. Its
		// value starts with "all", which makes it the select-all row.
		if (!ids.isEmpty()) {
			names.add(0, getContext().getString(R.string.ka_all));
			ids.add(0, "all");
		}
		entries = names.toArray(new String[names.size()]);
		entryValues = ids.toArray(new String[ids.size()]);
		// An empty set means no row starts checked.
		return new HashSet<String>();
	}

	/**
	 * Nothing is stored: the change listener has removed the clients.
	 */
	@Override
	protected void saveValues(Set<String> values) {
	}
}
