/*
 * Inflates the about layout and puts the installed package's versionName into the lbVersion label.
 */
package pritaRel.SMSSafe;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app name, its version and the about texts.
 */
public class AboutForm extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView lbVersion = (TextView)findViewById(R.id.lbVersion);
		try {
			// If the package manager cannot find this package, the label is left as the layout
			// sets it.
			lbVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
}
