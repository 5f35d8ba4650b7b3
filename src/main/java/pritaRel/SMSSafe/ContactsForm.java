/*
 * Lists conversations newest first and opens the message list for the one tapped.
 * populateContactList fills the static aContacts list in two passes: saved contacts whose numbers
 * match any SMS, then SMS addresses that match no contact number. It sorts the list by date and
 * copies it row by row into a MatrixCursor behind ContactsCursorAdapter. Phone numbers become LIKE
 * patterns, with any leading 0 dropped and a % prefix added, so an address matches on its ending.
 * onListItemClick rebuilds those patterns and passes them to SMSList as a selection string plus
 * arguments.
 */
package pritaRel.SMSSafe;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContactsForm extends ListActivity {
	/**
	 * Static and cleared on each populate. Its order after sorting is also the cursor row order,
	 * which onListItemClick relies on when it indexes the list by position.
	 */
	static ArrayList<ContactItem> aContacts = new ArrayList<ContactItem>();
    public Context _context;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        _context = getApplicationContext();
        populateContactList();
    }

    private void populateContactList() {
    	
    	// The MatrixCursor columns. _id is needed by CursorAdapter, and IsSavedContact records
    	// whether the row came from Contacts.
    	String[] CURSOR_COLUMNS = new String[]{
    		"_id", "display_name", Preferences.SmsCount, Preferences.SmsText, Preferences.SmsDate, Preferences.IsSavedContact};

    	MatrixCursor mc = new MatrixCursor(CURSOR_COLUMNS);
    	aContacts.clear();
    	getOnlyContactsWithSMS();
    	getPhonesWithSMSNotInContacts();
    	
    	//Sort Contacts by Date descending
    	Collections.sort(aContacts, new DateDescComparator());
	
    	for (int i = 0; i < aContacts.size(); i++) {
    		// Count and date go in as display strings already formatted by ContactItem, for
    		// example "(3)" and a time of day.
    		Object[] rowObject = new Object[]{aContacts.get(i)._Id, aContacts.get(i).Name, aContacts.get(i).getStrCount(), aContacts.get(i).SmsText, aContacts.get(i).getStrDate(), aContacts.get(i).IsContact};
    		mc.addRow(rowObject);
    	}
		
		
        // Now create a new list adapter bound to the cursor.
        // SimpleCursorAdapter is designed for binding to a Cursor.
        ListAdapter adapter = new ContactsCursorAdapter(
        											getContentResolver(),
                                                    this, // Context.
                                                    R.layout.contact_entry,
                                                    mc,
                                                    new String[] { "display_name", Preferences.SmsCount, Preferences.SmsText, Preferences.SmsDate, "_id" },// Cursor columns to fetch.
                                                    new int[] { R.id.contactEntryText, R.id.Count, R.id.LastSMS, R.id.Date});    // View IDs to put information in.
        setListAdapter(adapter);
    }

    /**
     * Makes one phone query per contact that has a number. It ORs all of that contact's numbers
     * into a single SMS query, and adds the contact only when at least one message matches.
     */
    private void getOnlyContactsWithSMS() {

    	Cursor pCur = null;
    	String[] arNumber;
    	String aNumber, sArg, sName, aLastSMS, sId;
    	int i, j;
    	Long aId; 
    	Long millis;
    	
    	Cursor ContactCursor = managedQuery(Preferences.uriContact, null, null, null, null);		
    	
    	//Read Contacts
    	if (ContactCursor != null) {
    		if (ContactCursor.moveToFirst()){
    			for (i = 0; i < ContactCursor.getCount(); i++) {
					aId = ContactCursor.getLong(ContactCursor.getColumnIndex("_id"));
					sId = String.valueOf(aId);
					sName = ContactCursor.getString(ContactCursor.getColumnIndex("display_name"));
					
					// has_phone_number is read as a string and parsed; contacts reporting zero
					// skip the phone and SMS queries.
					if (Integer.parseInt(ContactCursor.getString(ContactCursor.getColumnIndex("has_phone_number"))) > 0) {
						pCur = managedQuery(Preferences.uriPhone, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{sId}, null);

						aNumber = "";
						sArg = "";
				    	if (pCur.moveToFirst()){
				    		for (j = 0; j < pCur.getCount(); j++) {
				    			//Read Phone numbers
				    			String s = pCur.getString(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
				    			// Dropping a leading 0 and prefixing % makes the pattern match any
				    			// address ending in the rest. For example, "0612345" becomes
				    			// "%612345", which matches "+44612345".
				    			if (s.startsWith("0")) s = s.substring(1);
				    			aNumber += "%" + s + ",";
				    			sArg += " address like ? or ";
				    			pCur.moveToNext();
				    		}	
				    	}
				    	
				    	//Read the number SMS Text
				    	if (aNumber.length() > 1) {
			    			aNumber = aNumber.substring(0, aNumber.length() - 1);
			    			sArg = sArg.substring(0, sArg.length() - 4);
			    			
			    			arNumber = aNumber.split(",");
			    			Cursor sms_cursor = managedQuery(Preferences.uriSms, new String[] { Preferences.c_id, Preferences.cBodyCol, Preferences.cDateCol },
			    					sArg, arNumber, Preferences.DateDescSortOrder);
			    			if (sms_cursor != null) {
			    				if (sms_cursor.getCount() > 0) {
					    			sms_cursor.moveToFirst();
					    			aLastSMS = sms_cursor.getString(sms_cursor.getColumnIndexOrThrow(Preferences.cBodyCol));
					    			millis = sms_cursor.getLong(sms_cursor.getColumnIndexOrThrow(Preferences.cDateCol));
					    			aContacts.add(new ContactItem(_context, aId, true, sName, sms_cursor.getCount(), aLastSMS, millis));
			    				}
			    			} 
			    		}
					}
					
					ContactCursor.moveToNext();
				}
    		}
    	}
    	
    }


    /**
     * Builds one selection that excludes every contact phone number, takes each remaining distinct
     * SMS address, and queries it again for its newest message and message count.
     */
    private void getPhonesWithSMSNotInContacts() {
    	String sArg = "";
    	String[] columns;
    	String[] arNumber;
    	String aNumber = null;
    	String sName, aLastSMS;
    	int i;
    	Long millis;
    	long aId;

    	//Initialize the arguments of the query selection
    	Cursor c = managedQuery(Preferences.uriPhone, null, null, null, null);
    	if (c != null) {
	    	if (c.moveToFirst()){
	    		
	    		aNumber = "";
	    		sArg = "";
	
	    		for (i = 0; i < c.getCount(); i++) {
	    			// Once i reaches 999, later numbers are not added and the cursor stops
	    			// advancing. This keeps the ? placeholders at 999, SQLite's default
	    			// host-parameter limit.
	    			if (i < 999) {
		    			String s = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
		    			if (s.startsWith("0")) s = s.substring(1);
		    			aNumber += "%" + s + ",";
		    			sArg += " address not like ? and ";
		    			c.moveToNext();
	    			}
	    		}
	    	}
    	}
    	
    	if (aNumber != null) {
    		if (aNumber.length() > 1) {
    			aNumber = aNumber.substring(0, aNumber.length() - 1);
    			// The selection has " address not like ? " joined by " and ". This removes the
    			// final five-character " and ".
    			sArg = sArg.substring(0, sArg.length() - 5);


    			arNumber = aNumber.split(",");
     			// Prefixing "distinct " to the column name makes the provider return each address
     			// once, sorted by address.
     			columns = new String[]{"distinct " + Preferences.cAddressCol};
    	        c = managedQuery(Preferences.uriSms, columns, sArg, arNumber, Preferences.cAddressCol);
    	        
    	    	if (c != null) {   	    
    		    	if (c.moveToFirst()){
    		    		for (i = 0; i < c.getCount(); i++) {
    			 			//Read the address and name and the Text of the last SMS.
    	    				sName = c.getString(c.getColumnIndexOrThrow(Preferences.cAddressCol));
    	    				
    	    				aNumber = sName;
    	    				if (aNumber.startsWith("0")) aNumber = aNumber.substring(1);
    	    				// Each address is turned into the same %-suffix pattern as the contact
    	    				// numbers. An empty address stays empty, so it matches only an empty
    	    				// address.
    	    				if (!aNumber.equals("")) aNumber = "%" + aNumber;

    	    				
    	    				sArg = Preferences.cAddressCol + " like ?";
    	    				Cursor sms_cursor = managedQuery(Preferences.uriSms, new String[] { Preferences.c_id, Preferences.cBodyCol, Preferences.cDateCol },
    	    						sArg, new String[] {aNumber}, Preferences.DateDescSortOrder);
    	    				if (sms_cursor != null) {
    		    				if (sms_cursor.getCount() > 0) {
    				    			sms_cursor.moveToFirst();
    				    			aLastSMS = sms_cursor.getString(sms_cursor.getColumnIndexOrThrow(Preferences.cBodyCol));
    				    			millis = sms_cursor.getLong(sms_cursor.getColumnIndexOrThrow(Preferences.cDateCol));
    				    			// The id -1 marks the row as unsaved; the adapter shows the
    				    			// default picture for it, and the click handler uses Name as
    				    			// the address.
    				    			aId = Preferences.UnsavedContactsId;
    				    			aContacts.add(new ContactItem(_context, aId, false, sName, sms_cursor.getCount(), aLastSMS, millis));
    		    				}
    				    		}
    	    					c.moveToNext();
    		    		}
    		    	}
    	    	}
    		}
    	}
    }
    
    /**
     * Sorts newest first. For dates 200 and 100, compare returns -1, so the item dated 200 is
     * listed first.
     */
    public class DateDescComparator implements Comparator<ContactItem> {
        @Override
        public int compare(ContactItem o1, ContactItem o2) {
                return ((o1.SmsDate > o2.SmsDate) ? -1 : ((o1.SmsDate == o2.SmsDate) ? 0 : 1));
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
      super.onListItemClick(l, v, position, id);
      
      Cursor cur = (Cursor)l.getItemAtPosition(position);
      long aId = cur.getLong(cur.getColumnIndex("_id"));      
      String sId = String.valueOf(aId);
      String aNumber = "";
      String sArg = "";
      Integer aCount =0;

      Cursor pCur;  	
      // aContacts is indexed by list position, which holds only while the cursor rows keep the
      // order of the sorted list.
      Boolean aIsSavedContact = aContacts.get(position).IsContact;

      if (aIsSavedContact) {
			pCur = managedQuery(Preferences.uriPhone, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{sId}, null);
			if (pCur != null) {
				aNumber = "";
				sArg = "";
				while (pCur.moveToNext()){
	    			String s = pCur.getString(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
	    			if (s.startsWith("0")) s = s.substring(1);
	    			aNumber += "%" + s + ",";
	    			sArg += " address like ? or ";
				}
			}
			// Removes the trailing " or " and comma, as in getOnlyContactsWithSMS.
			sArg = sArg.substring(0, sArg.length() - 4);
			aNumber = aNumber.substring(0, aNumber.length() - 1);
      } else {
    	  aCount = aContacts.get(position).Count;
    	  // An unsaved row with no messages opens nothing.
    	  if (aCount == 0) return;
			aNumber += "%" + aContacts.get(position).Name;
			sArg += " address like ?"; 
      }

      
      Intent myIntent = new Intent();
  	  // SMSList is started by class name; it receives the LIKE arguments joined by commas, the
  	  // matching selection, the saved flag and the display name.
  	  myIntent.setClassName(Preferences.PackageName, Preferences.PackageName+".SMSList");
  	  myIntent.putExtra(Preferences.PhoneNumberParameter, aNumber);
  	  myIntent.putExtra(Preferences.PhoneNumberArgument, sArg);
  	  myIntent.putExtra(Preferences.IsSavedContact, aIsSavedContact);
  	  myIntent.putExtra(Preferences.ContactName, aContacts.get(position).Name);
 	  startActivity(myIntent);
    }
}
