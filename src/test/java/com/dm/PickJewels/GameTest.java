/*
 * Robolectric tests that open the game the way the menus start it. play() clicks menu buttons,
 * builds GameActivity from the intent the menu started, hands the surface its holder by hand and
 * waits until the game is drawing. A test lays out the static blockItemPool with board(), makes
 * grouped changes under the pool's lock with set(), and taps cells with touch events. It then
 * polls with waitFor or clockWhen until the score, clock, state flags, stored keys or dialogs show
 * the result.
 */
package com.dm.PickJewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/** The game screen as the menus start it, played through its surface and draw thread. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CanvasSurfaceShadow.class)
public class GameTest {
    /** A pair left on every laid-out board, so the board is never dealt again for want of a move. */
    private static final int[] SPARE_A = {7, 0, 5}, SPARE_B = {7, 2, 5};
    /**
     * In board(), a negative species marks a special: setSecondState(-1 - species) turns BOMB into
     * state 0 and THUNDER into state 1.
     */
    private static final int BOMB = -1, THUNDER = -2;

    /**
     * Rebuilt before each test; play() clicks its buttons and reads the intent it started.
     */
    private PickItemActivity menu;
    /**
     * Kept so leaveGame can destroy the game and the lifecycle test can pause and resume it.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private MySurfaceview surface;

    @Before
    public void launchMenu() {
        // Robolectric's media player needs info for each source it is given; every source here
        // gets a 100 ms track that prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        menu = Robolectric.buildActivity(PickItemActivity.class).setup().get();
    }

    @After
    public void leaveGame() {
        // Tests that never start a game leave controller null.
        if (controller != null)
            controller.destroy();
    }

    /** Clicks through the menus, starts the game they ask for and waits out its opening animation. */
    private void play(int... menuButtons) throws InterruptedException {
        for (int id : menuButtons)
            menu.findViewById(id).performClick();
        // peekNextStartedActivity leaves the intent in place, so the game receives the mode extra
        // the menu put on it.
        controller = Robolectric.buildActivity(GameActivity.class, shadowOf(menu).peekNextStartedActivity()).setup();
        game = controller.get();
        surface = game.game_surfaceView;
        // The surface is created here by hand, using the holder from CanvasSurfaceShadow.
        surface.surfaceCreated(surface.getHolder());
        waitFor(() -> surface.drawingGame);
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms sleep, each running the main looper's queued work, gives about
        // five seconds before the assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs main-thread work posted after the condition became true, so the assert
        // and the later checks see it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits, without running the main thread's messages, for the frame that makes done true, and
     * reads the quick clock before the draw thread ticks it on much further.
     */
    private int clockWhen(BooleanSupplier done) throws InterruptedException {
        // 1000 tries 5 ms apart gives about five seconds.
        for (int i = 0; i < 1000; i++) {
            // The check and the clock read happen under the lock that board and set also take, so
            // the returned clock belongs to the state that passed the check.
            synchronized (MySurfaceview.blockItemPool) {
                if (done.getAsBoolean())
                    return surface.mMaxTime;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("the draw thread never got there");
    }

    /** Empties the board and puts {row, column, species} on it; species BOMB or THUNDER sets a special. */
    private void board(int[]... cells) {
        // initeValues is run on every cell first, so only the listed cells are on the board.
        synchronized (MySurfaceview.blockItemPool) {
            for (BlockItem[] row : MySurfaceview.blockItemPool)
                for (BlockItem item : row)
                    item.initeValues();
            for (int[] cell : cells) {
                BlockItem item = MySurfaceview.blockItemPool[cell[0]][cell[1]];
                item.setInScreen(true);
                // For example THUNDER (-2) becomes setSecondState(1).
                if (cell[2] >= 0)
                    item.setSpecies(cell[2]);
                else
                    item.setSecondState(-1 - cell[2]);
            }
        }
    }

    private void set(Runnable change) {
        synchronized (MySurfaceview.blockItemPool) {
            change.run();
        }
    }

    private void tap(int row, int column) {
        // Taps the cell's centre: with piece size s, row 2, column 3 is touched at x = 3.5s, y =
        // 2.5s.
        float size = MySurfaceview.onePieceWidth;
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                (column + 0.5f) * size, (row + 0.5f) * size, 0));
    }

    private boolean cleared(int row, int column) {
        BlockItem item = MySurfaceview.blockItemPool[row][column];
        // A cell counts as cleared when it is not in screen or isInDis is true.
        return !item.isInScreen() || item.isInDis();
    }

    private void pressPlayPause() {
        // Sends both down and up, so the button's touch handling sees a full press.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            game.mPlayPause.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
    }

    private void back() {
        // Calls onKeyDown directly instead of going through the window.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private String marketPageOpened(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next page
        // opened.
        return shadowOf(activity).getNextStartedActivity().getData().toString();
    }

    @Test
    public void quickTapRemovesPairScoresAndAddsTimeWhileMissCostsTime() throws Exception {
        play(R.id.btn_main_quick, R.id.btn_quick_play);
        assertEquals(GameActivity.GAME_MODE_QUICK, GameActivity.mGameMode);
        // Empty (0,1) has (0,0) on its left and (0,3) as the first piece on its right, both
        // species 2.
        board(new int[] {0, 0, 2}, new int[] {0, 3, 2}, SPARE_A, SPARE_B);
        set(() -> {
            // The clock reset and the tap happen in one locked step, so a hit must push the clock
            // above 600.
            surface.mMaxTime = 600;
            tap(0, 1);
        });
        assertTrue(clockWhen(() -> surface.countScore == 10) > 600);
        assertTrue(cleared(0, 0) && cleared(0, 3));
        waitFor(() -> game.mScoreDisplay.getText().toString().equals("00000010"));

        ShadowVibrator vibrator = shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE));
        // No pattern before the miss, so the first pattern marks the frame at which the clock is
        // read.
        assertNull(vibrator.getPattern());
        set(() -> {
            surface.mMaxTime = 600;
            tap(4, 4);
        });
        int left = clockWhen(() -> vibrator.getPattern() != null);
        // The miss takes at least 60 from 600; the lower bound of 531 leaves room for a few ticks
        // of the clock.
        assertTrue(left <= 540 && left > 530);
        // A miss in quick mode costs time, not points.
        assertEquals(10, surface.countScore);
    }

    @Test
    public void threePiecesLeaveBombThatALaterMatchSetsOff() throws Exception {
        play(R.id.btn_main_quick, R.id.btn_quick_play);
        // Three species-0 pieces sit above, below and to the right of empty (3,3); the rest are
        // for the second tap.
        board(new int[] {2, 3, 0}, new int[] {4, 3, 0}, new int[] {3, 4, 0}, new int[] {3, 1, 1},
                new int[] {3, 5, 1}, new int[] {2, 4, 2}, new int[] {4, 4, 3}, SPARE_A, SPARE_B);
        tap(3, 3);
        waitFor(() -> surface.countScore == 15);
        // The three-piece match scores 15 and leaves state 0, the BOMB mark, at (3,3).
        assertEquals(0, MySurfaceview.blockItemPool[3][3].getSecondState());

        tap(3, 2);
        // 2 pieces and the second step of the chain, then the bomb: 2 cells and the blast.
        waitFor(() -> surface.countScore == 15 + 10 + 10 + 2 * 15 + 30);
        // (2,4) and (4,4) sit next to the bomb and go with it.
        assertTrue(cleared(2, 4) && cleared(4, 4) && cleared(3, 3));
    }

    @Test
    public void thunderClearsItsRowAndColumn() throws Exception {
        play(R.id.btn_main_quick, R.id.btn_quick_play);
        board(new int[] {3, 3, THUNDER}, new int[] {3, 1, 1}, new int[] {3, 5, 1}, new int[] {0, 3, 2},
                new int[] {6, 3, 3}, new int[] {3, 7, 4}, new int[] {1, 6, 4}, SPARE_A, SPARE_B);
        // (3,2) lies between (3,1) and the thunder at (3,3).
        tap(3, 2);
        waitFor(() -> surface.countScore == 10 + 3 * 25 + 50);
        assertTrue(cleared(0, 3) && cleared(6, 3) && cleared(3, 7));
        // (1,6) is on neither row 3 nor column 3, so it stays.
        assertFalse(cleared(1, 6));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void boardWithoutMoveIsDealtAgain() throws Exception {
        play(R.id.btn_main_quick, R.id.btn_quick_play);
        // The screen is as wide as the background, so the pieces are not scaled.
        ImageView cell = (ImageView) game.mItemRows[0].getChildAt(0);
        assertFalse(((BitmapDrawable) cell.getDrawable()).getBitmap().isRecycled());
        // Two pieces of different species and no spare pair, so no tap can score; drawingBegin
        // shows a new board was dealt.
        board(new int[] {0, 0, 1}, new int[] {0, 2, 2});
        waitFor(() -> surface.drawingBegin);
    }

    @Test
    public void levelUpOnOddLevelHoldsOnBonusUntilPlayIsTapped() throws Exception {
        play(R.id.btn_main_quick, R.id.btn_quick_play);
        board(new int[] {0, 0, 2}, new int[] {0, 2, 2}, SPARE_A, SPARE_B);
        set(() -> surface.countScore = 835);
        tap(0, 1);
        waitFor(() -> surface.drawingLevelUp);
        assertEquals(1, surface.level);
        // No countGameOver is stored in this test, and no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
        // Still in the level-up after 600 ms, so it waits for play, not a timer.
        Thread.sleep(600);
        assertTrue(surface.drawingLevelUp);

        pressPlayPause();
        assertFalse(surface.drawingLevelUp);
        waitFor(() -> surface.drawingGame);
        assertTrue(game.mProgressDisplay.getText().toString().startsWith("Lv 2 "));
    }

    @Test
    public void clockRunningOutEndsTheGameWithNameThenScoreDialog() throws Exception {
        // A saved quick game of 500 points with 800 on the clock, which continue resumes.
        menu.mScoresStore.edit().putInt(menu.QUICK_LASTSCORE_KEY, 500).putInt(menu.QUICK_LEFTTIME_KEY, 800).commit();
        play(R.id.btn_main_quick, R.id.btn_quick_continue);
        assertEquals(500, surface.countScore);
        set(() -> surface.mMaxTime = 3);
        waitFor(() -> game.mDialog != null && game.mDialog.isShowing());
        // Game over copies the 500 into the best score and removes the saved game.
        assertEquals(500, game.mScoresStore.getInt(game.QSCORE_KEY, 0));
        assertFalse(game.mScoresStore.contains(game.QLASTSCORE_KEY));

        game.mSubmitNameText.setText("");
        game.mSubmitBtn1.performClick();
        // An empty name only raises a toast and stores nothing.
        assertEquals("Please type your name.", ShadowToast.getTextOfLatestToast());
        assertFalse(game.mScoresStore.contains(game.PLAYER_NAME_KEY));
        // The 17-letter name is refused: the field is cleared and nothing is stored.
        game.mSubmitNameText.setText("ABCDEFGHIJKLMNOPQ");
        game.mSubmitBtn1.performClick();
        assertEquals("", game.mSubmitNameText.getText().toString());
        game.mSubmitNameText.setText("Ann");
        game.mSubmitBtn1.performClick();
        assertEquals("Ann", game.mScoresStore.getString(game.PLAYER_NAME_KEY, null));
        assertEquals("500", game.mFinalScoreText.getText().toString());
        assertEquals("Best Score: 500", game.mBestScoreText.getText().toString());

        // With the score shown, the same button starts a new game from 0.
        game.mSubmitBtn1.performClick();
        assertEquals(0, surface.countScore);
        waitFor(() -> surface.drawingGame);
        set(() -> surface.mMaxTime = 3);
        waitFor(() -> game.mDialog != null && game.mDialog.isShowing());
        // The second button leaves; the result reports no saved game and the best score stays 500.
        game.mSubmitBtn2.performClick();
        assertTrue(game.isFinishing());
        assertFalse(shadowOf(game).getResultIntent().getBooleanExtra("HasOldData", true));
        assertEquals(500, game.mScoresStore.getInt(game.QSCORE_KEY, 0));
    }

    @Test
    public void backInQuickGameStoresItAndEnablesContinue() throws Exception {
        play(R.id.btn_main_quick, R.id.btn_quick_play);
        set(() -> {
            surface.countScore = 120;
            surface.countMaxChain = 3;
            surface.mMaxTime = 700;
        });
        set(this::back);
        assertEquals(120, game.mScoresStore.getInt(game.QLASTSCORE_KEY, 0));
        assertEquals(3, game.mScoresStore.getInt(game.QCHAINS_KEY, 0));
        // A new quick game stores level 0.
        assertEquals(0, game.mScoresStore.getInt(game.QLASTLEVEL_KEY, -1));
        assertEquals(700, game.mScoresStore.getInt(game.QLEFTTIME_KEY, 0));
        assertTrue(game.isFinishing());

        // Feeding the game's result to the menu enables its continue button.
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), shadowOf(game).getResultCode(),
                shadowOf(game).getResultIntent());
        assertTrue(menu.findViewById(R.id.btn_quick_continue).isEnabled());
    }

    @Test
    public void infiniteMissCostsPointsDownToLevelBottomAndBackStoresTheGame() throws Exception {
        // Infinite play resumes from the stored score 850 at level 1.
        menu.mScoresStore.edit().putInt(menu.INFINITE_SCORE_KEY, 850).putInt(menu.INFINITE_LASTLEVEL_KEY, 1).commit();
        play(R.id.btn_main_infinite, R.id.btn_infinite_play);
        assertEquals(1, surface.level);
        board(SPARE_A, SPARE_B);
        // (4,4) is empty with no piece in line, so the tap misses and costs 20 points: 850 becomes
        // 830.
        tap(4, 4);
        waitFor(() -> surface.countScore == 830);
        // Progress 30 is 830 less the level's floor of 800; level 1 is labelled Lv 2.
        assertEquals(30, GameActivity.mMainProgressBar.getProgress());
        assertEquals("Lv 2", game.mProgressDisplay.getText().toString());
        set(() -> surface.countScore = 805);
        tap(4, 4);
        waitFor(() -> surface.countScore == 800);

        // Back in infinite mode stores the game and shows the name field.
        back();
        assertEquals(800, game.mScoresStore.getInt(game.ISCORE_KEY, 0));
        assertEquals(1, game.mScoresStore.getInt(game.ILASTLEVEL_KEY, 0));
        assertTrue(game.mScoresStore.contains(game.ICHAINS_KEY));
        assertEquals(View.VISIBLE, game.mSubmitNameText.getVisibility());
        game.mSubmitNameText.setText("Ann");
        game.mSubmitBtn1.performClick();
        assertEquals("Ann", game.mScoresStore.getString(game.PLAYER_NAME_KEY, null));
        // The result tells the menu a saved game exists.
        assertTrue(shadowOf(game).getResultIntent().getBooleanExtra("HasOldData", false));
    }

    @Test
    public void playPauseLeavingTheScreenAndScreenOffStopTheGame() throws Exception {
        play(R.id.btn_main_quick, R.id.btn_quick_play);
        pressPlayPause();
        assertTrue(surface.drawingPause);
        assertEquals(View.VISIBLE, game.mPop.getVisibility());
        // With activity checks on, the page mPop asks for cannot open, and the game must still
        // carry on.
        shadowOf(game.getApplication()).checkActivities(true);
        game.mPop.performClick();
        pressPlayPause();
        assertTrue(surface.drawingGame);
        assertEquals(View.INVISIBLE, game.mPop.getVisibility());

        // Pausing the activity pauses the game and sets isInterrupt.
        controller.pause();
        assertTrue(surface.drawingPause && surface.isInterrupt);
        assertEquals(View.VISIBLE, game.mPop.getVisibility());
        controller.resume();
        // After resume the surface is handed back by hand; the game stays paused until play is
        // pressed.
        surface.surfaceCreated(surface.getHolder());
        assertFalse(surface.isInterrupt);
        pressPlayPause();
        assertTrue(surface.drawingGame);

        // Screen off interrupts the game, and user present clears the interrupt.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(surface.isInterrupt);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(surface.isInterrupt);
    }

    @Test
    public void ratingPromptFromSecondBonusLevelUpAcrossTwoLevels() throws Exception {
        // One stored game over lets a bonus level-up ask for a rating.
        menu.mScoresStore.edit().putInt("countGameOver", 1).commit();
        play(R.id.btn_main_quick, R.id.btn_quick_play);
        board(new int[] {0, 0, 2}, new int[] {0, 2, 2}, SPARE_A, SPARE_B);
        set(() -> surface.countScore = 835);
        tap(0, 1);
        waitFor(() -> surface.drawingLevelUp && ShadowDialog.getLatestDialog() != null);
        Dialog rate = ShadowDialog.getLatestDialog();
        // Later sets notRateInThisTime, which is cleared below so the next level-up can ask again.
        rate.findViewById(R.id.rateingame_later).performClick();
        assertTrue(game.mScoresStore.getBoolean("notRateInThisTime", false));

        pressPlayPause();
        waitFor(() -> surface.drawingGame);
        game.mScoresStore.edit().putBoolean("notRateInThisTime", false).commit();
        board(new int[] {0, 0, 2}, new int[] {0, 2, 2}, SPARE_A, SPARE_B);
        set(() -> surface.countScore = 3675);
        tap(0, 1);
        // Waits for a dialog other than the one already answered.
        waitFor(() -> surface.drawingLevelUp && ShadowDialog.getLatestDialog() != rate);
        assertEquals(3, surface.level);
        ShadowDialog.getLatestDialog().findViewById(R.id.rateingame_rate).performClick();
        assertEquals("market://details?id=com.dm.PickJewels", marketPageOpened(game));
        // Rating opens this package's store page and clears needRate.
        assertFalse(game.mScoresStore.getBoolean("needRate", true));
    }
}
