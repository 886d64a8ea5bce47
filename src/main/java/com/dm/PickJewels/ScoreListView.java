package com.dm.PickJewels;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Score list for the mode in mScoreType: the player's name and the stored score of that mode,
 * read again each time the list shows.
 */
public class ScoreListView extends MenuBase{
	private TextView mTitle = null, mEntry = null;

	public ScoreListView(Context context){
		super(context);
		mLayout = (LinearLayout)mInflater.inflate(R.layout.score_list, null);
		mTitle = (TextView)mLayout.findViewById(R.id.score_title);
		mEntry = (TextView)mLayout.findViewById(R.id.score_entry);

		mBtnClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v){
				playClick();
				BackFrom(ScoreListView.this);
			}};

		SetButton(R.id.btn_score_back);
	}

	@Override
	protected boolean Prepare() {
		int score;
		if(mActivity.mScoreType == mActivity.SCORE_QUICK){
			mTitle.setText(R.string.score_quick);
			score = mActivity.mScoresStore.getInt(mActivity.QUICK_SCORE_KEY, 0);
		}else{
			mTitle.setText(R.string.score_infinite);
			score = mActivity.mScoresStore.getInt(mActivity.INFINITE_SCORE_KEY, 0);
		}
		mEntry.setText(mActivity.mScoresStore.getString(mActivity.PLAYER_NAME_KEY, "") + "  " + score);
		return true;
	}
}
