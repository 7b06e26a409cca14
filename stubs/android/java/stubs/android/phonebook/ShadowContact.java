// Stand-in for a contact of the phone's native phonebook plugin (libphonebookplugin.so, which
// can't be had): the native peer that carries a contact between the PC and PhonebookPlugin. Its
// fields are kept here: setters store, getters return, and a text field never set reads as empty
// ("", the only empty value that the plugin's writers skip, PhonebookInterfaceManager.isEmpty);
// phone numbers, e-mails and groups are read by position, postal addresses by their type.
package stubs.android.phonebook;

import com.samsung.swift.service.phonebook.Account;
import com.samsung.swift.service.phonebook.Contact;
import com.samsung.swift.util.Resource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.android.PeerValues;

@Implements(value = Contact.class, isInAndroidSdk = false)
public class ShadowContact extends PeerValues
{
    private Object[] entry(String key, int index)
    {
        return this.<Object[]>list(key).get(index);
    }

    @Implementation
    protected long getId()
    {
        return get("id", 0L);
    }

    @Implementation
    protected void setId(long id)
    {
        put("id", id);
    }

    @Implementation
    protected String getFirstName()
    {
        return get("firstName", "");
    }

    @Implementation
    protected void setFirstName(String firstName)
    {
        put("firstName", firstName);
    }

    @Implementation
    protected String getLastName()
    {
        return get("lastName", "");
    }

    @Implementation
    protected void setLastName(String lastName)
    {
        put("lastName", lastName);
    }

    @Implementation
    protected String getMiddleName()
    {
        return get("middleName", "");
    }

    @Implementation
    protected void setMiddleName(String middleName)
    {
        put("middleName", middleName);
    }

    @Implementation
    protected String getTitle()
    {
        return get("title", "");
    }

    @Implementation
    protected void setTitle(String title)
    {
        put("title", title);
    }

    @Implementation
    protected String getSuffix()
    {
        return get("suffix", "");
    }

    @Implementation
    protected void setSuffix(String suffix)
    {
        put("suffix", suffix);
    }

    @Implementation
    protected String getNickName()
    {
        return get("nickName", "");
    }

    @Implementation
    protected void setNickName(String nickName)
    {
        put("nickName", nickName);
    }

    @Implementation
    protected String getDisplayName()
    {
        return get("displayName", "");
    }

    @Implementation
    protected void setDisplayName(String displayName)
    {
        put("displayName", displayName);
    }

    @Implementation
    protected String getOrganisation()
    {
        return get("organisation", "");
    }

    @Implementation
    protected void setOrganisation(String organisation)
    {
        put("organisation", organisation);
    }

    @Implementation
    protected String getJobTitle()
    {
        return get("jobTitle", "");
    }

    @Implementation
    protected void setJobTitle(String jobTitle)
    {
        put("jobTitle", jobTitle);
    }

    @Implementation
    protected boolean getFavourite()
    {
        return get("favourite", false);
    }

    @Implementation
    protected void setFavourite(boolean favourite)
    {
        put("favourite", favourite);
    }

    @Implementation
    protected Account getAccount()
    {
        return get("account", null);
    }

    @Implementation
    protected void setAccount(Account account)
    {
        put("account", account);
    }

    @Implementation
    protected Resource getLogo()
    {
        return get("logo", null);
    }

    @Implementation
    protected void setLogo(Resource logo)
    {
        put("logo", logo);
    }

    @Implementation
    protected String getDefaultNumber()
    {
        return get("defaultNumber", "");
    }

    @Implementation
    protected void setDefaultNumber(String defaultNumber)
    {
        put("defaultNumber", defaultNumber);
    }

    @Implementation
    protected void setPhoneNumberAndType(String phoneNumber, int type, String label)
    {
        list("phoneNumbers").add(new Object[] {phoneNumber, type, label});
    }

    @Implementation
    protected int numPhoneNumbers()
    {
        return list("phoneNumbers").size();
    }

    @Implementation
    protected String getPhoneNumber(int index)
    {
        return (String) entry("phoneNumbers", index)[0];
    }

    @Implementation
    protected int getPhoneNumberType(int index)
    {
        return (Integer) entry("phoneNumbers", index)[1];
    }

    @Implementation
    protected String getPhoneNumberLabel(int index)
    {
        return (String) entry("phoneNumbers", index)[2];
    }

    @Implementation
    protected void setEmailAddressAndType(String address, int type, String label)
    {
        list("emails").add(new Object[] {address, type, label});
    }

    @Implementation
    protected int numEmails()
    {
        return list("emails").size();
    }

    @Implementation
    protected String getEmailAddress(int index)
    {
        return (String) entry("emails", index)[0];
    }

    @Implementation
    protected int getEmailType(int index)
    {
        return (Integer) entry("emails", index)[1];
    }

    @Implementation
    protected String getEmailLabel(int index)
    {
        return (String) entry("emails", index)[2];
    }

    @Implementation
    protected void setPostalAddress(String street, String city, String country, String postCode, String state, int type)
    {
        put("street" + type, street);
        put("city" + type, city);
        put("country" + type, country);
        put("postCode" + type, postCode);
        put("state" + type, state);
    }

    @Implementation
    protected String getStreet(int type)
    {
        return get("street" + type, "");
    }

    @Implementation
    protected String getCity(int type)
    {
        return get("city" + type, "");
    }

    @Implementation
    protected String getCountry(int type)
    {
        return get("country" + type, "");
    }

    @Implementation
    protected String getPostCode(int type)
    {
        return get("postCode" + type, "");
    }

    @Implementation
    protected String getState(int type)
    {
        return get("state" + type, "");
    }

    @Implementation
    protected void addContactGroup(String group)
    {
        list("groups").add(group);
    }

    @Implementation
    protected int numContactGroups()
    {
        return list("groups").size();
    }

    @Implementation
    protected String contactGroup(int ordinal)
    {
        return this.<String>list("groups").get(ordinal);
    }
}
