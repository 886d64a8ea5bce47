/*
 * Settings page with music and vibration checkboxes. Prepare runs each time Showup displays the
 * page and sets the boxes from the activity's flags. A click on a box copies its new checked state
 * into the matching flag and commits it to the settings store, so the choice lasts beyond this
 * activity. The back button pops the menu stack.
 */
package com.dm.PickJewels;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * Music and vibration switches, stored in the settings store and copied to the activity's flags.
 */
public class SettingsMenuView extends MenuBase{
	private CheckBox mMusic = null, mVibrate = null;

	public SettingsMenuView(Context context){
		super(context);
		mLayout = (LinearLayout)mInflater.inflate(R.layout.settings_menu, null);

		mBtnClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The sound plays before the flag changes, so turning music off still clicks and
				// turning it on stays silent.
				playClick();
				switch(v.getId()){
				case R.id.settings_music:
					mActivity.mMusicOn = mMusic.isChecked();
					mActivity.mSettings.edit().putBoolean(mActivity.SETTINGS_MUSIC_KEY, mActivity.mMusicOn).commit();
					break;
				case R.id.settings_vibrate:
					mActivity.mVibrateOn = mVibrate.isChecked();
					mActivity.mSettings.edit().putBoolean(mActivity.SETTINGS_VIBRATE_KEY, mActivity.mVibrateOn).commit();
					break;
				case R.id.btn_settings_back:
					BackFrom(SettingsMenuView.this);
					break;
				default:
					break;
				}
			}};

		// The boxes get only the click listener, not SetButton, because SetButton's touch listener
		// casts its view to ImageButton.
		mMusic = (CheckBox)mLayout.findViewById(R.id.settings_music);
		mMusic.setOnClickListener(mBtnClickListener);
		mVibrate = (CheckBox)mLayout.findViewById(R.id.settings_vibrate);
		mVibrate.setOnClickListener(mBtnClickListener);
		SetButton(R.id.btn_settings_back);
	}

	@Override
	protected boolean Prepare() {
		mMusic.setChecked(mActivity.mMusicOn);
		mVibrate.setChecked(mActivity.mVibrateOn);
		return true;
	}
}
