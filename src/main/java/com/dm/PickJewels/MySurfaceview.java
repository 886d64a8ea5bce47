/*
 * Runs a tile-matching board on a SurfaceView. surfaceCreated scales every bitmap to the screen,
 * builds the static block grid and effect pool, and loads sounds. It then starts a thread whose
 * run loop redraws about every 50 ms, according to whichever state flag is set: opening, play,
 * level-up, pause or game over. onTouchEvent only records a tap; on the next play frame drawGame
 * hands it to judgeLink, which matches same-species blocks around the tapped cell, scores them,
 * may turn the cell into a bomb or thunder special, and queues effects that drawGame releases one
 * every four frames. Score, chain, time and progress changes go out as Handler messages to the
 * OnCompleteListener, and releaseResourse must come last, after which nothing can draw.
 */
package com.dm.PickJewels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

public class MySurfaceview extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {

	// 屏幕尺寸用于兼容不同的屏幕
	public int screenWidth;
	public int screenHeight;
	/**
	 * Screen size divided by the background image size, for example 720 / 480 = 1.5. Backgrounds
	 * are stretched by both factors to fill the screen; every other bitmap is scaled by scaleWidth
	 * alone, so it keeps its aspect ratio.
	 */
	private float scaleWidth;
	private float scaleHeight;

	// 全局静态变量
	public static float onePieceWidth;
	/**
	 * Together with onePieceWidth, the size of the scaled first piece image; it sets the row
	 * spacing and the touch hit area of every cell.
	 */
	public static float onePieceHeight;
	// 全局图片素材
	private Bitmap gamePlace_bg;
	private Bitmap game_bg;
	private Bitmap levelUpPic;
	private Bitmap bonusPausePic;
	private Bitmap pausingPic;

	// 声音控制
	private int mSoundBomb;
	private int mSoundThunder;
	private int mSoundClick1;
	private int mSoundClick2;
	private int mSoundClick3;
	private int mSoundClick4;
	private int mSoundClickMiss;
	private int mPlayStart;
	private int mPlayWin;
	private int mPlayHeartBreak;

	/**
	 * Current over maximum music-stream volume, from 0 to 1, used for both channels; it is only
	 * set when music is on.
	 */
	private float mVolume;
	/**
	 * Stays null when music is off, which is why every play call checks it first.
	 */
	private SoundPool mSoundPool;
	private Vibrator mVibrator;

	/**
	 * No delay, then 100 ms of vibration; it is passed with repeat index -1, so it plays once.
	 */
	private long[] mVibratePattern = new long[] { 0, 100 };

	// 全局游戏标志
	public boolean isInterrupt;
	/**
	 * Screen state flags; run draws the first one that is set, in the order begin, game, level-up,
	 * pause, game over.
	 */
	public boolean drawingBegin;
	boolean drawingGame;
	public boolean drawingPause;
	private boolean drawingGameOver;
	public boolean drawingLevelUp;
	private int gameMode;
	private int levelupFlag;
	/**
	 * Cell tapped by the user, or (-1, -1) when there is none. onTouchEvent writes it, and the
	 * play frame consumes and clears it.
	 */
	private Point beSelectedPoint;
	/**
	 * Set by a tap so that drawGame rechecks for moves once removals settle; checkMove clears it.
	 */
	private boolean canCheck;
	boolean stopGame;
	/**
	 * Frames since the last effect-release turn; drawGame releases at most one queued effect each
	 * time it passes 3.
	 */
	private int countDelay;

	/**
	 * Quick-mode clock in frames: 1200 frames at 20 per second is 60 s. Message 4 reports it
	 * divided by 20.
	 */
	public int mMaxTime;
	public int countMaxChain;
	public int countScore;

	// 全局游戏变量
	private int effectOrder;
	/**
	 * Its parity picks the background, the board picture, the special-block thresholds and the
	 * level-up screen.
	 */
	public int level;
	/**
	 * Frames since the last checkMove; at 20 a move check is forced.
	 */
	private int countcheck;
	private int countHint;
	private int countLevelUp;
	/**
	 * Current chain of successful taps. A miss clears it, and so does the small-progress countdown
	 * running out.
	 */
	private int countHit;
	private long countTime;
	private int countSmallProgress;
	/**
	 * Score window of the current level: the bottom is getBaseScoreByLevel(level) and the top is
	 * the next level's base.
	 */
	private int mCurLevelTop;
	private int mCurLevelBottom;
	public int mCurLevelMargin;
	private boolean canUpLoadSmallProgress;

	// 图片元素
	public static Bitmap[] itemPicContainer;
	/**
	 * Index 0 serves even levels and index 1 serves odd levels; the same holds for boardContainer.
	 */
	private Bitmap[] bgContainer;
	private Bitmap[] boardContainer;
	/**
	 * These are static, so other classes read them without a reference to the view;
	 * releaseResourse recycles them and sets them to null.
	 */
	public static Bitmap[] secondStateContainer;
	public static Bitmap effect_light_boom_h;
	public static Bitmap effect_light_boom_v;
	public static Bitmap effect_boom_boom;

	/**
	 * Indexed [row][column] with GameActivity.mRow by mCol. The array is also the lock shared by
	 * the play frame and onTouchEvent.
	 */
	public static BlockItem[][] blockItemPool;
	/**
	 * Thirty effect slots; a newly released effect enters at slot 29, and the whole array is drawn
	 * each play frame.
	 */
	private EffectView[] effectContainer;
	/**
	 * Effects waiting for release, in the order judgeLink and the blasts queued them.
	 */
	private Queue<EffectView> effectQueue;

	// 辅助变量（线程 绘图 句柄）
	private boolean initeover = false;
	/**
	 * Shared by all draw methods; only the draw thread uses it.
	 */
	Canvas canvas;
	Thread drawThread;
	Resources res;
	SurfaceHolder surfaceHolder;
	Matrix matrix;

	/**
	 * Transparent paint handed to each block's drawSelf.
	 */
	Paint paint;
	Paint effectPaint;

	// Handler
	Handler handler;

	/**
	 * cmd is the message code; score is the total; scoreToProgress is the score above the current
	 * level's bottom; countSmallP is the message's arg1.
	 */
	public interface OnCompleteListener {
		public abstract void onComplete(int cmd, int score,
				int scoreToProgress, int countSmallP, int countHit);
	}

	/**
	 * Set and cleared through synchronized methods and read by the handler.
	 */
	private OnCompleteListener mOnCompleteListener;

	public synchronized void setOnCompleteListener(OnCompleteListener listener) {

		mOnCompleteListener = listener;
	}

	public MySurfaceview(Context context, AttributeSet attrs) {
		super(context, attrs);
		effectQueue = new LinkedList<EffectView>();

		paint = new Paint();
		paint.setColor(Color.TRANSPARENT);

		// A no-argument Handler runs handleMessage on the thread that ran this constructor, so the
		// draw thread's messages reach the listener there rather than on the draw thread.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mOnCompleteListener.onComplete(msg.what, countScore, countScore
						- mCurLevelBottom, msg.arg1, countHit);
			}
		};

		// Registering the callback makes the surface's creation call surfaceCreated, which sets up
		// the game.
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
	}

	/**
	 * Draw loop of the thread started in surfaceCreated; it ends only when stopGame is set. While
	 * isInterrupt is set it skips drawing but keeps ticking.
	 */
	@Override
	public void run() {

		try {
			while (!stopGame) {
				long beginT = SystemClock.uptimeMillis();

				if (!isInterrupt) {
					if (drawingBegin) {
						drawBegin();
					} else if (drawingGame) {
						synchronized (blockItemPool) {// 与触摸处理共用方块池锁
							drawGame();
						}

					} else if (drawingLevelUp) {
						drawLevelUp(levelupFlag);
					} else if (drawingPause) {
						drawPausing();
					} else if (drawingGameOver) {
						drawGameOver();
					}
				}

				// A frame that took 12 ms sleeps 38 ms; a frame of 50 ms or more does not sleep,
				// so the loop runs at about 20 frames per second at most.
				int sleepTime = (int) (50 - Math.abs(SystemClock.uptimeMillis()
						- beginT));
				if (sleepTime <= 0) {
					sleepTime = 0;
				}

				try {
					Thread.sleep(sleepTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// When isInterrupt is set on entry, the surface is being recreated over a running game:
		// clearing the flag lets run draw again with the board, bitmaps and thread that already
		// exist.
		System.out.println("surfaceCreated");

		// 从中断恢复时不重新初始化
		if (isInterrupt) {
			isInterrupt = false;
			return;
		}

		res = getResources();
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();

		effectPaint = new Paint();
		effectPaint.setColor(Color.rgb(255, 255, 0));
		effectPaint.setStyle(Paint.Style.STROKE);
		effectPaint.setAntiAlias(true);
		// Effect text size comes from width bands; for example, a 500-pixel-wide screen gets 36.
		if (screenWidth < 480) {
			effectPaint.setTextSize(24);
		} else if (screenWidth < 540) {
			effectPaint.setTextSize(36);
		} else if (screenWidth < 640) {
			effectPaint.setTextSize(42);
		} else {
			effectPaint.setTextSize(46);
		}

		// State is read from GameActivity's static fields, so a resumed game keeps its score,
		// level, best chain and time.
		gameMode = GameActivity.mGameMode;
		countScore = GameActivity.mScore;
		level = GameActivity.mGameLevel;
		countMaxChain = GameActivity.mMaxHits;
		mMaxTime = GameActivity.mTimeCount;

		// 初始化背景素材
		Bitmap tempBitmap = BitmapFactory
				.decodeResource(res, R.drawable.bg_game3);

		scaleWidth = (float) screenWidth / tempBitmap.getWidth();
		scaleHeight = (float) screenHeight / tempBitmap.getHeight();
		matrix = new Matrix();
		matrix.setScale(scaleWidth, scaleHeight);

		bgContainer = new Bitmap[2];
		bgContainer[0] = Bitmap.createBitmap(tempBitmap, 0, 0,
				tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
		tempBitmap.recycle();
		tempBitmap = BitmapFactory.decodeResource(res, R.drawable.bg_game_bonus);
		bgContainer[1] = Bitmap.createBitmap(tempBitmap, 0, 0,
				tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
		tempBitmap.recycle();

		// 以下素材按宽度等比缩放
		matrix.setScale(scaleWidth, scaleWidth);

		// 初始化背景素材完毕

		boardContainer = new Bitmap[2];
		tempBitmap = BitmapFactory.decodeResource(res, R.drawable.board_big);
		boardContainer[0] = Bitmap.createBitmap(tempBitmap, 0, 0,
				tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
		tempBitmap.recycle();
		tempBitmap = BitmapFactory.decodeResource(res, R.drawable.board_big1);
		boardContainer[1] = Bitmap.createBitmap(tempBitmap, 0, 0,
				tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
		tempBitmap.recycle();
		// 初始化图片类素材（逐个拆分）

		// 获取到资源图片的标识符，并存入数组，这里是pic01.png到pic06.png
		itemPicContainer = new Bitmap[6];
		int len = itemPicContainer.length;
		// The piece images are looked up by name, pic01 to pic06, and their index becomes a
		// block's species, 0 to 5.
		for (int i = 0; i < len; i++) {

			int picId = this.getResources().getIdentifier(
					"pic0" + (i + 1), "drawable",
					this.getContext().getPackageName());
			tempBitmap = BitmapFactory.decodeResource(res, picId);
			itemPicContainer[i] = Bitmap.createBitmap(tempBitmap, 0, 0,
					tempBitmap.getWidth(), tempBitmap.getHeight(), matrix,
					true);

			tempBitmap.recycle();

		}

		secondStateContainer = new Bitmap[2];
		tempBitmap = BitmapFactory.decodeResource(res, R.drawable.bomb_icon);
		secondStateContainer[0] = Bitmap.createBitmap(tempBitmap, 0, 0,
				tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
		tempBitmap.recycle();
		tempBitmap = BitmapFactory.decodeResource(res, R.drawable.thunder_icon);
		secondStateContainer[1] = Bitmap.createBitmap(tempBitmap, 0, 0,
				tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
		tempBitmap.recycle();

		int i;
		// The cell size is taken from the first piece image and used for every cell.
		onePieceWidth = itemPicContainer[0].getWidth();
		onePieceHeight = itemPicContainer[0].getHeight();

		// Row i sits at y = i * onePieceHeight; x steps by screenWidth / blockItemPool.length per
		// column.
		blockItemPool = new BlockItem[GameActivity.mRow][GameActivity.mCol];
		for (i = 0, len = blockItemPool.length; i < len; i++) {
			for (int j = 0, len1 = blockItemPool[i].length; j < len1; j++) {
				blockItemPool[i][j] = new BlockItem(i
						* blockItemPool.length
						+ j % blockItemPool[i].length, (float) screenWidth / blockItemPool.length
						* j, onePieceHeight * i, i, j);
			}
		}

		// 初始化额外图片素材（水平闪电 垂直闪电 炸弹 等级提升 暂停）

		tempBitmap = BitmapFactory.decodeResource(res, R.drawable.thunder_h);
		effect_light_boom_h = Bitmap.createBitmap(tempBitmap, 0, 0,
				tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
		tempBitmap.recycle();

		tempBitmap = BitmapFactory.decodeResource(res, R.drawable.thunder_v);
		effect_light_boom_v = Bitmap.createBitmap(tempBitmap, 0, 0,
				tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
		tempBitmap.recycle();

		tempBitmap = BitmapFactory.decodeResource(res, R.drawable.bomb);
		effect_boom_boom = Bitmap.createBitmap(tempBitmap, 0, 0,
				tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
		tempBitmap.recycle();

		// 特效池预先填充空特效
		effectOrder = 0;
		// Thirty dead placeholders with rising order numbers, so that the sort and the slot-29
		// test work from the first frame.
		effectContainer = new EffectView[30];
		for (i = 0, len = effectContainer.length; i < len; i++) {
			effectContainer[i] = new EffectView(-1, -1, -1, null, 0,
					effectOrder++);
		}

		tempBitmap = BitmapFactory.decodeResource(res, R.drawable.levelup);
		levelUpPic = Bitmap.createBitmap(tempBitmap, 0, 0,
				tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
		tempBitmap.recycle();
		tempBitmap = BitmapFactory.decodeResource(res, R.drawable.bonus_pause);
		bonusPausePic = Bitmap.createBitmap(tempBitmap, 0, 0,
				tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
		tempBitmap.recycle();
		tempBitmap = BitmapFactory.decodeResource(res, R.drawable.pause);
		pausingPic = Bitmap.createBitmap(tempBitmap, 0, 0,
				tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
		tempBitmap.recycle();

		if (GameActivity.mMusicOn) {
			AudioManager am = (AudioManager) getContext().getSystemService(
					Context.AUDIO_SERVICE);
			float maxVolume = am
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float currentVolume = am
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			mVolume = currentVolume / maxVolume;
			// Up to 10 sounds can play at once on the music stream.
			mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
			mSoundBomb = mSoundPool.load(getContext(), R.raw.sound_bomb, 1);
			mSoundThunder = mSoundPool
					.load(getContext(), R.raw.sound_thunder, 1);
			mSoundClick1 = mSoundPool.load(getContext(), R.raw.sound_hit_1, 1);
			mSoundClick2 = mSoundPool.load(getContext(), R.raw.sound_hit_2, 1);
			mSoundClick3 = mSoundPool.load(getContext(), R.raw.sound_hit_3, 1);
			mSoundClick4 = mSoundPool.load(getContext(), R.raw.sound_hit_4, 1);
			mSoundClickMiss = mSoundPool.load(getContext(), R.raw.sound_miss, 1);
			mPlayStart = mSoundPool.load(getContext(), R.raw.sound_start, 1);
			mPlayWin = mSoundPool.load(getContext(), R.raw.sound_win, 1);
			mPlayHeartBreak = mSoundPool.load(getContext(),
					R.raw.heart_break, 1);
		}
		if (GameActivity.mVibrateOn)
			mVibrator = (Vibrator) getContext().getSystemService(
					Context.VIBRATOR_SERVICE);

		// The board and level are set up before the thread starts, so the thread never draws
		// before the bitmaps and blocks exist.
		restartGame(true);// 初始化游戏完成
		drawThread = new Thread(this);
		drawThread.start();

	}

	/* 以下SurfaceView刷新方法 */

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfaceDestroyed");

	}

	/**
	 * Sets up the current level. It picks the even- or odd-level pictures, recomputes the score
	 * window, resets progress, chain and level-up state, reports them through the handler, then
	 * deals a board with initeGame. It is called with true on first start, keeping the stored
	 * time, and with false after the level-up animation, which refills the quick-mode clock to
	 * 1200 frames.
	 */
	public void restartGame(boolean fromBegin) {
		if (level % 2 == 0) {
			game_bg = bgContainer[0];
			gamePlace_bg = boardContainer[0];
		} else {
			game_bg = bgContainer[1];
			gamePlace_bg = boardContainer[1];
		}
		if (!fromBegin) {
			mMaxTime = 1200;
		}
		mCurLevelTop = getLevelTop(level, gameMode);
		mCurLevelBottom = getLevelBottom(level, gameMode);
		mCurLevelMargin = getLevelMargin(level, gameMode);

		// In infinite mode the main bar spans this level's score margin; for level 1 that is 2000
		// - 800 = 1200. In quick mode it has 60 steps, one per second, and message 4 sends the
		// seconds left.
		if (gameMode == GameActivity.GAME_MODE_INFINITE) {
			GameActivity.mMainProgressBar.setMax(mCurLevelMargin);
		} else {
			GameActivity.mMainProgressBar.setMax(60);
			Message msg = new Message();
			msg.what = 4;
			msg.arg1 = mMaxTime / 20;
			handler.sendMessage(msg);
		}
		GameActivity.mSmallProgressBar.setProgress(0);
		handler.sendEmptyMessage(1);
		Message msg1 = new Message();
		msg1.what = 3;
		msg1.arg1 = countMaxChain;
		handler.sendMessage(msg1);
		countSmallProgress = 0;
		canUpLoadSmallProgress = false;
		countHit = 0;
		drawingLevelUp = false;
		drawingPause = false;
		levelupFlag = 0;
		countLevelUp = 0;

		drawingGameOver = false;
		countcheck = 0;
		initeGame();

	}

	/* 以下核心入口 */
	/* 初始化游戏（销毁当前界面，恢复对象默认值 重新生成方块） */
	public void initeGame() {
		// Deals a fresh board: all effects are killed and the queue is emptied first, so no
		// leftover blast hits the new blocks.
		for (int i = 0, len1 = effectContainer.length; i < len1; i++) {
			effectContainer[i].setAlive(false);
		}
		effectQueue.clear();

		// -------------------初始化本关卡的方块池阵列---------------------------------------
		Random random = new Random();
		int i, j, len, len1;
		for (i = 0, len = blockItemPool.length; i < len; i++) {
			for (j = 0, len1 = blockItemPool[i].length; j < len1; j++) {
				blockItemPool[i][j].initeValues();
				// nextInt(10) > 2 holds for 3 to 9, so about 7 cells in 10 get a random species
				// and start their opening animation; the rest stay empty as places to tap.
				if (random.nextInt(10) > 2) {
					blockItemPool[i][j].setInScreen(true);
					blockItemPool[i][j].setInBegin(true);
					blockItemPool[i][j].setSpecies(random.nextInt(6));
				}
			}
		}
		// The pending tap and counters are reset, and the screen returns to the opening state;
		// drawBegin moves it to play once the animation ends.
		beSelectedPoint = new Point(-1, -1);
		stopGame = false;
		drawingGame = false;
		drawingBegin = true;
		isInterrupt = false;
		countTime = 0;
		countHint = 1;
		canCheck = false;
		countHitBoomOrLight = 0;
		countDelay = 0;
		initeover = true;

		// The start sound plays 500 ms later on the handler's thread; it is skipped when music is
		// off.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mSoundPool != null)
					mSoundPool.play(mPlayStart, mVolume, mVolume, 1, 0, 1);
			}
		}, 500);
	}

	// 下面为核心算法区域（游戏算法实现区）
	private void drawGame() {
		// 游戏核心（）
		// 绘图
		if (countDelay > 3 && !effectQueue.isEmpty()) {// 特效播放实现
			// countDelay rises by one per frame and is reset once it passes 3, whether or not
			// anything is queued, so releases stay four frames apart, about 200 ms.
			countDelay = 0;
			// A queued effect enters slot 29 only when the effect there has died; otherwise it
			// waits. Bombs (0) and thunders (1) clear their area at release, not when queued, so a
			// chain reaction spreads one effect per turn.
			if (!effectContainer[29].isAlive()) {
				effectContainer[29] = effectQueue.poll();// 取出下一个特效 并将其放入末端
															// 30长度阵列
				effectContainer[29].setAlive(true);
				if (effectContainer[29].getSpecies() == 0
						|| effectContainer[29].getSpecies() == 1) {
					int blastScore = countDisInLightOrBoom(effectContainer[29].x,
							effectContainer[29].y, effectContainer[29]
									.getSpecies());// 消去炸弹或闪电范围 并返回得分
					effectContainer[29].setScore(blastScore);
					handler.sendEmptyMessage(1);
				}
				if (effectContainer[29].getSpecies() == 0) {// 炸弹音效
					if (mSoundPool != null)
						mSoundPool.play(mSoundBomb, mVolume, mVolume, 1, 0, 1);
					if (mVibrator != null)
						mVibrator.vibrate(mVibratePattern, -1);
				}
				if (effectContainer[29].getSpecies() == 1) {// 闪电音效
					if (mSoundPool != null)
						mSoundPool.play(mSoundThunder, mVolume, mVolume, 1, 0,
								1);
				}
			}
			// The array is re-sorted with EffectView's own ordering, which decides what sits in
			// slot 29 at the next turn.
			Arrays.sort(effectContainer);
		} else if (countDelay > 3) {
			countDelay = 0;
		}

		// The pending tap is handled inside the board lock held by run. It restarts the hint timer
		// and asks for a move check.
		if (beSelectedPoint.x != -1 && beSelectedPoint.y != -1) {
			countHint = 1;
			canCheck = true;
			judgeLink(beSelectedPoint.x, beSelectedPoint.y);
		}
		// countHint starts at 1 after each tap and rises once per frame, so after about 200 frames
		// without a tap (about 10 s) the pair that checkMove last found is flagged as a hint.
		if (countHint % 200 == 0) {

			countHint = 1;

			for (int i = 0, len = hintCells.length; i < len; i++) {

				blockItemPool[hintCells[i][0]][hintCells[i][1]].setHint(true);

			}

		}
		try {
			// lockCanvas returns null when the surface is not ready; the draw call then throws,
			// the exception is caught, and the finally skips the unlock.
			canvas = surfaceHolder.lockCanvas();
			canvas.drawBitmap(game_bg, 0, 0, null);

			canvas.drawBitmap(gamePlace_bg, 0, 0, null);
			for (int i = 0, len = blockItemPool.length; i < len; i++) {
				for (int j = 0, len1 = blockItemPool[i].length; j < len1; j++) {
					if (blockItemPool[i][j].isInScreen())
						blockItemPool[i][j].drawSelf(canvas, paint);
				}
			}

			for (int i = 0, len = effectContainer.length; i < len; i++) {
				if (effectContainer[i].isAlive())
					effectContainer[i].drawSelf(canvas, effectPaint);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null)
				surfaceHolder.unlockCanvasAndPost(canvas);
		}

		// Moves are only checked on a settled board, so first look for any on-screen block still
		// being removed.
		boolean noneRemoving = true;
		for (int i = 0, len = blockItemPool.length; i < len; i++) {
			for (int j = 0, len1 = blockItemPool[i].length; j < len1; j++) {
				if (blockItemPool[i][j].isInScreen()) {
					if (blockItemPool[i][j].isInDis()) {
						noneRemoving = false;
						break;
					}
				}
			}
			if (!noneRemoving) {
				break;
			}
		}
		if (noneRemoving) {
			// The board is rechecked after a tap or after 20 frames. With no matching pair left,
			// initeGame deals a new board and play returns to the opening animation.
			if (canCheck || countcheck >= 20) {
				if (!checkMove()) {
					initeGame();
				}
			}

		}
		// A hit sets countSmallProgress to 40. Each frame it drops by one, and on even values half
		// of it goes out as message 0: 20, 19 ... 0. At -1 the first test fails and the second
		// clears countHit, so a chain must continue within about 42 frames.
		if (canUpLoadSmallProgress) {
			if (countSmallProgress % 2 == 0) {
				Message msg = new Message();
				msg.arg1 = countSmallProgress / 2;
				msg.what = 0;
				handler.sendMessage(msg);
			} else if (countSmallProgress < 0) {
				canUpLoadSmallProgress = false;
				countSmallProgress = 0;
				countHit = 0;
			}
			countSmallProgress -= 1;
		}

		// Level-up waits until every effect is dead, so blast points from a cascade count toward
		// this level; countHitBoomOrLight is also reset so that the next cascade starts at the
		// base multiplier.
		boolean noEffectAlive = true;
		for (int i = 0, len = effectContainer.length; i < len; i++) {
			if (effectContainer[i].isAlive()) {
				noEffectAlive = false;
				break;
			}
		}
		if (noEffectAlive) {
			countHitBoomOrLight = 0;
			// The level goes up by one; if the score has also passed that level's window,
			// getLevelByScore finds the level from the score. For example, in infinite mode at
			// level 1 with 4500 points, level 2 (2000..4000) fails, so level 3 (4000..6800) is
			// used. mCurLevelTop is refreshed later by restartGame.
			if (countScore >= mCurLevelTop) {
				level++;
				if (!checkLevelByScore(level, countScore, gameMode)) {
					level = getLevelByScore(countScore, gameMode);
				}
				mCurLevelMargin = getLevelMargin(level, gameMode);
				mCurLevelBottom = getLevelBottom(level, gameMode);

				handler.sendEmptyMessage(1);
				drawingGame = false;
				drawingLevelUp = true;
				// Even levels play the growing level-up picture and then restart by themselves.
				// Odd levels send message 6 and show the bonus-pause picture, and drawLevelUp does
				// not leave that state.
				levelupFlag = level % 2;
				if (levelupFlag == 1) {
					handler.sendEmptyMessage(6);
				}
				GameActivity.mSmallProgressBar.setProgress(0);
				GameActivity.mMainProgressBar.setProgress(0);
				handler.sendEmptyMessage(7);
				if (mSoundPool != null)
					mSoundPool.play(mPlayWin, mVolume, mVolume, 1, 0, 1);
			}

		}

		// In quick mode mMaxTime drops once per frame. Every 20 frames the seconds left go out as
		// message 4, with the heartbeat sound at 5 s or less. The decrement sits inside the first
		// test: 0 passes it, then the next frame's -1 fails it and the else branch ends the game.
		if (gameMode == GameActivity.GAME_MODE_QUICK && --mMaxTime % 20 == 0) {
			Message msg = new Message();
			msg.what = 4;
			msg.arg1 = mMaxTime / 20;
			handler.sendMessage(msg);
			if (mMaxTime / 20 <= 5) {
				if (mSoundPool != null)
					mSoundPool.play(mPlayHeartBreak, mVolume, mVolume, 1, 0, 1);
			}
		} else if (gameMode == GameActivity.GAME_MODE_QUICK && mMaxTime < 0) {
			drawingGame = false;
			drawingGameOver = true;
			handler.sendEmptyMessage(5);
			if (mSoundPool != null)
				mSoundPool.play(mPlayWin, mVolume, mVolume, 1, 0, 1);
			if (mVibrator != null)
				mVibrator.vibrate(mVibratePattern, -1);
		}

		// countTime is only counted here; countcheck and countDelay feed the move check and effect
		// pacing above.
		countTime += 1;
		countHint += 1;
		countDelay += 1;
		countcheck += 1;

	}

	/**
	 * Draws the opening animation without the board lock, since taps are ignored while
	 * drawingBegin is set.
	 */
	private void drawBegin() {

		try {
			canvas = surfaceHolder.lockCanvas();
			canvas.drawBitmap(game_bg, 0, 0, null);

			canvas.drawBitmap(gamePlace_bg, 0, 0, null);
			for (int i = 0, len = blockItemPool.length; i < len; i++) {
				for (int j = 0, len1 = blockItemPool[i].length; j < len1; j++) {
					if (blockItemPool[i][j].isInScreen())
						blockItemPool[i][j].drawSelf(canvas, paint);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null)
				surfaceHolder.unlockCanvasAndPost(canvas);
		}

		// 所有方块都结束开场动画后才进入游戏
		boolean beginOver = true;
		for (int i = 0, len = blockItemPool.length; i < len; i++) {
			for (int j = 0, len1 = blockItemPool[i].length; j < len1; j++) {
				if (blockItemPool[i][j].isInScreen()) {
					if (blockItemPool[i][j].isInBegin()) {
						beginOver = false;
						break;
					}
				}
			}
			if (!beginOver) {
				break;
			}
		}
		// Once no on-screen block is in its opening state, the board must hold a move; if
		// checkMove finds none, a fresh board is dealt and the opening runs again.
		if (beginOver) {
			if (!checkMove()) {
				initeGame();
			} else {
				drawingBegin = false;
				drawingGame = true;
			}
		}
	}

	/**
	 * The pause screen shows only the background and the pause picture; the board is not drawn.
	 */
	private void drawPausing() {
		try {
			canvas = surfaceHolder.lockCanvas();
			canvas.drawBitmap(game_bg, 0, 0, null);

			canvas.drawBitmap(pausingPic, 0, 0, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null)
				surfaceHolder.unlockCanvasAndPost(canvas);
		}

	}

	/**
	 * Flag 0 (even level) animates levelUpPic over 11 frames and then calls restartGame(false).
	 * Any other flag redraws bonusPausePic each frame and changes no state.
	 */
	private void drawLevelUp(int flag) {

		try {
			canvas = surfaceHolder.lockCanvas();
			canvas.drawBitmap(game_bg, 0, 0, null);
			canvas.drawBitmap(gamePlace_bg, 0, 0, null);
			if (flag == 0) {
				// With w and h the picture size and c = countLevelUp, x runs from w/2 - w/20*c to
				// w/2 + w/20*c, and y from 0.9h - 0.09h*c to 0.9h + 0.01h*c. At c = 0 the rect is
				// a zero-width line at 90% height; at c = 10 it is roughly (0, 0, w, h). w/2 and
				// h/10*9 use integer division.
				canvas.drawBitmap(
						levelUpPic,
						null,
						new RectF(
								levelUpPic.getWidth()
										/ 2
										- levelUpPic.getWidth() / 2.0f
										/ 10.0f
										* countLevelUp,
								levelUpPic.getHeight()
										/ 10
										* 9
										- levelUpPic.getHeight() / 10.0f
										* 9.0f / 10.0f * countLevelUp,
								levelUpPic.getWidth() / 2
										+ levelUpPic.getWidth() / 2.0f / 10.0f
										* countLevelUp,
								levelUpPic.getHeight() / 10 * 9
										+ levelUpPic.getHeight() / 10.0f / 10.0f
										* countLevelUp), null);
			} else {
				canvas.drawBitmap(bonusPausePic, 0, 0, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null)
				surfaceHolder.unlockCanvasAndPost(canvas);
		}
		// The counter rises after each drawn frame, so the frame for c = 10 is drawn before it
		// reaches 11 and the level restarts.
		if (flag == 0) {
			countLevelUp++;
			if (countLevelUp > 10) {
				countLevelUp = 0;
				drawingLevelUp = false;
				restartGame(false);
			}
		}
	}

	/**
	 * Keeps drawing the last board with no effects and changes no state, so the loop repeats this
	 * frame until the flags change.
	 */
	private void drawGameOver() {

		try {
			canvas = surfaceHolder.lockCanvas();
			canvas.drawBitmap(game_bg, 0, 0, null);
			canvas.drawBitmap(gamePlace_bg, 0, 0, null);
			for (int i = 0, len = blockItemPool.length; i < len; i++) {
				for (int j = 0, len1 = blockItemPool[i].length; j < len1; j++) {
					if (blockItemPool[i][j].isInScreen())
						blockItemPool[i][j].drawSelf(canvas, paint);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null)
				surfaceHolder.unlockCanvasAndPost(canvas);
		}

	}

	// 检查是否仍有可消除的空格，并记录提示位置
	private boolean checkMove() {
		// For every empty cell, takes the nearest usable block up, down, right and left, passing
		// over specials and blocks being removed. Two of the same species mean a tap there scores,
		// and the first such pair goes into hintCells. Returns false on a board with no empty cell.
		int i, j;
		// Clearing canCheck and countcheck makes drawGame wait for the next tap or 20 frames
		// before checking again.
		canCheck = false;
		int positions[][] = new int[4][2];
		int len;
		countcheck = 0;
		for (int a = 0; a < GameActivity.mRow; a++) {
			for (int b = 0; b < GameActivity.mCol; b++) {
				if (!blockItemPool[a][b].isInScreen()) {
					i = a + 1;
					j = b;
					int index = 0;

					// 上下左右的四个可用点
					for (i = a - 1; i >= 0; i--) {
						if (blockItemPool[i][j].isInScreen()
								&& !blockItemPool[i][j].isInDis()
								&& blockItemPool[i][j].getSecondState() == -1) {
							positions[index][0] = i;
							positions[index][1] = j;
							index++;
							break;
						}
					}
					for (i = a + 1; i < GameActivity.mRow; i++) {
						if (blockItemPool[i][j].isInScreen()
								&& !blockItemPool[i][j].isInDis()
								&& blockItemPool[i][j].getSecondState() == -1) {
							positions[index][0] = i;
							positions[index][1] = j;
							index++;
							break;
						}
					}

					i = a;
					j = b;
					for (j = b + 1; j < GameActivity.mCol; j++) {
						if (blockItemPool[i][j].isInScreen()
								&& !blockItemPool[i][j].isInDis()
								&& blockItemPool[i][j].getSecondState() == -1) {
							positions[index][0] = i;
							positions[index][1] = j;
							index++;
							break;
						}
					}
					for (j = b - 1; j >= 0; j--) {
						if (blockItemPool[i][j].isInScreen()
								&& !blockItemPool[i][j].isInDis()
								&& blockItemPool[i][j].getSecondState() == -1) {
							positions[index][0] = i;
							positions[index][1] = j;
							index++;
							break;
						}
					}

					// Any two of the candidates (up to four) with the same species make a move.
					// Their cells go into hintCells, and the search stops at the first empty cell
					// that has one. With fewer than two candidates, len is 0 or less and no pair
					// is tried.
					boolean valid_flag = false;
					for (i = 0, len = index - 1; i < len; i++) {
						if (valid_flag)
							break;
						for (j = i + 1; j < index; j++) {

							if (blockItemPool[positions[i][0]][positions[i][1]]
									.getSpecies() == blockItemPool[positions[j][0]][positions[j][1]]
									.getSpecies()) {
								valid_flag = true;
								hintCells[0][0] = positions[i][0];
								hintCells[0][1] = positions[i][1];
								hintCells[1][0] = positions[j][0];
								hintCells[1][1] = positions[j][1];
								break;
							}
						}
					}
					if (valid_flag)
						return true;

				}
			}
		}
		return false;
	}

	/**
	 * Two [row, col] cells from the last pair checkMove found; drawGame flags them as hints. Until
	 * a check succeeds, both are [0, 0].
	 */
	private int hintCells[][] = new int[2][2];

	/**
	 * Resolves a tap at (a, b). It collects, up, down, right and left, the nearest block that is
	 * on screen, not special and not being removed. Every same-species pair among them is marked
	 * for removal, specials on the paths are set off, and the tapped cell may become a special.
	 * Then chain, score, time, sound and effects are updated. Fewer than two matched blocks count
	 * as a miss with a penalty. Clearing beSelectedPoint at the end means each tap is handled
	 * once.
	 */
	private void judgeLink(int a, int b) {
		int i, j, len;
		int index = 0;
		int positions[][] = new int[4][2];

		// 上下左右的四个可用点
		for (i = a - 1; i >= 0; i--) {
			if (blockItemPool[i][b].isInScreen()
					&& blockItemPool[i][b].getSecondState() == -1
					&& !blockItemPool[i][b].isInDis()) {
				positions[index][0] = i;
				positions[index][1] = b;
				index++;
				break;
			}
		}
		for (i = a + 1; i < GameActivity.mRow; i++) {
			if (blockItemPool[i][b].isInScreen()
					&& blockItemPool[i][b].getSecondState() == -1
					&& !blockItemPool[i][b].isInDis()) {
				positions[index][0] = i;
				positions[index][1] = b;
				index++;
				break;
			}
		}
		for (j = b + 1; j < GameActivity.mCol; j++) {
			if (blockItemPool[a][j].isInScreen()
					&& blockItemPool[a][j].getSecondState() == -1
					&& !blockItemPool[a][j].isInDis()) {
				positions[index][0] = a;
				positions[index][1] = j;
				index++;
				break;
			}
		}
		for (j = b - 1; j >= 0; j--) {
			if (blockItemPool[a][j].isInScreen()
					&& blockItemPool[a][j].getSecondState() == -1
					&& !blockItemPool[a][j].isInDis()) {
				positions[index][0] = a;
				positions[index][1] = j;
				index++;
				break;
			}
		}

		int len2;
		int countNumberItem = 0;
		int flag[] = new int[4];
		List<Point> removedBlocks = new ArrayList<Point>();

		// flag keeps a block matched in two pairs from being counted twice, and the break moves on
		// to the next i after its first match. For example, neighbours A, A, A, B give pairs (0,1)
		// and (1,2), so countNumberItem is 3; four A's give 4.
		for (i = 0, len = index - 1; i < len; i++) {
			for (j = i + 1, len2 = index; j < len2; j++) {
				if (blockItemPool[positions[i][0]][positions[i][1]].getSpecies() == blockItemPool[positions[j][0]][positions[j][1]]
						.getSpecies()) {

					blockItemPool[positions[i][0]][positions[i][1]]
							.setInDis(true);

					blockItemPool[positions[j][0]][positions[j][1]]
							.setInDis(true);

					if (flag[i] == 0) {
						countNumberItem++;
						removedBlocks.add(new Point(positions[i][0],
								positions[i][1]));
						flag[i] = 1;
					}
					if (flag[j] == 0) {
						countNumberItem++;
						removedBlocks.add(new Point(positions[j][0],
								positions[j][1]));
						flag[j] = 1;
					}

					// The candidate lying in row a goes first, so checkLightOrBoomInJudge can tell
					// a row pair, a column pair and a corner pair apart.
					if (positions[i][0] == a) {
						checkLightOrBoomInJudge(new Point(positions[i][0],
								positions[i][1]), new Point(a, b), new Point(
								positions[j][0], positions[j][1]));

					} else {
						checkLightOrBoomInJudge(new Point(positions[j][0],
								positions[j][1]), new Point(a, b), new Point(
								positions[i][0], positions[i][1]));

					}
					break;

				}
			}
		}

		// 偶数关：消除4个生成闪电，3个生成炸弹
		// 奇数关：消除3个生成闪电，2个生成炸弹

		if (level % 2 == 0 && countNumberItem >= 4) {
			// The tapped cell is reset and becomes a special of state 1 or 0 in its opening state;
			// below the thresholds it is left as it was.
			blockItemPool[a][b].initeValues();
			blockItemPool[a][b].setInScreen(true);
			blockItemPool[a][b].setInBegin(true);
			blockItemPool[a][b].setSecondState(1);

		} else if (level % 2 == 0 && countNumberItem >= 3) {
			blockItemPool[a][b].initeValues();
			blockItemPool[a][b].setInScreen(true);
			blockItemPool[a][b].setInBegin(true);
			blockItemPool[a][b].setSecondState(0);
		} else if (level % 2 == 1 && countNumberItem >= 3) {
			blockItemPool[a][b].initeValues();
			blockItemPool[a][b].setInScreen(true);
			blockItemPool[a][b].setInBegin(true);
			blockItemPool[a][b].setSecondState(1);
		} else if (level % 2 == 1 && countNumberItem >= 2) {
			blockItemPool[a][b].initeValues();
			blockItemPool[a][b].setInScreen(true);
			blockItemPool[a][b].setInBegin(true);
			blockItemPool[a][b].setSecondState(0);
		}

		// Two or more removed blocks make a hit: a removal effect and a points effect are queued,
		// the chain grows, and a new best chain goes out as message 3.
		if (removedBlocks.size() >= 2) {
			effectQueue.offer(new EffectView(2, a, b, removedBlocks, 0,
					effectOrder++));
			countHit++;
			if (countHit > countMaxChain) {
				countMaxChain = countHit;
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = countHit;
				handler.sendMessage(msg);
			}

			// Five points per block, plus five per chain step from the second hit on. For example,
			// three blocks on the third hit in a row give 15 + 15 = 30. Message 2 is sent only for
			// chains of two or more.
			int gained = removedBlocks.size() * 5;
			if (countHit >= 2) {
				gained += countHit * 5;
				handler.sendEmptyMessage(2);
			}

			removedBlocks = null;
			countScore += gained;
			// Quick mode adds calTimeAfterBonus(countHit) * 30 frames (1.5 s per unit) and caps
			// the clock at the full 1200 frames.
			if (gameMode == GameActivity.GAME_MODE_QUICK) {
				int tempTime = calTimeAfterBonus(countHit) * 30;
				mMaxTime = tempTime + mMaxTime > 1200 ? 1200 : tempTime
						+ mMaxTime;
				Message msg1 = new Message();
				msg1.what = 4;
				msg1.arg1 = mMaxTime / 20;
				handler.sendMessage(msg1);
			}
			handler.sendEmptyMessage(1);
			effectQueue.offer(new EffectView(3, a, b, null, gained, effectOrder++));
			canUpLoadSmallProgress = true;
			// Starts the small-progress countdown traced in drawGame.
			countSmallProgress = 40;
			// The hit sound rises with the chain: 1 to 4, 5 to 8, 9 to 12, then anything longer.
			if (mSoundPool != null)
				if (countHit <= 4) {
					mSoundPool.play(mSoundClick1, mVolume, mVolume, 1, 0, 1);
				} else if (countHit <= 8) {
					mSoundPool.play(mSoundClick2, mVolume, mVolume, 1, 0, 1);
				} else if (countHit <= 12) {
					mSoundPool.play(mSoundClick3, mVolume, mVolume, 1, 0, 1);
				} else {
					mSoundPool.play(mSoundClick4, mVolume, mVolume, 1, 0, 1);
				}
		} // removedBlocks.size() >= 2 finish
		else {
			// A miss: sound and vibration, the chain and small bar drop to 0, and a penalty
			// follows.
			if (mSoundPool != null)
				mSoundPool.play(mSoundClickMiss, mVolume, mVolume, 1, 0, 1);
			if (mVibrator != null)
				mVibrator.vibrate(mVibratePattern, -1);
			canUpLoadSmallProgress = false;
			countSmallProgress = 0;
			countHit = 0;
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = countSmallProgress;
			handler.sendMessage(msg);
			if (gameMode == GameActivity.GAME_MODE_QUICK) {
				// Quick mode takes 60 frames (3 s), floored at 0, and the penalty effect shows 3.
				// Other modes take 20 points but never go below the current level's bottom score,
				// so a miss cannot drop the level.
				mMaxTime = mMaxTime - 60 >= 0 ? mMaxTime - 60 : 0;

				Message msg1 = new Message();
				msg1.what = 4;
				msg1.arg1 = mMaxTime / 20;
				handler.sendMessage(msg1);
				effectQueue.offer(new EffectView(4, a, b, null, 3,
						effectOrder++));
			} else {
				countScore = countScore - 20 >= mCurLevelBottom ? countScore - 20
						: mCurLevelBottom;
				effectQueue.offer(new EffectView(4, a, b, null, 20,
						effectOrder++));
			}

			handler.sendEmptyMessage(1);
		}

		// Clearing the selection keeps the next play frame from handling this tap again.
		beSelectedPoint.x = -1;
		beSelectedPoint.y = -1;

	}

	/**
	 * Sets off specials lying on the straight paths between the matched blocks and the tapped cell
	 * m. b is the match in m's row when there is one, and e is the other. Each special found is
	 * queued as an effect of its own state and reset; its blast happens only when drawGame
	 * releases the effect.
	 */
	private void checkLightOrBoomInJudge(Point b, Point m, Point e) {
		int count;
		int i;
		int k;
		// Row pass over row m.x. For a left-right pair, which shares a row, it spans the columns
		// between them; otherwise it runs from b's column to m's, which is m alone when b is above
		// or below.
		if (b.x == e.x) {

			k = Math.min(b.y, e.y);
			count = Math.max(b.y, e.y);
		} else {

			k = Math.min(b.y, m.y);
			count = Math.max(b.y, m.y);
		}

		for (i = k; i <= count; i++) {
			if (blockItemPool[m.x][i].getSecondState() == 0) {
				effectQueue.offer(new EffectView(0, m.x, i, null, 0,
						effectOrder++));
				blockItemPool[m.x][i].initeValues();

			} else if (blockItemPool[m.x][i].getSecondState() == 1) {
				effectQueue.offer(new EffectView(1, m.x, i, null, 0,
						effectOrder++));
				blockItemPool[m.x][i].initeValues();

			}
		}

		// Column pass over column m.y. For an up-down pair it spans the rows between them;
		// otherwise it runs from e's row to m's. For an up-and-right pair, the two passes cover
		// the row from m to the right match and the column from the upper match to m.
		if (b.y == e.y) {
			k = Math.min(e.x, b.x);
			count = Math.max(e.x, b.x);
		} else {
			k = Math.min(e.x, m.x);
			count = Math.max(e.x, m.x);
		}
		for (i = k; i <= count; i++) {
			if (blockItemPool[i][m.y].getSecondState() == 0) {
				effectQueue.offer(new EffectView(0, i, m.y, null, 0,
						effectOrder++));
				blockItemPool[i][m.y].initeValues();

			} else if (blockItemPool[i][m.y].getSecondState() == 1) {
				effectQueue.offer(new EffectView(1, i, m.y, null, 0,
						effectOrder++));
				blockItemPool[i][m.y].initeValues();

			}
		}

	}

	/**
	 * Number of bombs and thunders met inside bomb blasts since effects were last all dead;
	 * drawGame clears it then.
	 */
	private int countHitBoomOrLight;

	/**
	 * Clears the blast area, adds its score to countScore and returns it for display. Each cell
	 * scores more as countHitBoomOrLight, the number of specials already set off in this cascade,
	 * grows.
	 */
	private int countDisInLightOrBoom(int x, int y, int species) {
		// Read once at entry, so every cell of one blast uses the same multiplier even if the
		// blast sets off more specials.
		int hitsBefore = countHitBoomOrLight;
		int points = 0;

		int i, j, len1, totalScore = 0;
		switch (species) {
		case 0:
			// Bomb: the 3x3 block around (x,y), cut at the board edge. With countHitBoomOrLight at
			// 0, eight hit cells give 8*15 + 30 = 150; with it at 1 the same blast gives 300. Only
			// this branch raises countHitBoomOrLight.
			for (i = x - 1; i <= x + 1; i++) {
				for (j = y - 1; j <= y + 1; j++) {
					if (i >= 0 && i < GameActivity.mRow && j >= 0 && j < GameActivity.mCol) {
						if (blockItemPool[i][j].isInScreen()
								&& !blockItemPool[i][j].isInDis()) {

							if (blockItemPool[i][j].getSecondState() == 0) {
								effectQueue.offer(new EffectView(0, i, j, null,
										0, effectOrder++));
								blockItemPool[i][j].initeValues();
								countHitBoomOrLight++;

							} else if (blockItemPool[i][j].getSecondState() == 1) {
								effectQueue.offer(new EffectView(1, i, j, null,
										0, effectOrder++));
								blockItemPool[i][j].initeValues();
								countHitBoomOrLight++;
							} else {
								blockItemPool[i][j].setInDis(true);
							}
							points = (hitsBefore + 1) * 15;
							totalScore += points;
						}
					}
				}
			}
			points = (hitsBefore + 1) * 30;
			totalScore += points;
			countScore += totalScore;
			break;

		// Thunder scores every on-screen, not-removing cell down column y and then along row x at
		// (hitsBefore + 1) * 25 each, plus (hitsBefore + 1) * 50. With hitsBefore at 0 and nine
		// cells hit, that is 9*25 + 50 = 275. Specials met are queued and reset instead of being
		// marked.
		case 1:
			for (i = 0, len1 = blockItemPool.length; i < len1; i++) {
				if (blockItemPool[i][y].isInScreen()
						&& !blockItemPool[i][y].isInDis()) {

					if (blockItemPool[i][y].getSecondState() == 0) {
						effectQueue.offer(new EffectView(0, i, y, null, 0,
								effectOrder++));
						blockItemPool[i][y].initeValues();

					} else if (blockItemPool[i][y].getSecondState() == 1) {
						effectQueue.offer(new EffectView(1, i, y, null, 0,
								effectOrder++));
						blockItemPool[i][y].initeValues();

					} else {
						blockItemPool[i][y].setInDis(true);
					}
					points = (hitsBefore + 1) * 25;
					totalScore += points;
				}
			}
			// A crossing cell already marked for removal in the column pass fails the not-removing
			// test here, so it scores once.
			for (j = 0, len1 = blockItemPool.length; j < len1; j++) {
				if (blockItemPool[x][j].isInScreen()
						&& !blockItemPool[x][j].isInDis()) {

					if (blockItemPool[x][j].getSecondState() == 0) {
						effectQueue.offer(new EffectView(0, x, j, null, 0,
								effectOrder++));
						blockItemPool[x][j].initeValues();
					} else if (blockItemPool[x][j].getSecondState() == 1) {
						effectQueue.offer(new EffectView(1, x, j, null, 0,
								effectOrder++));
						blockItemPool[x][j].initeValues();

					} else {
						blockItemPool[x][j].setInDis(true);
					}
					points = (hitsBefore + 1) * 25;
					totalScore += points;
				}
			}
			points = (hitsBefore + 1) * 50;

			totalScore += points;
			countScore += totalScore;
			break;
		default:
			break;
		}

		return totalScore;
	}

	/**
	 * A level's score window runs from its own base score to the base score of the next level.
	 */
	private int getLevelBottom(int level, int gameMode) {
		return getBaseScoreByLevel(level, gameMode);
	}

	private int getLevelTop(int level, int gameMode) {
		return getBaseScoreByLevel(level + 1, gameMode);
	}

	private int getLevelMargin(int level, int gameMode) {
		return getLevelTop(level, gameMode) - getLevelBottom(level, gameMode);
	}

	/**
	 * Both ends are inclusive, so a score exactly on a boundary fits two levels.
	 */
	private boolean checkLevelByScore(int level, int score, int gameMode) {
		return getLevelBottom(level, gameMode) <= score
				&& getLevelTop(level, gameMode) >= score;
	}

	/**
	 * Quick mode is (10L + 200)(L + 1)^2, so level 1 starts at 210*4 = 840 and level 2 at 220*9 =
	 * 1980. Infinite mode is (L^2 + 1)*400, giving 800, 2000 and 4000 for levels 1 to 3. Level 0
	 * or below, and any other mode, gives 0.
	 */
	private int getBaseScoreByLevel(int level, int gameMode) {
		int score = 0;
		if (level <= 0) {
			score = 0;
		} else {
			switch (gameMode) {
			case GameActivity.GAME_MODE_QUICK:
				score = (level * 10 + 200) * (level + 1) * (level + 1);
				break;
			case GameActivity.GAME_MODE_INFINITE:
				score = (level * level + 1) * 400;
				break;
			}
		}
		return score;
	}

	/**
	 * Returns the first level from 0 to 29 whose window holds the score, which is the lower level
	 * on a boundary, or 30 when none does. For example, 2000 in infinite mode fits level 1
	 * (800..2000) before level 2.
	 */
	private int getLevelByScore(int score, int gameMode) {
		int i;
		for (i = 0; i < 30; i++) {
			if (checkLevelByScore(i, score, gameMode)) {
				break;
			}
		}

		return i;
	}

	/**
	 * Clearing isInterrupt lets run draw again on its next frame.
	 */
	public void startGameScreenOff() {
		isInterrupt = false;
	}

	public void releaseResourse() {
		// The draw thread is joined first, so it never posts to a dropped handler or draws a
		// recycled bitmap; then its messages are dropped so none reaches the listener.
		stopDrawThread(true);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		// stopGame stays true, so the loop cannot resume; the static bitmaps and board are nulled
		// below, so any other class reading them sees null afterwards.
		stopGame = true;
		drawThread = null;
		canvas = null;
		paint = null;
		effectPaint = null;
		surfaceHolder = null;
		hintCells = null;
		if (mVibrator != null) {
			mVibrator = null;
		}

		// Each bitmap is recycled before its reference is dropped, and null slots are skipped.
		for (int i = 0, len = itemPicContainer.length; i < len; i++) {
			if (itemPicContainer[i] != null) {
				itemPicContainer[i].recycle();
				itemPicContainer[i] = null;
			}
		}

		for (int i = 0, len = blockItemPool.length; i < len; i++) {
			for (int j = 0, len1 = blockItemPool[i].length; j < len1; j++) {
				if (blockItemPool[i][j] != null) {
					blockItemPool[i][j] = null;
				}
			}
		}
		itemPicContainer = null;

		for (int i = 0, len = secondStateContainer.length; i < len; i++) {
			if (secondStateContainer[i] != null) {
				secondStateContainer[i].recycle();
				secondStateContainer[i] = null;
			}
		}
		secondStateContainer = null;

		if (effect_light_boom_h != null) {
			effect_light_boom_h.recycle();
			effect_light_boom_h = null;
		}
		if (effect_light_boom_v != null) {
			effect_light_boom_v.recycle();
			effect_light_boom_v = null;
		}
		if (effect_boom_boom != null) {
			effect_boom_boom.recycle();
			effect_boom_boom = null;
		}

		effectContainer = null;
		blockItemPool = null;

		if (effectQueue != null) {
			effectQueue.clear();
		}
		// music
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}

		// pic
		if (levelUpPic != null) {
			levelUpPic.recycle();
			levelUpPic = null;
		}
		if (bonusPausePic != null) {
			bonusPausePic.recycle();
			bonusPausePic = null;
		}
		if (pausingPic != null) {
			pausingPic.recycle();
			pausingPic = null;
		}
		if (bgContainer != null) {
			for (int i = 0, len = bgContainer.length; i < len; i++) {
				if (bgContainer[i] != null) {

					bgContainer[i].recycle();
					bgContainer[i] = null;
				}
			}
			bgContainer = null;
		}

		if (boardContainer != null) {
			for (int i = 0, len = boardContainer.length; i < len; i++) {
				if (boardContainer[i] != null) {

					boardContainer[i].recycle();
					boardContainer[i] = null;
				}
			}
			boardContainer = null;
		}

		if (game_bg != null) {
			game_bg.recycle();
			game_bg = null;
		}

		res = null;
		System.gc();
	}

	/**
	 * Sets stopGame so run leaves its loop, waits for the thread to end its current frame and
	 * sleep, then sets stopGame to the given value. With no thread it does nothing. The caller
	 * blocks for up to about one frame.
	 */
	private void stopDrawThread(boolean stopGameStatus) {
		System.out.println("check for alive...");
		if (drawThread != null) {
			stopGame = true;
			try {
				drawThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			drawThread = null;
			stopGame = stopGameStatus;
		}

	}

	/**
	 * Bonus units for a hit, by level band and chain length. Level 5 or below gives 1 up to chain
	 * 5, 2 up to chain 10, then 3. Levels 6 to 10 give 1 up to chain 10, then 2. Higher levels
	 * give 1. judgeLink multiplies the result by 30 frames.
	 */
	private int calTimeAfterBonus(int multiHits) {
		int bonus = 0;
		if (level <= 5) {
			if (multiHits <= 5) {
				bonus = 1;
			} else if (multiHits <= 10) {
				bonus = 2;
			} else {
				bonus = 3;
			}
		} else if (level <= 10) {
			if (multiHits <= 10) {
				bonus = 1;
			} else {
				bonus = 2;
			}
		} else {
			bonus = 1;
		}

		return bonus;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Taps are ignored until the board exists and its opening animation ends, and while the
		// game is paused. Only the cell is recorded here; the draw thread acts on it next frame
		// under the board lock.
		if (!initeover || drawingBegin || drawingPause) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			float x = event.getX();
			float y = event.getY();

			try {
				// This is the same lock the play frame holds, so a tap is not recorded while
				// judgeLink is running.
				synchronized (blockItemPool) {
					for (int i = 0, len = blockItemPool.length; i < len; i++) {
						for (int j = 0, len1 = blockItemPool[i].length; j < len1; j++) {
							// 只能选择空格、正在消除的方块或特殊方块
							if (!((!blockItemPool[i][j].isInScreen())
									|| blockItemPool[i][j].isInDis() || (blockItemPool[i][j]
									.isInScreen() && blockItemPool[i][j]
									.getSecondState() != -1))) {
								// Cells holding a normal block are skipped; only empty, removing
								// or special cells can be chosen.
								continue;
							}
							// The bounds are strict, so a touch exactly on a cell edge selects
							// nothing; a later match in the scan would overwrite an earlier one.
							if (x > blockItemPool[i][j].location_x
									&& x < blockItemPool[i][j].location_x
											+ onePieceWidth
									&& y > blockItemPool[i][j].location_y
									&& y < blockItemPool[i][j].location_y
											+ onePieceHeight) {
								beSelectedPoint.x = i;
								beSelectedPoint.y = j;
							}
						}
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
		return true;
	}

	/**
	 * After this, any message the handler still delivers finds no listener.
	 */
	public synchronized void removeListener() {

		mOnCompleteListener = null;

	}

}
