/*
 * Runs the jewel game screen: it loads settings and saved progress from two SharedPreferences
 * stores, builds an 8x8 grid of image cells, and turns MySurfaceview's numbered completion
 * callbacks into score text, progress bars, combo animations, the end-of-game dialog, the level-up
 * pause and the rating prompt. The back key saves the current run under keys chosen by mGameMode
 * and finishes with a result whose "HasOldData" extra tells the caller whether a run was kept.
 * Full-screen ads are requested through adHandler messages and appear only once the FsShowCount
 * counter reaches 10. A promo tile, filled from PopularizeTask or from resource defaults, is shown
 * while play is paused. A screen broadcast receiver marks the game interrupted and restarts it
 * after unlock.
 */
package com.dm.PickJewels;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.gamepop.PopularizeTask;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GameActivity extends Activity{

	/******data model *************/
	public static final boolean Debug_Mode = false;
	/**
	 * Mode values come from the launching intent's extra; the mode picks which saved keys initData
	 * loads and which keys onKeyDown writes.
	 */
	static final int GAME_MODE_QUICK=1;
	static final int GAME_MODE_INFINITE=2;
	/**
	 * Static, so every GameActivity instance shares it; initData sets it from the intent, with
	 * quick mode when the extra is missing.
	 */
	public static int mGameMode;
	static final String AD_TAG="Helper";
	private final String DEBUG_TAG="Helper";
	/** 存放分数的常量 **/
	String SCORE_TAG;
	/**
	 * These key strings, like the other key fields, are null until initData reads them from string
	 * resources, so nothing may touch the stores before initData runs.
	 */
	String ISCORE_KEY;			/*显示在进度条上方的分数 */
	String ISCORE_RESUBMIT_KEY;	/*是否重新提交挑战赛的历史纪录*/
	String ICHAINS_KEY;
	String QSCORE_KEY;			/*显示在进度条上方的分数 */
	String QSCORE_RESUBMIT_KEY;	/*是否重新提交快速赛的历史纪录*/
	String QCHAINS_KEY;
	String PLAYER_NAME_KEY;		/*每次挑战赛的时候是否需要用户填写自己的名字*/
	String LASTPLAYER_NAME_KEY;		/*记录用户上次填写的名字*/
	
	/** 初始化快速赛未完游戏 **/
	String QLASTSCORE_KEY;
	String QLASTLEVEL_KEY;
	String QLEFTTIME_KEY;		/*当前剩余时间 */
	
	String ILASTLEVEL_KEY;
	
	String SETTINGS_TAG;
	String SETTINGS_MUSIC_KEY; 	/*背景音乐*/
	String SETTINGS_VIBRATE_KEY; /*振动*/
	
	/** 随机提示出现的时间间隔 */
	String HINTDELAY_KEY;
	
	/** 通用标志变量 **/
	//游戏界面中的纯色块个数
	public static final int mCol =8;
	public static final int mRow =8;
	public static int mGameLevel;
	public static boolean mMusicOn =false;
	public static boolean mVibrateOn=false;
	public static ProgressBar mMainProgressBar=null;
	public static ProgressBar mSmallProgressBar=null;
	/**
	 * Loaded from the saved score of the current mode at start; the display shows it padded to
	 * eight digits, so 1234 appears as 00001234.
	 */
	public static Integer mScore =0;
	public static int mMaxHits=0;
	public static int mTimeCount;
	
	
	/** 游戏界面数据模型 **/
	int mGameBgSelect=0;
	SharedPreferences mSettings=null;
	SharedPreferences mScoresStore=null;
	int mQuickBestScore=0;
	
	String mPlayerName=null;
	FrameLayout mBottomLayer=null;
	TextView mMultiHitDisplay=null;
	TextView mLevelDisplay=null;
	TextView mProgressDisplay=null;
	TextView mTimeDisplay=null;
	TextView mScoreDisplay=null;
	/**
	 * One layout per grid row; initData binds indices 0 to 7 to row0 through row7, and setItems
	 * fills each with mRow cells.
	 */
	LinearLayout[] mItemRows=new LinearLayout[mCol];
	

	ImageButton mPlayPause=null;
	boolean mPauseButtonPressed=false;
	
	MySurfaceview game_surfaceView;
	
	Handler adHandler;
	
	AlertDialog mDialog;
	
	AlertDialog.Builder mDialogBuilder;
	
	LinearLayout mShowScoreLayout;
		
	TextView mFinalScoreText;
	TextView mBestScoreText;
	TextView mSubmitTipText;
	EditText mSubmitNameText;
	ImageButton mSubmitBtn1;
	ImageButton mSubmitBtn2;
	
	int screenWidth;
	int screenHeight;
	
	/*推广切片*/
	ImageView mPop=null;
	private Boolean cbneedcach;
	/**
	 * Fallback promo image, used when the fetch gave no result or when it points back at this
	 * package.
	 */
	private Integer default_icon=R.drawable.defaulticon;		//默认推广ICON
	String default_title="Default title";						//默认推广名称
	String default_id="Default ID";									//默认推广包名
	String default_more="Default More";
	
	/**
	 * Both addresses go to popularizeTask as a list, info first and icon second.
	 */
	String InfoUrl="http://www.popserver.example/gamepopularize/JewelsAttack/info.xml";
	String Iconurl="http://www.popserver.example/gamepopularize/JewelsAttack/icon.png";
	private ArrayList<String> urls=new ArrayList<String>();	
	PopularizeTask popularizeTask=new PopularizeTask();
	ImageView popImageViewGameOver=null;
	private boolean useRecommendedApp;
	/**
	 * Promo size on a 320x480 reference screen; it is scaled by the real width and height, so a
	 * 640x960 screen gives a 500x120 tile.
	 */
	private int icon_org_width=250;		//ICON默认大小
	private int icon_org_height=60;
	
	int mHintTimeCount=0;
	MediaPlayer mPlayClick=null;
	
	boolean mReGenBalloon=false;
	/**
	 * Loaded from settings in initData, with 5 when nothing is stored.
	 */
	int mHintDelay=5;
	/**
	 * 1 means the dialog asks for a name, 2 means it shows the score with replay and menu buttons;
	 * the click, cancel and touch listeners all branch on it.
	 */
	int mShowScoreStage=0;
	final int BONUS_LEVEL=2;
	
	final int ANIM_CLICK =0;
	final int ANIM_GROWUP=1;
	final int ANIM_DISAPPEAR=3;
	
	/**
	 * Set by callback code 6 and cleared only when the play button is released during the level-up
	 * state; gamePause tracks a user or onPause pause.
	 */
	private boolean levelUp_pause=false;
	private boolean gamePause=false;
	
	/**
	 * Persisted under "countGameOver" and raised by one on each callback with code 6; the rating
	 * prompt needs it to reach 2.
	 */
	private int countGameOver;
	private ScreenReceiver screenReceiver;
	/* 广告 */
	private AdView adView;
	private final boolean mAdEnable=true;
	/* 全屏切片广告 */
	private InterstitialAd interstitial=null;
	/**
	 * Ad show counter: onCreate starts it at 5, code 6 adds 5 and showScore adds 10, and
	 * FSContextShow shows an interstitial only at 10 or more, then resets it to 0. Example: start
	 * 5, first level-up makes 10, so that request can show an ad if one is loaded.
	 */
	private int FsShowCount=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.game);
		
		// Screen size must be read first because initData and setItems both scale against it.
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		// initData fills mItemRows, which setItems then empties and refills, so this order must
		// hold.
		initData();
		
		setItems();
		
		// Message codes map to the interstitial actions: 0, 2 and 3 request a show, 1 only
		// preloads; FSContextShow does not read its argument, so the three show codes behave
		// alike.
		adHandler= new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case 0: FSContextShow(0); break;
					case 1: FSContextCache(); break;
					case 2: FSContextShow(1); break;
					case 3: FSContextShow(2); break;
				}
			}
			
		};
			
		/* 广告相关 */
		if(mAdEnable)
		{
			adView=(AdView)this.findViewById(R.id.adView);
			adView.loadAd(new AdRequest.Builder().build());
			
			// Head start of 5 so a single later +5 from a level-up reaches the threshold of 10.
			FsShowCount=5;
			// The interstitial is requested here so one may be ready by the first show request;
			// admoblistener requests the next one after each close.
			interstitial = new InterstitialAd(this);
		    interstitial.setAdUnitId(getResources().getString(R.string.fs_unit_id));
		    AdRequest adRequest = new AdRequest.Builder().build();
		    interstitial.loadAd(adRequest);
		    interstitial.setAdListener(admoblistener);
		}
	}
	
	/**初始化函数*/
	private void initData(){
		Resources res= this.getResources();
		SCORE_TAG=				res.getString(R.string.score_tag);
		SETTINGS_TAG=			res.getString(R.string.settings_tag);
		
		QSCORE_KEY=				res.getString(R.string.quick_score_key);
		QSCORE_RESUBMIT_KEY=	res.getString(R.string.quick_resubmit_key);
		
		QCHAINS_KEY=			res.getString(R.string.quick_maxchain_key);
		
		QLASTLEVEL_KEY=		 	res.getString(R.string.quick_lastlevel_key);
		QLASTSCORE_KEY=		 	res.getString(R.string.quick_lastscore_key);
		QLEFTTIME_KEY =       	res.getString(R.string.quick_lefttime_key);
		
		ISCORE_RESUBMIT_KEY=	res.getString(R.string.infinite_resubmit_key);
		ISCORE_KEY=			  	res.getString(R.string.infinite_score_key);
		ICHAINS_KEY=			res.getString(R.string.infinite_maxchain_key);
		
		ILASTLEVEL_KEY=		 	res.getString(R.string.infinite_lastlevel_key);
		
		SETTINGS_MUSIC_KEY= 	res.getString(R.string.musicon_key);
		SETTINGS_VIBRATE_KEY=	res.getString(R.string.vibrateon_key);
		
		PLAYER_NAME_KEY=	 	res.getString(R.string.playername_key);
		LASTPLAYER_NAME_KEY=	res.getString(R.string.lastplayername_key);
			
		HINTDELAY_KEY=			res.getString(R.string.hintdelay_key);
		
		// Scores and settings live in two separate private stores; the promo and rating flags are
		// also kept in the scores store.
		mScoresStore= getSharedPreferences(SCORE_TAG,MODE_PRIVATE);
		mSettings   = getSharedPreferences(SETTINGS_TAG,MODE_PRIVATE);
		countGameOver = mScoresStore.getInt("countGameOver", 0);
			
		mMusicOn    = mSettings.getBoolean(SETTINGS_MUSIC_KEY,  true);
		mVibrateOn  = mSettings.getBoolean(SETTINGS_VIBRATE_KEY,true);
		mHintDelay  = mSettings.getInt(HINTDELAY_KEY,5);
		mPlayerName= mScoresStore.getString(PLAYER_NAME_KEY, null);
		
		// With no extra the screen starts in quick mode.
		mGameMode = getIntent().getIntExtra("com.android.PickItem.GameMode", GAME_MODE_QUICK);
		
		// Registered here and unregistered in onDestroy; the two calls must stay paired or the
		// receiver leaks or unregistering throws.
		screenReceiver = new ScreenReceiver();    
        IntentFilter intentFilter=new IntentFilter(Intent.ACTION_SCREEN_OFF);   
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        this.registerReceiver(screenReceiver, intentFilter);
        
		// Keeps the display on while this window is visible, so idle play does not trigger
		// screen-off.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mBottomLayer   = (FrameLayout)findViewById(R.id.game_bg);
		mMultiHitDisplay   = (TextView)findViewById(R.id.mutihits);
		mLevelDisplay  = (TextView)findViewById(R.id.levelinfo);
		mProgressDisplay= (TextView)findViewById(R.id.progressinfo);
		mScoreDisplay  = (TextView)findViewById(R.id.score_display);
		// Time and progress share one TextView, so anything written to either replaces the other.
		mTimeDisplay   = mProgressDisplay;
		
		mPlayPause= (ImageButton)findViewById(R.id.playpause_btn);
		
		mMainProgressBar = (ProgressBar)findViewById(R.id.mainprogress);
		mMainProgressBar.setProgress(0);
		mSmallProgressBar= (ProgressBar)findViewById(R.id.hitprogress);
		
		mItemRows[0]=(LinearLayout)findViewById(R.id.row0);
		mItemRows[1]=(LinearLayout)findViewById(R.id.row1);
		mItemRows[2]=(LinearLayout)findViewById(R.id.row2);
		mItemRows[3]=(LinearLayout)findViewById(R.id.row3);
		mItemRows[4]=(LinearLayout)findViewById(R.id.row4);
		mItemRows[5]=(LinearLayout)findViewById(R.id.row5);
		mItemRows[6]=(LinearLayout)findViewById(R.id.row6);
		mItemRows[7]=(LinearLayout)findViewById(R.id.row7);
		
		mMultiHitDisplay.setVisibility(View.INVISIBLE);
		mPlayPause.setOnTouchListener(mPlayPauseTouchHandler);
		// The combo bar tops out at 20; callback code 0 sets its progress directly.
		mSmallProgressBar.setMax(20);   /*最大20个连击*/
		mSmallProgressBar.setProgress(0);
		
		
		// Quick mode resumes an unfinished run, with score 0, level 0 and time 1200 when nothing
		// is saved; infinite mode restores score, chain and level but leaves mTimeCount as it was.
		// Any other mode value leaves all these statics with their earlier values.
		switch(mGameMode){
			case GAME_MODE_QUICK:
				mScore =mScoresStore.getInt(QLASTSCORE_KEY, 0);
				mQuickBestScore= mScoresStore.getInt(QSCORE_KEY, 0);
				mMaxHits=mScoresStore.getInt(QCHAINS_KEY, 0);
				mGameLevel=mScoresStore.getInt(QLASTLEVEL_KEY, 0);
				mTimeCount=mScoresStore.getInt(QLEFTTIME_KEY, 20*60);
				DecimalFormat dfq = new DecimalFormat("00000000");
				mScoreDisplay.setText(dfq.format(mScore));
				break;
			case GAME_MODE_INFINITE:
				mScore =mScoresStore.getInt(ISCORE_KEY, 0);
				mMaxHits=mScoresStore.getInt(ICHAINS_KEY, 0);
				mGameLevel=mScoresStore.getInt(ILASTLEVEL_KEY, 0);
				DecimalFormat dfi = new DecimalFormat("00000000");
				mScoreDisplay.setText(dfi.format(mScore));
				break;
			default:break;
		}
		
		game_surfaceView = (MySurfaceview)findViewById(R.id.game_surfaceview);
		
		// The surface view reports through numbered commands; each case below updates one part of
		// the screen or changes game state.
		game_surfaceView.setOnCompleteListener(new MySurfaceview.OnCompleteListener() {
			@Override
			public void onComplete(int cmd, int score,int scoreToProgress,int countSmallP,int countHit) {
					switch(cmd){
						case 0:
							mSmallProgressBar.setProgress(countSmallP);
							break;
						case 1:
							DecimalFormat df = new DecimalFormat("00000000");
							mScoreDisplay.setText(df.format(score));
							if(mGameMode==GameActivity.GAME_MODE_INFINITE){
								mMainProgressBar.setProgress(scoreToProgress);
								mProgressDisplay.setText("Lv "+(game_surfaceView.level+1));
							}else{
								// Quick mode shows level progress as a percentage capped at 100.
								// Example: 450 of a 600 margin gives 75, shown as "Lv 3 75%" when
								// level is 2.
								int percent = scoreToProgress*100/game_surfaceView.mCurLevelMargin;
								if(percent>100)
									percent=100;
								mProgressDisplay.setText("Lv "+(game_surfaceView.level+1)+" "+percent+"%");
							}
							break;
						case 2:
							// The hit text grows from nothing to twice its size around its centre
							// for 400 ms, then fades out over the next 400 ms; fill-after keeps it
							// hidden once done.
							AnimationSet as = new AnimationSet(true);
							ScaleAnimation sa = new ScaleAnimation(0,2.0f,0,2.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
							sa.setDuration(400);
							AlphaAnimation al = new AlphaAnimation(1.0f,0.0f);
							al.setDuration(400);
							al.setStartOffset(400);
							as.addAnimation(sa);
							as.addAnimation(al);
							as.setFillAfter(true);
							mMultiHitDisplay.setText(countHit+" Hits!");
							mMultiHitDisplay.setVisibility(View.VISIBLE);
							mMultiHitDisplay.startAnimation(as);
							break;
						case 3:
							mLevelDisplay.setText("Max Chain: "+countSmallP);
							break;
						case 4:
							mMainProgressBar.setProgress(countSmallP);
							break;
						case 5:
							mMainProgressBar.setProgress(0);
							// Resetting the bar before the dialog keeps the next run from starting
							// with the old fill.
							showScore();
							break;
						case 6:
							// Level-up pause: the button shows play and the promo appears until
							// the player presses play.
							levelUp_pause=true;
							mPlayPause.setImageResource(R.drawable.play_normal);
							controlPop(true);
							countGameOver++;
							mScoresStore.edit().putInt("countGameOver", countGameOver).commit();
							// After the commit above, the stored count equals countGameOver, so
							// the prompt appears from the second time on unless the player rated
							// (needRate false) or chose later (notRateInThisTime true).
							if(mScoresStore.getInt("countGameOver", countGameOver)>=2 && mScoresStore.getBoolean("needRate", true) && !mScoresStore.getBoolean("notRateInThisTime",false)){
								showRate();
							}
							FsShowCount+=5;//显示量更大
							// Asks for an interstitial 100 ms later through adHandler rather than
							// showing it in this callback.
							adHandler.sendEmptyMessageDelayed(0, 100);
							break;
						case 7:
							System.out.println("ads");
							if(mAdEnable) adView.loadAd(new AdRequest.Builder().build());
							break;
					}
				}
		    });
		
		mDialogBuilder=new AlertDialog.Builder(this);
		
		//点击音效
		if(mMusicOn){
			// The click player exists only when music was on at start; later uses check mMusicOn
			// before touching it.
			mPlayClick= MediaPlayer.create(GameActivity.this, R.raw.sound_click);
		}
		//推广提交应用显示切片设置
		mPop			=	(ImageView)findViewById(R.id.game_pop);
		// Stays false until controlPop or showScore find a fetched promo for another package.
		useRecommendedApp =	false;
		urls.add(InfoUrl);
		urls.add(Iconurl);
		popularizeTask.execute(urls);
		// Defaults are replaced with resource strings after the fetch starts; the click handlers
		// read them only when tapped.
		default_title	= res.getString(R.string.pop_def_title); 
		default_more	= res.getString(R.string.pop_def_more);
		default_id	=	res.getString(R.string.pop_def_id);
		
		//默认推广显示
		mPop.setLayoutParams(new AbsoluteLayout.LayoutParams((int)((float)icon_org_width*screenWidth/320), (int)((float)icon_org_height*screenHeight/480), (int)(35*(float)screenWidth/320), (int)(196*(float)screenWidth/320)));
		// A tap opens the store page for the fetched package when useRecommendedApp is true,
		// otherwise for default_id; a missing store app is caught and only logged.
		mPop.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String appId=default_id;
				if(useRecommendedApp){
					appId=popularizeTask.getTaskId();
					}
				Uri uri = Uri.parse("market://details?id="+appId); 
				System.out.println("Jumpppppppp to popularized app ... Uri:"+uri.toString());
				Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	/********************************************
	 * 
	 * 资源回收
	 * 
	 ********************************************/
	
	@Override
	public void onDestroy(){
		System.out.println("onDestroy");
		
		// The surface is released before the rows are cleared, and releaseSurface nulls the field
		// so later null checks skip it.
		releaseSurface();
		
		this.unregisterReceiver(screenReceiver);
		int len = mItemRows.length;
		for(int i = 0;i<len;i++){
			mItemRows[i].removeAllViews();
		}
		// Only released when music is on, matching the condition under which onCreate created the
		// player.
		if(mMusicOn)
			mPlayClick.release();
		
		super.onDestroy();
	}
	
	/**
	 * Frees the surface view, detaches its listener and drops the reference; any exception is
	 * printed and not passed on.
	 */
	private void releaseSurface(){
		try{
			if(game_surfaceView!=null){
				game_surfaceView.releaseResourse();
				game_surfaceView.removeListener();
				game_surfaceView=null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public void showScore(){
		// The best score is kept under the quick-mode key in every mode, and a new best also sets
		// the quick resubmit flag.
		if(game_surfaceView.countScore>mQuickBestScore)
		{
			mQuickBestScore=game_surfaceView.countScore;
			mScoresStore.edit().putInt(QSCORE_KEY, mQuickBestScore)
					  .putBoolean(QSCORE_RESUBMIT_KEY, true).commit();
		}
		// A fresh dialog layout is inflated each time, so all dialog fields are set again below
		// before use.
		inflateDialogView();
		mFinalScoreText.setText(String.valueOf(game_surfaceView.countScore));
		mBestScoreText.setText("Best Score: "+mQuickBestScore);
		mBestScoreText.setVisibility(View.VISIBLE);
        // Without a stored name the dialog asks for one first (stage 1); otherwise it goes
        // straight to replay and menu (stage 2) with the promo.
        if(!mScoresStore.contains(PLAYER_NAME_KEY)){
        	//request the user type his name if it's the first time to play,at the same time it will display the score.
            mShowScoreStage=1;
        	mSubmitTipText.setVisibility(View.VISIBLE);
        	mSubmitNameText.setVisibility(View.VISIBLE);
        	mSubmitNameText.setText(mScoresStore.getString(LASTPLAYER_NAME_KEY,""));
        	mSubmitBtn1.setImageResource(R.drawable.btn_ok_normal);
        	mSubmitBtn1.setOnClickListener(dialogClickListener);
        	mSubmitBtn2.setVisibility(View.GONE);
        }else{
        	//show the score first
        	mShowScoreStage=2;
        	mSubmitTipText.setVisibility(View.GONE);
        	mSubmitNameText.setVisibility(View.GONE);
        	mSubmitBtn1.setImageResource(R.drawable.btn_replay_normal);
        	mSubmitBtn1.setOnClickListener(dialogClickListener);
        	mSubmitBtn2.setVisibility(View.VISIBLE);
        	mSubmitBtn2.setImageResource(R.drawable.btn_menu_normal);
        	mSubmitBtn2.setOnClickListener(dialogClickListener);
        	
	    	if(popularizeTask.getResult()>0)
			{
					
					// A fetched promo for this same package is replaced by the default icon, and
					// taps then use default_id.
					if(popularizeTask.getTaskId().equals(getPackageName())){
						popImageViewGameOver.setImageResource(default_icon);
						useRecommendedApp	=false;
						Log.e("tag", "Same APP , No need");
					}else {
						useRecommendedApp	=true;
						Log.d("tag", "Title = "+popularizeTask.getTaskTitle());
						Log.d("tag", "ID = "+popularizeTask.getTaskId());
						Log.d("tag", "More = "+popularizeTask.getTaskMore());
						popImageViewGameOver.setImageBitmap(popularizeTask.getTaskBitmap());
					}
			}
			else{
				System.out.println("return");
				Log.d("tag", "Title = "+default_title);
				Log.d("tag", "ID = "+default_id);		
				Log.d("tag", "More = "+default_more);
				useRecommendedApp	=false;
				popImageViewGameOver.setImageDrawable(getResources().getDrawable(default_icon));
			}
        }
        mDialog=mDialogBuilder.create();
        mDialog.setView(mShowScoreLayout);
        mDialog.setOnCancelListener(dialogCancelListener);
        mDialog.show();
        mShowScoreLayout.startAnimation(AnimationUtils.loadAnimation(GameActivity.this,R.anim.showup_anim));
	      
        // Clears the quick-mode unfinished run, so the next quick start falls back to score 0,
        // level 0 and time 1200.
        if(mScoresStore.contains(QLASTSCORE_KEY)){
			mScoresStore.edit().remove(QLASTLEVEL_KEY)
							  .remove(QLASTSCORE_KEY)
							  .remove(QLEFTTIME_KEY)
							  .remove(QCHAINS_KEY).commit();				
		}
        
      //游戏结束，开始加10
        
		FsShowCount+=10;
		adHandler.sendEmptyMessageDelayed(0, 100);
	}

    public void setItems(){
    	
    	// The background image is decoded only to get a scale factor from screen width to image
    	// width, then recycled.
    	Bitmap tempBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.bg_game3);
    	
    	Matrix matrix = new Matrix();
		 float picScaleW = (float)screenWidth/tempBitmap.getWidth();
		 float picScaleH = (float)screenHeight/tempBitmap.getHeight();
         //设置图片缩放比例
         matrix.setScale(picScaleW, picScaleW);
         tempBitmap.recycle();
	    tempBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.pic01);
	    System.out.println(tempBitmap.getWidth()+","+tempBitmap.getHeight());
	    // One scaled bitmap is shared by all 64 cells. The decoded source is recycled right after
	    // the copy is made, unless the scale is 1 and createBitmap hands back the source itself.
	    Bitmap pieceBitmap=Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix,false);
	    if(pieceBitmap!=tempBitmap)
	    	tempBitmap.recycle();
    	// Each of the 8 rows is emptied and refilled with 8 invisible cells sharing the one scaled
    	// bitmap.
    	for(int i=0;i<mCol;i++){
    		mItemRows[i].removeAllViews();
    		for(int j=0;j<mRow;j++){
    			ImageView cell=  new ImageView(this);
    			cell.setImageBitmap(pieceBitmap);
                cell.setVisibility(View.INVISIBLE);
                mItemRows[i].addView(cell);
    		}
    	}
  
	    	    
	}
    
	@Override
	protected void onPause() {
		System.out.println("onPause");
		// Marks the game as interrupted so the screen-on path in ScreenReceiver knows to
		// resume it.
		if(game_surfaceView!=null)
			game_surfaceView.isInterrupt=true;
		
		// A running game is moved into the paused state with the play icon and promo, the same
		// state the pause button produces.
		if(game_surfaceView!=null&&game_surfaceView.drawingGame){
			game_surfaceView.drawingGame=false;
    		game_surfaceView.drawingPause=true;
    		gamePause=true;
    		mPlayPause.setImageResource(R.drawable.play_normal);
    		controlPop(true);
		}
		
    	// Paired with adView.resume in onResume.
    	if(mAdEnable) adView.pause();
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
		if(mAdEnable) adView.resume();
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			   System.out.println("back :");
			 // Infinite mode keeps its score, chain and level and marks the score for resubmission
			 // before leaving.
			 if(mGameMode==GAME_MODE_INFINITE){
				mScoresStore.edit().putInt(ISCORE_KEY,game_surfaceView.countScore).commit();
				mScoresStore.edit().putBoolean(ISCORE_RESUBMIT_KEY, true).commit();
				mScoresStore.edit().putInt(ICHAINS_KEY,game_surfaceView.countMaxChain)
					 .putInt(ILASTLEVEL_KEY, game_surfaceView.level).commit();
				// With no stored name the screen does not close yet; a name dialog with its own
				// listener appears, and the screen finishes once a name is accepted or the dialog
				// is cancelled.
				if(!mScoresStore.contains(PLAYER_NAME_KEY)){
					OnClickListener listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch(v.getId()){
						case R.id.btn_submit1:
							int nameLength=mSubmitNameText.length();
			        		// Names of 1 to 16 characters are accepted; an empty name only gets a
			        		// message, and a longer one also clears the field.
			        		if(nameLength<=0){
			        			Toast.makeText(GameActivity.this, "Please type your name.", Toast.LENGTH_SHORT).show();
			        		}else if(nameLength>16){
			        			mSubmitNameText.setText("");
			        			Toast.makeText(GameActivity.this, "Too long, the characters should be less than 16.", Toast.LENGTH_SHORT).show();
			        		}else{
			        			//the player's name may have changed, so mark both scores for resubmission
			        			mScoresStore.edit().putString(PLAYER_NAME_KEY,mSubmitNameText.getText().toString())
			        					  .putString(LASTPLAYER_NAME_KEY,mSubmitNameText.getText().toString())
			        					  .putBoolean(ISCORE_RESUBMIT_KEY, true)
			        					  .putBoolean(QSCORE_RESUBMIT_KEY, true).commit();
			        			
			        			mDialog.dismiss();
			        			Intent intent= new Intent();
			        			intent.putExtra("HasOldData", true);
			        			GameActivity.this.setResult(RESULT_OK, intent);
			        			GameActivity.this.finish();
			        		}
							break;
	                	}
					}};
					inflateDialogView();
					mFinalScoreText.setText(String.valueOf(game_surfaceView.countScore));
					mBestScoreText.setVisibility(View.GONE);
		        	mSubmitTipText.setVisibility(View.VISIBLE);
					mSubmitNameText.setVisibility(View.VISIBLE);
		        	mSubmitNameText.setText(mScoresStore.getString(LASTPLAYER_NAME_KEY,""));
		        	mSubmitBtn1.setImageResource(R.drawable.btn_ok_normal);
		        	mSubmitBtn1.setOnClickListener(listener);
		        	mSubmitBtn2.setVisibility(View.GONE);
					mDialog=mDialogBuilder.create();
					mDialog.setView(mShowScoreLayout);
					mDialog.show();
					// Cancelling skips naming but still finishes with "HasOldData" true, since the
					// run was saved above.
					mDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							System.out.println("mDialog canceled!");
							dialog.dismiss();
			        		Intent intent= new Intent();
							intent.putExtra("HasOldData", true);
							GameActivity.this.setResult(RESULT_OK, intent);
							GameActivity.this.finish();
						}});
				}else
					return super.onKeyDown(keyCode, event);
			}else{
				// Quick mode saves level, score, remaining time and best chain so onCreate can
				// resume this run next time.
				mScoresStore.edit().putInt(QLASTLEVEL_KEY, game_surfaceView.level)
					  .putInt(QLASTSCORE_KEY, game_surfaceView.countScore)
					  .putInt(QLEFTTIME_KEY, game_surfaceView.mMaxTime)
					  .putInt(QCHAINS_KEY, game_surfaceView.countMaxChain).commit();
				Intent intent= new Intent();
				intent.putExtra("HasOldData", true);
				this.setResult(RESULT_OK, intent);
				this.finish();				
			}
		}else
			return super.onKeyDown(keyCode, event);
		// Back has been handled in these branches, so the event stops here.
		return true;
	}
	private OnTouchListener mPlayPauseTouchHandler=new OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			      // The click sound starts on every touch event this handler receives, not only on
			      // press.
			      if(mMusicOn)
			    	 mPlayClick.start();
		   		  try {
		   			  switch (event.getAction()) {
		   			  case MotionEvent.ACTION_DOWN: 
		   				    // On press the button shows the pressed image of whichever action a
		   				    // release would trigger.
		   				    if(gamePause)
		   				    	((ImageButton)v).setImageResource(R.drawable.play_pressed);
		   				  	else
		   				  		((ImageButton)v).setImageResource(R.drawable.pause_pressed);
		   				  	break;
		   			  case MotionEvent.ACTION_MOVE:
		   			  break;
		   			  case MotionEvent.ACTION_UP: 
		   				  // Release acts only outside the opening animation, and during a level-up
		   				  // only once the level-up pause is set; it then pauses, resumes, or
		   				  // starts the next level.
		   				  if((!game_surfaceView.drawingLevelUp||levelUp_pause)&&!game_surfaceView.drawingBegin){
		   					  if(!game_surfaceView.drawingLevelUp&&!gamePause){
		   						  	game_surfaceView.drawingGame=false;
		   				    		game_surfaceView.drawingPause=true;
		   				    		((ImageButton)v).setImageResource(R.drawable.play_normal);
		   				    		gamePause=true;
		   				    		controlPop(true);
		   				  		}else if(!game_surfaceView.drawingLevelUp&&gamePause){
		   				  			game_surfaceView.drawingGame=true;
		   				    		game_surfaceView.drawingPause=false;
		   				    		((ImageButton)v).setImageResource(R.drawable.pause_normal);
		   				    		gamePause=false;
		   				    		controlPop(false);
		   				  		}else if(game_surfaceView.drawingLevelUp && levelUp_pause){
		   				  			game_surfaceView.drawingLevelUp = false;
		   				  			((ImageButton)v).setImageResource(R.drawable.pause_normal);
		   				  			game_surfaceView.restartGame(false);
		   				  			levelUp_pause=false;
		   				  			controlPop(false);
		   				  		}
		   				  }
				  break;
		   			  default:
		   				  break;
		   			  }
		   		  } catch (Exception e) {
		   			  e.printStackTrace();
		   		  }
				// Returning false lets the button's own handling see the event too.
				return false;
		}
	};
	
	private OnClickListener dialogClickListener=new OnClickListener(){
	        public void onClick(View v) {
	        	if(mMusicOn)
	        		mPlayClick.start();
	        	switch(v.getId()){
		        	case R.id.btn_submit1:
						try {
							// Stage 1 checks the name with the same 1 to 16 character rule as the
							// back-key path, then rebuilds the dialog as stage 2.
							if(mShowScoreStage==1){
								int nameLength=mSubmitNameText.length();
				        		if(nameLength<=0){
				        			Toast.makeText(GameActivity.this, "Please type your name.", Toast.LENGTH_SHORT).show();
				        		}else if(nameLength>16){
				        			mSubmitNameText.setText("");
				        			Toast.makeText(GameActivity.this, "Too long, the characters should be less than 16.", Toast.LENGTH_SHORT).show();
				        		}else{
				        			//the player's name may have changed, so mark both scores for resubmission
				        			mScoresStore.edit().putString(PLAYER_NAME_KEY,mSubmitNameText.getText().toString())
				        					  .putString(LASTPLAYER_NAME_KEY,mSubmitNameText.getText().toString())
				        					  .putBoolean(ISCORE_RESUBMIT_KEY, true)
				        					  .putBoolean(QSCORE_RESUBMIT_KEY, true).commit();
				        			//just show score now
				        			if(mDialog!=null){
										mDialog.dismiss();
										mDialog=null;
									}
				        			mShowScoreStage=2;
				        			
				        			inflateDialogView();				        			
				        			
				        			mFinalScoreText.setText(String.valueOf(game_surfaceView.countScore));
				        	    	mBestScoreText.setText("Best Score: "+mQuickBestScore);
				        	    	mBestScoreText.setVisibility(View.VISIBLE);
				        	    	mSubmitTipText.setVisibility(View.GONE);
				        	    	mSubmitNameText.setVisibility(View.GONE);
				        	    	mSubmitBtn1.setImageResource(R.drawable.btn_replay_normal);
				        	    	mSubmitBtn1.setOnClickListener(dialogClickListener);
				        	    	mSubmitBtn2.setVisibility(View.VISIBLE);
				        	    	mSubmitBtn2.setImageResource(R.drawable.btn_menu_normal);
				        	    	mSubmitBtn2.setOnClickListener(dialogClickListener);
				        	    	mDialog=mDialogBuilder.create();
									mDialog.setView(mShowScoreLayout);
									mDialog.setOnCancelListener(dialogCancelListener);
									mDialog.show();
									mShowScoreLayout.startAnimation(AnimationUtils.loadAnimation(GameActivity.this, R.anim.showup_anim));
				        		}
							}else if(mDialog!=null){
									mDialog.dismiss();
									mDialog=null;
									
									game_surfaceView.level=0;
									game_surfaceView.countScore=0;
									game_surfaceView.countMaxChain=0;
									
									game_surfaceView.restartGame(false);
								}
						} catch (Exception e) {
							e.printStackTrace();
						}
			         break;
		        	// Menu leaves the screen with "HasOldData" false, since showScore cleared the
		        	// saved quick run.
		        	case R.id.btn_submit2:
			        	 if(mDialog!=null){
							mDialog.dismiss();
							mDialog=null;
						}
			        	Intent intent= new Intent();
						intent.putExtra("HasOldData", false);
						GameActivity.this.setResult(RESULT_OK, intent);
						GameActivity.this.finish();
			        	break;
			     }	
	    }};
	    DialogInterface.OnCancelListener dialogCancelListener=new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				System.out.println("Submit Dialog canceled!");
				if(mDialog!=null){
					mDialog.dismiss();
					mDialog=null;
				}
				
				// Cancelling the name step does not store a name; it moves on to the stage 2
				// dialog.
				if(mShowScoreStage==1){
        			mShowScoreStage=2;
        			
        			inflateDialogView();
					mFinalScoreText.setText(String.valueOf(game_surfaceView.countScore));
	        	    mBestScoreText.setText("Best Score: "+mQuickBestScore);
	        	    mBestScoreText.setVisibility(View.VISIBLE);
	        	    mSubmitTipText.setVisibility(View.GONE);
	        	    mSubmitNameText.setVisibility(View.GONE);
	        	    mSubmitBtn1.setImageResource(R.drawable.btn_replay_normal);
	        	    mSubmitBtn1.setOnClickListener(dialogClickListener);
	        	    mSubmitBtn2.setVisibility(View.VISIBLE);
	        	    mSubmitBtn2.setImageResource(R.drawable.btn_menu_normal);
	        	    mSubmitBtn2.setOnClickListener(dialogClickListener);
	        	   
	        	    mDialog=mDialogBuilder.create();
					mDialog.setView(mShowScoreLayout);
					mDialog.setOnCancelListener(dialogCancelListener);
					mDialog.show();
					mShowScoreLayout.startAnimation(AnimationUtils.loadAnimation(GameActivity.this, R.anim.showup_anim));
				}else if(mShowScoreStage==2){
				   System.out.println("ShowScore Dialog canceled!");
				   Intent intent= new Intent();
				   intent.putExtra("HasOldData", false);
				   GameActivity.this.setResult(RESULT_OK, intent);
				   GameActivity.this.finish();
			   	}
			}};
	 void inflateDialogView(){
			// Every call replaces all dialog view fields, so callers must call it before setting
			// texts or listeners, and must create the dialog after it.
			mShowScoreLayout=(LinearLayout)getLayoutInflater().inflate(R.layout.showscore, null);
			mFinalScoreText=(TextView)mShowScoreLayout.findViewById(R.id.final_score);
			
			mBestScoreText=(TextView)mShowScoreLayout.findViewById(R.id.best_score);
			mSubmitTipText=(TextView)mShowScoreLayout.findViewById(R.id.submit_score_tip);
			mSubmitNameText=(EditText)mShowScoreLayout.findViewById(R.id.submit_name);
			mSubmitBtn1=(ImageButton)mShowScoreLayout.findViewById(R.id.btn_submit1);
			mSubmitBtn2=(ImageButton)mShowScoreLayout.findViewById(R.id.btn_submit2);
			mSubmitBtn1.setOnTouchListener(mDialogOnTouch);
			mSubmitBtn2.setOnTouchListener(mDialogOnTouch);
			popImageViewGameOver=(ImageView)mShowScoreLayout.findViewById(R.id.showScore_pop);
			// The game-over promo uses the same scaling as the in-game tile, without an offset.
			popImageViewGameOver.setLayoutParams(new LinearLayout.LayoutParams(
	                (int)((float)icon_org_width*screenWidth/320), (int)((float)icon_org_height*screenHeight/480)));
			popImageViewGameOver.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					String appId=default_id;
					if(useRecommendedApp){
						appId=popularizeTask.getTaskId();
					}
					Uri uri = Uri.parse("market://details?id="+appId); 
					System.out.println("Jumpppppppp to popularized app ... Uri:"+uri.toString());
					Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				
			});
	 }
	
	 private OnTouchListener mDialogOnTouch=new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int eventaction = event.getAction();
				switch(v.getId()){
					case R.id.btn_submit1:
						// In infinite mode the first button keeps the OK images; in quick mode the
						// stage picks OK or replay images.
						if(eventaction==MotionEvent.ACTION_DOWN)
							if(mGameMode==GAME_MODE_INFINITE)
								((ImageButton)v).setImageResource(R.drawable.btn_ok_pressed);
							else{
								if(mShowScoreStage==1)
									((ImageButton)v).setImageResource(R.drawable.btn_ok_pressed);
								else
									((ImageButton)v).setImageResource(R.drawable.btn_replay_pressed);
							}
						else if(eventaction==MotionEvent.ACTION_UP)
							if(mGameMode==GAME_MODE_INFINITE)
								((ImageButton)v).setImageResource(R.drawable.btn_ok_normal);
							else{
								if(mShowScoreStage==1)
									((ImageButton)v).setImageResource(R.drawable.btn_ok_normal);
								else
									((ImageButton)v).setImageResource(R.drawable.btn_replay_normal);
							}
						break;
					case R.id.btn_submit2:
						if(eventaction==MotionEvent.ACTION_DOWN)
							((ImageButton)v).setImageResource(R.drawable.btn_menu_pressed);
						else if(eventaction==MotionEvent.ACTION_UP)
							((ImageButton)v).setImageResource(R.drawable.btn_menu_normal);
						break;
				}
				// Returning false lets the click listener still receive the tap.
				return false;
			}
		};
	
	/**
	 * Shows or hides the promo tile. The fetched promo is used unless it points back at this
	 * package. useRecommendedApp then decides whether a tap opens the fetched package id or
	 * default_id.
	 */
	private void controlPop(boolean flag){
		if (flag) {
			mPop.setVisibility(View.VISIBLE);
			if (popularizeTask.getResult()>0) {
				if (popularizeTask.getTaskId().equals(getPackageName())) {
					mPop.setImageResource(default_icon);
					Log.e("tag", "Same APP , No need");
					useRecommendedApp		=	false;
				} else {
					Log.d("tag", "Title = " + popularizeTask.getTaskTitle());
					Log.d("tag", "ID = " + popularizeTask.getTaskId());
					Log.d("tag", "More = " + popularizeTask.getTaskMore());
					mPop.setImageBitmap(popularizeTask.getTaskBitmap());
					useRecommendedApp	=true;
				}
			} else {
				System.out.println("return");
				Log.d("tag", "Title = " + default_title);
				Log.d("tag", "ID = " + default_id);
				Log.d("tag", "More = " + default_more);
				mPop.setImageDrawable(getResources().getDrawable(default_icon));
				useRecommendedApp = false;
			}
		} else {
			// Hiding the tile leaves useRecommendedApp at its last value; the tile then cannot be
			// tapped since it is invisible.
			mPop.setVisibility(View.INVISIBLE);
		}
		
	}
	private void showRate(){
		// A new dialog is built on each call from the rateingame layout.
		final Dialog rateDialog = new Dialog(this,R.style.myDialogTheme);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rateView = inflater.inflate(R.layout.rateingame,null);
		rateDialog.setContentView(rateView);
		ImageButton rate = (ImageButton)rateView.findViewById(R.id.rateingame_rate);
		ImageButton rateLater = (ImageButton)rateView.findViewById(R.id.rateingame_later);
		rate.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("market://details?id="+getPackageName()); 
				Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				
				// Setting needRate to false stops callback code 6 from offering the prompt again.
				mScoresStore.edit().putBoolean("needRate", false).commit();
				
				rateDialog.dismiss();
			}
			
		});
		rateLater.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Choosing later, like cancelling below, stores notRateInThisTime, which also
				// blocks the prompt in code 6.
				mScoresStore.edit().putBoolean("notRateInThisTime", true).commit();
				rateDialog.dismiss();
			}
			
		});
		rateDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				mScoresStore.edit().putBoolean("notRateInThisTime", true).commit();
			}
			
		});
		rateDialog.show();
	}
	
	private AdListener admoblistener = new AdListener(){
		@Override
		public void onAdLoaded() {
			Log.d(AD_TAG,"adm onAdLoaded");
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			Log.d(AD_TAG,"adm onAdFailedToLoad");
		}

		@Override
		public void onAdOpened() {
			Log.d(AD_TAG,"adm onAdOpened");
		}

		// After an interstitial closes, the next one is requested unless one is already loading or
		// loaded.
		@Override
		public void onAdClosed() {
			Log.d(AD_TAG,"adm onAdClosed");
			if(mAdEnable){
				if(!interstitial.isLoading() && !interstitial.isLoaded()){
			    	AdRequest adRequest = new AdRequest.Builder().build();
				    interstitial.loadAd(adRequest);
				}
			}
		}

		@Override
		public void onAdLeftApplication() {
			Log.d(AD_TAG,"adm onAdLeftApplication");
		}
	   
	};
	
	private void FSContextCache(){
		Log.d(AD_TAG,"FSContextCache");
		// Requests an ad only when none is loading or ready, so repeated calls do not stack
		// requests.
		if(!interstitial.isLoading() && !interstitial.isLoaded()){
			AdRequest adRequest = new AdRequest.Builder().build();
		    interstitial.loadAd(adRequest);
		}
	}
	private void FSContextShow(int type){
		Log.d(AD_TAG,"FSContextShow: "+FsShowCount);
		// Below 10 nothing is shown; at 10 or more an ad appears only if loaded, and the counter
		// is kept when none is ready so the next request can retry.
		if(FsShowCount<10){
			//cnt less 
		}else{
			if(interstitial.isLoaded()){
				interstitial.show();
				FsShowCount=0;
			}
		}
		// Preloading runs after every show attempt, so the next request can find an ad ready.
		FSContextCache();
	}
	private void FSShowExit(){
		// Only writes a log entry.
		Log.i(AD_TAG,"FSShowExit");
	}
	class ScreenReceiver extends BroadcastReceiver{
        @Override  
        public void onReceive(Context context, Intent intent) { 
        	// Screen-off marks the game interrupted; the null checks cover broadcasts that arrive
        	// after releaseSurface.
        	if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF) && game_surfaceView!=null){
        		System.out.println("监听到power键了");
        		game_surfaceView.isInterrupt=true;
        	}
        	// User-present (unlock) restarts play only if an interruption was recorded, from
        	// screen-off or onPause.
        	if(intent.getAction().equals(Intent.ACTION_USER_PRESENT) && game_surfaceView!=null && game_surfaceView.isInterrupt){
        		System.out.println("重新启动游戏");
        		game_surfaceView.startGameScreenOff();
        	}
        }
    }  
	
}
