/*
 * Gates the app behind a password. onCreate asks DBAdapter for the stored password. If one exists,
 * it shows a login form that compares the input with it. If none exists, or reading fails, it
 * shows a set-password form that stores the new password with DBAdapter.Init. Both success paths
 * leave the password in the static Preferences.CurrentPassword and start ChoiceForm with it as an
 * extra. onResume closes the setup form once a password has been set.
 */
package pritaRel.SMSSafe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nduoa.check.MarketChecker;

public class SMSSafe extends Activity {
	private DBAdapter db;
	private String password_2;
	private Boolean firstform=false;
	
	@Override
    protected void onResume() {
		// firstform is true only on the setup path. When the user returns after setting a
		// password, CurrentPassword is non-null, so it is cleared and this activity ends instead
		// of showing the setup form again.
		if (firstform && Preferences.CurrentPassword!=null) {
			Preferences.CurrentPassword=null;
			finish();
		}
		super.onResume();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
		MarketChecker.check(this);
        super.onCreate(savedInstanceState);
        // An Intent carrying the exit flag closes this activity.
        if (getIntent().getBooleanExtra(Preferences.ExitParameter, false)) {
        	finish();
        } 
        try {
        	db=new DBAdapter(this);
        	try
        	{
	        	password_2=db.getPassword();
	        	// The database update runs only when a stored password exists.
	        	if (password_2!=null) db.DatabaseUpdate();
        	} finally {
        		db.close();
        	}
        	} catch (Exception e) {
        		password_2=null;
        	}
        if (password_2!=null)
        {
	        setContentView(R.layout.passwordform);
	        Button btnOK = (Button)findViewById(R.id.btnOK);
	        Button btnCancel = (Button)findViewById(R.id.btnCancel);
	        final EditText mPassword1 = (EditText)findViewById(R.id.edPassword);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	        btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Preferences.CurrentPassword=mPassword1.getText().toString();
					// The field is cleared before comparing, so the typed text is gone whether or
					// not the password matches.
					mPassword1.setText("");
					if (Preferences.CurrentPassword.equals(password_2)) 
						CallChoiceForm();
					else
						Toast.makeText(SMSSafe.this, "密码错误", Toast.LENGTH_LONG).show();
				}
			});
        } else {
        	firstform = true;
        	setContentView(R.layout.entryform);
        	Button btnOK = (Button)findViewById(R.id.btnOK);
        	Button btnCancel = (Button)findViewById(R.id.btnCancel);
        	final EditText mPassword1 = (EditText)findViewById(R.id.Password1);
        	final EditText mPassword2 = (EditText)findViewById(R.id.Password2);
        	btnCancel.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			finish();
        		}
        	});
        	btnOK.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			Preferences.CurrentPassword=mPassword1.getText().toString();
        			password_2=mPassword2.getText().toString();
        			if (Preferences.CurrentPassword.equals(password_2)) 
        			{
        				mPassword1.setText("");
        				mPassword2.setText("");
        				new DBAdapter(getApplicationContext()).Init(Preferences.CurrentPassword);
        				CallChoiceForm();
        			}
        			else
        			{
        				Toast.makeText(getApplicationContext(), "密码不匹配", Toast.LENGTH_LONG).show();
        			}
    		}
    	});
    }
 }

    /**
     * Starts ChoiceForm by class name under Preferences.PackageName and passes the current
     * password as an extra.
     */
    private void CallChoiceForm()
{
		Intent myIntent=new Intent();
		myIntent.setClassName(Preferences.PackageName,Preferences.PackageName+".ChoiceForm");
		myIntent.putExtra(Preferences.PasswordParameter, Preferences.CurrentPassword);
		startActivity(myIntent);
}
}
