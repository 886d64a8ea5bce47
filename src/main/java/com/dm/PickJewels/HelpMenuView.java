/*
 * Shows the help page. Its one button plays the click sound, then pops the menu stack to show the
 * page it came from.
 */
package com.dm.PickJewels;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * How to play, with back.
 */
public class HelpMenuView extends MenuBase{

	public HelpMenuView(Context context){
		super(context);
		mLayout = (LinearLayout)mInflater.inflate(R.layout.help_menu, null);

		mBtnClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v){
				playClick();
				BackFrom(HelpMenuView.this);
			}};

		SetButton(R.id.btn_help_back);
	}

	@Override
	protected boolean Prepare() {
		return true;
	}
}
