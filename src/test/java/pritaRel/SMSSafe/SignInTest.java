/*
 * Exercises sign-in, first launch, the menu, quit, password change, the about screen and Security
 * under Robolectric against the app's SQLite database. setUp clears the static password and key
 * and marks the purchase check as paid, because SMSSafe closes when that check is unpaid. tearDown
 * sets it back to unpaid, since the flag is static and would otherwise carry into other tests.
 * initDatabase gives a database as a finished first launch leaves it; tests that skip it get the
 * first-launch form.
 */
package pritaRel.SMSSafe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import com.nduoa.check.MarketChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Start, first launch, sign-in, menu, quit, password change and about.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Preferences.CurrentPassword = null;
		Preferences.CurrentKey = null;
		MarketChecker.setPaid(true);
	}

	@After
	public void tearDown() {
		MarketChecker.setPaid(false);
	}

	/** A database holding aPassword, as a first launch leaves it, with the in-memory state cleared. */
	private void initDatabase(String aPassword) {
		DBAdapter db = new DBAdapter(context);
		db.Init(aPassword);
		db.close();
		Preferences.CurrentKey = null;
		Preferences.CurrentPassword = null;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText)activity.findViewById(id)).setText(text);
	}

	private static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Builds a fresh SMSSafe, types the password and presses OK; callers read the outcome from the
	 * toast or from the next started intent.
	 */
	private SMSSafe signIn(String aPassword) {
		SMSSafe activity = Robolectric.buildActivity(SMSSafe.class).setup().get();
		type(activity, R.id.edPassword, aPassword);
		activity.findViewById(R.id.btnOK).performClick();
		return activity;
	}

	/** The app as the launcher starts it from the manifest; the store answers unpaid, so it closes. */
	@Test
	public void launcherStartClosesWhenUnpaid() throws Exception {
		MarketChecker.setPaid(false);
		// Takes the launcher activity from the manifest instead of naming SMSSafe, so the test
		// also checks which activity the launcher starts.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		assertEquals(SMSSafe.class, launcher);
		assertTrue(Robolectric.buildActivity(launcher, launch).setup().get().isFinishing());
	}

	@Test
	public void firstLaunchSetsThePassword() {
		SMSSafe activity = Robolectric.buildActivity(SMSSafe.class).setup().get();
		type(activity, R.id.Password1, "abc");
		type(activity, R.id.Password2, "abd");
		activity.findViewById(R.id.btnOK).performClick();
		// Mismatched entries give a toast and start nothing; the same activity then accepts a
		// matching non-ASCII pair.
		assertEquals("密码不匹配", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(activity));

		type(activity, R.id.Password1, "密码1");
		type(activity, R.id.Password2, "密码1");
		activity.findViewById(R.id.btnOK).performClick();
		Intent menu = nextStarted(activity);
		assertEquals(Preferences.PackageName + ".ChoiceForm", menu.getComponent().getClassName());
		assertEquals("密码1", menu.getStringExtra(Preferences.PasswordParameter));
		// The password is stored as typed, and prefs column 0 records schema version 2 on a fresh
		// database.
		assertEquals("密码1", new DBAdapter(context).getPassword());
		assertEquals("2", new DBAdapter(context).getPrefs().getString(0));
	}

	@Test
	public void signInChecksThePassword() {
		initDatabase("secret");
		SMSSafe activity = signIn("wrong");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(activity));
		// A wrong password also clears the field.
		assertEquals("", ((TextView)activity.findViewById(R.id.edPassword)).getText().toString());

		activity = signIn("secret");
		assertEquals(ChoiceForm.class.getName(), nextStarted(activity).getComponent().getClassName());

		activity = Robolectric.buildActivity(SMSSafe.class).setup().get();
		activity.findViewById(R.id.btnCancel).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void signInUpgradesVersion1Database() {
		initDatabase("secret");
		// Rewinds the database file to version 1: actual_version becomes '1', and the sms table is
		// recreated without the later columns, such as the subject one.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("sms_safe").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("update prefs set actual_version = '1'");
		db.execSQL("drop table sms");
		db.execSQL("create table sms (_id integer primary key autoincrement, sms_body text, sms_person text, sms_flag text, dated integer)");
		db.close();

		// Starting SMSSafe is enough to run the upgrade; afterwards the version reads 2, and a row
		// with a subject can be written and read back.
		Robolectric.buildActivity(SMSSafe.class).setup();

		DBAdapter adapter = new DBAdapter(context);
		assertEquals("2", adapter.getPrefs().getString(0));
		assertTrue(adapter.insertSms("b", "p", "f", 1L, 0, 1, "s", 1, 0, -1) > 0);
		Cursor c = adapter.getSmsById(1);
		assertEquals("s", c.getString(c.getColumnIndexOrThrow(Preferences.cSubjectCol)));
	}

	private ChoiceForm menu(String aPassword) {
		Intent intent = new Intent(context, ChoiceForm.class).putExtra(Preferences.PasswordParameter, aPassword);
		return Robolectric.buildActivity(ChoiceForm.class, intent).setup().get();
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		// With CurrentPassword set to pw, an extra of pw keeps the menu open, while menu("other")
		// at the end finishes at once.
		Preferences.CurrentPassword = "pw";
		ChoiceForm activity = menu("pw");
		assertFalse(activity.isFinishing());
		int[] buttons = {R.id.btnSMS, R.id.btnView, R.id.btnPrefs, R.id.btnAbout};
		Class<?>[] screens = {ContactsForm.class, SMSView.class, PrefsForm.class, AboutForm.class};
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			Intent intent = nextStarted(activity);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// SMSView also receives the password extra.
			if (screens[i] == SMSView.class) assertEquals("pw", intent.getStringExtra(Preferences.PasswordParameter));
		}
		assertTrue(menu("other").isFinishing());
	}

	@Test
	public void quitClosesTheApp() {
		Preferences.CurrentPassword = "pw";
		ChoiceForm activity = menu("pw");
		activity.findViewById(R.id.btnQuit).performClick();
		// Quit goes through SMSSafe: the menu starts it with an intent that makes it finish at
		// once, even with the check paid.
		Intent quit = nextStarted(activity);
		assertEquals(SMSSafe.class.getName(), quit.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(SMSSafe.class, quit).setup().get().isFinishing());
	}

	private PrefsForm changePassword(String aOld, String aNew, String aNew1) {
		PrefsForm activity = Robolectric.buildActivity(PrefsForm.class).setup().get();
		type(activity, R.id.edOldPassword, aOld);
		type(activity, R.id.edPassword, aNew);
		type(activity, R.id.edPassword1, aNew1);
		activity.findViewById(R.id.btnOK).performClick();
		return activity;
	}

	@Test
	public void passwordChange() {
		initDatabase("old");
		Preferences.CurrentPassword = "old";
		// Each failed attempt gives a toast and keeps the form open; only the right old password
		// and a repeated new one finish it.
		assertFalse(changePassword("bad", "new", "new").isFinishing());
		assertEquals("当前密码不匹配", ShadowToast.getTextOfLatestToast());
		assertFalse(changePassword("old", "new", "neu").isFinishing());
		assertEquals("密码不匹配", ShadowToast.getTextOfLatestToast());
		assertTrue(changePassword("old", "new", "new").isFinishing());

		// Clearing the in-memory state makes sign-in check against the stored password, so only
		// new now passes.
		Preferences.CurrentPassword = null;
		Preferences.CurrentKey = null;
		assertNull(nextStarted(signIn("old")));
		assertNotNull(nextStarted(signIn("new")));
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutForm activity = Robolectric.buildActivity(AboutForm.class).setup().get();
		// Expects the versionName that AboutForm reads from the package manager.
		assertEquals("1.0", ((TextView)activity.findViewById(R.id.lbVersion)).getText().toString());
	}

	@Test
	public void securityRoundTripAndDamagedText() {
		initDatabase("pw");
		Security aSecurity = new Security(context);
		String sealed = aSecurity.encrypt("你好 hello".getBytes());
		assertEquals("你好 hello", aSecurity.decrypt(sealed));
		// Swapping the first character between A and B makes sure the text really differs from
		// what was sealed.
		String damaged = (sealed.charAt(0) == 'A' ? "B" : "A") + sealed.substring(1);
		// Damaged text decrypts to this fixed message instead of throwing.
		assertEquals("The message cannot be decryipted", aSecurity.decrypt(damaged));
	}
}
