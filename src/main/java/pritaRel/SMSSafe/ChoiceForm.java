/*
 * Shows the main menu once the caller has passed the right password, and sends each button to a
 * screen. onCreate reads the password extra and closes the activity unless it equals the shared
 * Preferences.CurrentPassword. It then wires five buttons to onClick. onClick starts the chosen
 * screen, and only the SMS viewer gets the password passed on.
 */
package pritaRel.SMSSafe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ChoiceForm extends Activity implements View.OnClickListener
{
	/**
	 * Password received from the launching intent, kept so it can be handed on to SMSView.
	 */
	private String aPassword;

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnSMS:
				Intent myIntent = new Intent(this, ContactsForm.class);
				startActivity(myIntent);
				break;
				
			case R.id.btnView:
				Intent myIntentLatest = new Intent(this, SMSView.class);
				// SMSView gets the same password extra this screen was opened with, so it can run
				// its own check.
				myIntentLatest.putExtra(Preferences.PasswordParameter, aPassword);
				startActivity(myIntentLatest);
				break;
				
			case R.id.btnPrefs:
				Intent myIntentPrefs = new Intent(this, PrefsForm.class);
				startActivity(myIntentPrefs);
				break;
				
			case R.id.btnAbout:
				Intent myIntentAbout = new Intent(this, AboutForm.class);
				startActivity(myIntentAbout);
				break;
				
			case R.id.btnQuit:
				Intent myIntentQuit = new Intent(this, SMSSafe.class);
				// CLEAR_TOP brings the existing SMSSafe activity forward and finishes every
				// activity above it, this menu included. The exit extra then lets SMSSafe know it
				// should close.
				myIntentQuit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				myIntentQuit.putExtra(Preferences.ExitParameter, true);
				startActivity(myIntentQuit);
				break;
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

    	Intent myIntent = getIntent();
		aPassword = myIntent.getStringExtra(Preferences.PasswordParameter);
		if (!aPassword.equals(Preferences.CurrentPassword)) finish();
            
        setContentView(R.layout.choiceform);
        
        Button btnSMS = (Button)findViewById(R.id.btnSMS);
        Button btnView = (Button)findViewById(R.id.btnView);
        Button btnPrefs = (Button)findViewById(R.id.btnPrefs);
        Button btnAbout = (Button)findViewById(R.id.btnAbout);
        Button btnQuit = (Button)findViewById(R.id.btnQuit);
        btnSMS.setOnClickListener(this);
        btnView.setOnClickListener(this);
        btnPrefs.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
        btnQuit.setOnClickListener(this);
	}

}
