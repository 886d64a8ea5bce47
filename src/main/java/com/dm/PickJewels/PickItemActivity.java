/*
 * Hosts all of the game's menu screens inside one activity and owns the state they share: the
 * score and settings preference stores, the preference key strings read from resources, the click
 * sound, the vibrator and the music-stream volume. onCreate builds every menu view against this
 * activity and shows the main menu. After that, the back key shows the menu popped from
 * mMenuStack, and the quit dialog opens only when the stack is empty. Results from started
 * activities go to whichever menu is in mCurMenuList. A background popularize task is started with
 * an info URL and an icon URL, and the quit dialog uses its data if the task has a positive result
 * by the time the dialog is built.
 */
package com.dm.PickJewels;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dm.gamepop.PopularizeTask;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Stack;

public class PickItemActivity extends Activity {

    private final String DEBUG_TAG = "PickItemActivity";
    private final boolean mAdEnable = true;

    /**
     * The defaults here are overwritten in onCreate from integer resources, so the resource values
     * are the ones in effect.
     */
    int GAME_ID_QUICK = 0;
    int GAME_ID_INFINITE = 1;
    /**
     * Mode values go into the GameMode intent extra when GameActivity is started; they are
     * separate from the GAME_ID values.
     */
    final int GAME_MODE_QUICK = 1;
    final int GAME_MODE_INFINITE = 2;
    /**
     * Request code used when menus start GameActivity for a result; QuickMenuView.handleResult
     * ignores results carrying any other code.
     */
    final int RESULT_REQUEST = 85;

    //	you can get those keys from strings.xml
    String SCORE_STORE_TAG;
    String SETTINGS_TAG;
    String QUICK_SCORE_KEY;
    String QUICK_LASTSCORE_KEY;
    String QUICK_LASTLEVEL_KEY;
    String QUICK_LEFTTIME_KEY;
    String QUICK_MAXCHAIN_KEY;
    String QUICK_SCORE_RESUBMIT_KEY;
    String INFINITE_CHAINS_KEY;
    String INFINITE_SCORE_RESUBMIT_KEY;
    String INFINITE_SCORE_KEY;
    String INFINITE_LASTLEVEL_KEY;
    String SETTINGS_MUSIC_KEY;
    String SETTINGS_VIBRATE_KEY;
    String PLAYER_NAME_KEY;
    String HINTDELAY_KEY;

    /**
     * Two separate private preference files. The scores store also holds saved quick-game progress
     * and the rating flag reset in onDestroy.
     */
    public SharedPreferences mSettings = null;
    public SharedPreferences mScoresStore = null;

    public boolean mMusicOn = false;
    public boolean mVibrateOn = false;
    /**
     * Menus set mScoreType before opening mScoreListView, so it names the score set being viewed.
     */
    public final int SCORE_QUICK = 1;
    public final int SCORE_INFINITE = 2;
    public int mScoreType = SCORE_QUICK;

    public MainMenuView mMainMenuView = null;
    public QuickMenuView mQuickMenuView = null;
    public InfiniteMenuView mInfiniteMenuView = null;
    public HelpMenuView mHelpMenuView = null;
    public SettingsMenuView mSettingsMenuView = null;
    public ScoreListView mScoreListView = null;

    /**
     * mMenuStack holds the menus that back-key presses return to. mCurMenuList is the menu that
     * onActivityResult forwards results to.
     */
    public Stack<MenuBase> mMenuStack = null;
    public MenuBase mCurMenuList = null;

    public LayoutInflater mInflater = null;

    public SoundPool mSoundPool = null;
    public int mClickSound = 0;
    /**
     * Fraction of the maximum music-stream volume, used for both channels of every click sound.
     */
    public float mVolume = 0.0f;
    public Vibrator mVibrator = null;

    private int screenWidth;
    private int screenHeight;


    // Popularize
    private Integer default_icon = R.drawable.defaulticon;
    String default_title = "Default title";
    String default_id = "Default ID";
    String default_more = "Default More";
    String InfoUrl = "http://www.games.example/gamepopularize/JewelsAttack/info.xml";
    String Iconurl = "http://www.games.example/gamepopularize/JewelsAttack/icon.png";
    private ArrayList<String> urls = new ArrayList<String>();
    PopularizeTask popularizeTask=new PopularizeTask();
    /**
     * Set each time the quit dialog is built and read when its rate or promo view is clicked, so
     * the choice of store id follows the most recently built dialog.
     */
    private boolean useRecommendedApp;
	/**
	 * Promo icon size in pixels on a 320x480 reference screen; confirmQuit scales it to the real
	 * screen.
	 */
	private int icon_org_width=250;
    private int icon_org_height=60;

    private AdView adView; 	

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);


        //	Be sure to get the screen width/height
        Display display = getWindowManager().getDefaultDisplay();
        // Captured once here and used only to scale the promo icon in the quit dialog.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        Resources res = this.getResources();
        GAME_ID_QUICK = res.getInteger(R.integer.game_id_quick);
        GAME_ID_INFINITE = res.getInteger(R.integer.game_id_infinite);

        SCORE_STORE_TAG = res.getString(R.string.score_tag);
        SETTINGS_TAG = res.getString(R.string.settings_tag);
        QUICK_SCORE_KEY = res.getString(R.string.quick_score_key);
        QUICK_LASTSCORE_KEY = res.getString(R.string.quick_lastscore_key);
        QUICK_LASTLEVEL_KEY = res.getString(R.string.quick_lastlevel_key);
        QUICK_LEFTTIME_KEY = res.getString(R.string.quick_lefttime_key);
        QUICK_MAXCHAIN_KEY = res.getString(R.string.quick_maxchain_key);
        QUICK_SCORE_RESUBMIT_KEY = res.getString(R.string.quick_resubmit_key);
        INFINITE_CHAINS_KEY = res.getString(R.string.infinite_maxchain_key);
        INFINITE_SCORE_RESUBMIT_KEY = res.getString(R.string.infinite_resubmit_key);
        INFINITE_SCORE_KEY = res.getString(R.string.infinite_score_key);
        INFINITE_LASTLEVEL_KEY = res.getString(R.string.infinite_lastlevel_key);
        SETTINGS_MUSIC_KEY = res.getString(R.string.musicon_key);
        SETTINGS_VIBRATE_KEY = res.getString(R.string.vibrateon_key);
        PLAYER_NAME_KEY = res.getString(R.string.playername_key);
        HINTDELAY_KEY = res.getString(R.string.hintdelay_key);

        mScoresStore = getSharedPreferences(SCORE_STORE_TAG, MODE_PRIVATE);
        mSettings = getSharedPreferences(SETTINGS_TAG, MODE_PRIVATE);

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The float multiply avoids integer division; for example, stream volume 7 of a maximum 15
        // gives 7.0/15 ≈ 0.467.
        mVolume = 1.0f * am.getStreamVolume(AudioManager.STREAM_MUSIC) /
                am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Both settings default to on when nothing has been saved yet.
        mMusicOn = mSettings.getBoolean(SETTINGS_MUSIC_KEY, true);
        mVibrateOn = mSettings.getBoolean(SETTINGS_VIBRATE_KEY, true);
        mInflater = this.getLayoutInflater();

        // Up to three click sounds can overlap. mClickSound is the id returned by load, which play
        // needs later.
        mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
        mClickSound = mSoundPool.load(this, R.raw.sound_click, 1);
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        mMenuStack = new Stack<MenuBase>();
        mMenuStack.clear();

        // Every menu is built up front against this activity, so each exists before any
        // navigation; only the main menu is shown at start.
        mMainMenuView = new MainMenuView(this);
        mQuickMenuView = new QuickMenuView(this);
        mInfiniteMenuView = new InfiniteMenuView(this);
        mHelpMenuView = new HelpMenuView(this);
        mSettingsMenuView = new SettingsMenuView(this);
        mScoreListView = new ScoreListView(this);

        mMainMenuView.Showup();
        
        // Stays false until a quit dialog sees a usable result from the task.
        useRecommendedApp  = false;
        urls.add(InfoUrl);
        urls.add(Iconurl);
        // The task runs asynchronously. The default strings below are only read when the quit
        // dialog opens, so setting them after execute is enough.
        popularizeTask.execute(urls);
        default_title = res.getString(R.string.pop_def_title);
        default_more = res.getString(R.string.pop_def_more);
        default_id = res.getString(R.string.pop_def_id);

      // A banner ad is requested here and again after each result a menu handles.
      adView = (AdView) findViewById(R.id.adView);
      AdRequest adRequest = new AdRequest.Builder().build(); 		
     adView.loadAd(adRequest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult = true;
        // Back always consumes the key. It shows the menu on top of the stack, or asks to quit
        // once the stack is empty.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mMenuStack.isEmpty())
                mMenuStack.pop().Showup();
            else
                confirmQuit();
        } else {
            Log.i(DEBUG_TAG, "Received a  key event:" + event + " . mMenuStack is empty?("
                    + mMenuStack.isEmpty() + ")");
            // All other keys get the platform's default handling; the result of that handling is
            // returned.
            bResult = super.onKeyDown(keyCode, event);
        }
        return bResult;
    }

    @Override
    protected void onDestroy() {
        if (mSoundPool != null) mSoundPool.release();
        // On every destroy, the "notRateInThisTime" flag in the scores store is reset to false.
        mScoresStore.edit().putBoolean("notRateInThisTime", false).commit();
        super.onDestroy();

        adView.destroy();
        // Ends the whole process once the activity and ad view have been torn down.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is forwarded only when a current menu exists, and the ad reloads only in that
        // case.
        if (mCurMenuList != null) {
            mCurMenuList.handleResult(requestCode, resultCode, data);
            adView.loadAd(new AdRequest.Builder().build());

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void confirmQuit() {
        // Builds a quit dialog with a custom view whose three buttons and promo image share one
        // click listener and, for the buttons only, one touch listener.
        final AlertDialog ad = new AlertDialog.Builder(this).create();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click sound follows the music setting, like the menu buttons.
                if (mMusicOn)
                    mSoundPool.play(mClickSound, mVolume, mVolume, 1, 0, 1.0f);
                // The dialog is dismissed first for every click, so the No button needs no case of
                // its own.
                ad.dismiss();
                switch (v.getId()) {
                    case R.id.btn_quit_yes:
                        finish();
                        break;
                    case R.id.quit_pop:
                    // The promo image and the rate button do the same thing: open the store page
                    // for default_id, or for the task's app id when useRecommendedApp was set
                    // while the dialog was built.
                    case R.id.btn_quit_rate:
 				        String appId=default_id;
                        if(useRecommendedApp)
                            appId=popularizeTask.getTaskId();

                        Uri uri = Uri.parse("market://details?id="+appId);
                        System.out.println("Jumpppppppp to popularized app ... Uri:"+uri.toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);  
                        // If no app can handle the store URI, the exception is only printed; the
                        // dialog is already gone.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swaps between pressed and normal images on down and up. Returning false lets the
                // click listener still receive the tap.
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    switch (v.getId()) {
                        case R.id.btn_quit_yes:
                            ((ImageButton) v).setImageResource(R.drawable.btn_yes_pressed);
                            break;
                        case R.id.btn_quit_rate:
                            ((ImageButton) v).setImageResource(R.drawable.btn_rate_pressed);
                            break;
                        case R.id.btn_quit_no:
                            ((ImageButton) v).setImageResource(R.drawable.btn_no_pressed);
                            break;
                        default:
                            break;
                    }
                } else if (action == MotionEvent.ACTION_UP) {
                    switch (v.getId()) {
                        case R.id.btn_quit_yes:
                            ((ImageButton) v).setImageResource(R.drawable.btn_yes_normal);
                            break;
                        case R.id.btn_quit_rate:
                            ((ImageButton) v).setImageResource(R.drawable.btn_rate_normal);
                            break;
                        case R.id.btn_quit_no:
                            ((ImageButton) v).setImageResource(R.drawable.btn_no_normal);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        };

        View dialogView = mInflater.inflate(R.layout.quit_dialog, null);
        ImageButton btn_yes = (ImageButton) dialogView.findViewById(R.id.btn_quit_yes);
        btn_yes.setOnClickListener(clickListener);
        btn_yes.setOnTouchListener(touchListener);

        ImageButton btn_no = (ImageButton) dialogView.findViewById(R.id.btn_quit_no);
        btn_no.setOnClickListener(clickListener);
        btn_no.setOnTouchListener(touchListener);

        ImageButton btn_rate = (ImageButton) dialogView.findViewById(R.id.btn_quit_rate);
        btn_rate.setOnClickListener(clickListener);
        btn_rate.setOnTouchListener(touchListener);

        // Popularize icon
        ImageView quit_pop = (ImageView) dialogView.findViewById(R.id.quit_pop);
        quit_pop.setOnClickListener(clickListener);


        // Icon size scaled from a 320x480 reference screen
        LinearLayout.LayoutParams iconParams= new LinearLayout.LayoutParams(
                (int) ((float) icon_org_width * screenWidth / 320f), (int) ((float) icon_org_height * screenHeight / 480f));


        quit_pop.setLayoutParams(iconParams);

        // A positive task result selects the promoted app's bitmap. If the promoted id is this
        // app's own package, the default icon and default_id are used instead.
        if (popularizeTask.getResult() > 0) {
            if (popularizeTask.getTaskId().equals(getPackageName())) {
                quit_pop.setImageResource(default_icon);
                Log.e("tag", "Same APP , No need");
                useRecommendedApp = false;
            } else {
                Log.d("tag", "Title = " + popularizeTask.getTaskTitle());
                Log.d("tag", "ID = " + popularizeTask.getTaskId());
                Log.d("tag", "More = " + popularizeTask.getTaskMore());
                quit_pop.setImageBitmap(popularizeTask.getTaskBitmap());
                useRecommendedApp = true;
            }
        } else {
            System.out.println("return");
            Log.d("tag", "Title = " + default_title);
            Log.d("tag", "ID = " + default_id);
            Log.d("tag", "More = " + default_more);
            quit_pop.setImageDrawable(getResources().getDrawable(default_icon));
            useRecommendedApp = false;
        }

        ad.setView(dialogView);
        ad.setIcon(getResources().getDrawable(R.drawable.pic03));
        ad.setTitle("Exit Game");

        ad.show();
    }

    /**
     * The ad view follows the activity lifecycle: it resumes after super.onResume and pauses
     * before super.onPause.
     */
    protected void onResume(){
        super.onResume();
        adView.resume();
    }
    protected void onPause(){
        adView.pause();
        super.onPause();
    }
    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }
}
