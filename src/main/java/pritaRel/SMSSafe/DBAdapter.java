/*
 * Keeps a private SQLite copy of SMS messages plus one settings row holding the schema version,
 * the encrypted password, a key and the last visit time. The helper opens or creates the database
 * file but builds no tables. Init drops and recreates both tables and stores the first password,
 * so it must run before any other call reads or writes them. The password goes through the
 * Security class with a one-character PasswordFlag prefix; getPassword removes that prefix and
 * also loads the stored key into Preferences.CurrentKey. DatabaseUpdate moves a version-1 SMS
 * table to the current columns.
 */
package pritaRel.SMSSafe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.Date;

public class DBAdapter {

    private final Context context; 
    private static final String TAG = "DBAdapter";
    
    private static final String DATABASE_NAME = "sms_safe";
    private static final String SMS_TABLE = "sms";
    private static final String PREFS_TABLE = "prefs";

    private static final String ACTUALVERSION = "actual_version";
    private static final String LASTVISITED = "last_visited";
    //Column names
    public static final String VERS = "actual_version";
    public static final String PASSWORD = "password";
    public static final String KEY = "key";

    /**
     * Columns mirror the Android SMS provider fields, with the body, person, flag and date under
     * the app's own names from Preferences.
     */
    private static final String SMS_TABLE_CREATE =
                "create table " + SMS_TABLE + "(" + 
            	Preferences.c_id + " integer primary key autoincrement," + 
                Preferences.BODY + " text," + 
                Preferences.PERSON + " text," + 
                Preferences.FLAG + " text," + 
                Preferences.DATED + " integer," + 
                Preferences.cProtocolCol + " integer," + 
                Preferences.cTypeCol + " integer," + 
                Preferences.cSubjectCol + " text," + 
                Preferences.cReadCol + " integer," + 
                Preferences.cStatusCol + " integer," +
                Preferences.cSeenCol + " integer)";

    /**
     * Meant to hold a single row; the updates below pass no where clause, so they change every
     * row.
     */
    private static final String PREFS_CREATE =
    	"create table " + PREFS_TABLE + "(" + 
    	Preferences.c_id + " integer primary key autoincrement, " + 
        ACTUALVERSION + " text, " + 
      	PASSWORD + " text, " + 
      	KEY + " text, " + 
      	LASTVISITED + " integer); ";


    private SQLiteDatabase db;
    
    
    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, Preferences.DBVERSION);
        }
        /**
         * Left empty on purpose, because tables are only built by Init once a password exists.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        	//Tables are created in Init, where the password is known.
        }
        /**
         * Only logs. Column changes are applied by DatabaseUpdate, which reads the version stored
         * in the prefs table.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
        }
    }    
 
    public DBAdapter(Context ctx) 
    {
        this.context = ctx;
        OpenHelper openHelper = new OpenHelper(this.context);
        // The database is opened when the adapter is built; close() releases it and sets db to
        // null, after which the adapter cannot be used.
        this.db = openHelper.getWritableDatabase();
    }
        
    public void close() 
    {
    	if (db != null) 
        	if (db.isOpen()) db.close();
    	db = null;
    }
    
    /**
     * Drops both tables first, so calling it on an existing database erases all saved messages and
     * the old password.
     */
    public boolean Init(String aPassword) 
    {
    	//SMS table creation only is done here, not in onCreate Event.
    	db.execSQL("DROP TABLE IF EXISTS " + SMS_TABLE);
        db.execSQL(SMS_TABLE_CREATE);

        db.execSQL("DROP TABLE IF EXISTS " + PREFS_TABLE);
        db.execSQL(PREFS_CREATE);    	
       
		Date now = new Date();
		
		// The shared key is set before it is stored, so memory and the table agree.
		Preferences.CurrentKey = "KEY_PLACEHOLDER"; 
			    		
        ContentValues args = new ContentValues();
        args.put(VERS, Preferences.DBVERSION);
        args.put(KEY, Preferences.CurrentKey);
        args.put(LASTVISITED, now.getTime());
        // Inserts the settings row without a password; the update below then writes the encrypted
        // password into it.
        db.insert(PREFS_TABLE, null, args);

        ContentValues args2 = new ContentValues();
    	args2.put(PASSWORD, EncriptPassword(aPassword));
    	return (db.update(PREFS_TABLE, args2, null, null) != -1);  
    	
    }    

    public long insertSms(String sms_body, String sms_person, String sms_flag, 
    		long dated, int sms_protocol, int sms_type, String sms_subject, 
    		int sms_read, int sms_seen, int sms_status) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(Preferences.BODY, sms_body);
        initialValues.put(Preferences.PERSON, sms_person);
        initialValues.put(Preferences.FLAG, sms_flag);
        initialValues.put(Preferences.DATED, dated);
        initialValues.put(Preferences.cProtocolCol, sms_protocol);
        initialValues.put(Preferences.cTypeCol, sms_type);
        initialValues.put(Preferences.cSubjectCol, sms_subject);
        initialValues.put(Preferences.cReadCol, sms_read);
        initialValues.put(Preferences.cSeenCol, sms_seen);
        initialValues.put(Preferences.cStatusCol, sms_status);
        // Returns the new row id, or -1 if SQLite rejected the insert.
        return db.insert(SMS_TABLE, null, initialValues);
    }


    public boolean deleteSms(long rowId) 
    {
        // True only when a row with that id existed and was deleted.
        return db.delete(SMS_TABLE, Preferences.c_id + 
        		"=" + rowId, null) > 0;
    }


    public Cursor getAllSms() 
    {
        // Newest first by the stored date; only five columns are returned.
        return db.query(SMS_TABLE, new String[] {
        		Preferences.c_id,
        		Preferences.BODY, 
        		Preferences.PERSON, 
        		Preferences.FLAG, 
        		Preferences.DATED },
        		null, null, null, null, Preferences.DATED + " desc");
    }


    public Cursor getSmsById(long rowId) throws SQLException 
    {
        Cursor c = 
        	db.query(SMS_TABLE, null, 
        			Preferences.c_id + "=" + rowId, null, 
        			null, null, null, null);
        // The cursor is already on its first row. With no matching id it is empty, and moveToFirst
        // returns false.
        c.moveToFirst();
        return c;
    }


    public boolean UpdatePassword(String aPassword) {
    	ContentValues args = new ContentValues();
    	args.put(PASSWORD, EncriptPassword(aPassword));
    	boolean x = false;
    	try {
	    	// Any failure is caught and reported as false, the same result as when no row was
	    	// changed.
	    	x = db.update(PREFS_TABLE, args, null, null) > 0; 
    	} catch (Exception ex) {
    	}
    	return x;
    }

    public Cursor getPrefs() throws SQLException
    {
        // Positioned on the first row, so the caller can read the settings directly.
        Cursor c = 
        	db.query(true, PREFS_TABLE, 
        			new String[] {	ACTUALVERSION, 
        							PASSWORD, 
        							KEY, 
        							LASTVISITED }
        			, null, null, null, null, null, null);
        c.moveToFirst();
        return c;
    }

    
    public String EncriptPassword(String aPassword) {
    	Security aSecurity;
    	
	    aSecurity = new Security(context);
    	// The stored value is PasswordFlag ("h") followed by the Security output; getPassword
    	// relies on this single leading character.
    	return Preferences.PasswordFlag + aSecurity.encrypt(aPassword.getBytes());
    }
    
    
    public String getPassword() {
    	Cursor c = null;
    	String aPassword;
    	Security aSecurity;
    	
    	try {
    		try {
		        c = db.query(true, PREFS_TABLE, new String[] {PASSWORD, KEY}
		        , null, null, null, null, null, null);
		        c.moveToFirst();
    		} catch (Exception ex) {
    			// A failed query gives null instead of throwing; the finally block still closes
    			// any cursor.
    			return null;
    		}
	        aPassword = c.getString(c.getColumnIndex(PASSWORD));
	        // Side effect: reading the password also loads the stored key into the shared
	        // Preferences.CurrentKey.
	        Preferences.CurrentKey = c.getString(c.getColumnIndex(KEY));
	        
    	} finally {
    		if (c != null) c.close();
    	}
    	
	    aSecurity = new Security(context);
    	// substring(1) removes the PasswordFlag prefix added by EncriptPassword before decrypting.
    	return aSecurity.decrypt(aPassword.substring(1));
    }


    /**
     * Adds the six provider columns that version 1 of the SMS table lacked; SQLite fails if a
     * column already exists.
     */
    public boolean DatabaseUpdate1_2() 
    {
        db.execSQL("alter table " + SMS_TABLE + " add column " + Preferences.cSubjectCol + " text");
        db.execSQL("alter table " + SMS_TABLE + " add column " + Preferences.cProtocolCol + " integer");
        db.execSQL("alter table " + SMS_TABLE + " add column " + Preferences.cTypeCol + " integer");
        db.execSQL("alter table " + SMS_TABLE + " add column " + Preferences.cReadCol + " integer");
        db.execSQL("alter table " + SMS_TABLE + " add column " + Preferences.cStatusCol + " integer");
        db.execSQL("alter table " + SMS_TABLE + " add column " + Preferences.cSeenCol + " integer");
        return true;
    }

    public boolean DatabaseUpdate() 
    {
    	boolean x = false;
    	ContentValues args = null;
    	SQLiteStatement stmt = null;
    	
    	try {
	    	stmt = db.compileStatement("SELECT " + VERS + " FROM " + PREFS_TABLE);
	    	
	    	// A stored version of 1 triggers the column upgrade and writes DBVERSION back. Any
	    	// other version counts as current, and any exception gives false.
	    	if (stmt.simpleQueryForLong() == 1) {
	    		DatabaseUpdate1_2();
	    		args = new ContentValues();
	    		args.put(VERS, Preferences.DBVERSION);
	    		x = db.update(PREFS_TABLE, args, null, null) > 0;	
	    	} else x = true;
    	} catch (Exception ex2) {
    	} finally {
    		if (stmt != null) stmt.close();
    	}
		return x;
    } 
}
