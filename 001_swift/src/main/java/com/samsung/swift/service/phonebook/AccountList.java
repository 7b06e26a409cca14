/*
 * Growable list of Account wrappers with its own totalSize count. add raises totalSize, but
 * setTotalSize overwrites it, so totalSize can differ from size: after setTotalSize(10) and two
 * adds, size is 2 and totalSize is 12.
 */
package com.samsung.swift.service.phonebook;

import java.util.ArrayList;

public class AccountList
{
    private ArrayList<Account> accounts;
    private int totalSize = 0;

    public AccountList ()
    {
        accounts = new ArrayList<Account> ();
    }

    public AccountList (int capacity)
    {
        accounts = new ArrayList<Account> (capacity);
    }

    public Account[] asArray ()
    {
        // Returns a new array sized to the list, so later adds to the list do not appear in it.
        Account[] array = new Account[accounts.size()];
        accounts.toArray(array);
        return array;
    }

    public int totalSize ()
    {
        return totalSize;
    }

    public int size ()
    {
        return accounts.size();
    }

    public void setTotalSize (int val)
    {
        totalSize = val;
    }

    public void incTotalSize ()
    {
        ++totalSize;
    }

    public void add (Account account)
    {
        accounts.add (account);
        incTotalSize();
    }
}
