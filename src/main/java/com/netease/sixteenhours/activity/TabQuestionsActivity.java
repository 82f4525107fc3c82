/*
 * Tab screen with no behaviour of its own, and clicks are ignored.
 */
package com.netease.sixteenhours.activity;

import android.view.View;

import com.netease.sixteenhours.base.TabBaseActivity;

public class TabQuestionsActivity extends TabBaseActivity {

	@Override
	public void onClick(View v) {
		
	}
}
