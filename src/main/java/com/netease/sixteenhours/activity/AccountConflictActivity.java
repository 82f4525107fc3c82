/*
 * Shows a dialog-style screen saying the account was signed in elsewhere. The back key and outside
 * taps are blocked, so the confirm button is the only way out. That button returns to MainActivity
 * and closes this screen.
 */
package com.netease.sixteenhours.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.BaseActivity;

/**
 * 账号冲突界面
 */
public class AccountConflictActivity extends BaseActivity{
	
	protected void onCreate(Bundle savedInstanceState){
		
		// Taps outside the dialog window do not close it.
		setFinishOnTouchOutside(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_dialog_for_custom);
		TextView textTitle = ((TextView)findViewById(R.id.chat_dialog_title));
		textTitle.setText("您的帐号在其它地方登录,若非本人操作,请及时修改密码");
		
		
		findViewById(R.id.custom_chat_sure).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				// CLEAR_TOP finishes any activities stacked above an existing MainActivity, so the
				// user lands on it directly.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(AccountConflictActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				
			}
		});
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the user on this screen until they confirm.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
