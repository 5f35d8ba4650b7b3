/*
 * Lists the hidden messages that DBAdapter stores encrypted, decrypting each with Security and
 * showing one "flag: body" row per message in a multiple-choice list. onCreate compares the
 * password extra with Preferences.CurrentPassword, wires three buttons and calls PopulateList,
 * which rebuilds TextArray and IdArray together so that a list position maps to a database row id.
 * Unhide turns each selected row into a ContentValues record, inserts it into Preferences.uriSms
 * with an address chosen by recovContact, then deletes the row; Delete only removes rows. Both
 * refresh the list afterwards, and the third button toggles every check mark.
 */
package pritaRel.SMSSafe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

/**
 * This file manages SMS that were marked as hidden
 * 
 * SMS are encrypted in database in order to prevent cracking by scanning any byte reserved 
 *
 */
public class SMSView extends Activity {
	private ImageButton mBtnUnhide;

	private ImageButton mBtnDelete;
	
	private ImageButton mBtnClearFlags;
	
	private ListView mSmsList;
	
	/**
	 * Display strings, rebuilt by every PopulateList call; entry i is the text of list position i.
	 */
	private String[] TextArray;
	
	/**
	 * Entry i is the database id of the row shown at list position i; the button handlers and the
	 * long-click handler translate positions through it.
	 */
	private Integer[] IdArray;
	
	/**
	 * Set by PopulateList and read once in onCreate to decide whether to show the empty-list
	 * toast.
	 */
	private Boolean ListIsEmpty=true;
	
	/**
	 * State last applied to every row by the third button; starting at false means the first press
	 * checks all rows.
	 */
	private Boolean CheckedStatus=false;
	
	private DBAdapter db;
	
	
	
	/**
	 * get all hidden sms from database, decrypt sms and display them
	 */
	private void PopulateList(){
		// The cursor is closed in the finally block even if decryption throws; with zero rows both
		// arrays are empty and moveToFirst returns false, so the loop never runs.
		Cursor c = db.getAllSms();
		
		try {
			ListIsEmpty = c.getCount() == 0;
			TextArray = new String[c.getCount()];
			IdArray = new Integer[TextArray.length];
			
            if (c.moveToFirst()) {
            	for (int i=0; i<c.getCount();i++){
            		IdArray[i] = c.getInt(c.getColumnIndex(Preferences.c_id));              
                    // The constructor only reads the key from the database while
                    // Preferences.CurrentKey is null, so later instances just reuse it.
                    Security aSecurity = new Security(this.getApplicationContext());
                    String sms_body = aSecurity.decrypt(c.getString(c.getColumnIndex("sms_body")));
                    String sms_flag = aSecurity.decrypt(c.getString(c.getColumnIndex("sms_flag")));
            		// For example, flag "Anna" and body "hi" give the row text "Anna: hi".
            		TextArray[i]=sms_flag+": "+sms_body;
            		
            		// Advancing at the end of each pass keeps the cursor row in step with index i.
            		c.moveToNext();
            	}
            }
		} finally {
			c.close();
		}
        // Each refresh sets a new listener, replacing the old one, and IdArray is read at click
        // time, so it always maps through the latest list.
        mSmsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
             @Override
             public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long rowId) {
                     String s = "nothing...";
                     // Any exception, such as a missing row or a bad column, is swallowed, and the
                     // toast shows whatever s held at that moment, "nothing..." by default.
                     try{
                     long id = IdArray[position];
                     Cursor c  = new DBAdapter(getApplicationContext()).getSmsById(id );
                     
                     try {
                         Security aSecurity = new Security(getApplicationContext());
                         s = aSecurity.decrypt(c.getString(c.getColumnIndex("sms_person")));
                         // Column 4 is read by position, not by name, and treated as epoch
                         // milliseconds for DateUtils.
                         long millis= c.getLong(4);
                         
                         s="From "+s+" at "+DateUtils.formatDateTime(getApplicationContext(), millis, DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_MONTH);
                     }
                     finally {
                            c.close();
                         }
                     }
                     catch(Exception e){}
                     Toast.makeText(getApplication(), s, Toast.LENGTH_LONG).show();
                 return true;
             }
         });		
		
        ZebraAdapter zebra = new ZebraAdapter(SMSView.this, R.layout.simple_list_item_multiple_choice, TextArray, Preferences.ColorSchema_0);
        mSmsList.setAdapter(zebra);
	}
	
	/**
	 * Find the address to restore for a hidden sms
	 * 
	 * 
	 * @param contactName contact name
	 * @param number cell phone number
	 * 
	 * @return number if it is a known phone number, belongs to the named contact or no contact
	 * number is found; otherwise the last phone number found for the named contact
	 */
	private String recovContact(String contactName,String number){
		// The passed number is the default result and is returned unchanged when contactName is
		// null or empty.
		String res = number;
		
		if ((contactName!=null) && !contactName.equals("")){
			//look in phone
			Cursor pCur = this.managedQuery(Preferences.uriPhone, null,"data1=?" ,new String[]{number}, null);
			
            // The number already matches a phone entry's data1, so it is kept as it is.
            if (pCur != null && pCur.moveToFirst()) {
            	return res;
            }
            
            // Holds the last data1 seen in the loop below; it stays "" if no contact matches the
            // name or the contact has no phones, which leaves res as the number.
            String sNumber = "";
            
            //if number not found in phones, look up contact id with contact name
            Cursor ContactCursor = this.managedQuery(Preferences.uriContact, new String[] {Preferences.c_id},"display_name=?", new String[]{contactName}, null);
            
            if (ContactCursor != null && ContactCursor.moveToFirst()) {
            	String sId = ContactCursor.getString(ContactCursor.getColumnIndex(Preferences.c_id));		                        		    
        		// For example, if the contact has numbers A and B and the stored number is C, the
        		// loop ends with sNumber = B and B is returned; if the stored number is A, it is
        		// returned at once.
        		pCur = this.managedQuery(Preferences.uriPhone, null,"contact_id=?" , new String[]{sId}, null);
        		if (pCur != null) {
	        		while (pCur.moveToNext()) {
	        			sNumber=pCur.getString(pCur.getColumnIndexOrThrow("data1"));
	        			if (number.equals(sNumber)) return res;
	        		}
        		}
            }
            //fall back to the last number found for the contact
            if ((sNumber!=null) && !sNumber.equals("")) res=sNumber;
		}

		return res;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DBAdapter(this.getApplicationContext());
        
        //check password
        String aPassword = this.getIntent().getStringExtra(Preferences.PasswordParameter);
        // A mismatch asks the activity to finish.
        if (!aPassword.equals(Preferences.CurrentPassword)) this.finish();
        
        setContentView(R.layout.hide_sms_manager);
        
        mBtnUnhide = (ImageButton) findViewById(R.id.btnUnhide);
        mBtnDelete = (ImageButton) findViewById(R.id.btnDelete);
        mBtnClearFlags = (ImageButton) findViewById(R.id.btnClearFlags);
        
        mSmsList=(ListView) findViewById(R.id.SmsListView);
        // Multiple choice mode is what lets getCheckItemIds report the selected rows that the
        // buttons act on.
        mSmsList.setItemsCanFocus(false);
        mSmsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        PopulateList();

        
        if (ListIsEmpty){
        	Toast.makeText(getApplication(), "无隐藏信息", Toast.LENGTH_LONG).show();
        }
        
        mBtnUnhide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {            

            	// The selection is captured once per click and used later by the dialog callback;
            	// the title gives a count only when more than one message is selected.
            	long[] Ids =mSmsList.getCheckItemIds();
            	
            	String msg="确认不隐藏么 ";
        		if (Ids.length>1) msg+=String.valueOf(Ids.length)+" 选择的信息?";
        		else msg+=" 选择的信息?";
           		            		
            	if (Ids.length>0){
                    new AlertDialog.Builder(SMSView.this)
                	.setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(msg)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            
                             // For each message the insert into the SMS store comes before
                             // deleteSms, so if reading or inserting throws, the exception skips
                             // the delete and the hidden row survives.
                             DBAdapter db = new DBAdapter(getApplicationContext());
                        	// One ContentValues is reused for all rows; every key is put again on
                        	// each pass, overwriting the previous message's values.
                        	ContentValues values = new ContentValues();
            	        	for (int i=0;i<Ids.length;i++){
                        		long id =IdArray[(int) Ids[i]];
                        		Cursor c  = new DBAdapter(getApplicationContext()).getSmsById(id);
                                
                                try {
                                    Security aSecurity = new Security(getApplicationContext());

                                     values.put(Preferences.cProtocolCol,c.getInt(c.getColumnIndex(Preferences.cProtocolCol)));
                                     
                             		// The decrypted flag serves as the contact name for
                             		// recovContact, and the decrypted sms_person as the number to
                             		// check.
                             		String contactName =aSecurity.decrypt(c.getString(c.getColumnIndex("sms_flag")));
                            		String s =aSecurity.decrypt(c.getString(c.getColumnIndex("sms_person")));
                            		s=recovContact(contactName,s);
                             		values.put(Preferences.cAddressCol, s);

                             		String sms_body = aSecurity.decrypt(c.getString(c.getColumnIndex("sms_body")));
                            		values.put(Preferences.cBodyCol,sms_body);
                            		
                                    long millis= c.getLong(c.getColumnIndex("dated"));
                                    values.put(Preferences.cDateCol, millis);

                                     // Type, subject, read and status are copied as stored,
                                     // without decryption; only flag, person and body pass through
                                     // Security.
                                     values.put(Preferences.cTypeCol,c.getInt(c.getColumnIndex(Preferences.cTypeCol)));
                                     values.put(Preferences.cSubjectCol, c.getString(c.getColumnIndex(Preferences.cSubjectCol)));
                                     values.put(Preferences.cReadCol,c.getInt(c.getColumnIndex(Preferences.cReadCol)));
                                     values.put(Preferences.cStatusCol,c.getInt(c.getColumnIndex(Preferences.cStatusCol)));

                             		getContentResolver().insert(Preferences.uriSms, values);                      

                            
                                }
                                finally {
                                    c.close();
                                }                        	

                        		db.deleteSms(id);
            	             }
                            // The refresh comes after the loop because PopulateList replaces
                            // IdArray, which the loop still indexes.
                            PopulateList();
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {} //do nothing
                    })
                    .show();
            	}
             }            

        });	
        
        mBtnDelete.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View view) {
	        	long[] Ids =mSmsList.getCheckItemIds();
	        		
	    		String msg="确认要删除么 ";
	    		if (Ids.length>1) msg+=String.valueOf(Ids.length)+" 选择的信息?";
	    		else msg+=" 选择的信息?";
	    		    		
	        	if (Ids.length>0){
	        		new AlertDialog.Builder(SMSView.this)
	                .setIcon(R.drawable.alert_dialog_icon)
	                .setTitle(msg)
	                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int whichButton) {
	            			DBAdapter db = new DBAdapter(getApplicationContext());
	        	        	for (int i=0;i<Ids.length;i++){
	                    		// Same position-to-id mapping as in Unhide; rows are deleted
	                    		// without being restored anywhere.
	                    		long id =IdArray[(int) Ids[i]];
	 	                		db.deleteSms(id);
	        	             }
	                        PopulateList();
	                    }
	                })
	                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int whichButton) {} //do nothing
	                })
	                .show();
	        		
	        	}
	        }
        });
        
        mBtnClearFlags.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View view) {
	        // The flag is flipped first and then applied to every position from 0 to getCount()-1,
	        // so each press alternates between all checked and all cleared.
	        CheckedStatus=!CheckedStatus;
	        	for (int i=0;i<mSmsList.getCount();i++){
	        		mSmsList.setItemChecked(i, CheckedStatus);
	        	}
	        	
	        }
        });
	            
    }



}
