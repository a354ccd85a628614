/*
 * Shows a crash log: the file path comes from the "currentCrashFile" intent extra, and the file is
 * read as UTF-8 into the crashlog TextView.
 */
package cn.valratia.zhiboactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.valratia.zhiboutil.FileUtils;

import com.pink.live.R;

public class CrashLogActivity extends Activity {

	String crashFileName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = this.getIntent();
		if (i != null) {
			// If the extra is absent, getStringExtra returns null, which replaces the empty
			// default.
			crashFileName = i.getStringExtra("currentCrashFile");
		}
		setContentView(R.layout.activity_crash_log);
		this.setTitle("CrashLog");
		TextView txt =  (TextView)findViewById(R.id.crashlog);
		String strCrashLog = FileUtils.readFileToString(crashFileName,"utf-8");
		txt.setText(strCrashLog);
	}
	
}
