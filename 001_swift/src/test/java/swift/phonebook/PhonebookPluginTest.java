/*
 * Runs each PhonebookPlugin job through its NativeHost hook against a ContactsProvider that
 * Device.start supplies before every test, followed by the pluginLoading hook. Helpers read rows
 * straight back from that provider, so each test checks what the plugin wrote and not only what it
 * returned. The assertions take the starting data to be three contacts, Alice Smith (id 1, a
 * favourite with number, email, home address and photo), Bob Jones and Carol White. Alice and Bob
 * are in group 7. New contacts get ids from 4 upward.
 */
package swift.phonebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static stubs.android.ShadowSearchQueryFilter.filter;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.samsung.swift.service.phonebook.Account;
import com.samsung.swift.service.phonebook.Contact;
import com.samsung.swift.service.phonebook.ContactGroup;
import com.samsung.swift.service.phonebook.ContactPage;
import com.samsung.swift.service.phonebook.LogoResource;
import com.samsung.swift.service.phonebook.PhonebookPlugin;
import com.samsung.swift.util.SearchQueryFilter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import stubs.android.content.NativeHost;
import stubs.android.phonebook.ContactsProvider;
import stubs.android.phonebook.ShadowAccount;
import stubs.android.phonebook.ShadowContact;
import stubs.android.phonebook.ShadowLogoResource;
import stubs.android.ShadowSearchQueryFilter;

/** PhonebookPlugin's jobs, each run from its native hook over the phone's contacts (Device). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowContact.class, ShadowAccount.class, ShadowLogoResource.class, ShadowSearchQueryFilter.class})
public class PhonebookPluginTest
{
    // Reassigned in the @Before method, so no test sees rows another test wrote.
    private ContactsProvider contacts;

    @Before
    public void start() throws Exception
    {
        contacts = Device.start();
        hook("pluginLoading");
    }

    // The result is cast to whatever type the caller expects, so a wrong expectation fails at the
    // call site with a ClassCastException.
    private static <T> T hook(String name, Object... args) throws Exception
    {
        return NativeHost.call(PhonebookPlugin.class, name, args);
    }

    // Takes an Object so hook results can be passed in without a cast; the display names come back
    // in page order.
    private static List<String> names(Object page)
    {
        List<String> names = new ArrayList<String>();
        for (Contact contact : ((ContactPage) page).asArray())
        {
            names.add(contact.getDisplayName());
        }
        return names;
    }

    /** The first value of a column in the provider's rows that match, or null if none does. */
    private String value(Uri uri, String column, String selection, Object... args)
    {
        // Selection arguments must be strings, so each value goes through String.valueOf; for
        // example the long 4 becomes "4".
        String[] text = new String[args.length];
        for (int i = 0; i < args.length; i++)
        {
            text[i] = String.valueOf(args[i]);
        }
        // Projecting only the wanted column lets getString(0) read it.
        Cursor rows = contacts.query(uri, new String[] {column}, selection, text, null);
        try
        {
            return rows.moveToFirst() ? rows.getString(0) : null;
        }
        finally
        {
            rows.close();
        }
    }

    // Picks the data row of one kind for a raw contact; if several match, value returns the first.
    private String data(long rawContactId, String mimetype, String column)
    {
        return value(Data.CONTENT_URI, column, Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?", rawContactId, mimetype);
    }

    // Builds a contact in the "Phone" account with a mobile number; pass id 0 for a contact that
    // does not exist yet.
    private static Contact contact(long id, String first, String last, String number)
    {
        Contact contact = new Contact();
        Account account = new Account();
        account.setName("Phone");
        account.setDisplayName("Phone");
        contact.setAccount(account);
        contact.setId(id);
        contact.setFirstName(first);
        contact.setLastName(last);
        contact.setPhoneNumberAndType(number, Phone.TYPE_MOBILE, null);
        return contact;
    }

    @Test
    public void listsAPageOfContactsAndSearchesFavouritesGroupsAndNames() throws Exception
    {
        // Start 1 with count 2 skips Alice, so the page holds Bob and Carol, while totalSize still
        // counts all 3 contacts.
        ContactPage page = (ContactPage) hook("list", 1, 2, 1 /* display name ascending */);
        assertEquals(Arrays.asList("Bob Jones", "Carol White"), names(page));
        assertEquals(3, page.totalSize());
        // A count of 0 is expected to still return the single favourite rather than an empty page.
        assertEquals(Arrays.asList("Alice Smith"), names(hook("search", 0, 0, filter(SearchQueryFilter.favourite, "1"), 0)));
        assertEquals(Arrays.asList("Alice Smith", "Bob Jones"), names(hook("search", 0, 10, filter(SearchQueryFilter.group, "7"), 1)));
        assertEquals(Arrays.asList("Carol White"), names(hook("search", 0, 10, filter(SearchQueryFilter.fullSearch, "carol"), 1)));
        SearchQueryFilter withNumberAndEmail = filter(SearchQueryFilter.withPhoneNumber, "true");
        // The second criterion is stored under the string form of withEmails. Only Alice has both
        // a number and an email, so only she passes.
        Shadow.<ShadowSearchQueryFilter>extract(withNumberAndEmail).put(String.valueOf(SearchQueryFilter.withEmails), new String[] {"true"});
        assertEquals(Arrays.asList("Alice Smith"), names(hook("search", 0, 10, withNumberAndEmail, 1)));

        // A start before the first row gives an empty page but keeps the full total of 3.
        ContactPage beforeTheFirst = (ContactPage) hook("list", -1, 2, 1);
        assertEquals(0, beforeTheFirst.size());
        assertEquals(3, beforeTheFirst.totalSize());
    }

    @Test
    public void opensAContactWithNumbersEmailsAddressAndPhoto() throws Exception
    {
        Contact alice = (Contact) hook("get", 1);
        assertEquals("Alice Smith", alice.getDisplayName());
        assertEquals("555-1234", alice.getPhoneNumber(0));
        assertEquals("555-1234", alice.getDefaultNumber());
        assertEquals("alice@example.com", alice.getEmailAddress(0));
        // Address parts are read for the home type, the one Alice's address is stored under.
        int home = StructuredPostal.TYPE_HOME;
        assertEquals(Arrays.asList("1 Main St", "Springfield", "12345", "IL", "USA"), Arrays.asList(alice.getStreet(home),
                alice.getCity(home), alice.getPostCode(home), alice.getState(home), alice.getCountry(home)));
        assertNotNull(alice.getLogo());

        assertEquals("image/png", ((LogoResource) hook("getLogo", 1)).getMimeType());
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // The streamed bytes must equal Device.photo exactly, not just have the right mime type.
        hook("streamLogo", 1, photo);
        assertArrayEquals(Device.photo(), photo.toByteArray());

        // An unknown id gives null rather than an exception.
        assertNull(hook("get", 99));
    }

    @Test
    public void addsEditsAndDeletesAContact() throws Exception
    {
        Contact dan = contact(0, "Dan", "Brown", "555-4321");
        dan.setEmailAddressAndType("dan@example.com", Email.TYPE_WORK, null);
        // add writes the new id back into the passed contact; 4 follows the three contacts already
        // there.
        hook("add", dan);
        long id = dan.getId();
        assertEquals(4, id);
        assertEquals("Dan", data(id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
        assertEquals("555-4321", data(id, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
        assertEquals("dan@example.com", data(id, Email.CONTENT_ITEM_TYPE, Email.ADDRESS));
        assertEquals(Arrays.asList("Alice Smith", "Bob Jones", "Carol White", "Dan Brown"), names(hook("list", 0, 10, 1)));

        // The name row's _ID is kept to check that edit updates the row in place rather than
        // deleting and reinserting it.
        String nameRow = data(id, StructuredName.CONTENT_ITEM_TYPE, Data._ID);
        hook("edit", contact(id, "Dan", "Green", "555-8888"));
        assertEquals("Green", data(id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME));
        assertEquals(nameRow, data(id, StructuredName.CONTENT_ITEM_TYPE, Data._ID));
        assertEquals("555-8888", data(id, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
        // The edited contact carries no email, so edit is expected to remove the existing email
        // row.
        assertNull(data(id, Email.CONTENT_ITEM_TYPE, Email.ADDRESS));
        assertEquals("Dan Green", ((Contact) hook("get", id)).getDisplayName());

        hook("delete", id);
        assertNull(value(RawContacts.CONTENT_URI, RawContacts._ID, RawContacts._ID + " = ?", id));
        // Deleting an id that no longer exists throws IllegalArgumentException, unlike deleteGroup
        // below, which returns false.
        assertThrows(IllegalArgumentException.class, () -> hook("delete", id));
    }

    @Test
    public void editingASimContactKeepsTheIdOfItsNewEntry() throws Exception
    {
        Uri sim = Uri.parse("content://com.android.contacts/raw_contacts/adn");
        // Raw contact 5 gets the SIM account type, and a matching SIM entry tagged "Eve" is added
        // under the same id.
        contacts.insert(RawContacts.CONTENT_URI, Device.values(RawContacts._ID, 5, RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.sim"));
        contacts.insert(sim, Device.values("_id", 5, "tag", "Eve", "number", "555-0000", "emails", ""));
        Contact eve = new Contact();
        Account account = new Account();
        account.setType("vnd.sec.contact.sim");
        eve.setAccount(account);
        eve.setId(5);
        eve.setFirstName("Evelyn");

        hook("edit", eve);
        assertNull(value(sim, "tag", "_id = ?", 5));
        // After the edit, no SIM entry with id 5 remains. The entry tagged "Evelyn" exists, and
        // its id has been written back into eve, whatever value it took.
        assertEquals(value(sim, "_id", "tag = ?", "Evelyn"), String.valueOf(eve.getId()));
    }

    @Test
    public void listsAddsRenamesAndDeletesGroups() throws Exception
    {
        // With no text, the Unqualified filter lists Friends first with 2 members, then the group
        // with id "-1" holding 1 contact.
        ContactGroup[] groups = (ContactGroup[]) hook("getGroups", filter(SearchQueryFilter.Unqualified));
        assertEquals(Arrays.asList("Friends", "-1"), Arrays.asList(groups[0].name, groups[1].id));
        assertEquals(Arrays.asList(2, 1), Arrays.asList(groups[0].contactCount, groups[1].contactCount));
        // With the text "friends", the same two groups come back, the second named "Not assigned".
        groups = (ContactGroup[]) hook("getGroups", filter(SearchQueryFilter.Unqualified, "friends"));
        assertEquals(Arrays.asList("Friends", "Not assigned"), Arrays.asList(groups[0].name, groups[1].name));

        ContactGroup family = new ContactGroup();
        family.name = "Family";
        family.accountType = "Phone";
        // addGroup fills in family.id, which the following lookups and the edit and delete calls
        // depend on.
        assertTrue((Boolean) hook("addGroup", family));
        assertEquals("Family", value(Groups.CONTENT_URI, Groups.TITLE, Groups._ID + " = ?", family.id));
        family.name = "Relatives";
        assertTrue((Boolean) hook("editGroup", family));
        assertEquals("Relatives", value(Groups.CONTENT_URI, Groups.TITLE, Groups._ID + " = ?", family.id));
        assertTrue((Boolean) hook("deleteGroup", family.id));
        assertNull(value(Groups.CONTENT_URI, Groups.TITLE, Groups._ID + " = ?", family.id));
        // A second delete of the same group reports false instead of throwing.
        assertFalse((Boolean) hook("deleteGroup", family.id));
    }
}
