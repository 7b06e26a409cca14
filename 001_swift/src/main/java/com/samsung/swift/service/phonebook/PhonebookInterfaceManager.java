package com.samsung.swift.service.phonebook;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.swift.Swift;
import com.samsung.swift.service.SwiftService;
import com.samsung.swift.util.Resource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Helper class for phonebook interface operations.
 */
public class PhonebookInterfaceManager {

    private static final String LOG_TAG = PhonebookInterfaceManager.class.getSimpleName();

    private static final Uri SIM_URI = Uri.parse("content://com.android.contacts/raw_contacts/adn");

    public static Boolean _simDisabled;



    /**
     * Builds the operation for the contact's structured name row, or returns null when there is
     * nothing to insert and nothing to delete. With a non-null rawNameId the existing data row is
     * updated; otherwise a new row is inserted.
     */
    public static ContentProviderOperation insertUpdateName(Contact contact, long rawContactId, String rawNameId) {
        ContentProviderOperation operation;

        ContentProviderOperation.Builder builder;
        if (rawNameId != null) {
            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            builder.withSelection(ContactsContract.Data._ID + " = ?", new String[]{rawNameId});
        } else {

            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            // A rawContactId of 0 means the raw contact is created in the same batch. The back
            // reference then points at the result of operation 0, so the raw contact insert has to
            // come first in the list.
            if (rawContactId == 0) {
                builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0);
            } else {
                builder.withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId);
            }
        }

        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

        String prefix = contact.getTitle();
        String firstName = contact.getFirstName();
        String middleName = contact.getMiddleName();
        String lastName = contact.getLastName();
        String suffix = contact.getSuffix();

        // Only a zero-length string counts as empty here; a null field is treated as present. The
        // delete only happens when all five parts are zero-length.
        if (isEmpty(prefix) && isEmpty(firstName) && isEmpty(lastName) && isEmpty(suffix) &&
                isEmpty(middleName)) {
            // an empty name is not stored; an existing one is deleted instead
            if (rawNameId != null) {
                builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
                builder.withSelection(ContactsContract.Data._ID + "=?", new String[]{rawNameId});
                operation = builder.build();
            } else {
                operation = null;
            }
        } else {
            // On an update every part is written, even a zero-length one, so a cleared part
            // overwrites the stored value. On an insert, zero-length parts are left out.
            if (!isEmpty(prefix) || (rawNameId != null)) {
                builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, prefix);
            }

            if (!isEmpty(firstName) || (rawNameId != null)) {
                builder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName);
            }

            if (!isEmpty(middleName) || (rawNameId != null)) {
                builder.withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, middleName);
            }

            if (!isEmpty(lastName) || (rawNameId != null)) {
                builder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName);
            }

            if (!isEmpty(suffix) || (rawNameId != null)) {
                builder.withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, suffix);
            }

            operation = builder.build();
        }

        return operation;
    }

    /**
     * Builds the operation for one postal address row. The index selects which address of the
     * contact is read and is also stored as the address TYPE, so index values have to be valid
     * StructuredPostal types.
     */
    public static ContentProviderOperation insertUpdateAddress(Contact contact, int index,
                                                               long rawContactId, String rawAddressId) {
        ContentProviderOperation operation;

        ContentProviderOperation.Builder builder;

        if (rawAddressId != null) {
            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            builder.withSelection(ContactsContract.Data._ID + " = ?", new String[]{rawAddressId});
        } else {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            // A rawContactId of 0 means the raw contact is inserted earlier in the same batch, at
            // position 0.
            if (rawContactId == 0) {
                builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0);
            } else {
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, rawContactId);
            }
        }

        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, index);

        String street = contact.getStreet(index);
        String city = contact.getCity(index);
        String state = contact.getState(index);
        String postCode = contact.getPostCode(index);
        String country = contact.getCountry(index);

        // The address is treated as empty only if all five parts are zero-length strings. An
        // existing row is then deleted, and for a new contact nothing is produced.
        if (isEmpty(street) && isEmpty(city) && isEmpty(postCode) && isEmpty(state) && isEmpty(country)) {
            // an empty address is not stored; an existing one is deleted instead
            if (rawAddressId != null) {
                builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
                builder.withSelection(ContactsContract.Data._ID + "=?", new String[]{rawAddressId});
                operation = builder.build();
            } else {
                operation = null;
            }
        } else {
            // On an update every part is written so that cleared parts overwrite old values. An
            // insert only carries the parts that are not zero-length.
            if (!isEmpty(street) || (rawAddressId != null)) {
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, street);
            }

            if (!isEmpty(city) || (rawAddressId != null)) {
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, city);
            }

            if (!isEmpty(state) || (rawAddressId != null)) {
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, state);
            }

            if (!isEmpty(postCode) || (rawAddressId != null)) {
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, postCode);
            }

            if (!isEmpty(country) || (rawAddressId != null)) {
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country);
            }

            operation = builder.build();
        }

        return operation;
    }

    /**
     * Builds the note row operation: an insert or update when notes are non-empty, a delete when
     * they are zero-length and a row exists, and otherwise null. Null notes are not zero-length,
     * so they go down the insert or update path.
     */
    public static ContentProviderOperation insertUpdateNotes(Contact contact, long rawContactId,
                                                             String rawNoteId) {
        ContentProviderOperation operation;

        String notes = contact.getNotes();
        ContentProviderOperation.Builder builder;
        if (!isEmpty(notes)) {
            if (rawNoteId != null) {
                builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
                builder.withSelection(ContactsContract.Data._ID + " = ?",
                        new String[]{rawNoteId});
            } else {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                // The back reference to operation 0 needs the raw contact insert to be first in
                // the batch.
                if (rawContactId == 0) {
                    builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0);
                } else {
                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, rawContactId);
                }
            }

            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Note.NOTE, notes);
            operation = builder.build();
        } else if (rawNoteId != null) {
            // empty notes are not stored; existing ones are deleted instead
            builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
            builder.withSelection(ContactsContract.Data._ID + "=?", new String[]{rawNoteId});
            operation = builder.build();
        } else {
            operation = null;
        }

        return operation;
    }

    /**
     * Always links to the raw contact created by operation 0 of the batch, so it can only be used
     * for a contact that is inserted in the same batch.
     */
    public static ContentProviderOperation insertGroupMembership(int groupId) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0);
        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);

        return builder.build();
    }

    /**
     * Appends group membership inserts and deletes to opList instead of returning a single
     * operation. rawGroupsIds maps a group id to the data row id of the existing membership, and
     * this method empties it of every group that is kept.
     */
    public static void insertUpdateGroupMembership(Contact contact, long rawContactId,
                                                   Map<Integer, Integer> rawGroupsIds, ArrayList<ContentProviderOperation> opList) {
        // handle groups we want the contact to be in
        for (int i = 0; i < contact.numContactGroups(); i++) {
            // try to parse the group id
            Integer requestedGroupId;
            try {
                // A group id that is not numeric is logged and skipped, so it neither adds a
                // membership nor keeps an existing one.
                requestedGroupId = new Integer(contact.contactGroup(i));
            } catch (NumberFormatException e) {
                Log.w(LOG_TAG, "Invalid group id specified, skipping");
                continue;
            }

            Log.v(LOG_TAG, "insertUpdateGroupMembership: requested group: " + requestedGroupId);
            // if the contact was already in the group, it won't need to be inserted again
            if ((rawGroupsIds != null) && (rawGroupsIds.containsKey(requestedGroupId))) {
                Log.v(LOG_TAG, "insertUpdateGroupMembership: requested group: " + requestedGroupId + " already present");
                // Removing the kept group from the caller's map is what marks it as still wanted.
                // Whatever is left in the map afterwards is deleted below, so this removal has to
                // happen before the delete loop.
                rawGroupsIds.remove(requestedGroupId);
            } else {
                Log.v(LOG_TAG, "insertUpdateGroupMembership: requested group: " + requestedGroupId + " added");
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                // A rawContactId of 0 back references operation 0 of the batch, which has to be
                // the raw contact insert.
                if (rawContactId == 0) {
                    builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0);
                } else {
                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, rawContactId);
                }
                builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                builder.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, requestedGroupId.intValue());
                opList.add(builder.build());
            }
        }

        // for all groups that existed but wasn't in the contact any longer, remove it from the
        // contact...
        if (rawGroupsIds != null) {
            // Every entry still in the map is a membership the contact no longer requests. The map
            // value is the data row id, and that is the row deleted. A requested id that appears
            // twice is added only once for a new group, but for an existing group the second
            // occurrence inserts a duplicate membership, because the first occurrence already
            // removed the key.
            for (Map.Entry<Integer, Integer> entry : rawGroupsIds.entrySet()) {
                Log.v(LOG_TAG, "insertUpdateGroupMembership: removing leftover group: " + entry.getKey() + " with row " + entry.getValue());
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
                builder.withSelection(ContactsContract.Data._ID + "=?", new String[]{entry.getValue().toString()});
                opList.add(builder.build());
            }
        }
    }

    /**
     * Builds the nickname row operation, always with the default nickname type. A zero-length
     * nickname deletes the existing row, and null is returned when there is no such row.
     */
    public static ContentProviderOperation insertUpdateNickname(Contact contact,
                                                                long rawContactId, String rawNicknameId) {

        ContentProviderOperation operation;

        String nick = contact.getNickName();
        ContentProviderOperation.Builder builder;
        if (!isEmpty(nick)) {
            if (rawNicknameId != null) {
                builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
                builder.withSelection(ContactsContract.Data._ID + " = ?",
                        new String[]{rawNicknameId});
            } else {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                // A rawContactId of 0 refers back to the raw contact inserted at operation 0 of
                // the same batch.
                if (rawContactId == 0) {
                    builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0);
                } else {
                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, rawContactId);
                }
            }

            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Nickname.TYPE, ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT);
            builder.withValue(ContactsContract.CommonDataKinds.Nickname.NAME, nick);
            operation = builder.build();
        }
        else if (rawNicknameId != null) {
            // empty nicknames are not stored; existing ones are deleted instead
            builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
            builder.withSelection(ContactsContract.Data._ID + "=?", new String[]{rawNicknameId});
            operation = builder.build();
        } else
            operation = null;

        return operation;
    }

    /**
     * Builds the organisation row operation. It is always stored with the work type, and it holds
     * the company and the job title.
     */
    public static ContentProviderOperation insertUpdateOrganisation(Contact contact, long rawContactId,
                                                                    String rawOrgId) {
        ContentProviderOperation operation;

        ContentProviderOperation.Builder builder;

        if (rawOrgId != null) {
            builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            builder.withSelection(ContactsContract.Data._ID + " = ?", new String[]{rawOrgId});
        } else {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            if (rawContactId == 0) {
                builder.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0);
            } else {
                builder.withValue(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, rawContactId);
            }
        }

        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);

        String company = contact.getOrganisation();
        String title = contact.getJobTitle();

        // The entry is empty only when both company and title are zero-length; an existing row is
        // then deleted.
        if (isEmpty(company) && isEmpty(title)) {
            // an empty organization is not stored; an existing one is deleted instead
            if (rawOrgId != null) {
                builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
                builder.withSelection(ContactsContract.Data._ID + "=?", new String[]{rawOrgId});
                operation = builder.build();
            } else {
                operation = null;
            }
        } else {
            // An update writes both fields, so a cleared one overwrites the stored value. An
            // insert skips zero-length fields.
            if (!isEmpty(company) || (rawOrgId != null)) {
                builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company);
            }

            if (!isEmpty(title) || (rawOrgId != null)) {
                builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, title);
            }

            operation = builder.build();
        }

        return operation;
    }

    /**
     * Inserts a new phone number to the contact. If <code>rawPhoneId</code> is not <code>null</code>,
     * it is assumed to update an existing phone number, otherwise a new phone number is created.
     *
     * @param num         the number to insert/update
     * @param defaultNum  the default phone number of the contact
     * @param index       denotes the kind of phone number
     * @param label       the label of the phone number
     * @param rawContactId the android parent contact id
     * @param rawPhoneId  the android phone number id. If not <code>null</code>, indicates an update of
     *                    the phone number
     * @return a ContentProviderOperation for inserting/updating a phone number
     */
    public static ContentProviderOperation insertUpdatePhoneNumber(String num, String defaultNum,
                                                                   int index, String label, long rawContactId, String rawPhoneId) {

        ContentProviderOperation operation;

        if (!isEmpty(num)) {
            ContentProviderOperation.Builder builder;
            if (rawPhoneId != null) {
                builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
                builder.withSelection(ContactsContract.Data._ID + " = ?", new String[]{rawPhoneId});
            } else {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                // IS_PRIMARY and IS_SUPER_PRIMARY are only set here, for an insert into a contact
                // created in the same batch. For existing contacts setDefaultPhoneNumberField
                // marks the default number instead.
                if (rawContactId == 0) {
                    builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
                    // The default flags go on the row whose number equals defaultNum exactly as a
                    // string.
                    if ((defaultNum != null) && num.equals(defaultNum)) {
                        builder.withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
                        builder.withValue(ContactsContract.Data.IS_PRIMARY, 1);
                    }
                } else {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId);
                }
            }

            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, index);
            // The label is written even when it is null, so an update clears any previous label.
            builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, label);
            builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, num);
            operation = builder.build();
        } else if (rawPhoneId != null) {
            // empty numbers are not stored; existing ones are deleted instead
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
            builder.withSelection(ContactsContract.Data._ID + "=?", new String[]{rawPhoneId});
            operation = builder.build();
        } else {
            operation = null;
        }
        return operation;
    }

    /**
     * Inserts a new email address to the contact. If <code>rawEmailId</code> is not <code>null</code>,
     * it is assumed to update an existing email address, otherwise a new email address is created.
     *
     * @param emailAddress  the email address to insert/update
     * @param index         denotes the kind of email address
     * @param label         the label of the email address
     * @param rawContactId the android parent contact id
     * @param rawEmailId  the android email address id. If not <code>null</code>, indicates an update of
     *                    the email address
     * @return a ContentProviderOperation for inserting/updating an email address
     */
    public static ContentProviderOperation insertUpdateEmail(String emailAddress, int index,
                                                             String label, long rawContactId, String rawEmailId) {
        // The address and label are written to the verbose log.
        Log.v(LOG_TAG, "insertUpdateEmail address == " + emailAddress + " emailType == " + index + " emailLabel == " + label);

        ContentProviderOperation operation;
        if (!isEmpty(emailAddress)) {
            Log.v(LOG_TAG, "num != empty");
            ContentProviderOperation.Builder builder;
            if (rawEmailId != null) {
                builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
                builder.withSelection(ContactsContract.Data._ID + " = ?", new String[]{rawEmailId});
            } else {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                if (rawContactId == 0) {
                    builder.withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0);
                } else {
                    builder.withValue(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactId);
                }
            }

            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, index);
            builder.withValue(ContactsContract.CommonDataKinds.Email.LABEL, label);
            // Email.DATA is the column that holds the address itself.
            builder.withValue(ContactsContract.CommonDataKinds.Email.DATA, emailAddress);
            operation = builder.build();
        } else if (rawEmailId != null) {
            // empty email addresses are not stored; existing ones are deleted instead
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
            builder.withSelection(ContactsContract.Data._ID + "=?", new String[]{rawEmailId});
            operation = builder.build();
        } else {
            operation = null;
        }

        return operation;
    }

    /**
     * Inserts the contact thumbnail to the android contact.
     *
     * @param contact      the contact whose thumbnail needs to be inserted/updated
     * @param rawContactId the android parent contact id
     * @param rawLogoId    the android thumbnail id. If not <code>null</code>, this operation amounts
     *                     to an update of the thumbnail.
     * @return a ContentProviderOperation for inserting/updating a thumbnail
     * @throws IOException in case there were problems retrieving the contact thumbnail
     */
    public static ContentProviderOperation insertUpdateLogo(Contact contact, long rawContactId,
                                                            String rawLogoId) throws IOException {

        ContentProviderOperation operation;
        // Null photo data means there is nothing to store. In that case the existing photo row is
        // only deleted when the contact has no logo at all.
        byte[] data = PhonebookPlugin.loadInputLogo(contact);
        if (data != null) {
            ContentProviderOperation.Builder builder;
            if (rawLogoId != null) {
                builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
                builder.withSelection(ContactsContract.Data._ID + "=?", new String[]{rawLogoId});
            } else {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                if (rawContactId == 0) {
                    builder.withValueBackReference(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, 0);
                } else {
                    builder.withValue(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, rawContactId);
                }
            }
            // On an update only the photo bytes and mimetype change; the row keeps its raw
            // contact.
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, data);
            operation = builder.build();
        } else if ((rawLogoId != null) && checkLogoRemoval(contact)) {
            // no photo data, but an existing photo entry that has to be removed
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
            builder.withSelection(ContactsContract.Data._ID + "=?", new String[]{rawLogoId});
            operation = builder.build();
        } else {
            operation = null;
        }
        return operation;
    }

    /**
     * This method is used to update the android phone number (check {@link android.provider.ContactsContract.Data#IS_SUPER_PRIMARY})
     * so the default number of the contact can be queried from the Contacts Application.
     *
     * @param contact the contact
     * @return Either an update operation or <code>null</code> if the contact has no default number
     */
    public static ContentProviderOperation setDefaultPhoneNumberField(Contact contact) throws RemoteException, OperationApplicationException {
        // Finds the phone row of the default number by its mimetype, number, raw contact id and
        // type, and marks it as primary and super primary. It returns null when the default number
        // is null or zero-length.
        String defaultNum = contact.getDefaultNumber();
        ContentProviderOperation operation;

        if (!isEmpty(defaultNum)) {
            // If no phone number of the contact equals the default number, the home type is used.
            // If several match, the type of the last match wins.
            int typeInt = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
            int numPhoneNumbers = contact.numPhoneNumbers();
            for (int i = 0; i < numPhoneNumbers; i++) {
                String phoneNumber = contact.getPhoneNumber(i);
                if (defaultNum.equals(phoneNumber)) {
                    typeInt = contact.getPhoneNumberType(i);
                }
            }

            String[] whereParams = new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                    defaultNum, String.valueOf(contact.getId()), String.valueOf(typeInt)};
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
            builder.withSelection(ContactsContract.Data.MIMETYPE + " = ? AND " +
                    ContactsContract.CommonDataKinds.Phone.NUMBER + " = ? AND " +
                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ? AND " +
                    ContactsContract.CommonDataKinds.Phone.TYPE + " = ?", whereParams);

            builder.withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
            builder.withValue(ContactsContract.Data.IS_PRIMARY, 1);
            operation = builder.build();
        } else
            operation = null;

        return operation;

    }

    /**
     * Utility method, just to shorten.
     *
     * @return The ContentResolver instance.
     */
    private static ContentResolver getContentResolver() {
        return SwiftService.instance().getContentResolver();
    }

    /**
     * This method is used to insert a contact to the sim card. This method
     * does not check the length of the different fields which are passed before inserting
     * into the sim db.
     *
     * @param contact the contact to insert
     * @return a contact id or 0 if the insertion returned no uri
     */
    public static long insertSimContact(Contact contact) {
        // Writes straight to the SIM (adn) provider, outside any batch. The field lengths are not
        // checked, so the provider decides whether an overlong value is accepted.
        ContentResolver resolver = getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("tag", contact.getFirstName());
        cv.put("number", contact.getNumber(2));
        String email = contact.getEmail(1);
        if (!isEmpty(email))
            cv.put("emails", email);

        Uri resUri = resolver.insert(SIM_URI, cv);
        long resId = 0;
        if (resUri != null) {
            String idStr = resUri.toString();
            // The new row id is the last path segment of the returned uri. A segment that is not
            // numeric makes Long.parseLong throw NumberFormatException.
            idStr = idStr.substring(idStr.lastIndexOf('/') + 1);
            resId = Long.parseLong(idStr);
        }
        return resId;
    }

    /**
     * This method is used to update a contact in the sim card by deleting it and inserting
     * it again.
     * @param contact the contact to update
     * @return always <code>true</code>
     */
    public static boolean updateSimContact(Contact contact) {
        // The id is taken before the delete. The reinserted entry gets the id the provider
        // assigns, and that id is stored on the contact, as add does.
        long id = contact.getId();

        PhonebookPlugin.delete(id);
        contact.setId(insertSimContact(contact));
        return true;
    }
    
    public static boolean simDisabled() {
    	return true;
    }

    /**
     * This method is used to determine the maximum size for the name field of a sim card contact (adn record).
     * @return the max length for a name
     */
    private static int getSimNameLength() {
		// Finds the longest name the SIM accepts by inserting test entries from 75 characters
		// downward and deleting the first entry that is stored.
		if (simDisabled()) {
			return 0;
		}
	
    	if (Swift.isEmulator()) {
    		return 0;
    	}
    	
    	TelephonyManager tm = (TelephonyManager)SwiftService.instance().getSystemService(Context.TELEPHONY_SERVICE);
    	if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
    		return 0;
    	}    

    	ContentResolver resolver = getContentResolver();
    	String testName = "abcdefghijklmnopqrstuvxyzabcdefghijklmnopqrstuvxyzabcdefghijklmnopqrstuvxyz";
    	
    	int limitLength = testName.length();
    	
    	int max_candidate = limitLength;
    	Uri resUri = null;
    	ContentValues cv = new ContentValues();

    	// try ever shorter names until the sim accepts one
    	while ((resUri == null) && (max_candidate > 0)) {
        	cv.clear();
        	cv.put("tag", testName.substring(0, max_candidate));
        	resUri = resolver.insert(SIM_URI, cv);
        	
        	// The counter is decremented even after a successful insert, so it ends one below the
        	// accepted length. It is added back below.
        	max_candidate--;
    	}

    	if (resUri == null) {
    		return 0;
    	}

		String idStr = "";
    	if (resUri != null) {
			idStr = resUri.toString();
			idStr = idStr.substring(idStr.lastIndexOf('/') + 1);
		}
    	if ((resUri != null) && !idStr.equals("0")) {
    		PhonebookPlugin.delete(Long.parseLong(idStr));
    		// Restores the accepted length. For example, if a 14-character tag is accepted, the
    		// loop leaves 13 and this step gives 14.
    		max_candidate++;
    		Log.v(LOG_TAG, "Max name length: " + max_candidate);
    		return max_candidate;
    	}
    	else {
    		// An id of "0" is treated as a failed insert; nothing is deleted, and 14 is returned
    		// as the fallback length.
    		Log.v(LOG_TAG, "Error: Therefore set default max name length to 14!!!");
    		return 14;
    	}
    }

    
    /**
     * This method is used to determine the maximum size for the email field of a sim card contact (adn record).
     * @return the max length for an email
     */
    private static int getSimEmailLength() {
		if (simDisabled()) {
			return 0;
		}

    	if (Swift.isEmulator()) {
    		return 0;
    	}
    	
    	// Without email support on the SIM the probe could not measure anything, so it reports 0.
    	if (!isSimEmailSupported()) {
    		Log.v(LOG_TAG, "getSimEmailLength: NO SIM CARD or EMAIL NOT supported!!!");
    		return 0;
    	}
    	
    	TelephonyManager tm = (TelephonyManager)SwiftService.instance().getSystemService(Context.TELEPHONY_SERVICE);
    	if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
    		Log.v(LOG_TAG, "getSimEmailLength: NO SIM CARD or EMAIL NOT supported!!!");
    		return 0;
    	}    

    	ContentResolver resolver = getContentResolver();
    	// The test address is 100 characters long, which sets the largest length the probe can
    	// report.
    	String testEmail = "abcdefghijklmnopqrstuvxyzabcdefghijklmnopqrstuvxyzabcdefghijklmnopqrstuvxyzabcdefghijklmnopqrstuvxyz";
    	
    	int limitLength = testEmail.length();
    	
    	int max_candidate = limitLength;
    	Uri resUri = null;
    	ContentValues cv = new ContentValues();

    	// try ever shorter emails until the sim accepts one
    	while ((resUri == null) && (max_candidate > 0)) {
        	cv.clear();
        	cv.put("emails", testEmail.substring(0, max_candidate));
        	resUri = resolver.insert(SIM_URI, cv);
        	max_candidate--;
    	}

    	if (resUri == null) {
    		Log.v(LOG_TAG, "getSimEmailLength: NO SIM CARD or EMAIL NOT supported!!!");
    		return 0;
    	}

		String idStr = "";
    	if (resUri != null) {
			idStr = resUri.toString();
			idStr = idStr.substring(idStr.lastIndexOf('/') + 1);
		}
    	if ((resUri != null) && !idStr.equals("0")) {
    		PhonebookPlugin.delete(Long.parseLong(idStr));
    		// Adds back the final decrement of the loop, so the result is the length of the email
    		// that was accepted.
    		max_candidate++;
    		Log.v(LOG_TAG, "getSimEmailLength: Max email length: " + max_candidate);
    		return max_candidate;
    	}
    	else {
    		Log.v(LOG_TAG, "getSimEmailLength: Error - Therefore set default max email length to 14!!!");
    		return 14;
    	}
    }
    
    

    /**
     * This method is used to determine the maximum size for the number field of a sim card contact (adn record).
     * @return the max length for a number
     */
    private static int getSimNumberLength() {
		if (simDisabled()) {
			return 0;
		}
	
    	if (Swift.isEmulator()) {
    		return 0;
    	}
    	
    	TelephonyManager tm = (TelephonyManager)SwiftService.instance().getSystemService(Context.TELEPHONY_SERVICE);
    	if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
    		return 0;
    	}    	

    	
    	ContentResolver resolver = getContentResolver();
    	// The test number has 52 digits, which sets the upper bound of the probe.
    	String testNumber = "1234567890123456789012345678901234567890123456789012";
    	
    	int limitLength = testNumber.length();
    	
    	int max_candidate = limitLength;
    	Uri resUri = null;
    	ContentValues cv = new ContentValues();

    	// try ever shorter numbers until the sim accepts one
    	while ((resUri == null) && (max_candidate > 0)) {
        	cv.clear();
        	cv.put("number", testNumber.substring(0, max_candidate));
        	resUri = resolver.insert(SIM_URI, cv);
        	max_candidate--;
    	}

    	if (resUri == null) {
    		return 0;
    	}

		String idStr = "";
    	if (resUri != null) {
			idStr = resUri.toString();
    		
			idStr = idStr.substring(idStr.lastIndexOf('/') + 1);
		}
    	if ((resUri != null) && !idStr.equals("0")) {
    		PhonebookPlugin.delete(Long.parseLong(idStr));
    		// Restores the length that was actually accepted, undoing the last decrement of the
    		// loop.
    		max_candidate++;
    		Log.v(LOG_TAG, "Max number length: " + max_candidate);
    		return max_candidate;
    	}
    	else {
    		Log.v(LOG_TAG, "Error: Therefore set default max number length to 14!!!");
    		return 14;
    	}
    }
    
    

    /**
     * This method is used to determine if the sim card can handle emails
     * @return true if the email is supported, else false
     */
    public static boolean isSimEmailSupported() {
		if (simDisabled()) {
			return false;
		}

    	if (Swift.isEmulator()) {
    		return false;
    	}

    	
    	// The test address is 200 characters long. If the SIM stores it, no length limit seems to
    	// be enforced, and the field is reported as not supported.
    	String testEmail = "abcdefghijklmnopqrstuvxyzabcdefghijklmnopqrstuvxyzabcdefghijklmnopqrstuvxyzabcdefghijklmnopqrstuvxyzabcdefghijklmnopqrstuvxyzabcdefghijklmnopqrstuvxyzabcdefghijklmnopqrstuvxyzabcdefghijklmnopqrstuvxyz";
    
    	TelephonyManager tm = (TelephonyManager)SwiftService.instance().getSystemService(Context.TELEPHONY_SERVICE);
    	if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
    		return false;
    	}    	

    	ContentResolver resolver = getContentResolver();
    	ContentValues cv = new ContentValues();
    	cv.put("emails", testEmail);
    	boolean res = false;

    	Uri resUri;

    	try {
    		// The first insert probes with the long address. The short address below is only tried
    		// when the long one is rejected.
    		resUri = resolver.insert(SIM_URI, cv);
    		String idStr = "";
    		if (resUri == null) {
    			// the overlong email was rejected, so try a short one
    			cv.clear();
    			cv.put("emails", "e@mail.com");
    			resUri = resolver.insert(SIM_URI, cv);
    			if (resUri != null) {
    				idStr = resUri.toString();
    				idStr = idStr.substring(idStr.lastIndexOf('/') + 1);
    			}
    			// Email counts as supported only when the short address gets a real, non-zero row
    			// id. That test row is deleted again.
    			if ((resUri != null) && !idStr.equals("0")) {
    				PhonebookPlugin.delete(Long.parseLong(idStr));
    				res = true;
    				Log.v(LOG_TAG, "isSimEmailSupported: Email Field Supported!!!");
    			}
    			else if (resUri != null)
    				Log.v(LOG_TAG, "isSimEmailSupported: Email Field Not Supported!!!");

    		}
    		else {
    			idStr = resUri.toString();
    			idStr = idStr.substring(idStr.lastIndexOf('/') + 1);
    			// The overlong test entry was stored, so it is removed before reporting that email
    			// is not supported.
    			PhonebookPlugin.delete(Long.parseLong(idStr));

    			Log.v(LOG_TAG, "isSimEmailSupported: Email Field Not Supported!!!");
    		}
    	} catch (UnsupportedOperationException exc) {
    		res = false;
    	}
    	return res;
    }
    
    

    
    /**
     * Determines whether an existing photo entry of the contact has to be removed, which is the
     * case when the contact no longer has a logo.
     *
     * @param contact the contact to check
     * @return <code>true</code> if the contact has no logo
     */
    private static boolean checkLogoRemoval(Contact contact) {
        // A null logo means the contact has had its picture removed, so the stored photo row
        // should go.
        Resource logo = contact.getLogo();
        return (logo == null);
    }

    private static boolean isEmpty(String s) {
        // Null is not empty: only a non-null zero-length string returns true. Every caller
        // therefore deletes or skips a field only when it was explicitly cleared.
        return s != null && s.length() == 0;
    }

}
