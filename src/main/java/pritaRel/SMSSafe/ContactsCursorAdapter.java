/*
 * Binds conversation rows to list items and sets each row's picture from the contact photo.
 * bindView loads the photo for the row's _id, then lets SimpleCursorAdapter fill in the text
 * columns. Both the constructor and loadContactPhoto use one shared context and content resolver.
 */
package pritaRel.SMSSafe;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import java.io.IOException;
import java.io.InputStream;

public class ContactsCursorAdapter extends SimpleCursorAdapter {
	
	/**
	 * Static fields, so every adapter instance overwrites them. loadContactPhoto reads these
	 * rather than its own parameter, so an adapter must be constructed before it is called.
	 */
	private static Context _context;
    private static ContentResolver _cr;

    public ContactsCursorAdapter(ContentResolver cr, Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        _context = context;
        _cr = cr;
	}
    
    public static Bitmap loadContactPhoto(ContentResolver cr, long  id) {
    	
    	InputStream input = null;
    	
    	// Unsaved senders carry id -1 (Preferences.UnsavedContactsId), so they skip the lookup and
    	// get the default picture.
    	if (id > 0) { //If Contact isn't in Contacts photo will be null
	    	Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
	    	input = ContactsContract.Contacts.openContactPhotoInputStream(_cr, uri);
    	}

    	// A null stream means either no id or a contact without a photo; both fall back to the
    	// bundled ic_contact_picture drawable.
    	if (input == null) 	return BitmapFactory.decodeResource(_context.getResources(), R.drawable.ic_contact_picture);

    	Bitmap aBitmap = BitmapFactory.decodeStream(input);
    	try {
    		input.close();
    	} catch (IOException e) {
    	}
    	return aBitmap;
	}

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        
    	long LongId = cursor.getLong(cursor.getColumnIndex("_id"));

    	ImageView aImageView = (ImageView) view.findViewById(R.id.contact_image);
    	Bitmap bitmap = loadContactPhoto(_cr, LongId);
        aImageView.setImageBitmap(bitmap);
    	
    	// The picture is set before the superclass binds the mapped text columns into the same
    	// view.
    	super.bindView(view, context, cursor);
    }

}
