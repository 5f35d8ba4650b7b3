/*
 * Drives the contact list, the per-contact message list and the hidden-message screen under
 * Robolectric, then checks both the phone's SMS store and the app database. Every test starts from
 * the fixture built in setUp: three contacts, seven phone messages and an empty safe. Actions that
 * ask for confirmation go through confirm before anything is asserted. rows and phoneBodies
 * flatten a list or the store into one string, so a whole ordering is compared in one assertion.
 */
package pritaRel.SMSSafe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import phone.ContactsStore;
import phone.SmsStore;

/**
 * The message screens over the stand-in phone stores.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private ContentResolver cr;

	@Before
	public void setUp() {
		// Both providers must be registered before any activity or insert touches them, and each
		// registration starts with empty in-memory tables.
		Robolectric.setupContentProvider(SmsStore.class, "sms");
		Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
		cr = context.getContentResolver();
		// Sets the static Preferences state, then initialises the database with the same pw that
		// hiddenMessages later passes to SMSView.
		Preferences.CurrentKey = null;
		Preferences.CurrentPassword = "pw";
		new DBAdapter(context).Init("pw");

		Bitmap photo = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Alice has a 3x3 PNG photo and two numbers, and Bob has one number and no photo. Carol
		// has a number but no messages, so she never shows in the contact list.
		contact("Alice", png.toByteArray(), "0611111111", "0622222222");
		contact("Bob", null, "0633333333");
		contact("Carol", null, "0644444444");

		// The +33 form of Alice's first number still counts as Alice, and 555 matches no contact.
		// Type 1 rows list with >>, type 2 with <<, and locked=1 rows survive hide and delete.
		sms("+33611111111", 1, "a1", 1000, 0);
		sms("0622222222", 2, "a2", 3000, 0);
		sms("0611111111", 1, "a-locked", 1500, 1);
		sms("0633333333", 1, "b1", 2000, 0);
		sms("555", 1, "u1", 4000, 0);
		sms("555", 1, "u0", 500, 0);
		sms("555", 1, "u-locked", 600, 1);
	}

	private void contact(String aName, byte[] aPhoto, String... aNumbers) {
		ContentValues values = new ContentValues();
		values.put("display_name", aName);
		values.put("data15", aPhoto);
		long id = Long.parseLong(cr.insert(Preferences.uriContact, values).getLastPathSegment());
		for (String aNumber : aNumbers) {
			values = new ContentValues();
			values.put("contact_id", id);
			values.put("data1", aNumber);
			cr.insert(Preferences.uriPhone, values);
		}
	}

	private void sms(String aAddress, int aType, String aBody, long aDate, int aLocked) {
		ContentValues values = new ContentValues();
		values.put(Preferences.cAddressCol, aAddress);
		values.put(Preferences.cTypeCol, aType);
		values.put(Preferences.cBodyCol, aBody);
		values.put(Preferences.cDateCol, aDate);
		values.put(Preferences.cLockedCol, aLocked);
		values.put(Preferences.cProtocolCol, 0);
		cr.insert(Preferences.uriSms, values);
	}

	/** Bodies in the phone's store, newest first. */
	private String phoneBodies() {
		Cursor c = cr.query(Preferences.uriSms, null, null, null, Preferences.DateDescSortOrder);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) s.append(c.getString(c.getColumnIndex(Preferences.cBodyCol))).append(' ');
		// The bodies are joined with single spaces; deleteRemovesHiddenMessages splits this string
		// to count messages, which works because no fixture body has a space.
		return s.toString().trim();
	}

	private static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		// Each row's toString is followed by |, so three rows give a|b|c| with a trailing
		// separator.
		for (int i = 0; i < list.getCount(); i++) s.append(list.getItemAtPosition(i)).append('|');
		return s.toString();
	}

	private static void confirm() {
		((AlertDialog)ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted, so assertions see the list and
		// the stores after the action.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks one row of a fresh contact list and returns the intent it started; in this fixture
	 * position 0 is 555 and position 1 is Alice.
	 */
	private Intent openContact(int position) {
		ContactsForm form = Robolectric.buildActivity(ContactsForm.class).setup().get();
		shadowOf(form.getListView()).performItemClick(position);
		return shadowOf(form).getNextStartedActivity();
	}

	@Test
	public void contactsWithMessages() {
		ContactsForm form = Robolectric.buildActivity(ContactsForm.class).setup().get();
		ListView list = form.getListView();
		ListAdapter adapter = form.getListAdapter();
		assertEquals(3, adapter.getCount());
		// Contacts are ordered by their newest message: 555 at 4000, Alice at 3000, Bob at 2000.
		// Columns 1 to 3 hold the name (or the bare address), the message count and the newest
		// body.
		String[] expected = {"555 (3) u1", "Alice (3) a2", "Bob (1) b1"};
		for (int i = 0; i < 3; i++) {
			Cursor c = (Cursor)adapter.getItem(i);
			assertEquals(expected[i], c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
		}
		Bitmap alicePhoto = ((BitmapDrawable)((ImageView)adapter.getView(1, null, list).findViewById(R.id.contact_image)).getDrawable()).getBitmap();
		Bitmap bobPhoto = ((BitmapDrawable)((ImageView)adapter.getView(2, null, list).findViewById(R.id.contact_image)).getDrawable()).getBitmap();
		assertEquals(3, alicePhoto.getWidth());
		// Alice's stored photo keeps its 3-pixel width, while Bob, who has no photo, gets a
		// default image 48 pixels wide.
		assertEquals(48, bobPhoto.getWidth());

		shadowOf(list).performItemClick(1);
		Intent intent = shadowOf(form).getNextStartedActivity();
		assertEquals(SMSList.class.getName(), intent.getComponent().getClassName());
		assertEquals("Alice", intent.getStringExtra(Preferences.ContactName));
		SMSList messages = Robolectric.buildActivity(SMSList.class, intent).setup().get();
		// Alice's messages come newest first: a2 at 3000 is sent, so it shows <<, and a-locked at
		// 1500 and a1 at 1000 are received.
		assertEquals("<< a2|>> a-locked|>> a1|", rows((ListView)messages.findViewById(R.id.SmsListView)));
	}

	@Test
	public void hideMovesCheckedMessagesIntoTheSafe() {
		SMSList messages = Robolectric.buildActivity(SMSList.class, openContact(1)).setup().get();
		ListView list = (ListView)messages.findViewById(R.id.SmsListView);
		// btnClearFlags toggles the checks: the first press checks all three rows, the second
		// clears them, and the third checks them again before hiding.
		messages.findViewById(R.id.btnClearFlags).performClick();
		assertEquals(3, list.getCheckedItemCount());
		messages.findViewById(R.id.btnClearFlags).performClick();
		assertEquals(0, list.getCheckedItemCount());
		messages.findViewById(R.id.btnClearFlags).performClick();
		messages.findViewById(R.id.btnSave).performClick();
		confirm();

		// Only the unlocked a2 and a1 move into the safe; a-locked stays in both the list and the
		// phone store.
		assertEquals(">> a-locked|", rows(list));
		assertEquals("u1 b1 a-locked u-locked u0", phoneBodies());
		Cursor c = new DBAdapter(context).getAllSms();
		Security aSecurity = new Security(context);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		String body = c.getString(c.getColumnIndex(Preferences.BODY));
		// The first safe row holds a2 encrypted, and its FLAG column keeps the contact name, also
		// encrypted.
		assertNotEquals("a2", body);
		assertEquals("a2", aSecurity.decrypt(body));
		assertEquals("Alice", aSecurity.decrypt(c.getString(c.getColumnIndex(Preferences.FLAG))));
	}

	@Test
	public void deleteRemovesUnlockedMessagesFromThePhone() {
		SMSList messages = Robolectric.buildActivity(SMSList.class, openContact(0)).setup().get();
		ListView list = (ListView)messages.findViewById(R.id.SmsListView);
		// The unknown sender is listed by its address, newest first: u1 at 4000, u-locked at 600,
		// u0 at 500.
		assertEquals(">> u1|>> u-locked|>> u0|", rows(list));
		messages.findViewById(R.id.btnClearFlags).performClick();
		messages.findViewById(R.id.btnDelete).performClick();
		confirm();
		assertEquals(">> u-locked|", rows(list));
		// Delete removes u1 and u0 from the phone but, unlike hide, copies nothing into the safe.
		assertEquals("a2 b1 a-locked a1 u-locked", phoneBodies());
		assertEquals(0, new DBAdapter(context).getAllSms().getCount());
	}

	private void hidden(String aName, String aAddress, String aBody, long aDate) {
		Security aSecurity = new Security(context);
		// Stores one row the way the safe holds it, with body, address and name each encrypted by
		// Security, plus the date; the other arguments are the same in every call.
		new DBAdapter(context).insertSms(aSecurity.encrypt(aBody.getBytes()), aSecurity.encrypt(aAddress.getBytes()),
				aSecurity.encrypt(aName.getBytes()), aDate, 0, 1, null, 1, 0, -1);
	}

	private SMSView hiddenMessages() {
		Intent intent = new Intent(context, SMSView.class).putExtra(Preferences.PasswordParameter, "pw");
		return Robolectric.buildActivity(SMSView.class, intent).setup().get();
	}

	@Test
	public void hiddenListShowsNamesAndSender() {
		hiddenMessages();
		assertEquals("无隐藏信息", ShadowToast.getTextOfLatestToast());

		hidden("Alice", "0611111111", "你好", 2000);
		hidden("555", "555", "u9", 1000);
		ListView list = (ListView)hiddenMessages().findViewById(R.id.SmsListView);
		// Rows read name: body, newest first (2000 before 1000), and the Chinese body shows that
		// non-ASCII text survives the round trip.
		assertEquals("Alice: 你好|555: u9|", rows(list));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		// A long press on row 1 toasts the decrypted sender address.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("From 555 at "));
	}

	@Test
	public void unhidePutsMessagesBackWithTheirAddress() {
		hidden("Alice", "0611111111", "h1", 9000);
		hidden("Alice", "+33699999999", "h2", 8000);
		hidden("555", "555", "h3", 7000);
		SMSView view = hiddenMessages();
		view.findViewById(R.id.btnClearFlags).performClick();
		view.findViewById(R.id.btnUnhide).performClick();
		confirm();

		// Unhide empties both the list and the safe.
		assertEquals(0, view.<ListView>findViewById(R.id.SmsListView).getCount());
		assertEquals(0, new DBAdapter(context).getAllSms().getCount());
		// body like 'h%' selects only the restored rows, ordered 9000, 8000, 7000.
		Cursor c = cr.query(Preferences.uriSms, null, "body like 'h%'", null, Preferences.DateDescSortOrder);
		// h1 keeps its address and h3 stays 555. h2's +33699999999 matches none of Alice's
		// numbers, and it comes back as 0622222222, her other fixture number.
		String[] addresses = {"0611111111", "0622222222", "555"};
		for (String aAddress : addresses) {
			c.moveToNext();
			assertEquals(aAddress, c.getString(c.getColumnIndex(Preferences.cAddressCol)));
		}
	}

	@Test
	public void deleteRemovesHiddenMessages() {
		hidden("Alice", "0611111111", "h1", 9000);
		hidden("555", "555", "h3", 7000);
		SMSView view = hiddenMessages();
		ListView list = (ListView)view.findViewById(R.id.SmsListView);
		// Only row 1, the 555 message h3, is checked.
		list.setItemChecked(1, true);
		view.findViewById(R.id.btnDelete).performClick();
		confirm();
		assertEquals("Alice: h1|", rows(list));
		// Deleting from the safe leaves the phone store's seven fixture messages untouched.
		assertEquals(7, phoneBodies().split(" ").length);
	}
}
