/*
 * Holds one row of the conversation list (a contact or bare address, its message count, and its
 * latest SMS text and time), plus the formatting used to display that row.
 */
package pritaRel.SMSSafe;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;

public class ContactItem {
	 
    Context _context;
    
	/**
	 * A Contacts id, or Preferences.UnsavedContactsId when the sender is not a saved contact; in
	 * that case Name holds the raw SMS address.
	 */
	long _Id;
	Boolean IsContact;
	String Name;
    Integer Count;
    String SmsText;
    long SmsDate; 
    
    public ContactItem(Context context, long aId, Boolean IsContact, String aName, Integer aCount, String aSmsText, Long aSmsDate){
    	this._context = context;
    	this._Id = aId;
    	this.IsContact = IsContact; 
    	this.Name = aName;
        this.Count = aCount;
        this.SmsText = aSmsText;
        this.SmsDate = aSmsDate;
    }
    
    public String getStrCount() {
    	String result = "";
    	// A count of 3 gives "(3)", while 0 or less gives an empty string, so no brackets appear.
    	if (Count > 0) result = "(" + Count + ")";
    	return result; 
    }

    public String getStrDate() {
    	String result;
        // Messages from today show only their time; older ones show an abbreviated month and day,
        // with no year.
        if (DateUtils.isToday(SmsDate)) {
        	result = DateUtils.formatSameDayTime(SmsDate, System.currentTimeMillis(), DateFormat.MEDIUM, DateFormat.SHORT).toString();
        } else {
        	result = DateUtils.formatDateTime(_context, SmsDate, 
            			DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
        	
        }
        return result; 
    }
}
