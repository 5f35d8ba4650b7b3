/*
 * Lists the SMS messages for one contact or number and lets the user hide or delete a checked
 * subset. onCreate reads the number(s), selection clause and contact name from the starting
 * Intent. PopulateList then queries the SMS provider and fills the parallel arrays TextArray
 * (display text) and IdArray (provider row ids), and the button handlers use these to map a
 * checked list entry back to a message. Hide copies each unlocked checked message into the app
 * database via DBAdapter.insertSms, with body and address encrypted through Security, and then
 * removes it from the provider. Delete only removes it. Both rebuild the list afterwards.
 */
package pritaRel.SMSSafe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;

public class SMSList extends Activity {
	/**
	 * Provider row id for each list row, at the same index as TextArray; both arrays are replaced
	 * on every PopulateList call.
	 */
	private Integer[] IdArray;
	private String[] TextArray;
	/**
	 * Flipped by the clear-flags button, so successive presses alternately check and uncheck every
	 * row, starting with check.
	 */
	private Boolean CheckedStatus=false;
	/**
	 * aNumber is one number or, for a saved contact, a comma-separated list. sArg is the selection
	 * clause and must carry one ? per value taken from aNumber.
	 */
	private String aNumber,sArg,aContactName;
	private Boolean aIsSavedContact;
	private ImageButton mBtnDelete;
	private ImageButton mBtnSave;
	private ListView mSmsList;
	private ImageButton mBtnClearFlags;
	/**
	 * Projection for the list query; body, type and id are read back by column name in
	 * PopulateList.
	 */
	private String[] fields = new String[] {Preferences.c_id,Preferences.cBodyCol,Preferences.cAddressCol,Preferences.cDateCol,Preferences.cTypeCol};
    /**
     * Queries newest-first and builds the display and id arrays, then installs a fresh
     * multiple-choice adapter, which also drops any previous checks.
     */
    private void PopulateList()
    {
        Cursor sms_cursor=null;
    	if (aIsSavedContact) {
    		// For example, "555,556" becomes two selection arguments, so sArg needs exactly two
    		// placeholders.
    		String[] arNumber=aNumber.split(",");
    		sms_cursor=managedQuery(Preferences.uriSms, fields,
    				sArg,arNumber,
    				Preferences.DateDescSortOrder);
    	}
    	else {
    		sms_cursor=managedQuery(Preferences.uriSms, fields,
    				sArg,
    				new String[]{aNumber},
    				Preferences.DateDescSortOrder);
    		
    	}
    	// If the query returns null, TextArray and IdArray keep their previous contents and the
    	// adapter is built from those.
    	if (sms_cursor!=null)
    	{
    		TextArray=new String[sms_cursor.getCount()];
    		IdArray=new Integer[TextArray.length];
    		if (sms_cursor.moveToFirst())
				for (int i=0;i < sms_cursor.getCount();i++)
				{
					// A type value of 1 gets a ">> " prefix, and any other type gets "<< ".
					String s=sms_cursor.getInt(sms_cursor.getColumnIndexOrThrow(Preferences.cTypeCol))==1? ">> ": "<< ";
					TextArray[i]=s+sms_cursor.getString(sms_cursor.getColumnIndexOrThrow(Preferences.cBodyCol));
					IdArray[i]=sms_cursor.getInt(sms_cursor.getColumnIndexOrThrow(Preferences.c_id));
					sms_cursor.moveToNext();
				}
    	}
		ZebraAdapter zebra=new ZebraAdapter(this, R.layout.simple_list_item_multiple_choice, TextArray, Preferences.ColorSchema_1);
		mSmsList.setAdapter(zebra);
        mSmsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        aNumber=getIntent().getStringExtra(Preferences.PhoneNumberParameter);
        sArg=getIntent().getStringExtra(Preferences.PhoneNumberArgument);
        // Defaults to true when the extra is absent, which selects the comma-split query path.
        aIsSavedContact=getIntent().getBooleanExtra(Preferences.IsSavedContact,true);
        aContactName=getIntent().getStringExtra(Preferences.ContactName);
        setContentView(R.layout.sms_manager);
        mBtnSave=(ImageButton)findViewById(R.id.btnSave);
        mBtnDelete=(ImageButton)findViewById(R.id.btnDelete);
        mBtnClearFlags=(ImageButton)findViewById(R.id.btnClearFlags);
        mSmsList=(ListView)findViewById(R.id.SmsListView);
        // Keeps row clicks toggling the check state instead of giving focus to views inside the
        // row.
        mSmsList.setItemsCanFocus(false);
        PopulateList();
        mBtnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Captured as final so the dialog callback acts on the selection as it was when
		        // the button was pressed.
		        final long[] Ids=mSmsList.getCheckItemIds();
		        if (Ids.length!=0) {
		        	String msg="确认要隐藏么 "+(Ids.length>1? String.valueOf(Ids.length)+" 选择的信息?":" 选择的信息?");
		        	new AlertDialog.Builder(SMSList.this)
		            .setIcon(R.drawable.alert_dialog_icon)
		            .setTitle(msg)
		            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
				        	DBAdapter db=new DBAdapter(getApplicationContext());
				        	Security aSecurity=new Security(getApplicationContext());
		                	for (int i=0;i < Ids.length;i++)
		                	{
		                       	// Each checked id is used as an index into IdArray to recover the
		                       	// provider row id.
		                       	String sId=String.valueOf(IdArray[(int)Ids[i]]);
		                       	// The locked=0 condition makes locked messages return no row, so
		                       	// they are neither copied nor removed.
		                       	Cursor sms_cur=managedQuery(Preferences.uriSms, null,Preferences.cLockedCol+"=0 and "+Preferences.c_id+"=?",
		                       					new String[]{sId}, null);
		                       	if (sms_cur!=null && sms_cur.moveToFirst())
		                       	{
			                    String sms_body=sms_cur.getString(sms_cur.getColumnIndexOrThrow(Preferences.cBodyCol));
			                    sms_body=aSecurity.encrypt(sms_body.getBytes());
			                    String sms_person=sms_cur.getString(sms_cur.getColumnIndexOrThrow(Preferences.cAddressCol));
		                    	sms_person=aSecurity.encrypt(sms_person.getBytes());
		                    	long sms_date=sms_cur.getLong(sms_cur.getColumnIndexOrThrow(Preferences.cDateCol));
		                    	String sms_flag;
		                    	// For a saved contact the flag is the encrypted contact name;
		                    	// otherwise it is the already-encrypted address.
		                    	if (aIsSavedContact)
		                    		sms_flag=aSecurity.encrypt(aContactName.getBytes());
		                    	else
		                    		sms_flag=sms_person; 
		                    	int sms_protocol=sms_cur.getInt(sms_cur.getColumnIndexOrThrow(Preferences.cProtocolCol)); 
		                    	int sms_type=sms_cur.getInt(sms_cur.getColumnIndexOrThrow(Preferences.cTypeCol));
		                    	String sms_subject=sms_cur.getString(sms_cur.getColumnIndexOrThrow(Preferences.cSubjectCol));
		                    	int sms_read=sms_cur.getInt(sms_cur.getColumnIndexOrThrow(Preferences.cReadCol));
		                    	int sms_status=sms_cur.getInt(sms_cur.getColumnIndexOrThrow(Preferences.cStatusCol));
		                    	// The copy is inserted before the provider row is deleted, so the
		                    	// message is stored before it disappears from the inbox.
		                    	db.insertSms(sms_body, sms_person, sms_flag, sms_date, sms_protocol, sms_type, sms_subject, sms_read, 0, sms_status);
		                    	getContentResolver().delete(Preferences.uriSms, Preferences.c_id+"=?", new String[]{sId});
			                    sms_cur.moveToNext();
		                       	}
		                	}
			    			// Rebuilt only after all checked messages are processed, because
			    			// IdArray indexes refer to the list as it was before any removal.
			    			PopulateList();
		                }}
		            )
		            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		            }})
		            .show();
		        }
			}});
        mBtnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        final long[] Ids=mSmsList.getCheckItemIds();
		        if (Ids.length!=0) {
		        	String msg="确认要删除么 "+(Ids.length>1? String.valueOf(Ids.length)+" 选择的信息?":" 选择的信息?");
		        	new AlertDialog.Builder(SMSList.this)
		            .setIcon(R.drawable.alert_dialog_icon)
		            .setTitle(msg)
		            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
				        for (int i=0;i < Ids.length;i++)
		                	{
		                       	String sId=String.valueOf(IdArray[(int)Ids[i]]);
		                       	
		                       	Cursor sms_cursor1=managedQuery(Preferences.uriSms, null,
		                       			Preferences.cLockedCol+"=0 and "+Preferences.c_id+"=?", 
							    		new String[]{sId}, 
							    		null);
			                    // Uses the same locked=0 filter as hiding, so a locked message
			                    // yields no row and is left in place.
			                    if (sms_cursor1.moveToFirst()) {
				                    getContentResolver().delete(Preferences.uriSms, 
		                            Preferences.c_id+"=?", 
		                            new String[]{sId});
				                    sms_cursor1.moveToNext();
			                    }
			    			}
				        PopulateList();
		            }}
		            )
		            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		            }})
		            .show();
		        }
			}});
        mBtnClearFlags.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckedStatus=!CheckedStatus;
				// Applies the new state to every row, not only the checked ones.
				for (int i=0;i<mSmsList.getCount();i++) mSmsList.setItemChecked(i, CheckedStatus);
			}});
	}
}
