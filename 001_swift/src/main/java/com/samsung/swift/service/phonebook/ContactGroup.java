package com.samsung.swift.service.phonebook;

/***
 * This Group POJO represents an Android contact group
 */
public class ContactGroup
{
    /**
     * Fields are public and unvalidated; contactCount starts at 0.
     */
    public String id;
    public String name;
    public String accountType;
    public String accountName;
    public int contactCount;
}
