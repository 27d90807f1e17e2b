/*
 * Builds the preference screen from the settings XML and handles value changes (night mode,
 * English, custom background switch, custom skin list) and clicks (help, about, contribution,
 * feedback, rate, backup, restore, custom background). The night overlay works as in MainActivity
 * and uses the same "night_mode" key. Backup copies the app's default shared-preferences XML from
 * its shared_prefs directory to a timestamped .bak file in a Super2048 folder on external storage.
 * Restore asks ExDialog for a file, confirms in a dialog, copies the file into a temp file beside
 * the preferences and renames it over them. On each resume the skin lists are rebuilt from the
 * stored custom skin names.
 */
package com.galmefen.super2048;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

	/**
	 * Request code that onActivityResult matches against the ExDialog result.
	 */
	private static final int REQUEST_EX = 1;
	private TextView mNightView = null;
	CheckBoxPreference nightModeCheckPref;
	private boolean mbNightMode = false;
	private WindowManager mWindowManager;
	private CheckBoxPreference englishCheckPref;
	private CheckBoxPreference mUseBgCheckPref;
	private Preference mCustomBg;
	private Preference mFeedback;
	private Preference mRate;
	private Preference mBackup;
	private Preference mRestore;
	private Preference mHelpPref;
	private Preference mAboutPref;
	private Preference mContribution;
	private Preference mCustomSkinMode;
	private ListPreference mSkinPre;
	private ListPreference mCustomSkinPre;
	/**
	 * Path of the file picked in ExDialog, passed to copyFile as the source; null until a result
	 * arrives, and doRestore does nothing while it is null.
	 */
	private String mRestoreDir = null;
	/**
	 * Ends with a slash so file names can be appended directly.
	 */
	private String mBackupDir;
	/**
	 * Uses ".." from the files directory to reach the sibling shared_prefs directory, where the
	 * default preferences XML is kept.
	 */
	private String mOrgDir;
	/**
	 * Name the default SharedPreferences file takes: the package name plus "_preferences.xml".
	 */
	private static String DEFAULT_CONFIG_FILE = "com.galmefen.super2048_preferences.xml";
	/**
	 * Full path of the latest backup, set by getBakFileNameByCurTime and shown in the success
	 * dialog.
	 */
	private String mLastBakFile = null;
	SharedPreferences mSp;
	/**
	 * keys for references
	 */
	String updateFrequencyKey;

	String updateSwitchKey;
	ListPreference updateFrequencyListPref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		addPreferencesFromResource(R.xml.settings);

		// Each key must exist in the settings XML with the cast type; if a key is missing,
		// findPreference returns null and the listener call throws.
		nightModeCheckPref = (CheckBoxPreference) findPreference("night_mode");
		nightModeCheckPref.setOnPreferenceChangeListener(this);

		englishCheckPref = (CheckBoxPreference) findPreference("use_english");
		englishCheckPref.setOnPreferenceChangeListener(this);

		mHelpPref = findPreference("help");
		mHelpPref.setOnPreferenceClickListener(this);

		mAboutPref = findPreference("about");
		mAboutPref.setOnPreferenceClickListener(this);
		
		mContribution = findPreference("contribution");
		mContribution.setOnPreferenceClickListener(this);

		mFeedback = findPreference("feedback");
		mFeedback.setOnPreferenceClickListener(this);

		mRate = findPreference("rate");
		mRate.setOnPreferenceClickListener(this);

		mBackup = findPreference("backup");
		mBackup.setOnPreferenceClickListener(this);

		mRestore = findPreference("restore");
		mRestore.setOnPreferenceClickListener(this);

		mUseBgCheckPref = (CheckBoxPreference) findPreference("UseCustomSkinBg1");
		mUseBgCheckPref.setOnPreferenceChangeListener(this);

		mCustomBg = findPreference("custom_background");
		mCustomBg.setOnPreferenceClickListener(this);

		mBackupDir = Environment.getExternalStorageDirectory() + "/Super2048/";
		
		mOrgDir = getApplicationContext().getFilesDir().getAbsolutePath() + "/../shared_prefs/";

	}
	/**
	 * Seven entries: the first four names from list_skin (the array needs at least four items),
	 * then the three custom names stored under custom_skin_name1..3, which default to
	 * custom_skin_title plus " 1", " 2" or " 3". The stored "skin" value is "1".."7", so "5" means
	 * the first custom skin.
	 */
	private void initSkinListPre(){
		String[] skin=getResources().getStringArray(R.array.list_skin);
		String skin1= mSp.getString("custom_skin_name1", getString(R.string.custom_skin_title)+" 1");
		String skin2= mSp.getString("custom_skin_name2", getString(R.string.custom_skin_title)+" 2");
		String skin3= mSp.getString("custom_skin_name3", getString(R.string.custom_skin_title)+" 3");
		System.out.println("== ====================================================================="+skin1 +skin2 +skin3);
		mSkinPre=(ListPreference) findPreference("skin");
		mSkinPre.setEntries(new CharSequence[] { skin[0], skin[1], skin[2], skin[3], skin1, skin2, skin3 });
		mSkinPre.setEntryValues(new CharSequence[] { "1", "2", "3", "4", "5", "6", "7" });
	}
	/**
	 * Three custom entries stored as "1".."3"; the listener makes any choice open the custom skin
	 * editor.
	 */
	private void initCustomSkinListPre() {
		String skin1= mSp.getString("custom_skin_name1", getString(R.string.custom_skin_title)+" 1");
		String skin2= mSp.getString("custom_skin_name2", getString(R.string.custom_skin_title)+" 2");
		String skin3= mSp.getString("custom_skin_name3", getString(R.string.custom_skin_title)+" 3");
		System.out.println("======================================================================="+skin1 +skin2 +skin3);
		mCustomSkinPre = (ListPreference) (findPreference("custom_skin_ListPre"));
		mCustomSkinPre.setEntries(new CharSequence[] { skin1, skin2, skin3 });
		mCustomSkinPre.setEntryValues(new CharSequence[] { "1", "2", "3" });
		mCustomSkinPre.setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		System.out.println("dev debug key = " + preference.getKey());
		if (preference.getKey().equals("night_mode")) {
			FlurryAgent.logEvent("click night mode");

			// A CheckBoxPreference passes a Boolean; the overlay changes at once, and the value
			// itself is stored because this method returns true.
			mbNightMode = (Boolean) newValue;
			if (mbNightMode)
				night();
			else
				day();
		} else if (preference.getKey().equals("use_english")) {
			FlurryAgent.logEvent("click english");
			Toast.makeText(this, getString(R.string.use_english_tips), Toast.LENGTH_SHORT).show();
		} else if (preference.getKey().equals("UseCustomSkinBg1")) {
			FlurryAgent.logEvent("click backgrond");
		}else if (preference.getKey().equals("custom_skin_ListPre")) {
			// The listener runs before the new value is stored, so getValue still returns the
			// previous choice here.
			System.out.println("now changed: " + ((ListPreference)preference).getValue());
			custom_skin();
		}
		// Every change is accepted and stored.
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Log.v("SystemSetting", "preference is clicked");
		Log.v("Key_SystemSetting", preference.getKey());
		if (preference.getKey().equals("help")) {
			help();
		} else if (preference.getKey().equals("about")) {
			showAbout();
		} else if (preference.getKey().equals("contribution")) {
			showContribution();
		} else if (preference.getKey().equals("feedback")) {
			feedback();
		} else if (preference.getKey().equals("rate")) {
			rate();
		} else if (preference.getKey().equals("custom_skin")) {
			custom_skin();
		} else if (preference.getKey().equals("backup")) {
			dataBackup();
		} else if (preference.getKey().equals("restore")) {
			dataRestore();
		}  else if (preference.getKey().equals("custom_background")) {
			startActivity(new Intent(this, CustomBgActivity.class));
		}else
			return false;
		return true;
	}

	@Override
	protected void onResume() {
		// The lists are cleared and rebuilt so names edited in CustomSkinActivity appear after
		// returning.
		checkNightMode();
		mCustomSkinPre=null;
		mSkinPre=null;
		initCustomSkinListPre();
		initSkinListPre();
		super.onResume();
	}

	private void night() {
		if (null == mNightView) {
			mNightView = new TextView(this);
			mNightView.setBackgroundColor(0x66000000);
		}

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
		        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
		        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
		        PixelFormat.TRANSLUCENT);

		lp.gravity = Gravity.BOTTOM;
		lp.y = 10;

		try {
			mWindowManager.addView(mNightView, lp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void day() {
		if (null != mNightView) {
			try {
				mWindowManager.removeView(mNightView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void checkNightMode() {
		boolean isNight = mSp.getBoolean("night_mode", false);
		if (isNight != mbNightMode) {
			mbNightMode = isNight;
			if (mbNightMode) {
				night();
			} else {
				day();
			}
		}
	}

	@Override
	protected void onStop() {
		// Removes the overlay and clears the flag so checkNightMode re-adds it on the next resume.
		if (mbNightMode) {
			try {
				mWindowManager.removeView(mNightView);
				mbNightMode = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	protected void onDestory() {
		super.onDestroy();
	}

	private void help() {
		String msg2 = getString(R.string.help_msg_2);
		FlurryAgent.logEvent("Show Help Page");
		createDialog(msg2);
	}

	/**
	 * Information dialog whose single OK button only dismisses it.
	 */
	private void createDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void restoreDialog() {
		// restore_dialog_msg is a format string that receives the chosen path; OK runs doRestore,
		// Cancel only dismisses.
		String msg = String.format(getString(R.string.restore_dialog_msg), mRestoreDir);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				doRestore();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void showAbout() {
		FlurryAgent.logEvent("Show About Page");
		startActivity(new Intent(this, AboutActivity.class));
	}

	private void showContribution() {
		FlurryAgent.logEvent("Show Contribution Page");
		startActivity(new Intent(this, ContributionActivity.class));
	}

	@Override
	protected void onStart() {
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();
	}

	private void custom_skin() {
		FlurryAgent.logEvent("Show Custom Skin Page");
		startActivity(new Intent(this, CustomSkinActivity.class));
	}

	private void dataBackup() {
		// The success message adds the full path that backupDatabaseFile stored in mLastBakFile.
		if (backupDatabaseFile(this, true)){
			String msg = getString(R.string.backup_success_to) + mLastBakFile;
			createDialog(msg);	
		}else{
			String msg = getString(R.string.backup_fail);
			createDialog(msg);
		}
	}

	private void restartApp() {
		// Launch intent of this package; CLEAR_TOP removes any activities above an existing
		// instance of it in the task.
		Intent i = getBaseContext().getPackageManager()
		        .getLaunchIntentForPackage(getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	private void dataRestore() {
		openSelectDirDialog();	
	}

	public void doRestore(){
		if (mRestoreDir != null) {
			// A path that does not contain "Super2048" anywhere is rejected with a toast.
			if (!mRestoreDir.contains("Super2048")){
				Toast.makeText(this, getString(R.string.not_valid_backup), Toast.LENGTH_SHORT).show();
			}else{
				if (restoreDatabaseFile(this,true,mRestoreDir)){
					Toast.makeText(this, getString(R.string.restore_to), Toast.LENGTH_SHORT).show();
					System.exit(0);
					restartApp();
				}else{
					Toast.makeText(this, getString(R.string.restore_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Copies in 1 KB chunks and creates or truncates the target. Returns false if the source does
	 * not exist or any exception occurs.
	 */
	public boolean copyFile(String oldPath, String newPath) {
		try {
			boolean isok = true;
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				InputStream inStream = new FileInputStream(oldPath); 
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1024];
				while((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; //字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				fs.flush();
				fs.close();
				inStream.close();
			}
			else{
				isok=false;
			}
			return isok;
		}
		catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
			return false;
		}

	}

	public void openSelectDirDialog() {
		Intent intent = new Intent();
		intent.putExtra("explorer_title", getString(R.string.dialog_read_from_dir));
		// Opens ExDialog at the backup folder with any file type and a title from the
		// explorer_title extra; the choice comes back in onActivityResult under REQUEST_EX.
		intent.setDataAndType(Uri.fromFile(new File(mBackupDir)), "*/*");
		intent.setClass(this, ExDialog.class);
		startActivityForResult(intent, REQUEST_EX);
	}
	public String getBakFileNameByCurTime(){
		// "hh" is the 12-hour hour with no AM/PM marker, so a backup made at 14:05:09 ends in
		// -02-05-09.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");    
		String date = sDateFormat.format(new Date());  
		String fileName = "Super2048_" +  date + ".bak";
		// Side effect used by the caller: backupDatabaseFile ignores the returned name and reads
		// mLastBakFile.
		mLastBakFile = mBackupDir + fileName; 
		return fileName;
	}
	/**
	 * With isfored true, mkdir is always tried; it creates only the last folder level. Returns
	 * true only if copyFile succeeds.
	 */
	public boolean backupDatabaseFile(Context context, boolean isfored){
		boolean result = false;
		File dir = new File(mBackupDir);
		if (!dir.exists() || isfored){
			try{
				dir.mkdir();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		File dest = new File(dir,  DEFAULT_CONFIG_FILE );
		if(!dest.exists() || isfored){
			try
			{
				// Removes any file under the plain preferences name in the backup folder; the
				// backup itself is written under the timestamped name.
				if (dest.exists()){
					dest.delete();
				}
				getBakFileNameByCurTime();
				if (copyFile(mOrgDir + DEFAULT_CONFIG_FILE, mLastBakFile) == true){
					result = true;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * restoreDir is the source file path. The result is the outcome of renaming the temp copy over
	 * the preferences file.
	 */
	public boolean restoreDatabaseFile(Context context, boolean isfored, String restoreDir){
		boolean result = false;
		File dir = new File(mOrgDir);
		if (!dir.exists() || isfored){
			try{
				dir.mkdir();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		File dest = new File(dir,  DEFAULT_CONFIG_FILE );
		if(!dest.exists() || isfored){
			try
			{
				// copy beside the preferences first, so a failed copy leaves them as they were
				File copy = new File(dir, DEFAULT_CONFIG_FILE + ".tmp");
				if (copyFile(restoreDir, copy.getPath()) == true){
					if (dest.exists()){
						dest.delete();
					}
					result = copy.renameTo(dest);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only OK results for REQUEST_EX are handled; the file path comes from the data URI, and
		// the user confirms it before anything is copied.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_EX) {
				Uri uri = intent.getData();
				mRestoreDir = uri.getPath();
				restoreDialog();
			}
		}
	}


	public void feedback() {
		// Stays empty if the package lookup fails, so the subject is the feed_back string followed
		// by " v" and the version.
		String versionName = "";
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// ACTION_SENDTO with a mailto URI targets email apps; if no app handles it, the exception
		// is caught and printed.
		Intent emailer = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "support@app.example"));
		emailer.putExtra(Intent.EXTRA_EMAIL, "support@app.example");
		emailer.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feed_back) + " v" + versionName);
		emailer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(emailer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void rate() {
		Intent market = new Intent(Intent.ACTION_VIEW,
		        Uri.parse("https://play.google.com/store/apps/details?id=com.galmefen.super2048&feature=search result"));
		market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(market);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The event is logged even if no app could open the store page.
		FlurryAgent.logEvent("Click Rate Menu");

	}

}
