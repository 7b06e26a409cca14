/*
 * Exposes the Android contacts provider to the rest of the program through static methods that
 * page, search, read, add, edit and delete raw contacts, manage contact groups, and describe the
 * device's accounts and their logos. A page request flows through search: a selection step yields
 * a set of raw contact ids, sortAndPaginate (or, on isSKT devices at SDK 7, sortByDisplayNameSDK7
 * followed by sortAndPaginateSDK7) turns it into an ordered map of Contact shells, and fetchLogo
 * and fetchData then fill those shells from the data table. Writes go out as
 * ContentProviderOperation batches whose per-field operations come from PhonebookInterfaceManager,
 * while SIM contacts are handed to that class directly. Shared static state is the revision string
 * and the cached contact count, guarded by monitor, plus supportedAccountList, which loadAccounts
 * fills lazily and which invalidateCache and pluginUnloading reset to null so the next use reloads
 * it.
 */
package com.samsung.swift.service.phonebook;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.contentobserver.ContentObserverFactory;
import com.samsung.swift.service.SwiftService;
import com.samsung.swift.util.PeerRefCounter;
import com.samsung.swift.util.Resource;
import com.samsung.swift.util.SearchQueryFilter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

public class PhonebookPlugin {

private static final String LOG_TAG = PhonebookPlugin.class.getSimpleName() ;

/**
 * Each account has a display name, which Contact accounts and ContactGroup objects carry, and a
 * provider type string, which the raw_contacts and groups tables store; findAccountDetails,
 * buildContactGroup, addGroup and editGroup translate between the two.
 */
private static final String GOOGLE = "Google";
private static final String GOOGLE_ACCOUNT = "com.google";

private static final String SAMSUNG = "Samsung";
private static final String SAMSUNG_ACCOUNT = "com.osp.app.signin";

private static final String PHONE = "Phone";
private static final String PHONE_ACCOUNT = "vnd.sec.contact.phone";

private static final String SIM = "SIM";
private static final String SIM_ACCOUNT = "vnd.sec.contact.sim";

/**
 * System group ids as stored in the groups table's system_id column; buildContactGroup maps them
 * to localized names, and getGroupName maps localized names back so that group searches can match
 * them.
 */
private static final String SYS_GN_MYCONTACTS = "My Contacts";
private static final String SYS_GN_FRIENDS = "Friends";
private static final String SYS_GN_FAMILY = "Family";
private static final String SYS_GN_COWORKERS = "Coworkers";

/**
 * Raw SQL fragments over the raw_contacts deleted flag and the data mimetype column; they are
 * concatenated directly into selections rather than bound as arguments.
 */
private static final String NOT_DELETED_WHERE_CLAUSE = "deleted = 0";
private static final String DELETED_WHERE_CLAUSE = "deleted = 1";
private static final String STARRED_WHERE_CLAUSE = "starred > 0";
private static final String WITH_PHONE_NUMBER_WHERE_CLAUSE = "mimetype = '" + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
private static final String WITH_EMAILS_WHERE_CLAUSE = "mimetype = '" + CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'";

/**
 * Matches only photo rows that actually hold an image blob, so a photo row with a null blob is
 * neither reported as a logo by fetchLogo nor returned by getLogoFromDB.
 */
private static final String PHOTO_MIME_TYPE_WHERE_CLAUSE = "(" + Data.MIMETYPE + "='" + CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'" + " AND " +
                                                    CommonDataKinds.Photo.PHOTO + " IS NOT NULL" + ")";

/**
 * Sort codes accepted by sortClause and sortClauseSDK7; 0 means no ordering, and any other value
 * ends in an AssertionError.
 */
private static final int SORT_ALPHA_ASC = 1;
private static final int SORT_ALPHA_DESC = 2;
private static final int SORT_ID_ASC = 3;
private static final int SORT_ID_DESC = 4;

/**
 * Hash codes of the data mime types this class reads, set in the static block below; fetchData
 * compares the hash of a row's mime type against these instead of comparing strings.
 */
private static final int contentHash;
private static final int phoneHash;
private static final int emailHash;
private static final int addrHash;
private static final int photoHash;
private static final int companyHash;
private static final int nickHash;
private static final int noteHash;
private static final int groupMembershipHash;


/**
 * Used only to supply the numeric suffix in calcRandomRevision.
 */
private static final Random random = new Random();

// Identifies the current state of the cached data.
private static String revision = calcRandomRevision();

/**
 * Filled lazily by loadAccounts; null means not loaded yet, and invalidateCache and
 * pluginUnloading set it back to null to force a reload on the next use.
 */
private static Account[] supportedAccountList = null;

/**
 * Set from the observer factory in pluginLoading and dropped in pluginUnloading.
 */
private static PhoneBookContentObserver pbObserver = null;

/**
 * Captured once at class load; the SDK 7 branches in search and sortClause compare it against 7
 * together with isSKT().
 */
private static int androidVersion = Build.VERSION.SDK_INT;

/**
 * The raw_contacts URI is used for phone and account inserts; SIM_URI addresses SIM raw contacts
 * when delete removes one by id.
 */
private static final Uri PHONE_GOOGLE_URI = ContactsContract.RawContacts.CONTENT_URI;
private static final Uri SIM_URI = Uri.parse("content://com.android.contacts/raw_contacts/adn");

/**
 * Projection for fetchData. Every data row returns all of these columns, but each column is
 * meaningful only for rows of its own mime type, so fetchData reads only the columns that match
 * the row's kind.
 */
private static final String[] contactFields = new String[] {
    Data.MIMETYPE,
    Data.RAW_CONTACT_ID,
    Data.DISPLAY_NAME,
    StructuredName.GIVEN_NAME,
    StructuredName.MIDDLE_NAME,
    StructuredName.FAMILY_NAME,
    StructuredName.PREFIX,
    StructuredName.SUFFIX,
    Organization.COMPANY,
    Organization.TITLE,
    Nickname.TYPE,
    Nickname.NAME,
    StructuredPostal.TYPE,
    StructuredPostal.STREET,
    StructuredPostal.CITY,
    StructuredPostal.POSTCODE,
    StructuredPostal.REGION,
    StructuredPostal.COUNTRY,
    Phone.TYPE,
    Phone.LABEL,
    Phone.NUMBER,
    Phone.IS_SUPER_PRIMARY,
    Email.TYPE,
    Email.LABEL,
    Email.DATA,
};

static {
    // All nine hashes are computed first because the distinctness check below needs every one of
    // them.
    contentHash = CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.hashCode();
    phoneHash = CommonDataKinds.Phone.CONTENT_ITEM_TYPE.hashCode();
    emailHash = CommonDataKinds.Email.CONTENT_ITEM_TYPE.hashCode();
    addrHash =  CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.hashCode();
    photoHash = CommonDataKinds.Photo.CONTENT_ITEM_TYPE.hashCode();
    companyHash = CommonDataKinds.Organization.CONTENT_ITEM_TYPE.hashCode();
    nickHash = CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.hashCode();
    noteHash = CommonDataKinds.Note.CONTENT_ITEM_TYPE.hashCode();
    groupMembershipHash = CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE.hashCode();

    // The mime type hashes are used to dispatch rows, so they must be distinct.
    int[] anArray = {
            contentHash,
            phoneHash,
            emailHash,
            addrHash,
            photoHash,
            companyHash,
            nickHash,
            noteHash,
            groupMembershipHash
    };

    // Compares the nine hashes pairwise, 36 checks in all; a throw here happens during static
    // initialization, so the class fails to load instead of running with an ambiguous dispatch.
    for (int i = 0; i < anArray.length; i++) {
        for(int j = i + 1; j < anArray.length; j++) {
            if(anArray[i] == anArray[j])
                throw new java.lang.IllegalArgumentException("Hash Code Exceptions - Same hash code generated!");
        }
    }
}

/**
 * Shared empty results returned by the selection and paging methods; every caller gets the same
 * instance, so adding to one would leak entries into every later empty result.
 */
private static final Set<Long> emptySet = new HashSet<Long>(0);
private static final LinkedHashMap<Long, Contact> emptyLinkedHashMap = new LinkedHashMap<Long, Contact>(0);
/**
 * A single page object reused by getListEmptyPage, which overwrites its total size on each call.
 */
private static final ContactPage emptyPage = new ContactPage();


/**
 * Locks monitor because the shared emptyPage is changed here; the returned page holds no contacts
 * but reports the total visible contact count.
 */
private static ContactPage getListEmptyPage() {
synchronized(monitor) {
    emptyPage.setTotalSize(getContactsNumber());
    return emptyPage;
}
}

/**
 * A fresh empty page that still carries the match count, so a caller asking for an out-of-range or
 * empty slice still learns how many results exist.
 */
private static ContactPage getEmptyContactPage(int totalSearchResultCount) {
    ContactPage contactPage = new ContactPage(0);
    contactPage.setTotalSize(totalSearchResultCount);
    return contactPage;
}

// Lock guarding the cached revision and contact count.
private static final Object monitor = new Object();
/**
 * Reference counter whose peers are released by garbageCollectPeers in pluginUnloading.
 */
protected static final PeerRefCounter refCounter = new PeerRefCounter();
/**
 * Builds a new revision from the current time in milliseconds and the remainder of a random int
 * modulo 100; Java's remainder keeps the sign, so a nextInt of 1234567 gives the suffix "_67" and
 * -250 gives "_-50".
 */
private static String calcRandomRevision() {
return Long.toString(System.currentTimeMillis()) + "_" + random.nextInt() % 100;
}

//  This Object Lock is to ensure that the loadAccounts method is not called from two threads in parallel
private static final Object supportedAccountList_LOCK = new Object( );

/**
 *  Invalidates the cached revision, contact count and account list.
 */
protected static synchronized void invalidateCache() {
    // Holds both the class lock and monitor. Afterwards the revision differs from every value
    // handed out before, the next getContactsNumber recounts because -1 marks the count as
    // unknown, and the next account lookup calls loadAccounts again.
    synchronized (monitor) {
        revision = calcRandomRevision();
        totalContacts = -1;
        supportedAccountList = null;
    }
}


//
// Query Methods
//

private static ContactCapabilities getContactCapabilities() {
    // Logo width and height come from the same getters that loadInputLogo enforces, so the
    // advertised size is the only size an uploaded logo may have.
    final ContactCapabilities conatctCapabilities = new ContactCapabilities();

    conatctCapabilities.setHeight(getLogoHeight());
    conatctCapabilities.setWidth(getLogoWidth());

    conatctCapabilities.setEmailLen(0);
    conatctCapabilities.setNameLen(0);
    conatctCapabilities.setNumberLen(0);

    conatctCapabilities.setDefaultNoSupported(true);
    conatctCapabilities.setFavouritesSupported(true);

    conatctCapabilities.setThumnailRequired(true);

    return conatctCapabilities;
}

/**
 * Inserts a new contact as one batch. The raw contact insert goes first, followed by group
 * membership, name, home address, nickname, organisation, phone, email and logo rows built by
 * PhonebookInterfaceManager with a raw contact id of 0 and a null row id, which the inline
 * comments mark as new rows rather than updates. After applyBatch the new raw contact id is
 * written back into contact; SIM contacts skip the batch entirely.
 */
private static void add(Contact contact) throws  RemoteException, OperationApplicationException, IOException {
ContentResolver cr = getContentResolver();
ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>(20);
ContentProviderOperation.Builder builder = null;

// SIM contacts are detected by account display name and stored through insertSimContact; the id it
// returns becomes the contact id, and nothing else is written here.
if( SIM.equals( contact.getAccount().displayName() ) )
{
    long id = PhonebookInterfaceManager.insertSimContact( contact );
    contact.setId(id);
    return;
}

builder = ContentProviderOperation.newInsert(PHONE_GOOGLE_URI);

// Uses the same lock as the other lazy loaders of supportedAccountList, so these callers never run
// loadAccounts twice at once.
synchronized( supportedAccountList_LOCK )
{
 if( supportedAccountList == null )
    supportedAccountList = loadAccounts();
}

// Picks the account whose display name and name both match the contact's. If none matches, the
// insert carries no account columns at all; if several match, the last one wins.
for (Account a : supportedAccountList)
{

    if (a.displayName().equals( contact.getAccount().displayName() ) && a.name().equals( contact.getAccount().name() ))
    {
        // A writable account is stored as it is; a read-only one is replaced by the phone account
        // type for both account type and name, so the new contact is kept on the device.
        if(!a.readOnly()) {
            builder.withValue(RawContacts.ACCOUNT_TYPE, a.type());
            builder.withValue(RawContacts.ACCOUNT_NAME, a.name());
        }
        else {
            // Read-only accounts: store the contact in the phone account
        	builder.withValue(RawContacts.ACCOUNT_TYPE, PHONE_ACCOUNT );
            builder.withValue(RawContacts.ACCOUNT_NAME, PHONE_ACCOUNT );
        }

    }
}


// With aggregation disabled, the provider will not merge the new raw contact into an existing
// aggregate contact.
builder.withValue(RawContacts.AGGREGATION_MODE,
                  RawContacts.AGGREGATION_MODE_DISABLED);


builder.withValue(RawContacts.STARRED, contact.getFavourite());
// The raw contact insert must stay at index 0, because results[0] below is read as its URI.
op_list.add(builder.build());


ContentProviderOperation cpo;

// From GINGERBREAD on, insertUpdateGroupMembership receives op_list and adds its own operations to
// it. On older levels, only contacts whose account type equals GOOGLE get one membership
// operation, from insertGroupMembership.
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
{
    PhonebookInterfaceManager.insertUpdateGroupMembership(contact, 0, null, op_list);
}
else
{
    if (GOOGLE.equals(contact.getAccount().type()))
    {
        cpo = PhonebookInterfaceManager.insertGroupMembership(4);
        if (cpo != null)
            op_list.add(cpo);
    }
}

// Each helper may return null; only non-null operations are queued, so absent fields add nothing
// to the batch.
cpo = PhonebookInterfaceManager.insertUpdateName( contact, 0, null /*Created new not update*/);

if (cpo != null)
    op_list.add(cpo);

// home address
cpo = PhonebookInterfaceManager.insertUpdateAddress( contact, CommonDataKinds.StructuredPostal.TYPE_HOME, 0, null /*Created new not update*/);
if (cpo != null)
    op_list.add(cpo);

cpo = PhonebookInterfaceManager.insertUpdateNickname( contact, 0, null /*Created new not update*/);

if (cpo != null)
    op_list.add(cpo);

cpo = PhonebookInterfaceManager.insertUpdateOrganisation( contact, 0, null /*Created new not update*/);

if (cpo != null)
    op_list.add(cpo);

//Number creation.
int numPhoneNumbers = contact.numPhoneNumbers();
// The same defaultNumber is passed alongside every number, together with that number's own type
// and label; a contact with three numbers queues up to three phone operations.
String defaultNumber = contact.getDefaultNumber();

for (int i=0; i< numPhoneNumbers; i++)
{
    int type = contact.getPhoneNumberType(i);
    String label = contact.getPhoneNumberLabel(i);

    cpo = PhonebookInterfaceManager.insertUpdatePhoneNumber( contact.getPhoneNumber(i), defaultNumber, type, label, 0, null /*Created new not update*/);

    if (cpo != null)
        op_list.add(cpo);
}

//Email
int numEmails = contact.numEmails();
// One email operation is queued per address, each carrying its own type and label.
for (int i=0; i< numEmails; i++)
{
    int type = contact.getEmailType(i);
    String label = contact.getEmailLabel(i);
    String address = contact.getEmailAddress(i);

    cpo = PhonebookInterfaceManager.insertUpdateEmail( address, type, label, 0, null /*Created new not update*/);

    if (cpo != null)
        op_list.add(cpo);
}


// The logo operation is queued last, after all other data rows.
cpo = PhonebookInterfaceManager.insertUpdateLogo( contact, 0, null /*Created new not update*/);

if (cpo != null)
    op_list.add(cpo);

// Operations run in op_list order and their results come back in the same order, so results[0]
// belongs to the raw contact insert; ContentUris.parseId takes the last path segment of the URI,
// for example 57 from ".../raw_contacts/57".
final ContentProviderResult[] results = cr.applyBatch(ContactsContract.AUTHORITY, op_list);
final Uri addedResult = results[0].uri;
final long rawContactId = ContentUris.parseId(addedResult);
contact.setId(rawContactId);

}

/**
 * Updates an existing raw contact in one batch. It sets the starred flag, scans the contact's data
 * rows to learn which name, organisation, nickname, home address and photo rows already exist, and
 * deletes every phone and email row. It then queues updates for the rows found, inserts for
 * missing ones, and fresh inserts for all phones and emails. SIM contacts go to updateSimContact
 * instead, and the cursor is closed on every path through finally.
 */
private static void edit(Contact contact) throws  RemoteException, OperationApplicationException, FileNotFoundException, IOException
    {
        ContentResolver cr = getContentResolver();
final String contactId = String.valueOf(contact.getId());

Cursor pCur = null;

String nameId = null;
String organizationId = null;
String nickNameId = null;

String homeAddressId = null;

String photoId = null;
Map<Integer, Integer> groupIds = new HashMap<Integer, Integer>();

boolean firstHomeAddress = false, firstWorkAddress = false ;

ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>(20);

try
{
    // A SIM contact is recognised when its account type field holds either the provider type
    // string or the SIM display name.
    if (SIM_ACCOUNT.equals( contact.getAccount().type() ) || SIM.equals( contact.getAccount().type() ) )
    {
        PhonebookInterfaceManager.updateSimContact(contact);
        return;
    }

    // STARRED is written as the integer 0 or 1.
    int favint = 0;
    if (contact.getFavourite())
        favint = 1;

    op_list.add(ContentProviderOperation.newUpdate(RawContacts.CONTENT_URI)
                .withSelection(BaseColumns._ID + "=?", new String[]{contactId})
                .withValue(RawContacts.STARRED, Integer.valueOf(favint))
                .build());

    String[] whereClauseParams = {contactId};
    // A null projection returns every column, because the different mime types handled below need
    // different columns.
    pCur = cr.query(Data.CONTENT_URI, null, Data.RAW_CONTACT_ID + " = ?", whereClauseParams, null);

    if (pCur != null)
    {

        if (pCur.moveToFirst())
        {
            do
            {
                String mimeType = pCur.getString(pCur.getColumnIndex(Data.MIMETYPE));

                // For name, organisation and photo rows, the id of the last matching row read is
                // kept, so for a contact with two such rows only the later one is updated.
                if (mimeType.contentEquals(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE))
                {
                    nameId = pCur.getString(pCur.getColumnIndex(BaseColumns._ID));
                }
                else if (mimeType.contentEquals(CommonDataKinds.Organization.CONTENT_ITEM_TYPE))  
                {
                    organizationId = pCur.getString(pCur.getColumnIndex(BaseColumns._ID));
                }
                else if (mimeType.contentEquals(CommonDataKinds.Photo.CONTENT_ITEM_TYPE))  
                {
                    photoId = pCur.getString(pCur.getColumnIndex(BaseColumns._ID));
                }
                else if (mimeType.contentEquals(CommonDataKinds.Nickname.CONTENT_ITEM_TYPE))   
                {
                    // Only a default-type nickname row is reused for the update; other nickname
                    // rows are left alone.
                    int nickNameType = pCur.getInt(pCur.getColumnIndex(Nickname.TYPE));
                    // Only the default nickname is supported.
                    if (nickNameType == CommonDataKinds.Nickname.TYPE_DEFAULT)
                    {
                        nickNameId = pCur.getString(pCur.getColumnIndex(BaseColumns._ID));
                    }
                }
                else if (mimeType.contentEquals(CommonDataKinds.Note.CONTENT_ITEM_TYPE)) 
                {
                    pCur.getString(pCur.getColumnIndex(BaseColumns._ID));
                }
                else if (mimeType.contentEquals(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE))  
                {
                    int addressType = pCur.getInt(pCur.getColumnIndex(StructuredPostal.TYPE));

                    // Only the first home address row met is remembered; insertUpdateAddress below
                    // updates that single row.
                    if(addressType == CommonDataKinds.StructuredPostal.TYPE_HOME && firstHomeAddress == false)
                    {
                        
                        homeAddressId = pCur.getString(pCur.getColumnIndex(BaseColumns._ID));

                        firstHomeAddress = true;
                        //WARNING - Only 1 home address being updated right now.
                    }
                    else if (addressType == CommonDataKinds.StructuredPostal.TYPE_WORK && firstWorkAddress == false)
                    {
                        pCur.getString(pCur.getColumnIndex(BaseColumns._ID));
                        firstWorkAddress = true;
                    }
                }
                else if (mimeType.contentEquals(CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE))  
                {
                    // Row id of the membership entry in the data table
                    int groupMembershipId = pCur.getInt(pCur.getColumnIndex(BaseColumns._ID));

                    // groupIds maps each group row id to the id of the data row that links this
                    // contact to the group; it is handed to insertUpdateGroupMembership together
                    // with the contact below.
                    int groupId = pCur.getInt( pCur.getColumnIndex(CommonDataKinds.GroupMembership.GROUP_ROW_ID) );

                    Log.v(LOG_TAG, "Found existing group: " + groupId + " with id " + groupMembershipId);

                    groupIds.put(groupId, groupMembershipId);
                }
            }
            while (pCur.moveToNext());
        }

        // Delete all the existing phones and emails first, in the same batch; they are re-inserted below
        op_list.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(Data.RAW_CONTACT_ID + " = ? AND mimetype= '" + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'", new String[]{contactId})
                    .build());
        // Both deletes sit in the batch ahead of the phone and email inserts queued later, so the
        // provider removes the old rows first and the re-inserted ones survive.
        op_list.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(Data.RAW_CONTACT_ID + " = ? AND mimetype= '" + CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'", new String[]{contactId})
                    .build());

        // Group membership is updated only from GINGERBREAD on; on older levels an edit leaves
        // memberships unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            PhonebookInterfaceManager.insertUpdateGroupMembership(contact, contact.getId(), groupIds, op_list);
        }

        // The row id found in the scan lets the helper update that row; when the contact had no
        // such row, the id is null, as in add.
        ContentProviderOperation cpo =  PhonebookInterfaceManager.insertUpdateName(contact, contact.getId(), nameId);

        if (cpo != null)
            op_list.add(cpo);

        // home address
        cpo = PhonebookInterfaceManager.insertUpdateAddress( contact, CommonDataKinds.StructuredPostal.TYPE_HOME, contact.getId(), homeAddressId);

        if (cpo != null)
            op_list.add(cpo);

        cpo = PhonebookInterfaceManager.insertUpdateNickname( contact, contact.getId(), nickNameId);

        if (cpo != null)
            op_list.add(cpo);

        cpo = PhonebookInterfaceManager.insertUpdateOrganisation(contact, contact.getId(), organizationId);

        if (cpo != null)
            op_list.add(cpo);

        //Number creation.
        int numPhoneNumbers = contact.numPhoneNumbers();
        String defaultNumber = contact.getDefaultNumber();
        Log.v(LOG_TAG, "numPhoneNumbers == " + numPhoneNumbers);

        for (int i=0; i< numPhoneNumbers; i++)
        {
            int type = contact.getPhoneNumberType(i);
            String label = contact.getPhoneNumberLabel(i);
            String phoneNumber= contact.getPhoneNumber(i);

            // Numbers are always passed with a null row id, so each one is inserted anew after the
            // delete queued earlier in the same batch.
            cpo = PhonebookInterfaceManager.insertUpdatePhoneNumber( phoneNumber, defaultNumber, type, label, contact.getId(), null);

            if (cpo != null)
                op_list.add(cpo);
        }

// update the default phone number field
        cpo = PhonebookInterfaceManager.setDefaultPhoneNumberField(contact);
        if (cpo != null)
        op_list.add(cpo);

        //Email
        int numEmails = contact.numEmails();
        Log.v(LOG_TAG, "numEmails == " + numEmails);

        for (int i=0; i< numEmails; i++)
        {
            int type = contact.getEmailType(i);
            String label = contact.getEmailLabel(i);
            String address = contact.getEmailAddress(i);

            cpo = PhonebookInterfaceManager.insertUpdateEmail( address, type, label, contact.getId(), null);

            if (cpo != null)
                op_list.add(cpo);
        }

        // photoId is the existing photo row id found in the scan, or null when the contact had no
        // photo row.
        cpo = PhonebookInterfaceManager.insertUpdateLogo( contact, contact.getId(), photoId);

        if (cpo != null)
            op_list.add(cpo);
        
        // The batch is applied only when the data query produced a cursor; with a null cursor
        // nothing is written, including the starred update queued first.
        cr.applyBatch(ContactsContract.AUTHORITY, op_list);
    }
}
finally
{
    if (pCur != null) {
    pCur.close();
}
}
}

/**
 * Fixed logo size in pixels: both getters return the same value, which loadInputLogo requires
 * exactly and getContactCapabilities advertises.
 */
private static int getLogoWidth()
{
    return 138;
}

private static int getLogoHeight()
{
    return 138;
}

/**
 * Builds a new list on each call; its entries are compared with the mime type that BitmapFactory
 * reports while decoding bounds.
 */
private static SupportedFieldList getLogoMimeType(){

SupportedFieldList supportedMimeTypes = new SupportedFieldList(4);
supportedMimeTypes.add("image/jpeg");
supportedMimeTypes.add("image/png");
supportedMimeTypes.add("image/gif");
supportedMimeTypes.add("image/bmp");

return supportedMimeTypes;
}

/**
 * Reads the contact's logo file into memory after checking that the file exists, decodes as one of
 * the four allowed image types and has exactly the required dimensions; any check that fails
 * throws before the file is read.
 */
public static byte[] loadInputLogo(Contact contact) throws IOException
{
byte[] data = null;
Resource logo = contact.getLogo();

if (logo != null && !isEmpty(logo.getPath()))
{
BitmapFactory.Options options = new BitmapFactory.Options();
// Bounds-only decoding fills outWidth, outHeight and outMimeType without allocating pixels, which
// is all the checks below need.
options.inJustDecodeBounds = true;
File img = new File(logo.getPath());

if (img.exists() == false)
throw new RuntimeException("File " + img + " does not exist");

BitmapFactory.decodeFile(logo.getPath(), options);

if( !getLogoMimeType().contains( options.outMimeType ) )
{
throw new IllegalArgumentException("Must be " + getLogoMimeType());
}

if (options.outWidth != getLogoWidth() || options.outHeight != getLogoHeight())
{
throw new IllegalArgumentException("Must be " + getLogoWidth() + "x" + getLogoHeight());
}


// The buffer is sized from the file length. A read may return fewer bytes than asked, so the loop
// keeps reading until offSet reaches that length; a 5000-byte file might arrive as 4096 bytes and
// then 904. A -1 before that means the file ended early.
long fileSize = new File(logo.getPath()).length();
data = new byte[(int)fileSize];
                       
InputStream is = null;
is = new FileInputStream(logo.getPath());

int offSet = 0;

try
{
while(offSet < fileSize)
{
int leftOver = (int)(fileSize - offSet);

int thisTime = is.read(data, offSet, leftOver);

if (thisTime == -1)
throw new RuntimeException("Cant read file properly");

offSet += thisTime;
}
}
finally
{
// Closes the stream even when a read throws.
if (is != null)
is.close();
}

}
return data; //if returning null that means delete the photo
}

/**
 * Removes a raw contact by id, through SIM_URI when its account type is the SIM type and through
 * the raw_contacts URI otherwise. Negative ids are rejected up front, and a delete that affects no
 * row throws IllegalArgumentException.
 */
public static void delete(long id) 
{
if (id<0)               
                        throw new IllegalArgumentException("Invalid contact Id");
    
ContentResolver cr = getContentResolver();

if (isSimContact(id) == true)
{
    if(cr.delete(ContentUris.withAppendedId(SIM_URI, id), null, null )==0)
        throw new IllegalArgumentException("Delete SIM contact failed!!");
}
else
{
    if (cr.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, id), null, null) == 0)
                    throw new IllegalArgumentException("Delete contact failed!!");
}
}

/**
 * Loads one fully populated contact by reusing the page path with a one-element id set, start 0,
 * count 1 and sort 0, then runs fetchLogo and fetchData. Ids of 0 or below, ids of deleted rows
 * and ids not among the visible contacts give null.
 */
private static Contact get(long contactId) 
{
    Contact contact = null;
    
// Verify id
    if(contactId > 0) {

        Set<Long> set = new HashSet<Long>();
        set.add(contactId);
        LinkedHashMap<Long, Contact> contacts = sortAndPaginate(set, 0 /*startIndex*/, 1 /*count*/, 0);

        if( ! contacts.isEmpty() )
        {
            fetchLogo(contacts);
            fetchData(contacts);

            Iterator<Contact> iterator = contacts.values().iterator();
            if ( iterator.hasNext()) {
                contact = iterator.next();
            }
        }
    }
    return contact;
}

/**
 * Checks that a non-deleted raw contact row exists for the id; negative ids, an empty result and a
 * null cursor all give false.
 */
public static boolean verifyContact(long contactId)
{
    if(contactId < 0) return false;

    //Query.
    ContentResolver cr = getContentResolver();
    Cursor contactCur = null;

    try {
        contactCur = cr.query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, contactId),
                              new String[] {BaseColumns._ID},
                              NOT_DELETED_WHERE_CLAUSE, null, null);

        if(contactCur != null) {
            if (!contactCur.moveToFirst()) return false;
            return true;
        }
    } finally {
        if (contactCur != null) contactCur.close();
    }

    return false;
}

/**
 * Builds a LogoResource from a photo row. The revision joins the row id and its data version, for
 * example "12_3", so it changes whenever the provider bumps the row's version. The image blob is
 * fetched again and decoded bounds-only just to learn its mime type; with no blob the result is
 * null.
 */
private static LogoResource loadResourceFromCursor(long contactId, Cursor cursor)
{
String photoId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo._ID));
String dataVersion = cursor.getString(cursor.getColumnIndex(Data.DATA_VERSION));

String revision = photoId + "_" + dataVersion;

LogoResource logo = new LogoResource();

InputStream input = getLogoFromDB(contactId);

if (input == null)
logo = null;
else
{
BitmapFactory.Options options = new BitmapFactory.Options();
options.inJustDecodeBounds = true;

BitmapFactory.decodeStream(input, null,  options);

Log.i(LOG_TAG, "loadResourceFromCursor mimetype: " + options.outMimeType);
logo.setMimeType(options.outMimeType);
logo.setContactId(contactId);
logo.setRevision(revision);
}

return logo;
}

/**
 * Returns the blob of the first photo row with a non-null image for the raw contact, wrapped in an
 * in-memory stream, or null when there is none. The blob is copied out before the cursor closes in
 * finally, so the stream stays readable afterwards.
 */
private static InputStream getLogoFromDB(long contactId) {
    InputStream input = null;
    Cursor pCur = null;

    ContentResolver cr = getContentResolver();
    String[] whereClauseParams = {Long.toString(contactId)};
    try {
        pCur = cr.query(ContactsContract.Data.CONTENT_URI,
                        new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO},
                        ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID + " = ? AND " + PHOTO_MIME_TYPE_WHERE_CLAUSE,
                        whereClauseParams, null);
        
	if (pCur == null) {
                        return null;
                    } else {
                        if( ! pCur.moveToFirst() ) {
                            return null;
                        } else {
                            byte[] data = pCur.getBlob(0);
                            input = new ByteArrayInputStream(data);
                            return input;
                        }
	}
    } finally {
        if (pCur != null) pCur.close();
                    }
                }

                /**
                 * Probes for an image blob first and closes that stream at once. Only when a blob
                 * exists does it query the photo row's id and data version and build the resource
                 * through loadResourceFromCursor. Negative ids and contacts without a photo give
                 * null.
                 */
                private static Resource getLogo(long contactId) throws IOException {
                    LogoResource logo = null;

                    if (contactId >= 0) {
                        ContentResolver cr = getContentResolver();

                        InputStream input = getLogoFromDB(contactId);
                        
                        if (input != null) {
                            input.close();
                            String[] whereClauseParams = {Long.toString(contactId), CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
                            Cursor cursor = cr.query( Data.CONTENT_URI,
                                                      new String[]{Data._ID, Data.RAW_CONTACT_ID, Data.DATA_VERSION},
                                                      Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                                                      whereClauseParams, null);
                            
                            try {
                                if (cursor != null && cursor.moveToFirst()) logo = loadResourceFromCursor(contactId, cursor);
                            } finally {
                                if (cursor != null) cursor.close();
                            }
                        }
                    }
                    return logo;
                }

/**
 * Copies the photo blob to os in 1024-byte chunks. The loop stops after the first short read or at
 * end of stream, so 2500 bytes go out as 1024, 1024 and 452. With no photo nothing is written, and
 * os is left open either way.
 */
private static void streamLogo(long contactId, OutputStream os) throws IOException
{
InputStream input = getLogoFromDB(contactId);

if (input == null)
return;

byte[] buffer = new byte[1024];

int bytes = buffer.length;
               
while (bytes == buffer.length)
{
if (input != null)
bytes = input.read(buffer);
    
if (bytes == -1)
break;

os.write(buffer, 0, bytes);
}
}

// Marks every contact in the map that has a photo with a logo resource.
static void fetchLogo(Map<Long, Contact> contacts) 
{
Cursor photoCursor = null;

try {
    // One query covers the whole map by combining an IN clause over its keys with the photo
    // clause; callers pass a non-empty map, since an empty one would produce "IN ()".
    String whereClause = generateInClause(CommonDataKinds.Photo.RAW_CONTACT_ID, contacts.keySet());

    StringBuffer buf = new StringBuffer(PHOTO_MIME_TYPE_WHERE_CLAUSE.length() + whereClause.length() + " AND ".length());
    buf.append(whereClause);

    buf.append(" AND ");
    buf.append(PHOTO_MIME_TYPE_WHERE_CLAUSE);
    whereClause = buf.toString();

    photoCursor = getContentResolver().query(
                                              ContactsContract.Data.CONTENT_URI,
                                              new String[] {CommonDataKinds.Photo.RAW_CONTACT_ID},
                                              whereClause,
                                              null, null);
    // A null cursor, or a returned id that is missing from the map, is treated as impossible and
    // raised as AssertionError.
    if(photoCursor == null)
    {
        throw new java.lang.AssertionError("may not be null");
    }

    if (photoCursor.moveToFirst())
    {
        do {
            
            long id = photoCursor.getInt(photoCursor.getColumnIndex(CommonDataKinds.Photo.RAW_CONTACT_ID));
            Contact contact = contacts.get(id);                
            if (contact == null)
                throw new java.lang.AssertionError("may not be null");
            
            // Each contact with a photo row receives a fresh, empty LogoResource as a marker, and
            // contacts without one are left untouched; the image itself is read by getLogo or
            // streamLogo, not here.
            LogoResource logo = new LogoResource();
            
            contact.setLogo(logo);
            
        }
        while (photoCursor.moveToNext());
    }
}
finally
{
    if (photoCursor != null)
        photoCursor.close();
}
}

/* Generate an in clause like this
 * column IN (1,2,3,4)
 */
private static String generateInClause(String column, Set<? extends Object> set)
{
// Values are appended in their toString form rather than bound as arguments, and the capacity is
// only an estimate of the final length. For column "_id" and ids {3, 7} the result is "_id IN
// (3,7)" in the set's iteration order; an empty set gives "_id IN ()".
StringBuffer strBuf = new StringBuffer(100 + 10*set.size());

strBuf.append(column + " IN (");                       

int i = 0;
for (Object id : set)
{
    if (i !=0)
        strBuf.append(",");

strBuf.append(id);
i++;
}

strBuf.append(")");

return strBuf.toString();
}

//Takes in Map of Contacts and Fills up the information
static void fetchData(Map<Long, Contact> contacts)
{
// Fills the Contact shells of a page from one data-table query over all their raw contact ids,
// sorted by raw contact id so that each contact's rows arrive together. Each row is dispatched by
// the hash of its mime type, and the per-contact flags for first home address, first work address
// and default number are reset whenever the id changes.
Cursor pCur = null;
            
try
{
String sortParam = Data.RAW_CONTACT_ID + " ASC";

String whereClause = generateInClause(Data.RAW_CONTACT_ID, contacts.keySet());

pCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
contactFields, /* projection fields */
whereClause, /* selection */
null,
sortParam /* sort by */
);

boolean firstHomeAddress = false;
boolean firstWorkAddress = false;
boolean defaultNumberSet = false;

if (pCur != null)
{
if (pCur.moveToFirst())
{
// Column indexes are looked up once, after the first move, and reused for every row.
int mimeTypeCol      = pCur.getColumnIndex(Data.MIMETYPE);
int contactIDCol   = pCur.getColumnIndex(Data.RAW_CONTACT_ID);
int displayNameCol = pCur.getColumnIndex(Data.DISPLAY_NAME);                      
int givenName        = pCur.getColumnIndex(StructuredName.GIVEN_NAME);
int middleName       = pCur.getColumnIndex(StructuredName.MIDDLE_NAME);
int familyName       = pCur.getColumnIndex(StructuredName.FAMILY_NAME);
int prefix         = pCur.getColumnIndex(StructuredName.PREFIX);
int suffix         = pCur.getColumnIndex(StructuredName.SUFFIX);
int company        = pCur.getColumnIndex(Organization.COMPANY);
int jobTitle       = pCur.getColumnIndex(Organization.TITLE);
int nickNameTypeCol          = pCur.getColumnIndex(Nickname.TYPE);
int nickName        = pCur.getColumnIndex(Nickname.NAME);
int addressTypeCol               = pCur.getColumnIndex(StructuredPostal.TYPE);
int streetCol           = pCur.getColumnIndex(StructuredPostal.STREET);
int cityCol             = pCur.getColumnIndex(StructuredPostal.CITY);
int postCodeCol          = pCur.getColumnIndex(StructuredPostal.POSTCODE);
int regionCol           = pCur.getColumnIndex(StructuredPostal.REGION);
int countryCol         = pCur.getColumnIndex(StructuredPostal.COUNTRY);
int phoneNumberTypeCol       = pCur.getColumnIndex(Phone.TYPE);
int phoneNumberLabelCol      = pCur.getColumnIndex(Phone.LABEL);
int phoneNumberCol           = pCur.getColumnIndex(Phone.NUMBER);
int defaultPhoneNumberCol    = pCur.getColumnIndex(Phone.IS_SUPER_PRIMARY);
int emailTypeCol             = pCur.getColumnIndex(Email.TYPE);
int emailLabelCol            = pCur.getColumnIndex(Email.LABEL);
int emailCol                 = pCur.getColumnIndex(Email.DATA);

Contact contact = null; 
do
{
    long dataContactID = pCur.getLong(contactIDCol);

    // A new raw contact id switches the target contact and clears the per-contact flags; an id
    // that is absent from the map raises AssertionError.
    if(contact == null || contact.getId() != dataContactID) {
        //Reseting.
        firstHomeAddress = false;
        firstWorkAddress = false;
        defaultNumberSet = false;
        
        contact = contacts.get(dataContactID);
        if(contact == null)
            throw new java.lang.AssertionError();
    }

    //Got contact ID - Pick Up Display Name.
    String displayName;
    // Every row carries the contact's display name, so it is set again on each row.
    displayName = pCur.getString(displayNameCol);
    contact.setDisplayName(displayName);

    // Dispatch on the mime type of the row
    String mimeType = pCur.getString(mimeTypeCol);

    // Rows whose mime type matches none of the hashes below are skipped.
    int mimeHash = mimeType.hashCode();
    if(mimeHash == contentHash)
    {
        contact.setFirstName(pCur.getString(givenName));
        contact.setLastName(pCur.getString(familyName));
        contact.setMiddleName (pCur.getString(middleName));
        contact.setTitle(pCur.getString(prefix));
        contact.setSuffix(pCur.getString(suffix));
    }
    else if (mimeHash == phoneHash) //phone
    {
        int phoneType = pCur.getInt(phoneNumberTypeCol);
        String label = pCur.getString(phoneNumberLabelCol);
            
        String number = pCur.getString(phoneNumberCol);

        int defaultNumber = pCur.getInt(defaultPhoneNumberCol);

        // Only these eight phone types are stored on the contact; a number of any other type is
        // dropped, although the default-number check below still considers it.
        if( phoneType == CommonDataKinds.Phone.TYPE_CUSTOM ||
            phoneType == CommonDataKinds.Phone.TYPE_HOME ||
            phoneType == CommonDataKinds.Phone.TYPE_MOBILE ||
            phoneType == CommonDataKinds.Phone.TYPE_WORK ||
            phoneType == CommonDataKinds.Phone.TYPE_FAX_WORK ||
            phoneType == CommonDataKinds.Phone.TYPE_FAX_HOME ||
            phoneType == CommonDataKinds.Phone.TYPE_PAGER ||
            phoneType == CommonDataKinds.Phone.TYPE_OTHER )
        {
            contact.setPhoneNumberAndType(number, phoneType, label);
        }

        // The first non-empty super-primary number of a contact becomes its default;
        // defaultNumberSet makes later super-primary rows be ignored.
        if(!isEmpty(number) &&
           defaultNumber > 0 &&
           defaultNumberSet == false) /*If Has Not Been Set*/
        {
            contact.setDefaultNumber(number);
            defaultNumberSet = true;
        }
    }                            
    else if (mimeHash == emailHash)
    {
        int emailType = pCur.getInt(emailTypeCol);
        String emailLabel = pCur.getString(emailLabelCol);
        String email = pCur.getString(emailCol);

        // Only custom, home, work and other emails are stored; other email types are dropped.
        if( emailType == CommonDataKinds.Email.TYPE_CUSTOM ||
            emailType ==  CommonDataKinds.Email.TYPE_HOME ||
            emailType ==  CommonDataKinds.Email.TYPE_WORK ||
            emailType ==  CommonDataKinds.Email.TYPE_OTHER )
        {
            contact.setEmailAddressAndType(email, emailType, emailLabel);
        }
    }
    else if (mimeHash == addrHash)
    {
        int addressType = pCur.getInt(addressTypeCol);

        // At most one home and one work address are kept per contact, the first of each type in
        // cursor order; other address types are ignored.
        if(addressType == CommonDataKinds.StructuredPostal.TYPE_HOME &&
           firstHomeAddress == false)
        {
            contact.setPostalAddress(pCur.getString(streetCol),
                    pCur.getString(cityCol),
                    pCur.getString(countryCol),
                    pCur.getString(postCodeCol),
                    pCur.getString(regionCol),
                    CommonDataKinds.StructuredPostal.TYPE_HOME);
                        
            firstHomeAddress = true;
        }
        else if (addressType == CommonDataKinds.StructuredPostal.TYPE_WORK &&
                 firstWorkAddress == false)
        {
            contact.setPostalAddress(pCur.getString(streetCol),
                pCur.getString(cityCol),
                pCur.getString(countryCol),
                pCur.getString(postCodeCol),
                pCur.getString(regionCol),
                CommonDataKinds.StructuredPostal.TYPE_WORK);

                    
            firstWorkAddress = true;
        }
    }
    else if (mimeHash == companyHash)
    {
        contact.setOrganisation(pCur.getString(company));
        contact.setJobTitle(pCur.getString(jobTitle));
    }                              
    else if (mimeHash == nickHash)
    {
        int nickNameType = pCur.getInt(nickNameTypeCol);

        // Only a default-type nickname is copied to the contact.
        if(nickNameType == Nickname.TYPE_DEFAULT)
            contact.setNickName(pCur.getString(nickName));
    }
    else if (mimeHash == noteHash)
    {
        // The note and group row id columns are looked up by name on each row instead of through
        // the cached indexes above.
        contact.setNotes(pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE)));
    }                            
    else if (mimeHash == groupMembershipHash)
    {
        // Each membership row adds that group's row id, as a string, to the contact.
        contact.addContactGroup(pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID)));
    }
} 
while (pCur.moveToNext());
}
}
}
finally
{
if (pCur != null)
    pCur.close();
}
}
    
/**
 * A plain listing is a search with no filter, which search treats as the list-all case.
 */
private static ContactPage list(int startIndex, int maxItems, int sortOrder)
{
return search(startIndex, maxItems, null, sortOrder);
}

/**
 * Every query goes through the resolver of the running service instance.
 */
private static ContentResolver getContentResolver() {
    return SwiftService.instance().getContentResolver();
}

/**
 * Returns the starred, non-deleted raw contacts that are also visible, limited to selectedContacts
 * unless that set is empty, in which case all raw contacts are considered. For selectedContacts
 * {4, 9} with only 9 starred, the result is {9}; an empty result is the shared emptySet.
 */
private static Set<Long> selectFavouriteContacts(Set<Long> selectedContacts)
{
    Cursor cursor = null;
        
    try {
        String whereClause = STARRED_WHERE_CLAUSE + " AND " + NOT_DELETED_WHERE_CLAUSE;

        if (!selectedContacts.isEmpty()) {
            whereClause = generateInClause(Contacts._ID, selectedContacts) + " AND " + whereClause;
        }
        
        cursor = getContentResolver().query(RawContacts.CONTENT_URI,
                                            new String[] {Contacts._ID},
                                            whereClause, null, null);
            
        // A null cursor and an empty result both give the shared emptySet.
        if ( cursor == null ) {
            return emptySet;
        } else {
            if (!cursor.moveToFirst()) {
                return emptySet;
            } else {
                Set<Long> set = new HashSet<>();
                // Visibility comes from getVisibleContacts; list.contains scans the list, so the
                // cost grows with both the number of rows and the number of contacts.
                ArrayList<Long> list=getVisibleContacts();
                int idCol = cursor.getColumnIndex(Contacts._ID);
                do {
                    final long id = cursor.getLong(idCol);
                    if(list.contains(id)) {
                        set.add(id);
                    }
                } while (cursor.moveToNext());
                return set;
            }
        }
    } finally {
        if (cursor != null) cursor.close();
    }
}

/**
 * Builds a data-table selection from the phone, email and group clauses of getSearchWhereCause,
 * then adds either a full search on the first fullSearch term or one LIKE per unqualified term,
 * and returns the visible raw contact ids whose rows match. A null clause from getSearchWhereCause
 * selects the not-in-any-group search instead. Phone and email presence filters are applied
 * afterwards through selectCotactsWithPhoneNumberAndEmails.
 */
private static Set<Long> selectCotactsBySearchQuery(SearchQueryFilter sqf)
{
    Log.d(LOG_TAG, " ********* selectCotactsBySearchQuery ******");

    Vector<String> selectionArgs = new Vector<String>(30);

    StringBuffer whereClause = getSearchWhereCause(sqf, selectionArgs);

    if (null != whereClause)
    {
        // Only the first fullSearch term is used. It is wrapped as %term% into 13 placeholders
        // covering display, given and family name, email, nickname, five postal fields, job title,
        // company and phone number; for "ann", each of these arguments is "%ann%".
        if(sqf.getFilterTerms(SearchQueryFilter.fullSearch).length != 0)
        {
            if(whereClause.length() > 0) whereClause.append(" AND ");

            whereClause.append("(");

            final String[] unqArray = sqf.getFilterTerms(SearchQueryFilter.fullSearch);

            whereClause.append("(");

            whereClause.append(Data.MIMETYPE + " = '" + CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'");

            whereClause.append(" AND (");
            whereClause.append(StructuredName.DISPLAY_NAME + " like ?");

            selectionArgs.add("%" + unqArray[0] + "%");

            whereClause.append(" OR ");
            whereClause.append(StructuredName.GIVEN_NAME + " like ?");
            selectionArgs.add("%" + unqArray[0] + "%");

            whereClause.append(" OR ");
            whereClause.append(StructuredName.FAMILY_NAME + " like ?");
            selectionArgs.add("%" + unqArray[0] + "%");

            whereClause.append("))");

            whereClause.append(" OR ");
            whereClause.append("(");
            whereClause.append(Data.MIMETYPE + " = '" + CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'");
            whereClause.append(" AND ");

            // Only custom, home, work and other emails take part, the same types that fetchData
            // keeps.
            whereClause.append(Email.TYPE + " in(");
            whereClause.append(CommonDataKinds.Email.TYPE_CUSTOM + ",");
            whereClause.append(CommonDataKinds.Email.TYPE_HOME + ",");
            whereClause.append(CommonDataKinds.Email.TYPE_WORK + ",");
            whereClause.append(CommonDataKinds.Email.TYPE_OTHER + "");
            whereClause.append(")");

            whereClause.append(" AND (");
            whereClause.append(Email.DATA + " like ?");
            selectionArgs.add("%" + unqArray[0] + "%");

            whereClause.append("))");


            whereClause.append(" OR ");
            whereClause.append("(");
            whereClause.append(Data.MIMETYPE + " = '" + CommonDataKinds.Nickname.CONTENT_ITEM_TYPE + "'");

            whereClause.append(" AND (");
            whereClause.append(CommonDataKinds.Nickname.DATA + " like ?");
            selectionArgs.add("%" + unqArray[0] + "%");

            whereClause.append("))");

            whereClause.append(" OR ");
            whereClause.append("(");
            whereClause.append(Data.MIMETYPE + " = '" + CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'");

            whereClause.append(" AND (");
            whereClause.append(CommonDataKinds.StructuredPostal.CITY + " like ?");
            selectionArgs.add("%" + unqArray[0] + "%");
            whereClause.append(" OR ");
            whereClause.append(CommonDataKinds.StructuredPostal.STREET + " like ?");
            selectionArgs.add("%" + unqArray[0] + "%");
            whereClause.append(" OR ");
            whereClause.append(CommonDataKinds.StructuredPostal.COUNTRY + " like ?");
            selectionArgs.add("%" + unqArray[0] + "%");
            whereClause.append(" OR ");
            whereClause.append(CommonDataKinds.StructuredPostal.REGION + " like ?");
            selectionArgs.add("%" + unqArray[0] + "%");
            whereClause.append(" OR ");
            whereClause.append(CommonDataKinds.StructuredPostal.POSTCODE + " like ?");
            selectionArgs.add("%" + unqArray[0] + "%");

            whereClause.append("))");

            whereClause.append(" OR ");
            whereClause.append("(");
            whereClause.append(Data.MIMETYPE + " = '" + CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'");

            whereClause.append(" AND (");
            whereClause.append(CommonDataKinds.Organization.TITLE + " like ?");
            selectionArgs.add("%" + unqArray[0] + "%");

            whereClause.append(" OR ");
            whereClause.append(CommonDataKinds.Organization.COMPANY + " like ?");
            selectionArgs.add("%" + unqArray[0] + "%");

            whereClause.append("))");

            whereClause.append(" OR ");
            whereClause.append("(");
            whereClause.append(Data.MIMETYPE + " = '" + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");

            whereClause.append(" AND ");
            // Phone rows are limited to the eight types that fetchData keeps.
            whereClause.append(Phone.TYPE + " in (");
            whereClause.append(CommonDataKinds.Phone.TYPE_CUSTOM + ",");
            whereClause.append(CommonDataKinds.Phone.TYPE_HOME + ",");
            whereClause.append(CommonDataKinds.Phone.TYPE_MOBILE + ",");
            whereClause.append(CommonDataKinds.Phone.TYPE_WORK + ",");
            whereClause.append(CommonDataKinds.Phone.TYPE_FAX_WORK + ",");
            whereClause.append(CommonDataKinds.Phone.TYPE_FAX_HOME + ",");
            whereClause.append(CommonDataKinds.Phone.TYPE_PAGER + ",");
            whereClause.append(CommonDataKinds.Phone.TYPE_OTHER + "");
            whereClause.append(")");

            whereClause.append(" AND (");
            // Spaces and hyphens are stripped from the stored number before matching, so a stored
            // "555-12 34" compares as "5551234" and the term "51234" finds it.
            whereClause.append("replace(replace(" + Phone.NUMBER + ", ' ', ''), '-',''"+")" + " like ?");
            selectionArgs.add("%" + unqArray[0] + "%");

            whereClause.append("))");
            whereClause.append(")");
        }
        else
       {
            final String[] unqArray = sqf.getFilterTerms(SearchQueryFilter.Unqualified);

            // Each unqualified term adds its own LIKE on data1, joined by AND, so a single data
            // row must contain all the terms; with the terms "jo" and "sm", only a row whose data1
            // holds both matches.
            for (int i=0; i < unqArray.length; i++)
            {
                if(whereClause.length() > 0)
                {
                    whereClause.append(" AND ");
                }

                whereClause.append("data1 like ?");

                selectionArgs.add("%" + unqArray[i] + "%");
            }
        }

        Log.d(LOG_TAG, " Where Clause ----> " + whereClause.toString());
        String[] args = selectionArgs.toArray(new String[selectionArgs.size()]);
        for( int indx = 0; indx < args.length ; indx++)
        {
            Log.d(LOG_TAG, " selectionArgs  ----> " + args[indx]);
        }
    }

    final String[] withPhoneNumberArray = sqf.getFilterTerms(SearchQueryFilter.withPhoneNumber);
    final String[] withEmailsArray = sqf.getFilterTerms(SearchQueryFilter.withEmails);

    // The not-in-any-group search selects data rows whose raw contact has no group membership row
    // at all. getSearchWhereCause cleared selectionArgs on this path, so nothing is bound.
    if (null == whereClause)
    {
        // Contacts that are not a member of any group
        Cursor searchCursor = null;

        try
        {
            String whereMimetype = "(select _id from mimetypes where mimetype = '" +
                                    CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "')";
            String wheregroup = "(select raw_contact_id from data where mimetype_id like " + whereMimetype + ")";

            searchCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                                  new String[] {ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID},
                                                  ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID + " not in " +
                                                      wheregroup,
                                                  selectionArgs.toArray(new String[selectionArgs.size()]),
                                                  null);
            // A null cursor or an empty result gives the shared emptySet.
            if (searchCursor == null) {
                return emptySet;
            } else if (!searchCursor.moveToFirst()) {
                return emptySet;
            } else {
                Log.d(LOG_TAG, " wheregroup  ----> " + wheregroup);
                // The set collapses the many data rows of one raw contact into a single id, and
                // only visible ids are added.
                Set<Long> set = new HashSet<Long>();
                long prevContactId = -1;
                int index = searchCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID);
                Set<Long> set1=set;
                ArrayList<Long> list=getVisibleContacts();
                do
                {
                    long contactId = searchCursor.getLong(index);
                    if(prevContactId != contactId && list.contains(contactId)) {
                        set1.add(contactId);
                    }
                } while (searchCursor.moveToNext());

                // The presence filters narrow the set further only when the filter asks for them.
                if (withPhoneNumberArray.length > 0 || withEmailsArray.length > 0) {
                   set1 = selectCotactsWithPhoneNumberAndEmails(set1, sqf);
                }
                return set1;
            }
        } finally {
            if (searchCursor != null) searchCursor.close();
        }
    }
    else
    {
        Cursor searchCursor = null;
        try {
            // Every data row matching the built clause contributes its raw contact id.
            searchCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                 new String[] {ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID},
                                 whereClause.toString(),
                                 selectionArgs.toArray(new String[selectionArgs.size()]),
                                 null);

            if (searchCursor == null) {
                return emptySet;
            } else {
                if (!searchCursor.moveToFirst()) {
                    return emptySet;
                } else {
                    Set<Long> set = new HashSet<Long>();
                    long prevContactId = -1;
                    int index = searchCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID);
                    ArrayList<Long> list=getVisibleContacts();
                    do
                    {
                        long contactId = searchCursor.getLong(index);
                        if(prevContactId != contactId && list.contains(contactId)) {
                            set.add(contactId);
                        }

                    } while (searchCursor.moveToNext());

                    if (withPhoneNumberArray.length > 0 || withEmailsArray.length > 0) {
                        set =  selectCotactsWithPhoneNumberAndEmails(set, sqf);
                    }
                    return set;
                }
            }
        } finally {
            if (searchCursor != null) searchCursor.close();
        }
    }
}

/**
 * Narrows selectedContacts to contacts that have a phone row of a kept type, an email row of a
 * kept type, or both, depending on which presence terms the filter holds; an empty
 * selectedContacts leaves the ids unrestricted. Type filtering uses DATA2, which is the type
 * column for both phone and email rows.
 */
private static Set<Long> selectCotactsWithPhoneNumberAndEmails(Set<Long> selectedContacts, SearchQueryFilter sqf)
{
    StringBuffer whereClause = new StringBuffer(100);

    if (!selectedContacts.isEmpty()) whereClause.append(generateInClause(Data.RAW_CONTACT_ID, selectedContacts));
        final String[] withPhoneNumberArray = sqf.getFilterTerms(SearchQueryFilter.withPhoneNumber);

        // Phone and email filters are ANDed; a row has one mime type, so when both are asked for
        // the email filter is matched through a subquery on the contact's other rows.
        if(withPhoneNumberArray.length > 0) {
            if(whereClause.length() > 0) whereClause.append(" AND ");

            whereClause.append(Data.MIMETYPE + " = '" + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
            whereClause.append(" AND ");
            whereClause.append(Data.DATA2 + " in (");
            whereClause.append(CommonDataKinds.Phone.TYPE_CUSTOM + ",");
            whereClause.append(CommonDataKinds.Phone.TYPE_HOME + ",");
            whereClause.append(CommonDataKinds.Phone.TYPE_MOBILE + ",");
            whereClause.append(CommonDataKinds.Phone.TYPE_WORK + ",");
            whereClause.append(CommonDataKinds.Phone.TYPE_FAX_WORK + ",");
            whereClause.append(CommonDataKinds.Phone.TYPE_FAX_HOME + ",");
            whereClause.append(CommonDataKinds.Phone.TYPE_PAGER + ",");
            whereClause.append(CommonDataKinds.Phone.TYPE_OTHER + "");
            whereClause.append(")");
          }

        final String[] withEmailsArray = sqf.getFilterTerms(SearchQueryFilter.withEmails);

        if(withEmailsArray.length > 0) {
            if(whereClause.length() > 0) whereClause.append(" AND ");

            if(withPhoneNumberArray.length > 0) {
                whereClause.append(Data.RAW_CONTACT_ID + " IN (select raw_contact_id from data where mimetype_id = " +
                        "(select _id from mimetypes where mimetype = '" + CommonDataKinds.Email.CONTENT_ITEM_TYPE + "')");
            } else {
                whereClause.append(Data.MIMETYPE + " = '" + CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'");
            }
            whereClause.append(" AND ");
            whereClause.append(Data.DATA2 + " in(");
            whereClause.append(CommonDataKinds.Email.TYPE_CUSTOM + ",");
            whereClause.append(CommonDataKinds.Email.TYPE_HOME + ",");
            whereClause.append(CommonDataKinds.Email.TYPE_WORK + ",");
            whereClause.append(CommonDataKinds.Email.TYPE_OTHER + "");
            whereClause.append(")");
            // Closes the IN subquery opened when both filters are present.
            if(withPhoneNumberArray.length > 0) whereClause.append(")");
         }

        Cursor searchCursor = null;
        try {
            searchCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                               new String[] {ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID},
                               whereClause.toString(), null, null);
            if (searchCursor == null) {
                return emptySet;
            } else {
                if (!searchCursor.moveToFirst()) {
                    return emptySet;
                } else {
                    Set<Long> set = new HashSet<Long>();
                    long prevContactId = -1;
                    int index = searchCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID);

                    do {
                        long contactId = searchCursor.getLong(index);

                        if (prevContactId != contactId) {
                            set.add(contactId);
                        }
                    } while (searchCursor.moveToNext());
                    return set;
                }
            }
        } finally {
            if (searchCursor != null) searchCursor.close();
        }
}

/**
 * Produces one page of contacts plus the total match count. If maxItems is 0, the row count of an
 * unfiltered raw_contacts query becomes the page size; a failed query leaves it at 0, and the page
 * then comes back empty. Step 1 picks ids for one of four cases: plain listing, favourites only,
 * the isSKT SDK 7 search, or a general search. Step 2 orders and slices the ids, and the chosen
 * contacts are then filled by fetchLogo and fetchData.
 */
private static ContactPage search(int startIndex, int maxItems, SearchQueryFilter sqf, int sort) {
    // If no page size was given, use the number of raw contacts
    Cursor c = null;
    try {
        c = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                                       new String[] {BaseColumns._ID},
                                       null, null, null);
        if (c != null && maxItems == 0) {
            maxItems = c.getCount();
        } 
    } catch (Exception e) {
    } finally {
        if (c != null) c.close();
    }

// Step1 - Select the contacts
    Set<Long> selectedContacts = emptySet;
    int totalSearchResultCount = 0;
    LinkedHashMap<Long, Contact> contacts = emptyLinkedHashMap;

    // With no filter, the selection stays empty, which sortAndPaginate treats as all non-deleted
    // raw contacts, and the total is the cached visible contact count.
    if (sqf == null) { //Contact List Is Being Displayed
        if (startIndex < 0 || maxItems <= 0) {
            return getListEmptyPage();
        } else {
            selectedContacts = emptySet;
            // On isSKT devices at SDK 7 the page is already cut by sortByDisplayNameSDK7 here, so
            // startIndex is reset to 0 and the later sortAndPaginateSDK7 call does not skip
            // entries a second time.
            if ((isSKT() && androidVersion == 7))
            {
                contacts = sortByDisplayNameSDK7(emptySet, sort, startIndex, maxItems);
                startIndex = 0;
            }       
            totalSearchResultCount = getContactsNumber();
        }
    } else if (sqf.getFilterTerms(SearchQueryFilter.email).length <= 0 &&
        sqf.getFilterTerms(SearchQueryFilter.phoneNumber).length <= 0 &&
        sqf.getFilterTerms(SearchQueryFilter.Unqualified).length <= 0 &&
        sqf.getFilterTerms(SearchQueryFilter.fullSearch).length <= 0 &&
        sqf.getFilterTerms(SearchQueryFilter.withPhoneNumber).length <= 0 &&
        sqf.getFilterTerms(SearchQueryFilter.withEmails).length <= 0 &&
        sqf.getFilterTerms(SearchQueryFilter.group).length <= 0)
    { //Only favourites are requested.
        // Reached when none of the seven listed term kinds holds a term, whether or not a
        // favourite term is given, so such a filter returns every visible starred contact.
        selectedContacts = selectFavouriteContacts(emptySet);
        totalSearchResultCount = selectedContacts.size();
        if (selectedContacts.isEmpty() || startIndex < 0 || maxItems <= 0) {
            return getEmptyContactPage(totalSearchResultCount);
        }
        if (isSKT() && androidVersion == 7) {
            contacts = sortByDisplayNameSDK7(selectedContacts, sort, startIndex, maxItems);
            startIndex = 0;
        }
    } else if (isSKT() && androidVersion == 7) {
        if (sqf.getFilterTerms(SearchQueryFilter.favourite).length > 0) {
            // The favourite filter is applied to the prefix-search result, and the total is the
            // size after that narrowing.
            Set<Long> selectedFullSearchContacts = selectCotactsBySearchQueryFullSDK7(sqf, sort);
            if (selectedFullSearchContacts.isEmpty() || startIndex < 0 || maxItems <= 0) {
                return getEmptyContactPage(totalSearchResultCount);
            } else {
                Set<Long> selectedFavContacts = selectFavouriteContacts(selectedFullSearchContacts);
                if (selectedFavContacts.isEmpty() || startIndex < 0 || maxItems <= 0) { //Second Check.
                    return getEmptyContactPage(totalSearchResultCount);
                } else {
                    totalSearchResultCount = selectedFavContacts.size();
                    contacts = sortByDisplayNameSDK7(selectedFavContacts, sort, startIndex, maxItems);
                    startIndex = 0;
                }
            }
        } else {
            Set<Long> selectedFullSearchContacts = selectCotactsBySearchQueryFullSDK7(sqf, sort);
            totalSearchResultCount = selectedFullSearchContacts.size();
            contacts = sortByDisplayNameSDK7(selectedFullSearchContacts, sort, startIndex, maxItems);
            startIndex = 0;
            if (contacts.isEmpty() || startIndex < 0 || maxItems <= 0) {
                return getEmptyContactPage(totalSearchResultCount);
            }
        }
    } else { //Search is being performed.
        // General search; when a favourite term is present, the matches are narrowed to starred
        // contacts and the total is recounted.
        selectedContacts = selectCotactsBySearchQuery(sqf);
        totalSearchResultCount = selectedContacts.size();
        if (selectedContacts.isEmpty() || startIndex < 0 || maxItems <= 0) {
            return getEmptyContactPage(totalSearchResultCount);
        } else if (sqf.getFilterTerms(SearchQueryFilter.favourite).length > 0) {
            selectedContacts = selectFavouriteContacts(selectedContacts);
            totalSearchResultCount = selectedContacts.size();
            if (selectedContacts.isEmpty() || startIndex < 0 || maxItems <= 0) { //Second Check.
                return getEmptyContactPage(totalSearchResultCount);
            }
        }
    }

    //Step2 - Get All the Contacts from the Contact Provider.

    if (isSKT() && androidVersion == 7)
        contacts = sortAndPaginateSDK7(contacts, startIndex, maxItems, sort);
    else
        contacts = sortAndPaginate(selectedContacts, startIndex, maxItems, sort);

    // The page's total is the number of matches, not the number of contacts on this page.
    ContactPage page = new ContactPage(contacts.size());
    page.setTotalSize(totalSearchResultCount);
    
    if (!contacts.isEmpty()) {
        // Logo markers are set before the data rows are read; both run only for a non-empty page,
        // since generateInClause needs at least one id.
        fetchLogo(contacts);
        fetchData(contacts);

        for (Contact contact : contacts.values()) {
            page.add(contact);
        }
    }
    return page;
}

/**
 * Cached number of visible contacts; -1 means unknown and makes getContactsNumber recount.
 */
private static Integer totalContacts = -1;
/**
 * Returns the cached count when it is known, otherwise counts the visible contacts and stores the
 * result; the counting itself runs outside the lock.
 */
private static int getContactsNumber()
{
    synchronized (monitor) {
        if( totalContacts != -1 )
        {
            return totalContacts;
        }
    }
    ArrayList<Long> list=getVisibleContacts();
    totalContacts = list.size();
    return totalContacts;
}

/*
 * Sort types:
 *  1 : display name, ascending
 *  2 : display name, descending
 *  3 : _id ascending
 *  4 : _id descending
 *  0 : no sort order
 */
private static String sortClause(int sort_order)
{        
String sort_clause = null;

if(sort_order == SORT_ALPHA_ASC) {
    // On isSKT devices at SDK 7 the alphabetical codes give no ordering here, because that path
    // takes its order from sortByDisplayNameSDK7 and sortAndPaginateSDK7 returns the map it was
    // given.
    if( (isSKT() && androidVersion == 7)) {
    } else {
        sort_clause = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC" ;
    }
} else if(sort_order == SORT_ALPHA_DESC) {
    if(isSKT() && androidVersion == 7) {
    } else {
        sort_clause = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED DESC" ;
    }
} else if(sort_order == SORT_ID_ASC)   {
    sort_clause =  Contacts._ID + " ASC" ;
} else if (sort_order == SORT_ID_DESC)   {
    sort_clause = Contacts._ID + " DESC" ;
} else if (sort_order == 0) {
   sort_clause = null;
} else {
   throw new java.lang.AssertionError();
}

return sort_clause;
}

/**
 * Returns one raw contact id per aggregated contact: the name raw contact id from API 17 on, and
 * the column raw_contact_linkpriority1 before that. A null cursor yields an empty list, which
 * makes the callers filter out every contact. A new list is built on each call.
 */
private static ArrayList<Long> getVisibleContacts() {
    Log.v(LOG_TAG, "getVisibleContacts()");
    ArrayList<Long> ids=new ArrayList<Long>();
    String columnkeyword;
    if (Build.VERSION.SDK_INT < 17)
        columnkeyword = "raw_contact_linkpriority1";
    else
        columnkeyword = ContactsContract.Contacts.NAME_RAW_CONTACT_ID;
    Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,new String[]{columnkeyword},null,null,null);

    if(cur != null)
    {
        // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
        // runs.
        cur.moveToFirst();
        while(!cur.isAfterLast())
        {
            Log.v(LOG_TAG, "getVisibleContactList() : " + cur.getLong(cur.getColumnIndex(columnkeyword)));
            ids.add(cur.getLong(cur.getColumnIndex(columnkeyword)));
            cur.moveToNext();
        }
        cur.close();
    }
    else
        Log.v(LOG_TAG, "Cursor is NULL");
    return ids;
}

/**
 * Queries non-deleted raw contacts, limited to set unless it is empty, in the order given by
 * sortClause. It then moves to startIndex and collects up to maxItems visible contacts as shells
 * holding id, favourite flag and account. startIndex counts cursor rows, invisible ones included,
 * and a start beyond the last row gives the shared empty map.
 */
private static LinkedHashMap<Long, Contact> sortAndPaginate(Set<Long> set, int startIndex, int maxItems, int sort) {
    Cursor searchCursor = null;

    try {
        String whereClause = NOT_DELETED_WHERE_CLAUSE;

        if (!set.isEmpty()) {
            whereClause = generateInClause(BaseColumns._ID, set) + " AND " + whereClause;
        }

        final String sortClause = sortClause(sort);

        searchCursor = getContentResolver().query(RawContacts.CONTENT_URI,
                                     new String[] {BaseColumns._ID, RawContacts.STARRED, RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_NAME,
                                                   ContactsContract.RawContacts.CONTACT_ID},
                                     whereClause, null, sortClause);
        if (searchCursor == null) {
            return emptyLinkedHashMap;
        } else if (!searchCursor.moveToPosition(startIndex)) {
            return emptyLinkedHashMap;
        } else {

            long prevContactId = -1;
            ArrayList<Long> visibleIDs = getVisibleContacts();

            // Insertion order keeps the cursor's sort order, which is the order the page presents.
            LinkedHashMap<Long, Contact> contacts = new LinkedHashMap<Long, Contact>(maxItems);
            int colid = searchCursor.getColumnIndex(BaseColumns._ID);
            // The loop also ends once maxItems contacts are collected; with start 20 and maxItems
            // 10, it collects the first 10 visible contacts from row 20 on.
            do {
                long searchContactId = searchCursor.getLong(colid);
                // A continue in a do-while jumps to the loop condition, so an invisible row still
                // advances the cursor.
                if (!visibleIDs.contains(searchContactId))
                    continue;

                Account account=new Account();
                String accountType = searchCursor.getString(searchCursor.getColumnIndex(RawContacts.ACCOUNT_TYPE));
                String accountName = searchCursor.getString(searchCursor.getColumnIndex(RawContacts.ACCOUNT_NAME));

                int favorite = searchCursor.getInt(searchCursor.getColumnIndex(RawContacts.STARRED));

                if (prevContactId != searchContactId) {
                    Contact contact = new Contact();
                    contact.setId(searchContactId);

                    if(favorite > 0) {
                        contact.setFavourite(true);
                    }
                    else {
                        contact.setFavourite(false);
                    }

                    // On the emulator, a row without an account type or name is shown as the Phone
                    // account; otherwise findAccountDetails maps the stored type and name.
                    if (Swift.isEmulator() && (accountType == null || accountName == null))
                    {
                        account.setName("Phone");
                        account.setDisplayName("Phone");
                        account.setReadOnly(false);
                    }
                    else
                    {
                        findAccountDetails(account,accountType,accountName);
                    }

                    contact.setAccount(account);
                    contacts.put(searchContactId, contact);
                }

            } while( searchCursor.moveToNext() && contacts.size() < maxItems);

            return contacts;
        }
    } finally {
        if (searchCursor != null) searchCursor.close();
    }
}

/**
 * True only when the raw contact's row exists and its account type is the SIM type; a missing row
 * or a null cursor gives false.
 */
private static boolean isSimContact(long raw_id)
{
    ContentResolver cr = getContentResolver();
    String[] whereParams = {Long.toString(raw_id)};
    Cursor pCur = cr.query(RawContacts.CONTENT_URI,
                           new String[] {RawContacts.ACCOUNT_TYPE}, RawContacts._ID + " = ?", whereParams, null);

    String accountType;
    if (pCur != null) 
    {
        if (pCur.moveToFirst())
        {
            accountType = pCur.getString(pCur.getColumnIndex(RawContacts.ACCOUNT_TYPE));
            if (SIM_ACCOUNT.equals( accountType ))
            {
                pCur.close();
                return true;
            }
        }
        pCur.close();
    }
    return false;
}

/**
 * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn onto a new ARGB_8888
 * bitmap of its intrinsic size, and createBitmap throws if that size is not positive, as with
 * drawables that report -1.
 */
private static Bitmap drawableToBitmap(Drawable drawable)
{
    Log.v(LOG_TAG, "drawableToBitmap called");
    Bitmap bitmap;
    if (drawable instanceof BitmapDrawable)
    {
        Log.v(LOG_TAG, "drawable is instance of BitmapDrawable");
        bitmap = ((BitmapDrawable)drawable).getBitmap();
    }
    else
    {
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
    }
    return bitmap;
}

/**
 * Exposes the bitmap's raw pixel bytes, not an encoded image. The buffer holds height times row
 * bytes, so a 138 by 138 ARGB_8888 bitmap with 552 bytes per row gives 76176 bytes.
 */
private static InputStream bitmapToInputStream(Bitmap bitmap)
    {
        Log.v(LOG_TAG, "bitmapToInputStream called");
        int size = bitmap.getHeight() * bitmap.getRowBytes();
        ByteBuffer buffer = ByteBuffer.allocate(size);
        bitmap.copyPixelsToBuffer(buffer);
        return new ByteArrayInputStream(buffer.array());
    }

/**
 * True when any loaded account has this display name; the account list is loaded on first use.
 */
private static synchronized boolean isAccountAvailable(String accountDisplayName)
{
if (supportedAccountList == null)
supportedAccountList = loadAccounts();

for (Account a : supportedAccountList)
{
if (a.displayName().equals(accountDisplayName))
{
return true;
}
}

return false;
}

/**
 * Writes an account logo to os as PNG. The GOOGLE display name uses the bundled R.raw.google
 * image; any other name uses the application icon of the package stored for the account with that
 * display name. Nothing is written when no account matches, the package is unknown, or no icon
 * loads. The whole body holds supportedAccountList_LOCK.
 */
private static void getAccountLogo(String accountDisplayName, OutputStream os) throws IOException
{
    Log.v(LOG_TAG, "getAccountLogo called");
    Bitmap bitmap = null;  
    String packageName = null;

    synchronized(supportedAccountList_LOCK)
    {
        if(supportedAccountList == null)
            supportedAccountList = loadAccounts();

        // The Google logo is bundled; other accounts use the icon of their authenticator package
        if(!accountDisplayName.equals(GOOGLE))
        {
            Drawable drawable = null;

            for (Account a : supportedAccountList)
            {
                Log.v(LOG_TAG, "getAccountLogo : " + accountDisplayName + " vs " + a.displayName());
                if (a.displayName().equals(accountDisplayName))
                {
                packageName = a.packageName();
                Log.v(LOG_TAG, "getAccountLogo : packageName = " + packageName);

                break;
                }
            }

            if(packageName == null) {
            Log.v(LOG_TAG, "getAccountLogo : packageName = NULL");
                return;
            }

            PackageManager pm = Swift.getApplicationContext().getPackageManager();
            try
            {
            drawable = pm.getApplicationIcon(packageName);
            }
            catch (PackageManager.NameNotFoundException e) 
            {
            e.printStackTrace();
            }
            if (drawable!= null)
            {                              
                Log.v(LOG_TAG, "getAccountLogo : Drawable NOT NULL");
                bitmap = drawableToBitmap(drawable);                                   
            }
        }
        else
        {
            bitmap = BitmapFactory.decodeResource(Swift.getApplicationContext().getResources(), R.raw.google);                                   
        }

        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        if( bitmap != null ) bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
}
    
/**
 * Fills account from a raw contact's stored account type and name and returns whether the type is
 * known. SIM and phone types get fixed names and flags. Other types take their display name and
 * read-only flag from the first loaded account of the same type and keep the row's name. An
 * unregistered or null type gives a read-only account whose display name is the type itself, and
 * returns false.
 */
private static boolean findAccountDetails(Account account, String accountType, String accountName)
{
       
boolean found = false;

account.setType(accountType);
                
if(SIM_ACCOUNT.equals(accountType))
{
account.setName(SIM);
account.setDisplayName(SIM);
account.setReadOnly(true);
found = true;
}
else if(PHONE_ACCOUNT.equals(accountType))
{
account.setName(PHONE);
account.setDisplayName(PHONE);
account.setReadOnly(false);
found = true;
}
else
{
synchronized(supportedAccountList_LOCK)
{
if(supportedAccountList == null)
supportedAccountList = loadAccounts();

// Take the details from the registered account of this type
for (Account a: supportedAccountList)
{
if (a.type().equals(accountType))
{
account.setName(accountName);

account.setDisplayName(a.displayName());
account.setReadOnly(a.readOnly());

found = true;
break;
}
}

if (!found)
{
// registered account not found with same type
account.setName(accountName);
account.setDisplayName(accountType);
account.setReadOnly(true);
}
}
}
                
return found;
}

/**
 * Resolves an application's label through its resources under a US-English configuration, falling
 * back to the manifest's non-localized label and then to the manifest name attribute; an unknown
 * package gives null.
 */
private static String getApplicationNameFromPackage(String packageName)
{
String applicationName = null;

PackageManager pm = Swift.getApplicationContext().getPackageManager();
ApplicationInfo ai = null;
Resources appResource = null;

try
{
ai = pm.getApplicationInfo(packageName, 0);
appResource = pm.getResourcesForApplication(ai);
}
catch (PackageManager.NameNotFoundException e)
{
ai = null;
}

if (ai != null)
{
// Resolve the label using US-English resources
if (appResource != null)
{
AssetManager assets = appResource.getAssets();
DisplayMetrics metrics = appResource.getDisplayMetrics();
// A copy of the configuration is changed, so the application's own Resources keep their locale.
Configuration config = new Configuration(appResource.getConfiguration());
config.locale = Locale.US;
Resources newResources = new Resources(assets, metrics, config);

if (newResources != null && ai.labelRes != 0)
{
applicationName = newResources.getString(ai.labelRes);
}
}

if (applicationName == null)
{
applicationName = (ai.nonLocalizedLabel != null) ? ai.nonLocalizedLabel.toString() : null;

if (applicationName == null)
{
applicationName = ai.name;

if (applicationName == null)
{
Log.v(LOG_TAG, "Failed to get the string provided in the AndroidManifest of " + packageName);
}
}
}
}

return applicationName;
}

/**
 * Builds the account list in a fixed order: the SIM account when the SIM state is neither absent
 * nor unknown, then the phone account, then one entry per system account. A system account's
 * display name is GOOGLE for the com.google type, otherwise the label of a package named like the
 * account type, otherwise the label of its authenticator package, otherwise the raw type. Among
 * system accounts, only the com.google type and the SAMSUNG_ACCOUNT type are writable.
 */
private static Account[] loadAccounts()
{
ArrayList<Account> accounts = new ArrayList<Account>();

int simState = Swift.getSimState();
if( ( simState != TelephonyManager.SIM_STATE_ABSENT ) 
 && ( simState != TelephonyManager.SIM_STATE_UNKNOWN ) )
{
Account account = new Account();
account.setName(SIM);
account.setDisplayName(SIM);
account.setType(SIM_ACCOUNT);
account.setPackageName("vnd.sec.contact.sim");
account.setReadOnly(true);  //SIM details are read only
accounts.add( account );
}

Account account = new Account();
account.setName(PHONE);
account.setDisplayName(PHONE);
account.setType(PHONE_ACCOUNT);
account.setPackageName("vnd.sec.contact.phone");
account.setReadOnly(false);  //Phone account is readable and writable

accounts.add( account );

AccountManager tmp_actMgr = AccountManager.get(Swift.getApplicationContext());

android.accounts.Account[] acc = null;
android.accounts.AuthenticatorDescription[] authDescriptions = null;

if (tmp_actMgr != null)
{
    acc = tmp_actMgr.getAccounts();
    authDescriptions = tmp_actMgr.getAuthenticatorTypes();
}

if (acc != null && authDescriptions != null)
{
    for (android.accounts.Account a : acc)
    {
        String packageName = null;

        account = new Account();
        account.setName(a.name);
        account.setType(a.type);

        // The account type is first tried as a package name; when no such package exists,
        // getApplicationNameFromPackage returns null and the later fallbacks apply.
        String displayName = getApplicationNameFromPackage(a.type);

        // The first authenticator registered for the same type supplies the package name that
        // getAccountLogo later uses.
        for (AuthenticatorDescription ad : authDescriptions)
        {
            if (ad.type.equals(a.type))
            {
            account.setPackageName(ad.packageName);
            packageName = getApplicationNameFromPackage(ad.packageName);

            break;
            }
        }

        if( a.type.equals("com.google") )
            account.setDisplayName("Google");
        else if (displayName != null)
            account.setDisplayName(displayName);
        else if (packageName != null)
            account.setDisplayName(packageName);
        else
            account.setDisplayName(a.type);

        // Only Google and Samsung accounts are writable
        if(!a.type.equals("com.google") && !a.type.equals(SAMSUNG_ACCOUNT))
            account.setReadOnly(true);
        else
if(a.type.equals(SAMSUNG_ACCOUNT))
            account.setReadOnly(false);
        else
            account.setReadOnly(false);

        accounts.add(account);
        }
    }

    //print
    for (Account a : accounts)
    {
        Log.v("#############", "Name = " + a.name());
        Log.v("#############","Display Name = " + a.displayName());
        Log.v("#############","Type = " + a.type());
        Log.v("#############","Package Name = " + a.packageName());
        Log.v("#############","Read Only = " + a.readOnly());
        Log.v("#############","------------------------------");
    }

    return (Account[])accounts.toArray(new Account[0]);
}

/**
 * Returns a new AccountList holding the loaded accounts, loading them first if needed.
 */
private static AccountList accountList()
{
synchronized(supportedAccountList_LOCK)
{
    if (supportedAccountList == null)
        supportedAccountList = loadAccounts();
                
        AccountList accountList = new AccountList(supportedAccountList.length);
                        
        for (Account a : supportedAccountList)
        {
            accountList.add(a);
        }
        return accountList;
    }
}

/**
 * Fields a SIM contact can hold: none on the emulator, otherwise full name and mobile number, plus
 * home email when PhonebookInterfaceManager reports SIM email support.
 */
private static SupportedFieldList getSimFields()
{
SupportedFieldList supportedFields;
if (Swift.isEmulator()) {
    // Only for Emulator
    supportedFields = new SupportedFieldList(0);
} else {
        supportedFields = new SupportedFieldList(3);
        supportedFields.add("fullname");
        supportedFields.add("mobilePhoneNumber");
            
        if (PhonebookInterfaceManager.isSimEmailSupported()) {
            supportedFields.add("homeEmail");
        } 
}

        return supportedFields;
}

private static boolean isEmpty(String s)
{
    return (s == null || s.length() == 0);
}

/**
 * Obtains the phonebook content observer from the factory; pluginUnloading releases it again.
 */
private static void pluginLoading()
{
    Log.v(LOG_TAG,"Java PhonebookPlugin loading called...");
    pbObserver = (PhoneBookContentObserver)ContentObserverFactory.instance().get( PhoneBookContentObserver.class );

}

/**
 * Clears the account cache and the observer reference, then lets the reference counter release its
 * peers, which may throw InterruptedException.
 */
private static void pluginUnloading() throws InterruptedException 
{
    /*Deleting the internal cache*/
supportedAccountList = null;
pbObserver = null;

            refCounter.garbageCollectPeers();
}

/**
 * True when the device model equals one of three model strings from the resources, compared in
 * lower case; it is evaluated anew on each call.
 */
public static boolean isSKT()
{
boolean amIRunningOnSKT
    = ((String)Swift.getString(R.string.galaxy_korean_model_m110)).toLowerCase().equals(android.os.Build.MODEL.toLowerCase()) ||
        ((String)Swift.getString(R.string.galaxy_korean_model_m115)).toLowerCase().equals(android.os.Build.MODEL.toLowerCase()) ||
        ((String)Swift.getString(R.string.galaxy_korean_lgt_model)).toLowerCase().equals(android.os.Build.MODEL.toLowerCase());

return amIRunningOnSKT;
}

// Builds the phone number, email and group part of a search; the terms are bound through selectionArgs.
static private StringBuffer getSearchWhereCause(SearchQueryFilter sqf, Vector<String> selectionArgs)
{
    Log.v(LOG_TAG,"getSearchWhereCause");
    // Appends one parenthesised clause per term kind, ANDed together: exact phone number matches,
    // exact email matches, then group row ids, each term bound as a ? placeholder added to
    // selectionArgs. The phone terms "123" and "456" give a phone clause ending in "in(?,?))" and
    // append both numbers to selectionArgs.
    StringBuffer whereClause = new StringBuffer(100);

    final String[] phoneNumberArray = sqf.getFilterTerms(SearchQueryFilter.phoneNumber);
    if(phoneNumberArray.length > 0) {
        /* search by phone number */
        if(whereClause.length() > 0) whereClause.append(" AND ");

        whereClause.append("(");
        whereClause.append(Data.MIMETYPE + " = '" + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
        whereClause.append(" AND ");
        whereClause.append(Phone.NUMBER + " in(");
        String joined = joinArray(phoneNumberArray, ",", "", selectionArgs);
        whereClause.append(joined + "))");
    }

    final String[] emailArray = sqf.getFilterTerms(SearchQueryFilter.email);
    if(emailArray.length > 0) {
    /* search by email */
        if(whereClause.length() > 0) whereClause.append(" AND ");

        whereClause.append("(");
        whereClause.append(Data.MIMETYPE + " = '" + CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'");
        whereClause.append(" AND ");
        whereClause.append(Email.DATA + " in(");

        whereClause.append(joinArray(emailArray, ",", "", selectionArgs) + "))");
    }

    final String[] groupArray = sqf.getFilterTerms(SearchQueryFilter.group);
    Log.v(LOG_TAG,"groupArray.length() : " + groupArray.length);
    if(groupArray.length > 0) {
    /* search by my groups */
        if(whereClause.length() > 0) {
            whereClause.append(" AND ");
        }

        if (groupArray[0].equalsIgnoreCase("-1")) // "-1" is the group of contacts not assigned to any group
        {
            // Only the first group term is checked. On "-1", the whole clause, including any phone
            // and email parts built above, becomes null and the bound arguments are dropped;
            // callers read this as the not-in-any-group search.
            whereClause = null;
            selectionArgs.clear();
        }
        else
        {
            whereClause.append("(");
            whereClause.append(Data.MIMETYPE + " = '" + CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'");
            whereClause.append(" AND ");
            whereClause.append(Data.DATA1 + " in(");
            // Group terms are matched against DATA1 of membership rows, which holds the group row
            // id.
            whereClause.append(joinArray(groupArray, ",", "", selectionArgs) + "))");
        }
    }
    return whereClause;
}

/**
 * Deletes every phone row of the raw contact directly, outside any batch, and only logs whether
 * any row was removed.
 */
private static void deleteAllPhoneNumbers( String contactId )
{
    ContentResolver cr = getContentResolver();
    String[] whereClauseParams = {contactId};

    Log.v(LOG_TAG, "In deleteAllPhoneNumbers - contactId == " + contactId );
    if(cr.delete(Data.CONTENT_URI,
                Data.RAW_CONTACT_ID + " = ? AND mimetype= '" + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'",
                whereClauseParams)==0)
    {
        Log.v(LOG_TAG, "Delete all numbers failed");
    }
    else
    {
        Log.v(LOG_TAG, "All numbers deleted");
    }
}

/**
 * Works like deleteAllPhoneNumbers, but for email rows.
 */
private static void deleteAllEmails( String contactId )
{
    ContentResolver cr = getContentResolver();
    String[] whereClauseParams = {contactId};

    Log.v(LOG_TAG, "In deleteAllEmails - contactId == " + contactId );
    if(cr.delete(Data.CONTENT_URI,
                    Data.RAW_CONTACT_ID + " = ? AND mimetype= '" + CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'",
                    whereClauseParams)==0)
    {
        Log.v(LOG_TAG, "Delete all emails failed");
    }
    else
    {
        Log.v(LOG_TAG, "All emails deleted");
    }
}

/************************ SKT Specific ********************/
private static Set<Long> selectCotactsBySearchQueryFullSDK7(SearchQueryFilter sqf, int sort) 
{
    // Prefix variant of the search, used on isSKT devices at SDK 7. fullSearch terms match as
    // term% over the name parts including middle name, email, nickname and organisation,
    // unqualified terms are ORed, and the query is ordered by sortClauseSDK7. A null clause from
    // getSearchWhereCause skips the query and returns emptySet.
    Log.d(LOG_TAG, " ********* selectCotactsBySearchQueryFullSDK7 ******");

    Vector<String> selectionArgs = new Vector<String>(30);
    StringBuffer whereClause = getSearchWhereCause(sqf, selectionArgs);

    if(sqf.getFilterTerms(SearchQueryFilter.fullSearch).length != 0)
    {
        if(null != whereClause) {
            if(whereClause.length() > 0) whereClause.append(" AND ");
            whereClause.append("(");

            final String[] unqArray = sqf.getFilterTerms(SearchQueryFilter.fullSearch);

            whereClause.append("(");

            //Check On the Name Basis With Both Combination. Be sure that its in parenthesis.
            whereClause.append(Data.MIMETYPE + " = '" + CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'");
            whereClause.append(" AND (");
            whereClause.append(StructuredName.DISPLAY_NAME + " like ?");
            // Prefix matching: "jo" matches "John" but not "Mojo".
            selectionArgs.add(unqArray[0] + "%");
            whereClause.append(" OR ");
            whereClause.append(StructuredName.GIVEN_NAME + " like ?");
            selectionArgs.add(unqArray[0] + "%");
            whereClause.append(" OR ");
            whereClause.append(StructuredName.MIDDLE_NAME + " like ?");
            selectionArgs.add(unqArray[0] + "%");
            whereClause.append(" OR ");
            whereClause.append(StructuredName.FAMILY_NAME + " like ?");
            selectionArgs.add(unqArray[0] + "%");
            whereClause.append("))");

            //Match With Email.
            whereClause.append(" OR ");
            whereClause.append("(");
            whereClause.append(Data.MIMETYPE + " = '" + CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'");
            whereClause.append(" AND (");
            whereClause.append(Email.DATA + " like ?");
            selectionArgs.add(unqArray[0]+ "%");
            whereClause.append("))");

            //Match On Nickname
            whereClause.append(" OR ");
            whereClause.append("(");
            whereClause.append(Data.MIMETYPE + " = '" + CommonDataKinds.Nickname.CONTENT_ITEM_TYPE + "'");
            whereClause.append(" AND (");
            whereClause.append(CommonDataKinds.Nickname.DATA + " like ?");
            selectionArgs.add(unqArray[0]+ "%");
            whereClause.append("))");

            //Match From Organization.
            whereClause.append(" OR ");
            whereClause.append("(");
            whereClause.append(Data.MIMETYPE + " = '" + CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'");
            whereClause.append(" AND (");
            whereClause.append(CommonDataKinds.Organization.TITLE + " like ?");
            selectionArgs.add(unqArray[0]+ "%");
            whereClause.append(" OR ");
            whereClause.append(CommonDataKinds.Organization.COMPANY + " like ?");
            selectionArgs.add(unqArray[0]+ "%");
            whereClause.append("))");
            whereClause.append(")");
        }
    }
    else
    {
        final String[] unqArray = sqf.getFilterTerms(SearchQueryFilter.Unqualified);
        if(null != whereClause)
        {                    
            for (int i=0; i < unqArray.length; i++)
            {
                if(whereClause.length() > 0)
                {
                    // Unlike in selectCotactsBySearchQuery, unqualified terms are joined with OR
                    // here, so a row matching any single term counts.
                    whereClause.append(" OR ");
                }
                whereClause.append("data1 like ?");

                selectionArgs.add("%" + unqArray[i] + "%");
            }
        }
    }

    if(null != whereClause)
    {
        Log.d(LOG_TAG, " Where Clause ----> " + whereClause.toString());
    }
    String[] args = selectionArgs.toArray(new String[selectionArgs.size()]);
    for( int indx = 0; indx < args.length ; indx++)
    {
        Log.d(LOG_TAG, " selectionArgs  ----> " + args[indx]);
    }

    final String[] withPhoneNumberArray = sqf.getFilterTerms(SearchQueryFilter.withPhoneNumber);
    final String[] withEmailsArray = sqf.getFilterTerms(SearchQueryFilter.withEmails);

    Cursor searchCursor = null;
    try {
        String sortClause = sortClauseSDK7(sort);
        if(null != whereClause) {
            searchCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                               new String[] {ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID},
                               whereClause.toString(),
                               selectionArgs.toArray(new String[selectionArgs.size()]),
                               sortClause);
        }

        if (searchCursor == null) {
        return emptySet;
        } else if (!searchCursor.moveToFirst()) {
        return emptySet;
        } else {
        Set<Long> set = new HashSet<Long>();
        long prevContactId = -1;
        int index = searchCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID);
        ArrayList<Long> list=getVisibleContacts();

        do {
                long contactId = searchCursor.getLong(index);
                if(prevContactId != contactId && list.contains(contactId))
                    set.add(contactId);
                // Consecutive rows of the same raw contact are skipped through prevContactId.
                prevContactId = contactId;
            } while (searchCursor.moveToNext());
            if (withPhoneNumberArray.length > 0 || withEmailsArray.length > 0)
                set = selectCotactsWithPhoneNumberAndEmails(set, sqf);

            return set;
        }
    } finally {
        if (searchCursor != null) searchCursor.close();
    }
}

/*Sort by clause*/
private static LinkedHashMap<Long, Contact> sortByDisplayNameSDK7(Set<Long> selectedContacts, int sort, int startIndex, int maxItems)
{
    // Returns the slice from startIndex of up to maxItems distinct visible raw contacts, in
    // display-name or id order, read from data rows limited to selectedContacts, or from all data
    // rows when that set is empty. The shells carry only the id; for start 10 and maxItems 5, the
    // first ten distinct visible ids are counted and skipped and the next five are kept.
    Cursor searchCursor = null;

    try {
        String sortClause = sortClauseSDK7(sort);

        String whereClause = null;

        if (!selectedContacts.isEmpty()) {
            whereClause = generateInClause(Data.RAW_CONTACT_ID, selectedContacts);
        }
        searchCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                               new String[] {ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID},
                               whereClause, null, sortClause);
        if (searchCursor == null) {
            return emptyLinkedHashMap;
        } else if (!searchCursor.moveToFirst()) {
            return emptyLinkedHashMap;
        } else {
            LinkedHashMap<Long, Contact> contacts = new LinkedHashMap<Long, Contact>(maxItems);
            ArrayList<Long> list=getVisibleContacts();
            long prevContactId = -1;
            int colid = searchCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID);
            int contactcount = 0;
            int index = 0;
            do
            {
                long contactId = searchCursor.getLong(colid);
                if(prevContactId != contactId && list.contains(contactId))
                {
                    // index counts the distinct visible ids seen so far and contactcount the ones
                    // kept; the loop stops when contactcount reaches maxItems.
                    if(index >= startIndex)
                    {
                        Contact contact = new Contact();

                        contact.setId(contactId);

                        contacts.put(contactId, contact);
                        contactcount++;
                    }
                    index++;
                }
                prevContactId = contactId;
            } while (searchCursor.moveToNext() && contactcount < maxItems);
            return contacts;
        }
    } finally {
        if (searchCursor != null) searchCursor.close();
    }

}

/**
 * Uses the same codes as sortClause but on data-table columns, since its callers query the data
 * URI.
 */
private static String sortClauseSDK7(int sort_order)
{
    String sort_clause = null;

    if(sort_order == SORT_ALPHA_ASC) {
        sort_clause = Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
    } else if( sort_order == SORT_ALPHA_DESC) {
        sort_clause = Data.DISPLAY_NAME + " COLLATE LOCALIZED DESC";
    } else if (sort_order == SORT_ID_ASC) {
        sort_clause =  Data.RAW_CONTACT_ID+ " ASC";
    } else if (sort_order == SORT_ID_DESC) {
        sort_clause =  Data.RAW_CONTACT_ID + " DESC";
    } else if (sort_order == 0) {
        sort_clause = null;
    } else {
        throw new java.lang.AssertionError();
    }

    return sort_clause;
}

/**
 * Completes the shells already in sortedContacts with favourite flag and account by reading their
 * raw contact rows. Rows not in the map are ignored and the map itself is returned, so its order
 * is the one sortByDisplayNameSDK7 produced. search always passes startIndex 0 here, and an empty
 * query result gives the shared empty map.
 */
private static LinkedHashMap<Long, Contact> sortAndPaginateSDK7(LinkedHashMap<Long, Contact> sortedContacts, int startIndex, int maxItems, int sort) {
    Cursor searchCursor = null;

        try {
        String whereClause = NOT_DELETED_WHERE_CLAUSE;

        if (!sortedContacts.isEmpty()) {
            whereClause = generateInClause(BaseColumns._ID, sortedContacts.keySet()) + " AND " + whereClause;
        }

        final String sortClause = sortClause(sort);

        searchCursor = getContentResolver().query(RawContacts.CONTENT_URI,
                                     new String[] {BaseColumns._ID, RawContacts.STARRED, RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_NAME},
                                     whereClause, null, sortClause);
        if (searchCursor == null) {
            return emptyLinkedHashMap;
        } else if (!searchCursor.moveToPosition(startIndex)) {
            return emptyLinkedHashMap;
        } else {

        int colid = searchCursor.getColumnIndex(BaseColumns._ID);

        ArrayList<Long> visibleIDs = getVisibleContacts();

        long prevContactId = -1;

        do {
            long searchContactId = searchCursor.getLong(colid);

            if (!visibleIDs.contains(searchContactId))
            continue;

            Account account=new Account();

            String accountType = searchCursor.getString(searchCursor.getColumnIndex(RawContacts.ACCOUNT_TYPE));
            String accountName = searchCursor.getString(searchCursor.getColumnIndex(RawContacts.ACCOUNT_NAME));

            int favorite = searchCursor.getInt(searchCursor.getColumnIndex(RawContacts.STARRED));

            if (prevContactId != searchContactId) {
                Contact contact = sortedContacts.get(searchContactId);

                if(contact != null) {
                    contact.setId(searchContactId);
                    if(favorite > 0) {
                        contact.setFavourite(true);
                    } else {
                        contact.setFavourite(false);
                    }

                    // On the emulator, a row without account data is given the PHONE name and
                    // type; otherwise findAccountDetails maps it.
                    if(Swift.isEmulator() && (accountType == null || accountName == null)) {
                        account.setName(PHONE);
                        account.setType(PHONE);
                        account.setReadOnly(false);
                    } else {
                        findAccountDetails(account,accountType,accountName);
                    }

                    contact.setAccount(account);
                }
            }

        } while( searchCursor.moveToNext());

        return sortedContacts;
       }
    } finally {
        if (searchCursor != null) searchCursor.close();
    }
}

/**
 * Returns the groups whose title or system id contains any unqualified term, ordered by title and
 * followed by the pseudo group for contacts in no group, with member counts filled in. Localized
 * system group names among the terms are first mapped back to their stored system ids.
 */
public static ContactGroup[] getGroups(SearchQueryFilter sqf)
{
Log.v(LOG_TAG,"getGroups");
    ArrayList<ContactGroup> groupList = new ArrayList<ContactGroup>();

    final String[] unqArray = sqf.getFilterTerms(SearchQueryFilter.Unqualified);

    StringBuffer whereClause = new StringBuffer();
    Vector<String> selectionArgs = new Vector<String>(30);
    for (String item: unqArray) {
        if(whereClause.length() > 0)
        {
            whereClause.append(" OR ");
        }
        String dispName = getGroupName(item);
        // Each term adds two LIKE conditions bound to the same %name% value, and the terms are
        // ORed together.
        whereClause.append("title like ?" + " OR system_id like ?");
        selectionArgs.add("%" + dispName + "%");
        selectionArgs.add("%" + dispName + "%");
    }

    ContentResolver cr = getContentResolver();
    Cursor c = null;
    try {
        c = cr.query(ContactsContract.Groups.CONTENT_URI, null,
                     whereClause.toString(),
                     selectionArgs.toArray(new String[selectionArgs.size()]),
                     ContactsContract.Groups.TITLE + " ASC");
        if(c != null)
        {
            if(c.moveToFirst())
            {
                do
                {
                    ContactGroup contactGroup = buildContactGroup(c);
                    groupList.add(contactGroup);
                } while(c.moveToNext());
            }
        }
    } finally {
        if (c != null) c.close();
    }

    // Pseudo group for contacts not assigned to any group.
    ContactGroup unKnownGroup = new ContactGroup();

    // "-1" is the id that getSearchWhereCause and countContactsInGroups treat as the group of
    // contacts without any membership.
    unKnownGroup.id = "-1";
    unKnownGroup.name = Swift.getString("ka_not_assigned");
    unKnownGroup.accountName = "PHONE";
    unKnownGroup.accountType = "PHONE";
    groupList.add(unKnownGroup);

countContactsInGroups(groupList);
        
return groupList.toArray(new ContactGroup[0]);
}

/**
 * Returns the group with this row id, with its member count, or null when no row matches; that
 * includes the pseudo id "-1".
 */
public static ContactGroup getGroup(String id)
{
    Log.v(LOG_TAG,"getGroup");
    ContentResolver cr = getContentResolver();

    Cursor c = null;
    ContactGroup cg = null;

    try {
        String[] whereClauseParams = {id};
        c = cr.query(ContactsContract.Groups.CONTENT_URI, null, BaseColumns._ID + " = ?", whereClauseParams, null);
        
        if(c != null)
        {
            if(c.moveToFirst())
            {
                cg = buildContactGroup(c);
                List<ContactGroup> groupsList = Arrays.asList(cg);
                countContactsInGroups(groupsList);
            }
        }
    } finally {
        if (c != null) c.close();
    }
            
    return cg;
}

/**
 * Inserts a group for the GOOGLE, SIM or PHONE display account type, mapped to its provider type
 * and name; any other type, SAMSUNG included, is refused with false. On success, the new id, taken
 * as the last path segment of the returned URI (for example "12" from ".../groups/12"), is written
 * back into cg with a count of 0.
 */
public static boolean addGroup(ContactGroup cg)
{
    Log.v(LOG_TAG,"addGroup: " + cg.name);

    ContentResolver cr = getContentResolver();
    ContentValues cv = new ContentValues();
    cv.put(ContactsContract.Groups.TITLE, cg.name);
    cv.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
    cv.put(ContactsContract.Groups.SHOULD_SYNC, 1);

    if("Google".equals(cg.accountType))
    {
        cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.google");
        cv.put(ContactsContract.Groups.ACCOUNT_NAME, cg.accountName);
    }
    else if(SIM.equals(cg.accountType))
    {
        cv.put(ContactsContract.Groups.ACCOUNT_TYPE, SIM_ACCOUNT);
        cv.put(ContactsContract.Groups.ACCOUNT_NAME, SIM_ACCOUNT);
    }
    else if(PHONE.equals(cg.accountType))
    {
        cv.put(ContactsContract.Groups.ACCOUNT_TYPE, PHONE_ACCOUNT);
        cv.put(ContactsContract.Groups.ACCOUNT_NAME, PHONE_ACCOUNT);
    }
    else
    {
        Log.w(LOG_TAG, "Unsupported account type for group creation");
        return false;
    }

    Uri resultUri = cr.insert(ContactsContract.Groups.CONTENT_URI, cv);

    if (resultUri == null)
    {
        Log.w(LOG_TAG,"Insert fail: inserted id null");
        return false;
    }
    else
    {
        // return the added group's id back
        String groupId = resultUri.toString();
        Log.v(LOG_TAG, "resultUri: " + groupId);
        groupId = groupId.substring(groupId.lastIndexOf('/') + 1);
        cg.id = groupId;
        cg.contactCount = 0;
    }

        return true;
}

/**
 * Renames a group and rewrites its account using the same mapping as addGroup; it succeeds only
 * when exactly one row was updated.
 */
public static boolean editGroup(ContactGroup cg)
{
Log.v(LOG_TAG,"editGroup: " + cg.name);
ContentResolver cr = getContentResolver();
ContentValues cv = new ContentValues();

String whereClause = BaseColumns._ID + " = ?";
String[] whereClauseParams = {cg.id};

cv.put(ContactsContract.Groups.TITLE, cg.name);

if("Google".equals(cg.accountType))
{
cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.google");
cv.put(ContactsContract.Groups.ACCOUNT_NAME, cg.accountName);
}
else if(SIM.equals(cg.accountType))
{
cv.put(ContactsContract.Groups.ACCOUNT_TYPE, SIM_ACCOUNT);
cv.put(ContactsContract.Groups.ACCOUNT_NAME, SIM_ACCOUNT);
}
else if (PHONE.equals(cg.accountType)) {
    cv.put(ContactsContract.Groups.ACCOUNT_TYPE, PHONE_ACCOUNT);
    cv.put(ContactsContract.Groups.ACCOUNT_NAME, PHONE_ACCOUNT);
} else {
Log.w(LOG_TAG, "Unsupported account type for group edit");
return false;
}

int numRows = cr.update(ContactsContract.Groups.CONTENT_URI, cv, whereClause, whereClauseParams);

if (numRows != 1)
{
Log.w(LOG_TAG,"Update fail: rows updated: " + numRows);
return false;
}
return true;
}

/**
 * Deletes the group row by id and succeeds only when exactly one row was removed.
 */
public static boolean deleteGroup(String id)
{
    Log.v(LOG_TAG,"deleteGroup: " + id);
    ContentResolver cr = getContentResolver();

    String whereClause = BaseColumns._ID + " = ?";
    String[] whereClauseParams = {id};
            
    int numRows = cr.delete(ContactsContract.Groups.CONTENT_URI, whereClause, whereClauseParams);
            
    if (numRows != 1)
    {
        Log.w(LOG_TAG,"Delete fail: rows updated: " + numRows);
        return false;
    }
    return true;
}

/**
 * Reads one group row. A system group's name is its localized string, falling back to the system
 * id when the lookup gives null, while other groups use their title. The provider account type is
 * mapped back to the display type that addGroup accepts, with unknown types passed through
 * unchanged, and contactCount starts at 0 for countContactsInGroups.
 */
private static ContactGroup buildContactGroup(Cursor c) 
{
ContactGroup contactGroup = new ContactGroup();
                        
contactGroup.id = c.getString(c.getColumnIndex(ContactsContract.Groups._ID));
String systemid = c.getString(c.getColumnIndex( ContactsContract.Groups.SYSTEM_ID));
// System Group handling
if(systemid != null)
{
if(systemid.equals(SYS_GN_MYCONTACTS))
    contactGroup.name = Swift.getString("ka_mycontacts");
else if(systemid.equals(SYS_GN_FRIENDS))
    contactGroup.name = Swift.getString("ka_friends");
else if(systemid.equals(SYS_GN_FAMILY))
    contactGroup.name = Swift.getString("ka_family");
else if(systemid.equals(SYS_GN_COWORKERS))
    contactGroup.name = Swift.getString("ka_coworkers");
else
    contactGroup.name = systemid;

    if(contactGroup.name == null)
        contactGroup.name = systemid;
}
else
{
    contactGroup.name = c.getString (c.getColumnIndex(ContactsContract.Groups.TITLE));
}
                                    
String accountType = c.getString(c.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE));
                            
if(PHONE_ACCOUNT.equals(accountType))
{
    contactGroup.accountName = PHONE;
    contactGroup.accountType = PHONE;
}
else if(SIM_ACCOUNT.equals(accountType))
{
    contactGroup.accountName = SIM;
    contactGroup.accountType = SIM;
}
else if(GOOGLE_ACCOUNT.equals(accountType))
{
    contactGroup.accountName = c.getString(c.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME));
    contactGroup.accountType = GOOGLE;
                                    
}
else if (SAMSUNG_ACCOUNT.equals(accountType))
{
contactGroup.accountName = c.getString(c.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME));
contactGroup.accountType = "Samsung";
}
else
{
contactGroup.accountName = c.getString(c.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME));
contactGroup.accountType = c.getString(c.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE));
}

    contactGroup.contactCount = 0;
    return contactGroup;
}

/**
 * Fills contactCount for the given groups in two queries. The pseudo group "-1", if present, gets
 * the number of aggregated contacts whose name raw contact has no membership row; after that, each
 * membership row of a listed group adds one to that group's count. For groups 3 and 5, the second
 * query selects rows with group row id IN (3,5), and three rows for group 3 raise its count by 3.
 */
public static void countContactsInGroups(List<ContactGroup> groups) 
{
    Log.v(LOG_TAG,"countContactsInGroups");

    StringBuffer inClause = new StringBuffer(); // comma separated list of group ids
    Map<String, ContactGroup> groupMap = new HashMap<String, ContactGroup>();

    for (ContactGroup g : groups)
    {
        if (inClause.length() > 0)
            inClause.append(","); 
        inClause.append(g.id);
        groupMap.put(g.id, g);
    }

Cursor knownCur = null;

    Log.v(LOG_TAG,"knownCur");
try {
    // Contacts that are not a member of any group
    String whereMimetype =
    "(select _id from mimetypes where mimetype = '" + CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "')";
    String wheregroup = "(select raw_contact_id from data where mimetype_id like " + whereMimetype + ")";
    knownCur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                                               new String[] {ContactsContract.CommonDataKinds.Photo._ID},
                                    ContactsContract.Contacts.NAME_RAW_CONTACT_ID + " not in " + wheregroup, null, null);
    if(knownCur != null)
    {
        // Lists without the pseudo group, such as the one built in getGroup, skip this count even
        // though the query still runs.
        ContactGroup g = (ContactGroup)groupMap.get("-1");
        if (g != null)
            g.contactCount = (int)knownCur.getCount();
        }
    } finally {
        if (knownCur != null) knownCur.close();
    }

    Cursor pCur = null;
    try {
        String whereClause = CommonDataKinds.GroupMembership.MIMETYPE + " = '" + CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE +
             "' AND " + CommonDataKinds.GroupMembership.GROUP_ROW_ID + " IN (" + inClause + ")";              
             Log.v(LOG_TAG, "whereClause: " + whereClause);
        // The data table holds the group to contact mapping
        pCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                          null,
                                          whereClause,
                                          null,
                                          null);
        if (pCur == null || !pCur.moveToFirst()) {
            Log.w(LOG_TAG, "countContactsInGroups: pCur null or empty");
        } else { 
do 
{
String groupId = pCur.getString(pCur.getColumnIndex(CommonDataKinds.GroupMembership.GROUP_ROW_ID));
ContactGroup g = (ContactGroup)groupMap.get(groupId);
// Counts add to the existing contactCount, which buildContactGroup sets to 0.
g.contactCount++;
Log.v(LOG_TAG, "Group " + groupId + " : " + g.contactCount);
} while(pCur.moveToNext());
                                                
        }
    } finally {
        if (pCur != null) pCur.close();
    }
}

/* Converts a localized system group name to the name stored in the DB; other names are returned unchanged. */
private static String getGroupName(String name) {
    // Comparisons ignore case, so any capitalisation of a localized system group name maps to its
    // stored id.
    if(Swift.getString("ka_mycontacts").equalsIgnoreCase(name)) {
        name = SYS_GN_MYCONTACTS;
    } else if (Swift.getString("ka_friends").equalsIgnoreCase(name)) {
        name = SYS_GN_FRIENDS;
    } else if (Swift.getString("ka_family").equalsIgnoreCase(name)) {
        name = SYS_GN_FAMILY;
    } else if (Swift.getString("ka_coworkers").equalsIgnoreCase(name)) {
        name = SYS_GN_COWORKERS;
    }
    Log.v(LOG_TAG,"getGroupName name = " + name);
    return name;
}

/**
 * Joins array with delimeter, wrapping each element in quote. With selectionArgs, each element
 * becomes a ? placeholder and is appended to selectionArgs in order; without it, the raw value is
 * written. ["a","b"] with "," and "" gives "?,?" and appends "a" and "b"; an empty array gives ""
 * and appends nothing.
 */
private static String joinArray(String[] array, String delimeter, String quote, Vector<String> selectionArgs)
{
if (array.length == 0) return "";

StringBuffer buf = new StringBuffer(10 * array.length);

buf.append(quote);
final boolean add = selectionArgs != null;

if(add) {
    buf.append("?");
    selectionArgs.add(array[0]);
} else {
    buf.append(array[0]);
}
buf.append(quote);

for(int i=1; i < array.length; i++) {
buf.append(delimeter);
buf.append(quote);

if(add) {
buf.append("?");
selectionArgs.add(array[i]);
} else
buf.append(array[i]);

buf.append(quote);
}

return buf.toString();
}

/**
 * Reads the current revision under monitor, the same lock under which invalidateCache replaces it.
 */
private static String revision()
{
synchronized(monitor)
{
return revision;
}
}
}
