/*
 * Lock-screen activity that opens the device by one of three routes: a hashed numeric password, a
 * drawn pattern, or voice verification. The constructor reads the JSON config before any view
 * exists. onCreate builds the layout, the keyboard and pattern overlays, the receivers and the
 * voice handler thread, and onStart binds StartService and may start ScreenStateMonitor. Every
 * successful route ends by setting the static unlocked flag and broadcasting the UNLOCK action,
 * which unlockReceiver also listens for. Recording is driven by mainHandler messages 307 and 308
 * and a VoiceRecordThread, and onDestroy releases all of these.
 */
package com.dordenia.android.appslockfree;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.dordenia.android.appslockfree.storage.ConfigStore;
import com.dordenia.android.appslockfree.mic.SoundIndicator;
import com.dordenia.android.appslockfree.mic.VoiceProgressListener;
import com.dordenia.android.appslockfree.mic.SoundPlayer;
import com.dordenia.android.appslockfree.mic.VoiceRecordThread;
import com.dordenia.android.appslockfree.sensor.ScreenStateMonitor;
import com.dordenia.android.appslockfree.sensor.VoiceEventListener;
import com.dordenia.android.appslockfree.ui.LockPatternView;
import com.dordenia.android.appslockfree.ui.MicProgressSpinner;
import com.dordenia.android.appslockfree.ui.PatternListener;
import com.dordenia.android.superlock.audio.VOICEPARA;
import com.dordenia.android.superlock.audio.VoiceProcess;
import com.dordenia.android.superlock.audio.VoiceOption;
import com.dordenia.android.timepage.TimeContainer;
import com.dordenia.android.timepage.TimeListener;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestView extends Activity implements ServiceConnection,
		View.OnClickListener, VoiceEventListener, VoiceProgressListener,
		PatternListener, TimeListener {

	/**
	 * Static, so it keeps the value from the latest launching intent; it is reset to empty if
	 * reading the extras throws, and it becomes null when the extra is absent.
	 */
	static String flagePassPackage = "";
	/**
	 * Cleared in onCreate and set by the password and unlock paths; onPause reactivates the lock
	 * service only while it is still false.
	 */
	private static boolean unlocked = false;
	/**
	 * Taken from the extra isNotBootCompleted_ScreenOff. When true, onCreate skips the
	 * preferred-package registration and onDestroy skips its removal. When false, losing focus
	 * closes system dialogs and the status bar. It also lets Back leave in onKeyDown.
	 */
	static boolean screenOffBoot = false;
	private static boolean openAdOnStart = false;
	static boolean sensorOpenScreen = false;
	/**
	 * True when the stored PWD is the empty string; together with screenOffBoot it decides whether
	 * onKeyDown lets Back leave.
	 */
	private static boolean noPassword = true;
	/**
	 * Reset in onCreate; onClick reads it to choose between sending message 307 and message 308.
	 */
	static boolean isRecording = false;

	private static final ConfigUtils jsonHelper = new ConfigUtils();

	private static final String spwFilesPath = "/data/data/com.dordenia.android.appslockfree/files/"
			+ "spw";
	private static final String spwLibPath = "/data/data/com.dordenia.android.appslockfree/lib/"
			+ "spw";
	/**
	 * The two pBuf paths are only tested for existence, before recording, when the config says
	 * VoicePrintModelIsNull.
	 */
	private static final String pBufFilesPath = "/data/data/com.dordenia.android.appslockfree/files/"
			+ "pBuf";
	private static final String pBufLibPath = "/data/data/com.dordenia.android.appslockfree/lib/"
			+ "pBuf";
	/**
	 * Sound resources handed to SoundPlayer.load in onCreate, and only when the player reports
	 * that nothing is loaded yet.
	 */
	private static final Integer[] soundIds = {
			R.raw.show_results, R.raw.disambig, R.raw.dialing,
			R.raw.error1, R.raw.error2, R.raw.cancel };

	private static LayoutInflater mainInflater;
	LinearLayout keyboardLayout;
	private View keyboardView;
	private static Context activityContext;
	private RelativeLayout mainLayout;
	private LinearLayout patternDialog;
	private static LayoutInflater patternInflater;

	/**
	 * Stored pattern string read from LOCKPATTERN. It is compared with
	 * LockPatternView.patternToString output, and an empty value disables the pattern button in
	 * onStart.
	 */
	private static String lockPatternCode = "";
	EditText passwordEdit;
	private Button loginButton;
	private LinearLayout keyboardPanel1;
	private LinearLayout keyboardPanel2;

	private ImageButton patternButton;
	private ImageView keyArrowOut;
	private ImageView keyArrowIn;
	/**
	 * Both stay 0 in this class; they become the x and y of the time widget's AbsoluteLayout
	 * params.
	 */
	private static int posX = 0;
	private static int posY = 0;
	StartService lockService;
	private PackageManager packageManager;

	VplApp vplApp;
	private FrameLayout adContainer;
	private AdView adView;
	private TextView shakeText;
	private ImageButton recordButton;
	private LockPatternView lockPatternView;
	private TimeContainer timeContainer;
	private AnimationDrawable arrowAnimation;
	private Animation animIn;
	private Animation animOut;

	private File voiceModelFile;
	private File pBufFile;
	private List patternList = null;

	MicProgressSpinner micSpinner;
	SoundIndicator soundIndicator;
	VoiceRecordThread voiceThread;
	VOICEPARA[] voiceParas;
	/**
	 * Only the value 0 is tested: startVoice creates a recording thread only while it is 0.
	 */
	int voiceState = 0;
	/**
	 * Written on the caller's thread in onVoiceLevel and read on the UI thread by levelRunnable.
	 */
	float micLevel = 0.0F;
	private HandlerThread handlerThread;
	/**
	 * voiceHandler runs VoiceHandlerCallback on handlerThread's looper, while mainHandler is the
	 * MainMessageHandler that receives messages 306, 307 and 308.
	 */
	Handler voiceHandler;
	Handler mainHandler;
	private HashHelper helper;
	private Runnable levelRunnable = new LevelMeterRunnable(this);
	private BroadcastReceiver unlockReceiver = new UnlockReceiver(this);

	private ConfigStore configStore;
	JSONObject configJson;

	/**
	 * The config is loaded here, before onCreate, so the static flags are set first. A
	 * JSONException stops at the failing key: for example, a missing check_SensorOpenScreen also
	 * leaves LOCKPATTERN unread.
	 */
	public TestView() {
		try {
			this.configStore = new ConfigStore();
			this.configStore.init(spwFilesPath, spwLibPath);
			configStore.setEnabled(true);

			// An empty store gets the defaults from ConfigUtils.fillDefaults in memory; nothing is
			// written back here.
			if (configStore.isEmpty()) {
				configJson = new JSONObject();
				ConfigUtils.fillDefaults(configJson);
			} else {
				configJson = configStore.load();
			}

			// PWD may hold comma-separated parts. Only emptiness is checked here, while the login
			// compares a hash against the first part.
			noPassword = configJson.getString("PWD").equals("");
			sensorOpenScreen = configJson.getBoolean("check_SensorOpenScreen");
			lockPatternCode = configJson.getString("LOCKPATTERN");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks the button up inside the inflated keyboard view, so it may only be called after
	 * keyboardView is assigned in onCreate.
	 */
	private void bindClickListener(int id) {
		Button button = (Button) this.keyboardView.findViewById(id);
		button.setOnClickListener(this);
	}

	private void showToast(int resId) {
		// The error sound plays only when VplApp reports music as disabled; the toast is shown
		// either way.
		if (!vplApp.isMusicEnabled()) {
			soundPlayer.play(R.raw.error2);
		}
		android.widget.Toast.makeText(activityContext, resId,
				android.widget.Toast.LENGTH_SHORT).show();
	}

	// When key pressed, insert the specific digit into the password EditText

	private void insertDigit(String digit) {
		// Inserts at the cursor instead of appending: with "12" typed and the cursor after "1",
		// key 9 gives "192".
		int index = this.passwordEdit.getSelectionStart();
		Editable editable = this.passwordEdit.getText();

		editable.insert(index, digit);
	}

	private void setAdVisible(boolean visible) {

		if (visible) {

			adContainer.setVisibility(View.VISIBLE);
		} else {

			// GONE rather than INVISIBLE, so the hidden ad container also gives up its layout
			// space.
			adContainer.setVisibility(View.GONE);
		}

	}

	// Initialises the voice engine and starts the recording thread, or resumes it
	static void startVoice(TestView view) {
		// Only the first call builds the engine. Voice_TDSVInit is called with 8000 and a
		// one-element array that receives its result code.
		if (view.voiceThread == null) {
			VoiceProcess process = new VoiceProcess();
			int[] result = new int[1];
			view.voiceParas = process.Voice_TDSVInit(8000, result);
			try {
				// The noise-reduction option is set to 1 only when check_noiseReduction is true. A
				// JSONException here skips just this option, and the result check below still
				// runs.
				if (view.configJson.getBoolean("check_noiseReduction")) {
					int[] value = { 1 };
					process.Voice_TDSVSetPara(view.voiceParas,
							VoiceOption.DO_NOISE_REDUCTION.getValue(), value,
							"int");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The thread is created and started only when the result code is 6. Any other code
			// leaves voiceThread null, so the next call runs the init again.
			if (result[0] == 6) {
				if (view.voiceThread == null && view.voiceState == 0) {
					view.voiceThread = new VoiceRecordThread(view, view,
							view.voiceParas, 1);
				}
				view.voiceThread.start();
			}
		} else {
			// Later calls resume the existing thread instead of starting it again, since a Java
			// Thread can be started only once.
			view.voiceThread.resumeRecording();
		}
	}

	private BroadcastReceiver systemReceiver;

	private void registerSystemReceiver() {
		// The null guard means calls from onCreate and from every onPause register
		// VoiceCloseReceiver only once; onDestroy unregisters it and sets it back to null.
		if (systemReceiver == null) {
			systemReceiver = new VoiceCloseReceiver(this);

			IntentFilter filter = new IntentFilter();
			filter.addAction("android.kei.VoiceClose");
			filter.addAction(Intent.ACTION_UMS_CONNECTED);
			registerReceiver(systemReceiver, filter);
		}
	}

	@Override
	public final void onVoiceDone() {
		// No views are touched here; the work is handed to mainHandler as message 306.
		this.mainHandler.sendEmptyMessage(306);
	}

	@Override
	public final void onVoiceLevel(float level) {
		this.micLevel = level;
		// The level is stored before the runnable is posted, so levelRunnable reads the newest
		// value when it runs on the UI thread.
		runOnUiThread(this.levelRunnable);
	}

	@Override
	public final void onPatternComplete(List pattern) {
		this.patternList = pattern;
		String patternStr = LockPatternView.patternToString(pattern);

		// Only an exact string match hides the dialog and unlocks. A mismatch leaves the dialog
		// open and the attempt kept in patternList.
		if (patternStr.equals(lockPatternCode)) {
			patternDialog.setVisibility(View.GONE);
			unlock();
		}
	}

	@Override
	public final void onVoiceStart() {

	}

	@Override
	public final void unlock() {
		unlocked = true;
		Intent intent = new Intent("com.dordenia.android.vplfree.UNLOCK");
		sendBroadcast(intent);
	}

	@Override
	public final void unlockFromVoice() {

		unlock();
	}

	Runnable showKeyRunnable = new ShowKeyboardRunnable(this);

	SoundPlayer soundPlayer;

	public final void startLevelMeter() {
		this.soundIndicator.startAnimating();
	}

	public final void stopLevelMeter() {
		this.soundIndicator.stopAnimating();
	}

	@Override
	public void onAttachedToWindow() {
		getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
	}

	@Override
	public void onClick(View view) {
		
		// One dispatcher serves the keypad, the login, voice, pattern and panel views registered
		// in onCreate and onStart.
		switch (view.getId()) {
		case R.id.keyboard_edit_login:
			if (!(keyboardLayout.isShown()))
				keyboardLayout.setVisibility(View.VISIBLE);
		// The case above has no break, so a tap on the password field also runs this password
		// check.
		case R.id.keyboard_btn_login:
			try {
				// The typed text is trimmed and hashed, then compared with the part of PWD before
				// the first comma. For example, with PWD "h,x" the check passes when the hash of
				// the input equals "h". On success it does the same as unlock().
				if (HashHelper.hash(passwordEdit.getText().toString().trim())
						.equals(configJson.getString("PWD").split(",")[0])) {

					unlocked = true;
					Intent intent = new Intent("com.dordenia.android.vplfree.UNLOCK");
					sendBroadcast(intent);

				} else {

					showToast(R.string.str_pwd_WPWD);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		case R.id.ImageButton_keyboard:
			if (keyboardLayout.isShown())
				keyboardLayout.setVisibility(View.GONE);
			else {
				keyboardLayout.setVisibility(View.VISIBLE);
			}

			break;

		case R.id.recorder_start_button:
			// Voice input is refused while the pattern or keyboard overlay is showing; if a
			// recording is running it is stopped with message 308.
			if (patternDialog.getVisibility() == View.VISIBLE
					|| keyboardLayout.getVisibility() == View.VISIBLE) {
				if (isRecording)
					mainHandler.sendEmptyMessage(308);
				break;
			}
			if (!isRecording) {
				try {
					voiceModelFile = new File(pBufFilesPath);
					pBufFile = new File(pBufLibPath);

					// When VoicePrintModelIsNull is true, recording starts only if at least one of
					// the two pBuf files exists; if both are missing a toast is shown and nothing
					// is sent.
					if (configJson.getBoolean("VoicePrintModelIsNull")) {
						if (voiceModelFile.exists() == false
								&& pBufFile.exists() == false) {
							showToast(R.string.VoiceModelNotInclude);
							break;
						}
					}
					this.mainHandler.sendEmptyMessage(307);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				this.mainHandler.sendEmptyMessage(308);
			}

			break;

		case R.id.button_key1:
			insertDigit("1");
			break;

		case R.id.button_key2:
			insertDigit("2");
			break;

		case R.id.button_key3:
			insertDigit("3");
			break;
		case R.id.button_key4:
			insertDigit("4");
			break;
		case R.id.button_key5:
			insertDigit("5");
			break;
		case R.id.button_key6:
			insertDigit("6");
			break;
		case R.id.button_key7:
			insertDigit("7");
			break;
		case R.id.button_key8:
			insertDigit("8");
			break;
		case R.id.button_key9:
			insertDigit("9");
			break;
		case R.id.button_key0:
			insertDigit("0");
			break;

		case R.id.button_keycancel:
			passwordEdit.setText("");
			break;

		case R.id.button_keyclear:
			// Deletes the character before the cursor. With the cursor at position 0 there is
			// nothing to delete, and the text stays unchanged.
			int index = passwordEdit.getSelectionStart();
			if (index != 0) {
				Editable editable = passwordEdit.getText();

				editable.delete(index - 1, index);
			}
			break;

		case R.id.pattern_button:
			// Opening the pattern overlay stops any recording and hides the keyboard, so the two
			// overlays are never shown together.
			if (isRecording) {
				mainHandler.sendEmptyMessage(308);
			}
			if (keyboardLayout.getVisibility() == View.VISIBLE)
				keyboardLayout.setVisibility(View.GONE);
			patternDialog.setVisibility(View.VISIBLE);
			break;

		case R.id.singleButton:
			// Clears both the drawn pattern and the stored attempt before the overlay is hidden.
			lockPatternView.clearPattern();
			patternList = null;
			patternDialog.setVisibility(View.GONE);
			break;

		case R.id.kb_linearlayout2:

			// Collapses the keyboard: panel 2 slides out, panel 1 returns, and the keyboard is
			// hidden.
			animIn = AnimationUtils.loadAnimation(this,
					R.anim.push_left_out);
			keyboardPanel2.startAnimation(animIn);
			keyboardPanel2.setVisibility(View.INVISIBLE);
			keyboardPanel1.setVisibility(View.VISIBLE);

			animOut = AnimationUtils.loadAnimation(this,
					R.anim.slide_top_to_bottom);

			keyboardLayout.setVisibility(View.GONE);

			// The current arrow animation is stopped before switching to the outward arrow, so
			// only one arrow animates at a time.
			arrowAnimation.stop();
			arrowAnimation = (AnimationDrawable) keyArrowOut.getBackground();
			arrowAnimation.start();
			break;

		case R.id.kb_linearlayout1:

			// Stop Voice Button display
			if (isRecording) {
				mainHandler.sendEmptyMessage(308);
			}
			// Expanding the keyboard also hides the pattern overlay, keeping the two overlays
			// exclusive.
			if (patternDialog.getVisibility() == View.VISIBLE) {
				patternDialog.setVisibility(View.GONE);
			}

			// Panel 1 slides away, panel 2 and the keyboard appear, and the keyboard slides up;
			// then the arrow switches to the inward animation.
			animIn = AnimationUtils.loadAnimation(this,
					R.anim.push_left_in);
			keyboardPanel1.startAnimation(animIn);
			keyboardPanel1.setVisibility(View.INVISIBLE);
			keyboardPanel2.setVisibility(View.VISIBLE);
			keyboardLayout.setVisibility(View.VISIBLE);

			animOut = AnimationUtils.loadAnimation(this,
					R.anim.slide_bottom_to_top);
			keyboardLayout.startAnimation(animOut);
			arrowAnimation.stop();
			arrowAnimation = (AnimationDrawable) keyArrowIn.getBackground();
			arrowAnimation.start();
			break;
		default:
			break;
		}
	}

	ScreenStateMonitor screenState = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		{
			// Static flags outlive earlier instances, so they are reset at the start of each
			// creation.
			unlocked = false;
			isRecording = false;
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// requestWindowFeature has to run before setContentView, or Android rejects it.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.text_view);

			vplApp = (VplApp) getApplication();
			activityContext = this;

			shakeText = ((TextView) findViewById(R.id.txt_shakeScreen_oNoFF));
			mainLayout = ((RelativeLayout) findViewById(R.id.mainRelativeLayout));

			timeContainer = (TimeContainer) findViewById(R.id.TimeContain_widget);
			// Places the time widget at posX, posY in its AbsoluteLayout parent, using the width
			// and height it reports at this point.
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					timeContainer.getWidth(), timeContainer.getHeight(), posX, posY);

			this.timeContainer.setLayoutParams(params);

			TimeContainer.setListener(this);

			adContainer = (FrameLayout) findViewById(R.id.ad);

			// Create the adView.
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			adContainer.addView(adView);

			// Initiate a generic request to load it with an ad.
			AdRequest adRequest = new AdRequest();
			adRequest.a();
			adView.loadAd(adRequest);

			// end ads
			setAdVisible(false);

			passwordEdit = ((EditText) findViewById(R.id.keyboard_edit_login));
			this.loginButton = ((Button) findViewById(R.id.keyboard_btn_login));

			this.keyboardPanel1 = ((LinearLayout) findViewById(R.id.kb_linearlayout1));
			this.keyboardPanel2 = ((LinearLayout) findViewById(R.id.kb_linearlayout2));

			this.keyArrowOut = ((ImageView) findViewById(R.id.key_arrow_out));
			this.keyArrowIn = ((ImageView) findViewById(R.id.key_arrow_in));

			this.patternButton = ((ImageButton) findViewById(R.id.pattern_button));

			patternInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// With mainLayout as the root, inflate attaches the pattern layout to it and returns
			// mainLayout, so the lookups that follow search the whole tree.
			View patternRoot = patternInflater.inflate(
					R.layout.lock_pattern_layout, mainLayout);

			Button patternClearButton = ((Button) patternRoot
					.findViewById(R.id.singleButton));
			patternClearButton.setOnClickListener(this);

			lockPatternView = ((LockPatternView) patternRoot.findViewById(R.id.pattern1));
			lockPatternView.setOnPatternListener(this);
			patternDialog = ((LinearLayout) patternRoot.findViewById(R.id.PatternDlg));
			// An alpha of 200 out of 255 makes the pattern dialog background partly see-through.
			patternDialog.getBackground().setAlpha(200);
			patternDialog.setVisibility(View.GONE);

			recordButton = ((ImageButton) findViewById(R.id.recorder_start_button));
			this.recordButton.setOnClickListener(this);

			soundIndicator = ((SoundIndicator) findViewById(R.id.mic_level_meter));
			micSpinner = ((MicProgressSpinner) findViewById(R.id.mic_ProgressSpinner));

			// If reading the extras throws, the package and boot flags fall back to their
			// defaults, while openAdOnStart keeps its earlier static value.
			try {
				String passPackage = getIntent().getStringExtra("FlagePassPackage");
				this.flagePassPackage = passPackage;
				this.screenOffBoot = getIntent().getBooleanExtra(
						"isNotBootCompleted_ScreenOff", false);
				this.openAdOnStart = getIntent().getBooleanExtra(
						"isTestViewOpenAD", false);

				setAdVisible(this.openAdOnStart);
			} catch (Exception e) {
				this.flagePassPackage = "";
				this.screenOffBoot = false;
			}

			this.soundPlayer = new SoundPlayer(this);

			if (!(this.soundPlayer.isLoaded())) {
				this.soundPlayer.load(soundIds);
			}

			// The preferred-package entry is added only when screenOffBoot is false; onDestroy
			// removes it under the same condition.
			if (!(this.screenOffBoot)) {
				packageManager = getPackageManager();
				String packageName = getPackageName();
				packageManager.addPackageToPreferred(packageName);
			}

			// unlockReceiver hears both this activity's UNLOCK broadcast and the system's
			// close-system-dialogs broadcast.
			IntentFilter filter = new IntentFilter("com.dordenia.android.vplfree.UNLOCK");
			filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

			registerReceiver(this.unlockReceiver, filter);

			mainInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The keyboard is also attached to mainLayout, so keyboardView is mainLayout, and
			// bindClickListener finds the keys through it.
			keyboardView = mainInflater.inflate(R.layout.keyboard_layout,
					mainLayout);

			keyboardLayout = ((LinearLayout) this.keyboardView
					.findViewById(R.id.keyboard_layoutbg));

			bindClickListener(R.id.button_key1);
			bindClickListener(R.id.button_key2);
			bindClickListener(R.id.button_key3);
			bindClickListener(R.id.button_key4);
			bindClickListener(R.id.button_key5);
			bindClickListener(R.id.button_key6);
			bindClickListener(R.id.button_key7);
			bindClickListener(R.id.button_key8);
			bindClickListener(R.id.button_key9);
			bindClickListener(R.id.button_key0);
			bindClickListener(R.id.button_keycancel);
			bindClickListener(R.id.button_keyclear);

			keyboardLayout.setVisibility(View.GONE);

			passwordEdit
					.setOnFocusChangeListener(new PasswordFocusListener(this));

			passwordEdit.setOnTouchListener(new PasswordTouchListener(this));

			passwordEdit.setOnLongClickListener(new PasswordLongClickListener(this));

			registerSystemReceiver();
			// The thread has to be started before getLooper is called, because the looper exists
			// only once the thread runs.
			this.handlerThread = new HandlerThread("handler_thread");
			this.handlerThread.start();

			this.voiceHandler = new Handler(this.handlerThread.getLooper(),
					new VoiceHandlerCallback(this));

			this.mainHandler = new MainMessageHandler(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown roughly reverses onCreate and onStart: the ad, static references, sounds and
		// time widget go first, then the receivers, the service binding, the recording thread and
		// the handler thread.
		if (this.adView != null) {
			this.adView.destroy();
		}
		this.adView = null;

		this.adContainer = null;


		if (keyboardLayout != null)
			keyboardLayout = null;

		if (mainInflater != null)
			mainInflater = null;

		if (activityContext != null)
			activityContext = null;

		arrowAnimation.stop();

		soundPlayer.release();
		timeContainer.unregister();
		timeContainer = null;

		// Failures when removing the preferred-package entry are ignored, so the rest of the
		// teardown still runs.
		try {
			if (!(screenOffBoot)) {
				packageManager.removePackageFromPreferred(getPackageName());
			}
		} catch (Exception e) {

		}

		unregisterReceiver(unlockReceiver);

		// Pairs with the bindService call made in onStart.
		unbindService(this);

		if (voiceThread != null) {
			// The recording thread is stopped, released and told to finish, then joined so it has
			// ended before voiceParas is dropped and the handler thread quits.
			voiceThread.stopRecording();
			voiceThread.release();
			voiceThread.finish();

			try {
				voiceThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (voiceParas != null) {
			voiceParas = null;
		}

		if (systemReceiver != null) {
			unregisterReceiver(systemReceiver);
			systemReceiver = null;
		}

		handlerThread.quit();

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When neither screenOffBoot nor noPassword is set, handled stays true, so every key is
		// consumed and Back cannot close the lock.
		boolean handled = true;

		if ((screenOffBoot) || (noPassword)) {
			switch (keyCode) {
			// Back hides the ad, opens the home screen and finishes this activity.
			case KeyEvent.KEYCODE_BACK:
				setAdVisible(false);

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);
				finish();

				break;
			// Search is swallowed; every other key gets the default handling.
			case KeyEvent.KEYCODE_SEARCH:
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Leaving without unlocking reactivates the bound lock service; if the service has not
		// connected yet, nothing happens.
		if (!unlocked)
			if (lockService != null)
				lockService.setActive(true);

		registerSystemReceiver();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The binder is assumed to be this app's LocalBinder; its service field becomes
		// lockService.
		this.lockService = ((LocalBinder) service).service;
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		this.lockService = null;
	}

	@Override
	protected void onStart() {
		super.onStart();

		Intent intent = new Intent(this, StartService.class);
		// BIND_AUTO_CREATE creates StartService if it is not running; the binding arrives later
		// through onServiceConnected.
		bindService(intent, this, Context.BIND_AUTO_CREATE);

		this.loginButton.setOnClickListener(this);
		this.keyboardPanel1.setOnClickListener(this);
		this.keyboardPanel2.setOnClickListener(this);

		// The outward arrow animation is chosen on every start, which resets whatever the keyboard
		// panels last switched to.
		this.arrowAnimation = ((AnimationDrawable) this.keyArrowOut
				.getBackground());
		this.helper = new HashHelper();

		this.patternButton.setOnClickListener(this);

		// With no stored pattern, the pattern button is disabled, so the pattern overlay cannot be
		// opened.
		if (lockPatternCode == "" || lockPatternCode.equals(""))
			this.patternButton.setEnabled(false);

		// A new monitor is made on each start, but it is started only when the sensor option is on
		// and ScreenStateMonitor reports that none is running.
		screenState = new ScreenStateMonitor(this);
		screenState.setListener(this);

		shakeText
		.setText(sensorOpenScreen ? R.string.on : R.string.off);

		if (!ScreenStateMonitor.isRunning()) {
			if (sensorOpenScreen)
				screenState.start();
		}
	}

	@Override
	protected void onStop() {
		// Stops the monitor whenever one is running, so it does not keep going while the activity
		// is stopped.
		if (ScreenStateMonitor.isRunning())
			screenState.stop();

		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Gaining focus flips the arrow animation: it starts if stopped and stops if running.
		// Losing focus only stops it.
		if (hasFocus) {
			if (this.arrowAnimation.isRunning())
				this.arrowAnimation.stop();
			else
				this.arrowAnimation.start();
		} else if (this.arrowAnimation.isRunning()) {
			this.arrowAnimation.stop();
		}

		// When screenOffBoot is false and focus is lost, open system dialogs are closed. Then the
		// status bar is collapsed through the statusbar system service.
		if (!(screenOffBoot) && (!hasFocus)) {
			if (ActivityManagerNative.isSystemReady()) {
				try {
					ActivityManagerNative.getDefault().closeSystemDialogs(null);
				} catch (RemoteException e) {
				}
			}
			Object statusBar = getSystemService("statusbar");
			if (statusBar != null) {
				// The statusbar service is reached by reflection: the first public method named
				// collapse is invoked and the search stops there, whether or not the call fails.
				Method[] methods = statusBar.getClass().getMethods();
				int i = 0;
				int j = methods.length;
				while (i < j) {
					Method m = methods[i];

					if (m.getName().equals("collapse")) {
						try {
							m.invoke(statusBar);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					} else {
						i++;
					}
				}
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
