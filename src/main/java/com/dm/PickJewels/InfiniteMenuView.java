package com.dm.PickJewels;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Infinite-mode menu with play, scores and back. Play always resumes the stored infinite game.
 */
public class InfiniteMenuView extends MenuBase{

	public InfiniteMenuView(Context context){
		super(context);
		mLayout = (LinearLayout)mInflater.inflate(R.layout.infinite_menu, null);

		mBtnClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v){
				playClick();
				switch(v.getId()){
				case R.id.btn_infinite_play:
					Intent intent = new Intent();
					intent.setClass(mActivity, GameActivity.class);
					intent.putExtra("com.android.PickItem.GameMode", mActivity.GAME_MODE_INFINITE);
					mActivity.startActivityForResult(intent, mActivity.RESULT_REQUEST);
					break;
				case R.id.btn_infinite_score:
					// Set before entering so the shared score list is switched to infinite scores.
					mActivity.mScoreType = mActivity.SCORE_INFINITE;
					EnterTo(mActivity.mScoreListView);
					break;
				case R.id.btn_infinite_back:
					BackFrom(InfiniteMenuView.this);
					break;
				default:
					break;
				}
			}};

		SetButton(R.id.btn_infinite_play);
		SetButton(R.id.btn_infinite_score);
		SetButton(R.id.btn_infinite_back);
	}

	@Override
	protected boolean Prepare() {
		return true;
	}
}
