/*
 * Lets the user withdraw their account balance to a bound bank card. onCreate builds the screen: a
 * title, the bank name with the card's last four digits, a hint showing the current balance, and a
 * watcher that trims bad amount input. A button click checks the amount against the balance, fills
 * the shared request map and starts an AsyncHttpReq with the handler. The handler receives the
 * reply as message 100 and, on success, shows a confirmation dialog whose dismissal closes the
 * screen.
 */
package com.netease.sixteenhours.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.dialog.ShowToastDialog;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;

public class AccountWithdrawDepositActivity extends BaseActivity {
	private TextView textBank;
	private EditText textPrice;
	private Button btnWichdrawDeposit;
	
	/**
	 * Only what 100 is handled; req_state must be present, or the equals call throws. A failed
	 * request state shows the network error toast.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					if (bundle.getString("req_state").equals("success")) {
						int tag = bundle.getInt("tagId");
						String res = bundle.getString("req_msg");
						Log.e("login", "res = "+res);
						// A reply that isSuccess rejects, or a tag other than 100, is dropped with
						// no message to the user.
						if (isSuccess(res) && tag == 100) {
							ShowToastDialog showToastDialog = new ShowToastDialog();
							showToastDialog.showDialog("提现申请已提交,预计两个工作日内到帐", "确定", false,
									AccountWithdrawDepositActivity.this);
							showToastDialog.setOnDialogDissmissListener(new ShowToastDialog.OnDialogDissmissListener() {
										@Override
										public void onDissmiss() {
											finish();
										}
									});
						} 
					} else {
						ToastUtils.showToast(getString(R.string.netError));
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.account_withdraw_deposit_activity);
		findViews();
	}

	private void findViews() {
		getTitleViews();
		imageButton2.setVisibility(View.GONE);
		imageTitleIcon.setVisibility(View.GONE);
		textActionBarTitle.setVisibility(View.VISIBLE);
		textActionBarTitle.setText("提现");
		
		textBank = (TextView) findViewById(R.id.textBank);
		textPrice = (EditText) findViewById(R.id.textPrice);
		
		btnWichdrawDeposit = (Button) findViewById(R.id.btnWichdrawDeposit);
		btnWichdrawDeposit.setOnClickListener(this);
		
		String bankNumber = loginAccount.getGeneralUser().getBankCardNo();
		// The card number needs at least four characters, or substring throws; for example,
		// "6222001234" shows as "(尾号1234)".
		textBank.setText(loginAccount.getGeneralUser().getBoundBank()+"(尾号"+bankNumber.substring(bankNumber.length()-4,bankNumber.length())+")");
		textPrice.setHint("当前余额"+loginAccount.getGeneralUser().getAccountBalance());
		// Sets a numeric raw input type, so the amount text can also hold dots, which the watcher
		// below trims.
		textPrice.setRawInputType(InputType.TYPE_CLASS_NUMBER);  
		
		textPrice.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable edt) {
				String temp = edt.toString();			 
				int posDot = temp.indexOf(".");
				
				// setText here fires afterTextChanged again on the shortened text. For example,
				// "1.2." becomes "1.2".
				if (textPrice.getText().toString().indexOf(".") >= 0) {
					// 出现第二个小数点时，删除最后一个字符
					if (textPrice.getText().toString().indexOf(".", textPrice.getText().toString().indexOf(".") + 1) > 0) {
						textPrice.setText(textPrice.getText().toString().substring(0, textPrice.getText().toString().length() - 1));
						textPrice.setSelection(textPrice.getText().toString().length());		 
					} 
				}
								 
				// 小数位大于两位时，保留两位小数
				if (posDot <= 0) return;
				// For example, in "3.456" posDot is 1 and 5-1-1=3, so delete(4,5) drops the '6' to
				// give "3.45".
				if (temp.length() - posDot - 1 > 2) {
					edt.delete(posDot + 3, posDot + 4);
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnWichdrawDeposit:
			if (NetworkUtil.isNetworkConnected(this)) {
				String priceStr = textPrice.getText().toString().trim();
				if (priceStr.equals("")) {
					ShowToastDialog showToastDialog = new ShowToastDialog();
					showToastDialog.showDialog("请输入提现金额", "确定", true, this);
					return;
				}
				try {
					// Rejects amounts like ".5" or "5." before parsing, even though Double.valueOf
					// would accept them.
					if (priceStr.startsWith(".",0) || priceStr.endsWith(".")) {
						ShowToastDialog showToastDialog = new ShowToastDialog();
						showToastDialog.showDialog("输入金额有误！", "确定", true, this);
						return;
					}
					double priceNum = Double.valueOf(priceStr);
					// Written as a negation so that zero, negatives and NaN are all rejected.
					if (!(priceNum > 0)) {
						ShowToastDialog showToastDialog = new ShowToastDialog();
						showToastDialog.showDialog("输入金额有误！", "确定", true, this);
						return;
					}
					// An unparsable stored balance also lands in the NumberFormatException branch
					// and shows the wrong-amount dialog.
					Double curTotalPrice = Double.valueOf(loginAccount.getGeneralUser().getAccountBalance());
					if (curTotalPrice >= priceNum) {
						LoadingDialog.createLoadingDialog(this, "请求中...", true);
						// The map is shared with the base class, so clearing it stops keys from an
						// earlier request being sent.
						map.clear();
						map.put("TelePhone", LoginAccount.getInstance().getTelePhone());
						map.put("UserType", String.valueOf(LoginAccount.getInstance().getUserType()));
						// String.valueOf(double) always adds a decimal part, so an entry of "100"
						// is sent as "100.0".
						map.put("BillMoney", String.valueOf(priceNum));
						String reqJson = JsonJoint.httpReqDataJoint("AccountWithdraw", map);
						AsyncHttpReq asyncHttpReq = new AsyncHttpReq(handler, reqJson);
						asyncHttpReq.execute("");
					} else {
						ShowToastDialog showToastDialog = new ShowToastDialog();
						showToastDialog.showDialog("余额不足,提现失败",	"确定", true, this);
					}
				} catch (NumberFormatException e) {
					ShowToastDialog showToastDialog = new ShowToastDialog();
					showToastDialog.showDialog("请输入正确的金额", "确定", true, this);
				}
			} else {
				ToastUtils.showToast(getString(R.string.netError));
			}
			break;
		// imageButton1 is the title bar's back button; it closes the screen without sending a
		// request.
		case R.id.imageButton1:
			finish();
			break;
		}
	}

}
