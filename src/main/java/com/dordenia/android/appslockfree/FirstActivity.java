/*
 * A login screen that loads the stored JSON settings, shows a clock, a banner ad and a numeric
 * on-screen keypad, and checks the typed password before opening SettingActivity. onCreate wires
 * every key and the login button to onClick, which either edits passwordField at its cursor or
 * runs the password check. A match saves the settings, starts SettingActivity and finishes. A
 * mismatch or a missing setting shows an ErrorDialog with a sound. onDestroy saves the settings
 * again and releases the sound player and the clock.
 */
package com.dordenia.android.appslockfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.dordenia.android.appslockfree.mic.SoundPlayer;
import com.dordenia.android.appslockfree.storage.ConfigStore;
import com.dordenia.android.appslockfree.ui.dialog.Dialog;
import com.dordenia.android.appslockfree.ui.dialog.ErrorDialog;
import com.dordenia.android.timepage.TimeContainer;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class FirstActivity extends Activity implements View.OnClickListener {
	
	private RelativeLayout mainLayout;
	
	private JSONObject settings;
	private HashHelper hasher;
	private Button loginButton; 
	private ConfigStore settingsStore;
	private VplApp app;

	private TimeContainer clock;
	/**
	 * These offsets are static and never changed in this class, so the clock is always placed at
	 * 0,0 of its AbsoluteLayout.
	 */
	private static int posX=0;
	private static int posY=0;
	
	private SoundPlayer soundPlayer;
	/**
	 * These raw sounds are loaded once into soundPlayer. openSettings and showError each play one
	 * of them.
	 */
	private static final Integer[] soundIds = {
		R.raw.show_results,
		R.raw.disambig,
		R.raw.dialing,
		R.raw.error1,
		R.raw.error2,
		R.raw.cancel
	};
	private static final ConfigUtils configUtils = new ConfigUtils(); 
	private static final String filesPath = "/data/data/com.dordenia.android.appslockfree/files/" + "spw";
	private static final String libPath = "/data/data/com.dordenia.android.appslockfree/lib/" + "spw";
	
	private Dialog dialog;
	
	//廣告顯示
	private AdView adView;
	private FrameLayout adContainer;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_activity);
		//Apps.Lock 物件
		app = (VplApp) getApplication();

		settingsStore = new ConfigStore();
		// StartService initialises its own ConfigStore with the same two paths.
		settingsStore.init(filesPath, libPath);
		settingsStore.setEnabled(true);

		// An empty store gets a fresh object filled with defaults. A stored object is loaded and
		// then merged against ConfigUtils.defaultKeys and that list's size.
		if(settingsStore.isEmpty()) {
			settings = new JSONObject();
			ConfigUtils.fillDefaults(settings);
		} else {
			settings = settingsStore.load();
			settings = settingsStore.merge(settings, ConfigUtils.defaultKeys.size(), ConfigUtils.defaultKeys);
		}
		
		clock = (TimeContainer) findViewById(R.id.TimeContain_widget);
		// The layout params reuse the clock's current width and height together with the static
		// offsets.
		AbsoluteLayout.LayoutParams params = new  AbsoluteLayout.LayoutParams(clock.getWidth(), clock.getHeight(), posX, posY);
		clock.setLayoutParams(params);
		
		//adView
		// 創建AdView 物件
        adContainer = (FrameLayout) findViewById(R.id.ad);
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest();
        Set<String> keywordSet = new HashSet<String>();
        keywordSet.add("Android");
        keywordSet.add("game");
        keywordSet.add("application");
        keywordSet.add("shopping");
        keywordSet.add("music");
        keywordSet.add("video");
        keywordSet.add("sex");
        keywordSet.add("app");
        adRequest.addKeywords(keywordSet);
        adRequest.a();
        adView.loadAd(adRequest);
		
        passwordField = (EditText) findViewById(R.id.keyboard_edit_login);
        loginButton=(Button)findViewById(R.id.keyboard_btn_login);
        loginButton.setOnClickListener(this);
        
		mainLayout = (RelativeLayout)findViewById(R.id.mainRelativeLayout);
        hasher = new HashHelper();

		soundPlayer = new SoundPlayer(this);
		// The sounds are loaded only when the player reports that they are not loaded yet.
		if(!soundPlayer.isLoaded())
			soundPlayer.load(soundIds);
		
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The keypad is inflated into mainLayout. setupKey finds each button inside this inflated
		// view, so this must run before the setupKey calls.
		keyboardView=inflater.inflate(R.layout.keyboard_layout, mainLayout);
		keyboardLayout=(LinearLayout)keyboardView.findViewById(R.id.keyboard_layoutbg);
		setupKey(R.id.button_key1);
		setupKey(R.id.button_key2);
		setupKey(R.id.button_key3);
		setupKey(R.id.button_key4);
		setupKey(R.id.button_key5);
		setupKey(R.id.button_key6);
		setupKey(R.id.button_key7);
		setupKey(R.id.button_key8);
		setupKey(R.id.button_key9);
		setupKey(R.id.button_key0);
		setupKey(R.id.button_keycancel);
		setupKey(R.id.button_keyclear);
		keyboardLayout.setVisibility(View.VISIBLE);
		passwordField.setOnTouchListener(new SignInPasswordTouchListener(this));
		passwordField.setOnLongClickListener(new PasswordLongClickListener(this));

	}
	
	EditText passwordField;
	private View keyboardView;
	private static LayoutInflater inflater;
    private LinearLayout keyboardLayout;
	private void appendText(String value) {
		// Text is inserted at the cursor rather than appended, so a digit typed after the cursor
		// has moved lands at the cursor.
		int target=passwordField.getSelectionStart();
		Editable editable = passwordField.getText();
		editable.insert(target, value);
	}
	
	private void setupKey(int resourceId) {
		Button button=(Button)keyboardView.findViewById(resourceId );
		// An alpha of 220 out of 255 leaves the key background about 86% opaque.
		button.getBackground().setAlpha(220);	//變透明
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageButton_keyboard:
			if (keyboardLayout.isShown()) {
				keyboardLayout.setVisibility(View.GONE);
			} else {
				keyboardLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.button_key1:
			appendText("1");
			break;
		case R.id.button_key2:
			appendText("2");
			break;
		case R.id.button_key3:
			appendText("3");
			break;
		case R.id.button_key4:
			appendText("4");
			break;
		case R.id.button_key5:
			appendText("5");
			break;
		case R.id.button_key6:
			appendText("6");
			break;
		case R.id.button_key7:
			appendText("7");
			break;
		case R.id.button_key8:
			appendText("8");
			break;
		case R.id.button_key9:
			appendText("9");
			break;
		case R.id.button_key0:
			appendText("0");
			break;
		case R.id.button_keycancel:
			// Cancel empties the whole field, while clear below removes a single character.
			passwordField.setText("");
			break;
		case R.id.button_keyclear:
			int target=passwordField.getSelectionStart();
			// This deletes the character before the cursor, and at position 0 nothing is deleted.
			// For example, with the cursor at 3 in "1234", the range 2..3 removes "3" and leaves
			// "124".
			if (target != 0) {
				Editable editable = passwordField.getText();
				editable.delete(target-1, target);
			}
			break;
		case R.id.keyboard_edit_login:
			// There is no break here, so after the keypad is shown this case falls through into
			// the login check.
			if (!keyboardLayout.isShown()) {
				keyboardLayout.setVisibility(View.VISIBLE);
			}
		case R.id.keyboard_btn_login:
			try {
				// When the stored PWD is empty, the trimmed input is compared with a fixed literal
				// instead of a hash.
				if (settings.getString("PWD").equals("")) {
					if (passwordField.getText().toString().trim().equals("778")) {
						openSettings();
					} else {
						showError(R.string.str_pwd_WPWD);
					}
				} else {
					// PWD holds comma-separated values, and only the first one is compared with
					// the hash of the trimmed input. For example, "h1,x" matches when
					// HashHelper.hash returns "h1".
					if (HashHelper.hash(passwordField.getText().toString().trim()).equals(settings.getString("PWD").split(",")[0])) {
						openSettings();
					} else {
						showError(R.string.str_pwd_WPWD);
					}
				}
				break;
			} catch (JSONException | NullPointerException e) {
				showError(R.string.Clear_Data);
			}
		}

	}

	private void openSettings() {
		// The sound plays only when app.isMusicEnabled() returns false.
		if(!app.isMusicEnabled())
			soundPlayer.play(R.raw.show_results);
		Intent intent = new Intent(FirstActivity.this, SettingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The settings are saved before the new activity starts and this one finishes.
		settingsStore.save(settings);		
		 startActivity(intent);
		finish();

	}
	
	private void showError(int msg) {
		
		if(!app.isMusicEnabled())
			soundPlayer.play(R.raw.error2);
		// The message id chooses the body text, while the title is always R.string.error.
		dialog = new ErrorDialog(this, this.getResources().getString(
				R.string.error), this.getResources().getString(msg), null);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onDestroy() {
		 // 销毁 Ad
        if (adView != null) {
            adView.destroy();
        }
        adView = null;
        adContainer = null;

		if(dialog != null)
			dialog = null;
		if(keyboardLayout != null)
			keyboardLayout = null;
		// inflater is static, so clearing it here drops the one instance shared by every
		// FirstActivity.
		if (inflater != null)
			inflater = null;
		soundPlayer.release();
		
		clock.unregister();
		
		// Save the settings before releasing them
		settingsStore.save(settings);
		settings = null;
		super.onDestroy();
	}
}
