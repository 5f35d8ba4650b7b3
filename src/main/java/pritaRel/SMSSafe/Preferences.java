/*
 * Holds the names and values the screens and the database share: SMS provider columns, private
 * table columns, intent extra keys, MatrixCursor column names, content URIs, and the session
 * password and key. The password and key are mutable statics, so they carry state between
 * activities within the process.
 */
package pritaRel.SMSSafe;

import android.net.Uri;
import android.provider.ContactsContract;

public class Preferences 
{
	public static final String 	TAG = "SMS Safe";

	/**
	 * Set outside this class; ChoiceForm compares the password extra against it before showing the
	 * menu.
	 */
	public static String CurrentPassword;
	public static final String BODY = "sms_body";
	public static final String PERSON = "sms_person";
	public static final String FLAG = "sms_flag";
	public static final String DATED = "dated";

	public static final int ColorSchema_0 = 0;
	public static final int ColorSchema_1 = 1;
	public static String CurrentKey;
	
	public static final int DBVERSION = 2;
	
	//Definitions of Contacts to SMS request
	public static String cAll = "content://sms";
	/**
	 * The whole SMS provider store; the queries filter it by address.
	 */
	public static Uri uriSms = Uri.parse(cAll);
	public static Uri uriContact = ContactsContract.Contacts.CONTENT_URI;
	public static Uri uriPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	
	public static String 
	c_id = "_id", 
	cProtocolCol = "protocol",
	cAddressCol = "address",
	cPersonCol = "person", 
	cDateCol = "date",
	cTypeCol = "type",
	cSubjectCol = "subject",
	cBodyCol = "body",
	cReadCol = "read",
	cStatusCol = "status",
	cSeenCol = "seen",
	cLockedCol = "locked";
	public static String DateDescSortOrder = cDateCol + " DESC"; 
	
	public static String PhoneNumberParameter = "cPhoneNumberParameter";
	public static String PhoneNumberArgument = "cPhoneNumberArgument";
	public static String PasswordParameter = "cPasswordParameter";
	public static String ContactName = "cContactName";
	public static String IsSavedContact = "cIsSavedContact";
	public static String ExitParameter = "cExitParameter"; 

	public static String PackageName = "pritaRel.SMSSafe";
	
	public static String HdFlag = "hd";
	public static String PasswordFlag = "h";

	/**
	 * Contact ids from Contacts are positive, so -1 cannot collide with a real contact.
	 * ContactsCursorAdapter's id > 0 test sends these rows to the default picture.
	 */
	public static long UnsavedContactsId = -1; //Id of the Fake Contacts from SMS.

	/**
	 * Column names for ContactsForm's MatrixCursor only, not for any database table.
	 */
	public static String SmsCount = "SmsCount";
	public static String SmsText = "SmsText";
	public static String SmsDate = "SmsDate";
	
}
