/*
 * Base for menu pages. A subclass constructor inflates mLayout and sets mBtnClickListener before
 * calling SetButton, because SetButton reads both fields. Showup runs the subclass's Prepare,
 * records the page as current, and swaps mLayout into the menu area with a fade. EnterTo pushes
 * the calling page before showing the target, so BackFrom's pop returns to it.
 */
package com.dm.PickJewels;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * One menu page of PickItemActivity. A page shows its mLayout in main.xml's menu area; EnterTo
 * and BackFrom walk mMenuStack, as the Back key does.
 */
public abstract class MenuBase {
	protected PickItemActivity mActivity = null;
	protected LayoutInflater mInflater = null;
	protected LinearLayout mLayout = null;
	protected Animation mLayoutAnimation = null;
	protected View.OnClickListener mBtnClickListener = null;

	protected View.OnTouchListener mBtnTouchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN)
				showButton((ImageButton)v, false);
			else if(event.getAction() == MotionEvent.ACTION_UP)
				showButton((ImageButton)v, true);
			// Returning false lets the click listener still get the tap after the image swap.
			return false;
		}};

	public MenuBase(Context context){
		// The context must be a PickItemActivity, or this cast throws.
		mActivity = (PickItemActivity)context;
		mInflater = mActivity.mInflater;
		mLayoutAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.fading_anim);
	}

	/** Finds the button in mLayout and gives it both listeners. */
	protected ImageButton SetButton(int id){
		ImageButton button = (ImageButton)mLayout.findViewById(id);
		button.setOnTouchListener(mBtnTouchListener);
		button.setOnClickListener(mBtnClickListener);
		return button;
	}

	/** Button btn_<menu>_<word> shows menu_<word>_normal or menu_<word>_pressed. */
	protected void showButton(ImageButton button, boolean normal){
		Resources res = mActivity.getResources();
		String name = res.getResourceEntryName(button.getId());
		// For example, id btn_infinite_play gives the word play, so the drawable looked up is
		// menu_play_normal or menu_play_pressed.
		String word = name.substring(name.lastIndexOf('_') + 1);
		button.setImageResource(res.getIdentifier("menu_" + word + (normal ? "_normal" : "_pressed"),
				"drawable", mActivity.getPackageName()));
	}

	/** Plays the click sound when music is on. */
	protected void playClick(){
		if(mActivity.mMusicOn)
			mActivity.mSoundPool.play(mActivity.mClickSound, mActivity.mVolume, mActivity.mVolume, 1, 0, 1.0f);
	}

	protected void EnterTo(MenuBase menu){
		mActivity.mMenuStack.push(this);
		menu.Showup();
	}

	protected void BackFrom(MenuBase menu){
		mActivity.mMenuStack.pop().Showup();
	}

	public void Showup(){
		// Prepare runs before the layout is attached, so refreshed text is already set when the
		// page appears.
		Prepare();
		mActivity.mCurMenuList = this;
		ViewGroup area = (ViewGroup)mActivity.findViewById(R.id.menu_area);
		// Clearing the area first detaches any earlier page, so mLayout has no parent when it is
		// added.
		area.removeAllViews();
		area.addView(mLayout);
		mLayout.startAnimation(mLayoutAnimation);
	}

	protected abstract boolean Prepare();

	protected void handleResult(int requestCode, int resultCode, Intent intent){
	}
}
