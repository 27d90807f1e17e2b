/*
 * Edits one of several numbered custom skins, all kept in the default shared preferences: a name,
 * a label for each tile value 2^1 to 2^30, a text colour and a background colour per tile, and a
 * system-font flag. onCreate reads the selected skin index from "custom_skin_ListPre" and builds
 * the preference key prefixes from it. It then loads stored values into views found by generated
 * resource names and wires each colour button to a ColorPickerDialog. Colour choices and the name
 * are committed at once, while labels and the font flag are written by saveSkinData in onStop.
 * Night mode uses the same overlay scheme as the contribution screen.
 */
package com.galmefen.super2048;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.lang.reflect.Field;

public class CustomSkinActivity extends Activity {

	private String mSkinName;
	private CheckBox mSystemFontChb;
	/**
	 * Shared by all instances and refilled on every onCreate; index i is read for tile value 2^i,
	 * so the loops over 1..tiles_number read indexes 1 to 30.
	 */
	static int[] mDefaultColor;
	
	/**
	 * Tile exponents run from 1 to 30, so the largest value is 2^30 = 1073741824, which still fits
	 * in an int after the (int) cast of Math.pow.
	 */
	private static final int tiles_number = 30;
	private EditText mCustomSkinNameEdt;
		
	private String skin_text_key_pre = "custom_skin";
	private String skin_text_color_key_pre = "custom_skin_tx_color_";
	private String skin_bg_color_key_pre = "custom_skin_bg_color_";
	private String use_system_font = "custom_skin_use_system_font";
	
	private SharedPreferences.Editor mEditor;
	private SharedPreferences mSp;
	/**
	 * Skin number as a string, taken from the list preference; it is built into the keys so each
	 * skin keeps its own settings.
	 */
	private String mSkinIndex;
	
    
	TextView mNightView;
	private boolean mbNightMode = false;
	private WindowManager mWindowManager;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must run before loadSkinData, which falls back to these colours for any tile
		// without a saved value.
		initDefaultColorArray();
		
		//Get the preference 
        mSp = PreferenceManager.getDefaultSharedPreferences(this);
        mEditor = mSp.edit();
		
		mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		
		setContentView(R.layout.custom_skin);
		
		mSystemFontChb = (CheckBox) findViewById(R.id.system_font_chb);		
		
		mSkinIndex = mSp.getString("custom_skin_ListPre", "1");		
		// Label keys use the exponent, not the tile value: for skin "2", the label of tile 8 (i =
		// 3) is stored under "custom_skin2_3".
		skin_text_key_pre = "custom_skin"+mSkinIndex+"_";
		// Skin "1" keeps colour and font keys without an index, such as "custom_skin_tx_color_8".
		// Skin "2" uses "custom_skin_tx_color_2_8" and "custom_skin_use_system_font2".
		if(mSkinIndex.equals("1"))
		{
			skin_text_color_key_pre = "custom_skin_tx_color_";
			skin_bg_color_key_pre = "custom_skin_bg_color_";
			use_system_font = "custom_skin_use_system_font";
		}
		else
		{
			skin_text_color_key_pre = "custom_skin_tx_color_"+mSkinIndex+"_";
			skin_bg_color_key_pre = "custom_skin_bg_color_"+mSkinIndex+"_";
			use_system_font = "custom_skin_use_system_font"+mSkinIndex;
		}		
		// With no saved name, skin 3 is called the custom skin title string followed by " 3".
		mSkinName = mSp.getString("custom_skin_name"+mSkinIndex, getString(R.string.custom_skin_title)+" "+mSkinIndex);
		
		// The name watcher is attached before loadSkinData, so setting the stored name there also
		// fires afterTextChanged and commits the same name back.
		initCustomSkinEdit();
		initDefaultBtn();
		loadSkinData();
		setTextColorBtnCB();
		setBgColorBtnCB();
	}

	// index i holds the default color for the tile of value 2^i
	static void initDefaultColorArray(){
		 mDefaultColor = new int[32];
		 mDefaultColor[0] = 0xff787878;
		 mDefaultColor[1] = 0xffeee4da;
		 mDefaultColor[2] = 0xffede0c8;
		 mDefaultColor[3] = 0xfff2b179;
		 mDefaultColor[4] = 0xfff59563;
		 mDefaultColor[5] = 0xfff67c5f;
		 mDefaultColor[6] = 0xfff65e3b;
		 mDefaultColor[7] = 0xffedcf72;
		 mDefaultColor[8] = 0xffedcc61;
		 mDefaultColor[9] = 0xffedc850;
		 mDefaultColor[10] = 0xffedc53f;
		 mDefaultColor[11] = 0xffedc22e;
		 mDefaultColor[12] = 0x66a349a4;
		 mDefaultColor[13] = 0x99a349a4;
		 mDefaultColor[14] = 0xcca349a4;
		 mDefaultColor[15] = 0xff930093;
		 mDefaultColor[16] = 0xff750075;
		 mDefaultColor[17] = 0x993f48cc;
		 mDefaultColor[18] = 0xb23f48cc;
		 mDefaultColor[19] = 0xcc3f48cc;
		 mDefaultColor[20] = 0xe53f48cc;
		 mDefaultColor[21] = 0xff3f48cc;
		 mDefaultColor[22] = 0x66000000;
		 mDefaultColor[23] = 0x8c000000;
		 mDefaultColor[24] = 0xa5000000;
		 mDefaultColor[25] = 0xb2000000;
		 mDefaultColor[26] = 0xbf000000;
		 mDefaultColor[27] = 0xcc000000;
		 mDefaultColor[28] = 0xd8000000;
		 mDefaultColor[29] = 0xe5000000;
		 mDefaultColor[30] = 0xf2000000;
		 mDefaultColor[31] = 0xffed1c24;
	}
	
	private void initCustomSkinEdit(){
		mCustomSkinNameEdt = (EditText) findViewById(R.id.custom_skin_name_edit);
		mCustomSkinNameEdt.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable s) {
				mSkinName = s.toString();
				// The name is committed after every edit, independent of saveSkinData.
				mEditor.putString("custom_skin_name"+mSkinIndex, mSkinName).commit();
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
		});
	}
	private void initDefaultBtn(){
		Button btn = (Button)findViewById(R.id.restore_default_btn);
		btn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				new AlertDialog.Builder(CustomSkinActivity.this)
                .setTitle(mSkinName)
                .setMessage(getString(R.string.default_dialog_message))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
                	public void onClick(DialogInterface dialog, int which){
                		// This runs only after the user confirms; cancelling leaves all fields and
                		// stored values unchanged.
                		restoreToDefault();
                	}
                })
                .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener(){
                	public void onClick(DialogInterface dialog, int which){
                		dialog.cancel();
                	}
                })
                .show();				
			}
		});
	}
	
	/**
	 * Labels are reset only in their EditTexts and reach the preferences when saveSkinData runs in
	 * onStop. The colour resets write or remove preference keys immediately.
	 */
	private void restoreToDefault(){
		setTextToDefault();
		setTextColorToDefault();
		setBgColorToDefault();
		LinearLayout llayout = (LinearLayout)findViewById(R.id.ll_layout);
		llayout.invalidate();
	}
	
	private void saveSkinData(){
		
		mSkinName = mCustomSkinNameEdt.getText().toString();
		mEditor.putString("custom_skin_name"+mSkinIndex, mSkinName).commit();
		
		// Each label field is found by its resource name; for example, i = 11 gives
		// "custom_skin_edit_2048". A tile whose field cannot be found makes the lookup give no
		// view, and the caught exception skips just that tile.
		for(int i=1; i <= tiles_number; i++)
		{
			String strId = "custom_skin_edit_"+(int)Math.pow(2,i);
            int iId = getResources().getIdentifier(strId, "id", "com.galmefen.super2048");
            EditText edtText = (EditText)findViewById(iId);
            try{
            	String text = edtText.getText().toString();
            	mEditor.putString(skin_text_key_pre+i, text).commit();

            }catch(Exception e){
            	e.printStackTrace();
            }
		}
		//for system font check box
		mEditor.putBoolean(use_system_font, mSystemFontChb.isChecked()).commit();
	}
	
	private void loadSkinData(){
		EditText edtName = (EditText)findViewById(R.id.custom_skin_name_edit);
		edtName.setText(mSkinName);
		
	
		// Missing label keys load as an empty string, so a skin that was never saved shows blank
		// label fields.
		for(int i=1; i <= tiles_number; i++)
		{
			String strId = "custom_skin_edit_"+(int)Math.pow(2,i);
            int iId = getResources().getIdentifier(strId, "id", "com.galmefen.super2048");
            EditText edtText = (EditText)findViewById(iId);
            try{
            	String text = mSp.getString(skin_text_key_pre+i, "");
            	edtText.setText(text);
            }catch(Exception e){
            	e.printStackTrace();
            }
		}
		
		for(int i=1; i <= tiles_number; i++)
		{
			int value = (int)Math.pow(2,i);
			String strId = "custom_skin_tx_color_"+value;
            int iId = getResources().getIdentifier(strId, "id", "com.galmefen.super2048");
            Button textBtn = (Button)findViewById(iId);
            try{           	
            	// A color that has not been saved takes the default for tile 2^i instead.
            	int textColor = mSp.getInt(skin_text_color_key_pre+value, -1);
            	// The contains check decides here, not the -1 fallback, because -1 is itself a
            	// valid ARGB colour and could be a saved choice.
            	if(mSp.contains(skin_text_color_key_pre+value)){                   	            	                	                	                	
            		textBtn.setBackgroundColor(textColor);
            	}
            	else
            	{
            		textBtn.setBackgroundColor(mDefaultColor[i]);		               		
            	}
            }catch(Exception e){
            	e.printStackTrace();
            }
		}		
		
		//Init background colors
		for(int i=1; i <= tiles_number; i++)
		{
			int value = (int)Math.pow(2,i);
			String strId = "custom_skin_bg_color_"+value;
            int iId = getResources().getIdentifier(strId, "id", "com.galmefen.super2048");    
            Button bgBtn = (Button)findViewById(iId);
            try{
            	int bgColor = mSp.getInt(skin_bg_color_key_pre+value, -1);            	
	            if(mSp.contains(skin_bg_color_key_pre+value)){        	            	                	                	                	
	            	bgBtn.setBackgroundColor(bgColor);        
	            }
	            else
	            {
	            	bgBtn.setBackgroundColor(mDefaultColor[i]);
	            }
            }catch(Exception e){
            	e.printStackTrace();
            }
		}
	
		// The font flag defaults to off for a skin that never saved it.
		Boolean check = mSp.getBoolean(use_system_font,false);
		mSystemFontChb.setChecked(check);
		
	}
    
	@Override
	protected void onResume(){
		super.onResume();
		checkNightMode();//check if need to show night mode
	}
	@Override
	protected void onStop() {
		// Labels and the font flag are persisted only here, each time the screen stops.
		saveSkinData();
		FlurryAgent.onEndSession(this);
		// free the night_mode mask view
		freeNightView();
	    super.onStop();
	}
	@Override
	protected void onStart(){
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();
	}
	private void checkNightMode(){
		boolean isNight = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("night_mode", false);
		System.out.println("dev debug isNight="+isNight+"mbNightMode="+mbNightMode);
		// The overlay is added or removed only when the preference changes, so repeated resumes
		// never add the same view twice.
		if (isNight != mbNightMode){
			mbNightMode = isNight;
			if (mbNightMode){
				night();
			}else{
				day();
			}
		}
	}
	private void night(){
		if (mNightView == null){
			mNightView = new TextView(this);
			mNightView.setBackgroundColor(0x66000000);
		}
		// The overlay fills the window and ignores focus and touch, so the editor stays usable
		// beneath it. The TextView is created once and reused for later additions.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				LayoutParams.TYPE_APPLICATION,LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_NOT_TOUCHABLE,PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.BOTTOM;
		lp.y = 10;
	    try{
	    	mWindowManager.addView(mNightView,lp);
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    }			
	}
	private void day(){
		if (mNightView != null){
		    try{
		    	mWindowManager.removeView(mNightView);
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
		}
	}
	/**
	 * Called from onStop. Clearing mbNightMode only after a successful removal lets the next
	 * onResume add the overlay again.
	 */
	private void freeNightView(){
		if (mbNightMode){
			try{
				mWindowManager.removeView(mNightView);
				mbNightMode = false;
			}catch(Exception e){
				e.printStackTrace();
			   }
		}
	}
	/**
	 * Returns the colour shown on a colour button, which the picker uses as its starting colour.
	 * It expects a ColorDrawable background, which loadSkinData gives each found button through
	 * setBackgroundColor.
	 */
	public int getBackgroundColor(Button btn) {
		ColorDrawable drawable = (ColorDrawable) btn.getBackground();
		int color = 0;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        color = drawable.getColor(); 
	    } else {
	        try {
	            // Before ColorDrawable.getColor existed, the colour is read by reflection from the
	            // drawable's private state field mUseColor; any failure leaves color at 0.
	            Field field = drawable.getClass().getDeclaredField("mState");                            
	            field.setAccessible(true);
	            Object object = field.get(drawable);
	            field = object.getClass().getDeclaredField("mUseColor");
	            field.setAccessible(true);      
	            color = field.getInt(object);
	        } catch (Exception e) {
	        }
	    }
	    return color;
	}
	
    private void setTextColorBtnCB(){
   	   	for(int i=1; i <= tiles_number; i++)
		{
			String strId = "custom_skin_tx_color_"+(int)Math.pow(2,i);
            int iId = getResources().getIdentifier(strId, "id", "com.galmefen.super2048");
            Button textBtn = (Button)findViewById(iId);
            if(textBtn!=null)
            {
	            try{
	            	textBtn.setOnClickListener(new View.OnClickListener() {
	            		
						@Override
						public void onClick(final View btnView) {
							
							// The picker opens on the button's current colour, so a tile that
							// shows its default starts from mDefaultColor[i].
							ColorPickerDialog dialog = new ColorPickerDialog(btnView.getContext(),getBackgroundColor((Button) btnView) ,
									getResources().getString(R.string.title_color_picker),
									new ColorPickerDialog.OnColorChangedListener() {

										@Override
										public void colorChanged(int color) {							
											
											// The tile value is recovered from the clicked
											// button's resource name; for example,
											// "custom_skin_tx_color_64" gives "64". This makes the
											// key match the one loadSkinData reads for that tile.
											String strId = getResources().getResourceEntryName(btnView.getId());
											int tmp = strId.lastIndexOf("_");
											String strValue = strId.substring(tmp+1);
											mEditor.putInt(skin_text_color_key_pre+strValue, color).commit();
											btnView.setBackgroundColor(color);
										}
									});
							dialog.show();
						}
					});
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            }//if
		}
   	}
    
    private void setBgColorBtnCB(){
    	for(int i=1; i <= tiles_number; i++)
		{
			String strId = "custom_skin_bg_color_"+(int)Math.pow(2,i);
            int iId = getResources().getIdentifier(strId, "id", "com.galmefen.super2048");
            Button textBtn = (Button)findViewById(iId);
            if(textBtn!=null)
            {
	            try{
		            textBtn.setOnClickListener(new View.OnClickListener() {
	        		
					@Override
					public void onClick(final View btnView) {						
						
	    				ColorPickerDialog dialog = new ColorPickerDialog(btnView.getContext(),getBackgroundColor((Button) btnView) ,
	    						getResources().getString(R.string.title_color_picker),
	    						new ColorPickerDialog.OnColorChangedListener() {
	
	    							@Override
	    							public void colorChanged(int color) {							
	    								String strId = getResources().getResourceEntryName(btnView.getId());//e.g. custom_skin_bg_color_2048
	    								int tmp = strId.lastIndexOf("_");
	    								String strValue = strId.substring(tmp+1);	
	    								// This uses the same key scheme as the text colours, with
	    								// the background prefix.
	    								mEditor.putInt(skin_bg_color_key_pre+strValue, color).commit();
	    								btnView.setBackgroundColor(color);									
	    							}
	    						});
	    				dialog.show();
	    				}//onClick
	    			});
	            }catch(Exception e){
	            	e.printStackTrace();
	            }
			}//if
		}
	}

	/**
	 * Unlike text colours, default background colours are written into the preferences explicitly
	 * rather than by removing the keys.
	 */
	private void setBgColorToDefault(){
		Resources resources = getResources(); 
		for(int i=1; i <= tiles_number; i++)
    	{
    		try{
    		int value = (int)Math.pow(2,i);
			String strBtnId = "custom_skin_bg_color_"+value;
            int iBtnId = resources.getIdentifier(strBtnId, "id", "com.galmefen.super2048");
			Button textBtn = (Button)findViewById(iBtnId);
			textBtn.setBackgroundColor(mDefaultColor[i]);
			mEditor.putInt(skin_bg_color_key_pre+value, mDefaultColor[i]).commit();
    		}catch(Exception e){
    			e.printStackTrace();
    			// The first tile whose button lookup fails ends the loop, so later tiles keep
    			// their current colour and stored value.
    			break;
    		}
    	}
	}
	private void setTextColorToDefault(){
		Resources resources = getResources(); 
		for(int i=1; i <= tiles_number; i++)
    	{
    		try{
    		int value = (int)Math.pow(2,i);
    		String strBtnId = "custom_skin_tx_color_"+value;
    		int iBtnId = resources.getIdentifier(strBtnId, "id", "com.galmefen.super2048");	
			Button textBtn = (Button)findViewById(iBtnId);
			textBtn.setBackgroundColor(mDefaultColor[i]);
			// Removing the key makes loadSkinData's contains check fail next time, so the tile
			// falls back to mDefaultColor[i].
			mEditor.remove(skin_text_color_key_pre+value).commit();
    		}catch(Exception e){
    			e.printStackTrace();
    			break;
    		}
    	}
	}
	
	private void setTextToDefault(){
		for(int i=1; i <= tiles_number; i++)
     	{
    		int value = (int)Math.pow(2,i);
			String strId = "custom_skin_edit_"+value;
            int iId = getResources().getIdentifier(strId, "id", "com.galmefen.super2048");
            EditText edtText = (EditText)findViewById(iId);
     		try{
			// The default label is the tile value itself; for example, i = 5 gives "32".
			edtText.setText(String.valueOf(value));
     		}catch(Exception e){
     			e.printStackTrace();
     		}
     	}
	}
}
