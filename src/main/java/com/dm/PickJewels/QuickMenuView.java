/*
 * Quick-mode submenu offering play, continue, high scores and back. It is inflated from the
 * quick_menu layout and uses MenuBase's activity, inflater and listener fields. Whether a saved
 * quick game exists (mHasOldData) decides both whether Continue is enabled and whether Play asks
 * before starting. That flag is recomputed from the score store in Prepare and overwritten from
 * the game's returned intent in handleResult. Play and Continue both start GameActivity for a
 * result with the quick mode extra, so the result comes back through
 * PickItemActivity.onActivityResult when this menu is current.
 */
package com.dm.PickJewels;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class QuickMenuView extends MenuBase{
	private ImageButton mBtnPlay = null, mBtnScore = null, mBtnBack = null, mBtnContinue = null;
	private int mBtnTextColor = 0;
	/**
	 * True when saved quick progress exists. It controls the Continue button's image and enabled
	 * state, and whether Play goes through confirmNewGame.
	 */
	private boolean mHasOldData = false;

    public QuickMenuView(Context context){
        super(context);
        QuickMenuViewInit();
    }

	private void QuickMenuViewInit(){
		mLayout = (LinearLayout)mInflater.inflate(R.layout.quick_menu, null);
		mLayoutAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.fading_anim);

		mBtnTextColor = mActivity.getResources().getColor(R.color.menulist_color);
		
		mBtnTouchListener = new View.OnTouchListener(){
            @Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The button image shows the pressed state while touched. Returning false
					// keeps the click listener working.
					showButton((ImageButton)v, false);
					break;
				case MotionEvent.ACTION_UP:
					showButton((ImageButton)v, true);
					break;
				default:
					break;
				}
				return false;
			}};
		
		mBtnClickListener = new View.OnClickListener(){
            @Override
			public void onClick(View v){
				if(mActivity.mMusicOn)
					mActivity.mSoundPool.play(mActivity.mClickSound, mActivity.mVolume, mActivity.mVolume, 1, 0, 1.0f);
                Intent intent;
				switch(v.getId()){
				case R.id.btn_quick_play:
                    // With saved progress, Play asks first and starts only after Yes; without it,
                    // Play starts the game at once.
                    if(mHasOldData)
                        confirmNewGame();
                    else {
                        intent = new Intent();
                        intent.setClass(mActivity, GameActivity.class);
                        intent.putExtra("com.android.PickItem.GameMode", mActivity.GAME_MODE_QUICK);
                        mActivity.startActivityForResult(intent, mActivity.RESULT_REQUEST);
                    }
					break;
				// Starts the same quick-mode game as Play but leaves the stored progress keys in
				// place.
				case R.id.btn_quick_continue:
					intent = new Intent();
					intent.setClass(mActivity, GameActivity.class);
					intent.putExtra("com.android.PickItem.GameMode", mActivity.GAME_MODE_QUICK);
					mActivity.startActivityForResult(intent, mActivity.RESULT_REQUEST);
					break;
				case R.id.btn_quick_score:
					// The score type is set before the score list is entered, so the list is
					// entered with the quick score set selected.
					mActivity.mScoreType = mActivity.SCORE_QUICK;
					EnterTo(mActivity.mScoreListView);
					break;
				case R.id.btn_quick_back:
					BackFrom(QuickMenuView.this);
					break;
				default:
					break;
				}
			}};
		
		mBtnPlay = SetButton(R.id.btn_quick_play);
		mBtnContinue = SetButton(R.id.btn_quick_continue);
		mBtnScore = SetButton(R.id.btn_quick_score);
		mBtnBack = SetButton(R.id.btn_quick_back);
    }

    /**
     * Yes removes the four quick progress keys with a synchronous commit before starting the game.
     * With QUICK_LASTSCORE_KEY gone, the next Prepare finds no old data and disables Continue. No
     * only closes the dialog.
     */
    private void confirmNewGame(){
        final AlertDialog ad = new AlertDialog.Builder(mActivity).create();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
				if(mActivity.mMusicOn)
					mActivity.mSoundPool.play(mActivity.mClickSound, mActivity.mVolume, mActivity.mVolume, 1, 0, 1.0f);
                Intent intent;
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        mActivity.mScoresStore.edit().remove(mActivity.QUICK_LASTLEVEL_KEY)
                                .remove(mActivity.QUICK_LASTSCORE_KEY)
                                .remove(mActivity.QUICK_LEFTTIME_KEY)
                                .remove(mActivity.QUICK_MAXCHAIN_KEY)
                                .commit();
                        intent = new Intent();
                        intent.setClass(mActivity, GameActivity.class);
                        intent.putExtra("com.android.PickItem.GameMode", mActivity.GAME_MODE_QUICK);
                        mActivity.startActivityForResult(intent, mActivity.RESULT_REQUEST);
                        ad.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        ad.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        ad.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", listener);
        ad.setButton(DialogInterface.BUTTON_NEGATIVE, "No", listener);
        ad.setTitle("WARNING");
        ad.setMessage("The previous progress will be cleared, are you sure to continue?");

        ad.show();
    }

	@Override
	protected boolean Prepare() {

        // The presence of the last-score key alone decides whether saved progress exists; its
        // value is not read.
        mHasOldData = mActivity.mScoresStore.contains(mActivity.QUICK_LASTSCORE_KEY);
		if(mHasOldData){
			mBtnContinue.setImageResource(R.drawable.menu_continue_normal);
			mBtnContinue.setEnabled(true);
		}else{
			mBtnContinue.setImageResource(R.drawable.menu_continue_disable);
			mBtnContinue.setEnabled(false);
		}
		return true;
	}
	
	@Override
	protected void handleResult(int requestCode, int resultCode, Intent intent) {
		System.out.println("QuickMenuView handle result.");
		
		// Acts only when the request code is RESULT_REQUEST, the result is RESULT_OK and an intent
		// is present; otherwise Continue keeps the state set by Prepare. A missing "HasOldData"
		// extra counts as false and disables Continue.
		if (requestCode == mActivity.RESULT_REQUEST && resultCode == Activity.RESULT_OK && intent != null) {
			mHasOldData = intent.getBooleanExtra("HasOldData", false);
			if(mHasOldData){
				System.out.println("Set Continue button enable!");
				mBtnContinue.setImageResource(R.drawable.menu_continue_normal);
				mBtnContinue.setEnabled(true);
			}
			else{
				System.out.println("Set Continue button disable!");
				mBtnContinue.setImageResource(R.drawable.menu_continue_disable);
				mBtnContinue.setEnabled(false);
			}
		}

		System.out.println("requestCode: " + requestCode + " resultCode:" + resultCode + "intent:" + (intent != null));
	}
}
