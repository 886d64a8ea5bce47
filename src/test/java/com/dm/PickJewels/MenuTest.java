/*
 * Robolectric tests of the menu pages PickItemActivity hosts. Each test starts the activity fresh,
 * clicks views by id and presses Back through onKeyDown. It then checks which page is current and
 * shown in menu_area, the depth of the menu stack, the intent started for the game, the contents
 * of the stores, and the dialogs raised.
 */
package com.dm.PickJewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The menus PickItemActivity hosts, started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private PickItemActivity activity;

    @Before
    public void launch() {
        // setup takes the activity through create to visible, so the main menu is already showing.
        activity = Robolectric.buildActivity(PickItemActivity.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void back() {
        // Calls onKeyDown directly, as the Back key would.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private AlertDialog answer(int button) {
        // Takes the alert raised last, so a click must come before the dialog is answered.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling runs the dialog's queued work before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private View shownMenu() {
        // Showup removes every view from menu_area and adds one layout, so the first child is the
        // page shown.
        return ((ViewGroup) activity.findViewById(R.id.menu_area)).getChildAt(0);
    }

    private void assertGameStarted(int mode) {
        // Taking the started intent removes it, so a later call sees the next game start.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GameActivity.class.getName(), started.intent.getComponent().getClassName());
        // 0 comes back when the mode extra is missing, so the check also fails then.
        assertEquals(mode, started.intent.getIntExtra("com.android.PickItem.GameMode", 0));
        assertEquals(activity.RESULT_REQUEST, started.requestCode);
    }

    @Test
    public void startShowsMainMenuAboveTheBanner() {
        assertSame(activity.mMainMenuView, activity.mCurMenuList);
        assertSame(activity.mMainMenuView.mLayout, shownMenu());
        // The banner stays visible below the menus.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void buttonsAndBackKeyWalkTheMenuStack() {
        // Main, then quick, then score pushes main and quick on the stack.
        click(R.id.btn_main_quick);
        click(R.id.btn_quick_score);
        assertSame(activity.mScoreListView.mLayout, shownMenu());
        back();
        // Back pops one level, from score to quick.
        assertSame(activity.mQuickMenuView, activity.mCurMenuList);
        click(R.id.btn_quick_back);
        assertSame(activity.mMainMenuView, activity.mCurMenuList);
        // Quick's back button pops to main and empties the stack.
        assertTrue(activity.mMenuStack.isEmpty());

        // Each pair is a page one step from main and that page's back button.
        int[][] visits = {{R.id.btn_main_infinite, R.id.btn_infinite_back},
                {R.id.btn_main_settings, R.id.btn_settings_back}, {R.id.btn_main_help, R.id.btn_help_back}};
        for (int[] visit : visits) {
            click(visit[0]);
            // Entering pushes exactly one page, main.
            assertEquals(1, activity.mMenuStack.size());
            click(visit[1]);
            assertSame(activity.mMainMenuView, activity.mCurMenuList);
        }

        // Back on main with an empty stack raises the quit dialog instead of leaving.
        back();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertNotNull(quit.findViewById(R.id.btn_quit_yes));
    }

    @Test
    public void quickPlayWithoutSavedProgressStartsQuickGame() {
        click(R.id.btn_main_quick);
        // Continue is disabled when no quick game is saved.
        assertFalse(activity.findViewById(R.id.btn_quick_continue).isEnabled());
        click(R.id.btn_quick_play);
        assertGameStarted(activity.GAME_MODE_QUICK);
    }

    @Test
    public void quickPlayWithSavedProgressAsksAndYesClearsIt() {
        // A saved quick game, plus a best score of 900 that must survive.
        activity.mScoresStore.edit().putInt(activity.QUICK_LASTSCORE_KEY, 300)
                .putInt(activity.QUICK_LASTLEVEL_KEY, 1).putInt(activity.QUICK_LEFTTIME_KEY, 500)
                .putInt(activity.QUICK_MAXCHAIN_KEY, 4).putInt(activity.QUICK_SCORE_KEY, 900).commit();
        click(R.id.btn_main_quick);
        assertTrue(activity.findViewById(R.id.btn_quick_continue).isEnabled());

        click(R.id.btn_quick_play);
        // No closes the question and keeps the saved game.
        AlertDialog ask = answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing());
        assertTrue(activity.mScoresStore.contains(activity.QUICK_LASTSCORE_KEY));
        click(R.id.btn_quick_continue);
        assertGameStarted(activity.GAME_MODE_QUICK);

        click(R.id.btn_quick_play);
        // Yes starts a new game, and the four saved-game keys are gone.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertGameStarted(activity.GAME_MODE_QUICK);
        for (String key : new String[] {activity.QUICK_LASTSCORE_KEY, activity.QUICK_LASTLEVEL_KEY,
                activity.QUICK_LEFTTIME_KEY, activity.QUICK_MAXCHAIN_KEY})
            assertFalse(key, activity.mScoresStore.contains(key));
        // The best score is kept.
        assertEquals(900, activity.mScoresStore.getInt(activity.QUICK_SCORE_KEY, 0));
    }

    @Test
    public void gameResultDecidesWhetherContinueIsEnabled() {
        click(R.id.btn_main_quick);
        click(R.id.btn_quick_play);
        View resume = activity.findViewById(R.id.btn_quick_continue);
        shadowOf(activity).receiveResult(new Intent(activity, GameActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("HasOldData", true));
        assertTrue(resume.isEnabled());
        // A cancelled result with no intent leaves the button as it was.
        shadowOf(activity).receiveResult(new Intent(activity, GameActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(resume.isEnabled());
        shadowOf(activity).receiveResult(new Intent(activity, GameActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("HasOldData", false));
        // HasOldData false disables continue.
        assertFalse(resume.isEnabled());
    }

    @Test
    public void infinitePlayStartsInfiniteGame() {
        click(R.id.btn_main_infinite);
        click(R.id.btn_infinite_play);
        assertGameStarted(activity.GAME_MODE_INFINITE);
    }

    @Test
    public void scoreListShowsTheChosenModesScore() {
        activity.mScoresStore.edit().putString(activity.PLAYER_NAME_KEY, "Ann")
                .putInt(activity.QUICK_SCORE_KEY, 1234).putInt(activity.INFINITE_SCORE_KEY, 567).commit();
        // One score page serves both modes; its Prepare rewrites this entry each time it shows, as
        // name, two spaces, score.
        TextView entry = activity.mScoreListView.mLayout.findViewById(R.id.score_entry);
        click(R.id.btn_main_quick);
        click(R.id.btn_quick_score);
        assertEquals("Ann  1234", entry.getText().toString());
        // Two Backs go from score to quick to main.
        back();
        back();
        click(R.id.btn_main_infinite);
        click(R.id.btn_infinite_score);
        assertEquals("Ann  567", entry.getText().toString());
    }

    @Test
    public void settingsStoreSwitchesAndTheClickSoundFollowsMusic() {
        click(R.id.btn_main_settings);
        // Entering settings clicks, because music starts on.
        assertTrue(shadowOf(activity.mSoundPool).wasResourcePlayed(R.raw.sound_click));
        // Both boxes start checked, so one click each turns them off.
        click(R.id.settings_music);
        click(R.id.settings_vibrate);
        assertFalse(activity.mMusicOn);
        assertFalse(activity.mVibrateOn);
        assertFalse(activity.mSettings.getBoolean(activity.SETTINGS_MUSIC_KEY, true));
        assertFalse(activity.mSettings.getBoolean(activity.SETTINGS_VIBRATE_KEY, true));

        shadowOf(activity.mSoundPool).clearPlayed();
        click(R.id.btn_settings_back);
        // With music off, the back button makes no sound.
        assertFalse(shadowOf(activity.mSoundPool).wasResourcePlayed(R.raw.sound_click));

        click(R.id.btn_main_settings);
        // The same box toggles back on and is stored again.
        click(R.id.settings_vibrate);
        assertTrue(activity.mVibrateOn);
        assertTrue(activity.mSettings.getBoolean(activity.SETTINGS_VIBRATE_KEY, false));
    }

    @Test
    public void helpShowsHowToPlay() {
        click(R.id.btn_main_help);
        // The help layout puts its text as the first child of a ScrollView.
        ScrollView page = (ScrollView) ((ViewGroup) shownMenu()).getChildAt(0);
        assertTrue(((TextView) page.getChildAt(0)).getText().toString().startsWith("Tap an empty cell"));
    }

    @Test
    public void quitDialogYesFinishesAndRateOpensTheMarketPage() {
        back();
        Dialog quit = ShadowDialog.getLatestDialog();
        // No closes the dialog and keeps the activity running.
        quit.findViewById(R.id.btn_quit_no).performClick();
        assertFalse(quit.isShowing());
        assertFalse(activity.isFinishing());

        back();
        // Rate opens this package's store page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_quit_rate).performClick();
        assertEquals("market://details?id=com.dm.PickJewels",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        back();
        // quit_pop opens the store page for pop_def_id.
        ShadowDialog.getLatestDialog().findViewById(R.id.quit_pop).performClick();
        assertEquals("market://details?id=" + activity.getString(R.string.pop_def_id),
                shadowOf(activity).getNextStartedActivity().getData().toString());

        // With no app store to open the page, the game goes on.
        shadowOf(activity.getApplication()).checkActivities(true);
        back();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_quit_rate).performClick();
        // The rate click fails to open anything, and the activity keeps running.
        assertFalse(activity.isFinishing());

        back();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_quit_yes).performClick();
        // Yes finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
