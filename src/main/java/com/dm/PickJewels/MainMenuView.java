/*
 * Root menu page. Each of its four buttons plays the click sound, then uses EnterTo to push this
 * page on the activity's menu stack and show another page the activity holds. The stack is how the
 * back buttons and the Back key later return here. Prepare has nothing to refresh, so it only
 * returns true.
 */
package com.dm.PickJewels;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * First menu: into the quick menu, the infinite menu, settings and help.
 */
public class MainMenuView extends MenuBase{

	public MainMenuView(Context context){
		super(context);
		mLayout = (LinearLayout)mInflater.inflate(R.layout.main_menu, null);

		mBtnClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v){
				playClick();
				switch(v.getId()){
				case R.id.btn_main_quick:
					EnterTo(mActivity.mQuickMenuView);
					break;
				case R.id.btn_main_infinite:
					EnterTo(mActivity.mInfiniteMenuView);
					break;
				case R.id.btn_main_settings:
					EnterTo(mActivity.mSettingsMenuView);
					break;
				case R.id.btn_main_help:
					EnterTo(mActivity.mHelpMenuView);
					break;
				// Only the four buttons registered below get this listener, so other ids never
				// arrive here.
				default:
					break;
				}
			}};

		SetButton(R.id.btn_main_quick);
		SetButton(R.id.btn_main_infinite);
		SetButton(R.id.btn_main_settings);
		SetButton(R.id.btn_main_help);
	}

	@Override
	protected boolean Prepare() {
		return true;
	}
}
