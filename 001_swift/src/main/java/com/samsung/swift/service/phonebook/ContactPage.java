/*
 * Page of Contact wrappers with a totalSize that add leaves unchanged, unlike AccountList, so
 * after setTotalSize(10) and two adds, size is 2 and totalSize stays 10. get and set index the
 * list directly and throw IndexOutOfBoundsException outside 0 to size minus 1.
 */
package com.samsung.swift.service.phonebook;

import java.util.ArrayList;

public class ContactPage
{
    private ArrayList<Contact> contacts;
    private int totalSize = 0;

    public ContactPage ()
    {
        contacts = new ArrayList<Contact> ();
    }

    public ContactPage (int capacity)
    {
        contacts = new ArrayList<Contact> (capacity);
    }

    public Contact[] asArray ()
    {
        Contact[] array = new Contact[contacts.size()];
        contacts.toArray(array);
        return array;
    }

    public int totalSize ()
    {
        return totalSize;
    }

    public int size ()
    {
        return contacts.size();
    }

    public void setTotalSize (int val)
    {
        totalSize = val;
    }

    public void incTotalSize ()
    {
        ++totalSize;
    }

    public void add (Contact c)
    {
        contacts.add (c);
    }

    public Contact get (int i)
    {
        return contacts.get (i);
    }

    public void set (int i, Contact c)
    {
        contacts.set (i, c);
    }
}
