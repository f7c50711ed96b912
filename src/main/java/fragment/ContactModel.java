/*
 * A plain holder with no checks. The adapter in FrgOtherSetting reads the first character of the
 * name, so it expects the name to be set and non-empty.
 */
package fragment;

/**
 * A phone contact: its name and mobile number.
 */
public class ContactModel {
    String ContactName;
    String MobileNumber;

    public String getContactName() {
        return ContactName;
    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }
}
