package com.samsung.swift.service.phonebook;

/**
 * A phone number as a map key: two are equal when their numbers are the same text. "-1" stands
 * for a private or unknown number.
 */
public class PhoneNumber {
	private final String phoneNumber;

	private PhoneNumber(String phoneNumber) {
		// phoneNumber must not be null, because equals and hashCode dereference it.
		this.phoneNumber = phoneNumber;
	}

	public static PhoneNumber fromString(String phoneNumber) {
		return new PhoneNumber(phoneNumber);
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	@Override
	public boolean equals(Object other) {
		// Texts are compared exactly: "0123" and "0 123" are different keys.
		return other instanceof PhoneNumber && phoneNumber.equals(((PhoneNumber) other).phoneNumber);
	}

	@Override
	public int hashCode() {
		return phoneNumber.hashCode();
	}
}
