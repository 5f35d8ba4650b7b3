/*
 * Answers contacts queries from in-memory SQLite, sending data URIs to a phones table and all
 * others to contacts.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the phone's contacts store (content://com.android.contacts), which Robolectric
 * does not provide. In-memory SQLite tables serve contacts (_id, display_name, has_phone_number),
 * data/phones (contact_id, data1) and contacts/<id>/photo (the photo's bytes in data15, no row
 * when there is none). A test registers it with
 * Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts").
 */
public class ContactsStore extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table contacts (_id integer primary key autoincrement, display_name text,"
				+ " has_phone_number integer default 0, data15 blob)");
		db.execSQL("create table phones (_id integer primary key autoincrement, contact_id integer, data1 text)");
		return true;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0).equals("data") ? "phones" : "contacts";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.size() == 3 && path.get(2).equals("photo"))
			return db.query("contacts", new String[] {"data15"}, "_id=? and data15 is not null",
					new String[] {path.get(1)}, null, null, null);
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		if (values.containsKey("contact_id"))
			db.execSQL("update contacts set has_phone_number=1 where _id=?", new Object[] {values.getAsLong("contact_id")});
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}

	/**
	 * Null for every URI here, unlike Android's contacts provider, which returns MIME types.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}
}
