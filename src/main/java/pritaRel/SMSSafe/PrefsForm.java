/*
 * Lets the user change the app password. The OK handler checks the typed old password against the
 * in-memory Preferences.CurrentPassword, then requires the two new entries to match. Only then
 * does it store the new password with DBAdapter.UpdatePassword, update CurrentPassword and close
 * the form. Either failed check shows a toast and leaves the form open, and Cancel just closes it.
 */
package pritaRel.SMSSafe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class PrefsForm extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.prefs);
		new DBAdapter(this);
		Button btnOK = (Button)findViewById(R.id.btnOK);
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
	    final EditText old_password = (EditText)findViewById(R.id.edOldPassword);
	    final EditText password_1 = (EditText)findViewById(R.id.edPassword);
	    final EditText password_2 = (EditText)findViewById(R.id.edPassword1);
	    btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String OldPassword=old_password.getText().toString();
				// The old password is checked against the value kept in memory since login, not
				// re-read from the database.
				if (Preferences.CurrentPassword.equals(OldPassword))
				{
					String sPassword=password_1.getText().toString();
					if (sPassword.equals(password_2.getText().toString())) {
						DBAdapter db=new DBAdapter(getApplicationContext());
						db.UpdatePassword(sPassword);
						// Keeps the shared static in step with the database, so later checks in
						// this session accept the new password.
						Preferences.CurrentPassword=sPassword;
						finish();
					}
					else
						Toast.makeText(getApplicationContext(), "密码不匹配", Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(getApplicationContext(), "当前密码不匹配", Toast.LENGTH_LONG).show();
			}
		});
	    btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
