/*
 * Lets the user enter a cardholder name and card number, pick a bank, and submit them as a
 * bank-card binding request. onCreate wires the views and prefills the form from the logged-in
 * user's saved bank data. onClick either opens the bank-picker dialog or validates and submits the
 * form. The handler receives the asynchronous reply and, on success, returns the card number and
 * bank name to the caller with result code 321. default_name is shared by all three: it is both
 * the displayed bank and the marker that no bank has been chosen yet.
 */
package com.netease.sixteenhours.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.dialog.ShowToastDialog;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.utils.DisplayUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.view.FormatEditText;

import java.util.Arrays;

public class BoundBankActivity extends BaseActivity {

    private Dialog mDialog;
    private Button bound_bank_card_commit;
    private LinearLayout linearBankName;
    private FormatEditText formatEditText;
    private EditText user_bank_card_name;
    private TextView show_choose_bank;
    /**
     * Starts as the prompt text, and the submit check compares against that same literal, so the
     * two must stay equal for the "no bank chosen" check to work.
     */
    private String default_name = "请选择银行";
    private String[] banks = {
            "中国银行",
            "中国建设银行",
            "中国农业银行",
            "中国工商银行"
    };
    private ArrayAdapter<String> adapter;
    private Context context;

    private AsyncHttpReq asyncHttpReq;
    /**
     * Receives the reply from AsyncHttpReq as message 100 and reads req_state, tagId and req_msg
     * from its bundle.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // The loading dialog is closed for every reply, whether it succeeded or not.
                    LoadingDialog.cancelDialog();
                    Bundle bundle = msg.getData();
                    if (null != bundle) {
                        if (bundle.getString("req_state").equals("success")) {
                            int tag = bundle.getInt("tagId");
                            String res = bundle.getString("req_msg");
                            Log.e("login", "res = " + res);
                            if (isSuccess(res)) {
                                // Only tagId 100 shows the success dialog; a successful reply with
                                // any other tag shows nothing.
                                if (tag == 100) {
                                    ShowToastDialog showToastDialog = new ShowToastDialog();
                                    showToastDialog.showDialog("绑定银行卡成功", "确定", false, BoundBankActivity.this);
                                    // The result is set only when the success dialog is dismissed,
                                    // so the caller receives the card data after the user
                                    // confirms.
                                    showToastDialog.setOnDialogDissmissListener(new ShowToastDialog.OnDialogDissmissListener() {
                                        @Override
                                        public void onDissmiss() {
                                            Intent data = new Intent();
                                            // The number comes from the inherited map filled at
                                            // submit, so it is already stripped of spaces.
                                            data.putExtra("banknumber", map.get("BankCardNo"));
                                            data.putExtra("bankname", default_name);
                                            setResult(321, data);
                                            finish();
                                        }
                                    });
                                }
                            } else {
                                ShowToastDialog showToastDialog = new ShowToastDialog();
                                showToastDialog.showDialog("绑定失败,请输入正确的银行卡号", "确定", true, BoundBankActivity.this);
                            }
                        } else {
                            // Any req_state other than success is reported with the shared
                            // network-error string.
                            ToastUtils.showToast(getString(R.string.netError));
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButton1:
                finish();
                break;
            case R.id.linearBankName:
                // A new dialog is built on each tap, stretched to the width reported by
                // DisplayUtil.
                mDialog = new Dialog(context, R.style.Translucent_NoTitle);
                mDialog.setContentView(R.layout.bank_listview);
                mDialog.setCancelable(true);
                Window dialogWindow = mDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = DisplayUtil.getWidth(context);
                dialogWindow.setAttributes(lp);
                mDialog.show();
                ListView list = (ListView) mDialog.findViewById(R.id.bank_list);
                adapter = new ArrayAdapter<String>(context, R.layout.dialog_list_item, Arrays.asList(banks));
                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The chosen name goes into default_name, which both the submit check and
                        // the returned result read.
                        default_name = banks[position];
                        mDialog.dismiss();
                        show_choose_bank.setText(default_name);
                    }
                });
                break;
            case R.id.bound_bank_card_commit:
                String name = user_bank_card_name.getText().toString();
                // Spaces are removed before validation, e.g. "1234 5678 9012 3456" becomes 16
                // digits and passes the length check.
                String banknumber = formatEditText.getText().toString().replace(" ", "");
                // The checks run in order and stop at the first failure: empty name, empty number,
                // length outside 16–19, then no bank chosen.
                if (name.equals("")) {
                    ShowToastDialog showToastDialog = new ShowToastDialog();
                    showToastDialog.showDialog("姓名不能为空", "确定", true, BoundBankActivity.this);
                } else if (banknumber.equals("")) {
                    ShowToastDialog showToastDialog = new ShowToastDialog();
                    showToastDialog.showDialog("请绑定银行卡", "确定", true, BoundBankActivity.this);
                } else if (banknumber.length() < 16 || banknumber.length() > 19) {
                    ShowToastDialog showToastDialog = new ShowToastDialog();
                    showToastDialog.showDialog("绑定失败,请输入正确的银行卡号", "确定", true, BoundBankActivity.this);
                } else if (default_name.equals("请选择银行")) {
                    ShowToastDialog showToastDialog = new ShowToastDialog();
                    showToastDialog.showDialog("请选择所属银行", "确定", true, BoundBankActivity.this);
                } else {
                    // Fields go into the inherited map, JsonJoint wraps them under the
                    // BoundBankCard request name, and AsyncHttpReq sends the request and reports
                    // back through the handler.
                    LoadingDialog.createLoadingDialog(BoundBankActivity.this, "提交中...", true);
                    map.put("TelePhone", loginAccount.getTelePhone());
                    map.put("UserType", String.valueOf(loginAccount.getUserType()));
                    map.put("BoundBank", default_name);
                    map.put("Cardholder", name);
                    map.put("BankCardNo", banknumber);
                    String reqJson = JsonJoint.httpReqDataJoint("BoundBankCard", map);
                    asyncHttpReq = new AsyncHttpReq(handler, reqJson);
                    asyncHttpReq.execute("");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows msg in a dialog with one confirm button, in the same form the validation messages use.
     */
    public void showToastDialog(String msg) {
        ShowToastDialog showToastDialog = new ShowToastDialog();
        showToastDialog.showDialog(msg, "确定", true, BoundBankActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bound_bank_card);
        getTitleViews();
        textActionBarTitle.setText("绑定银行卡");
        textActionBarTitle.setVisibility(View.VISIBLE);
        imageButton2.setVisibility(View.GONE);
        imageTitleIcon.setVisibility(View.GONE);
        user_bank_card_name = (EditText) findViewById(R.id.user_bank_card_name);
        formatEditText = (FormatEditText) findViewById(R.id.user_bank_card_number);
        formatEditText.showType = true;
        bound_bank_card_commit = (Button) findViewById(R.id.bound_bank_card_commit);
        show_choose_bank = (TextView) findViewById(R.id.show_choose_bank);
        linearBankName = (LinearLayout) findViewById(R.id.linearBankName);
        linearBankName.setOnClickListener(this);
        bound_bank_card_commit.setOnClickListener(this);
        show_choose_bank.setText(default_name);
        // context is set here, before any click can reach onClick, which uses it to build the
        // picker dialog and its adapter.
        context = this;
        String bankName = loginAccount.getGeneralUser().getBoundBank();
        // When a bank is already bound, the form is prefilled with the saved bank, number and
        // cardholder, and the cursor is moved to the end of the name.
        if (bankName != null && !bankName.equals("")) {
            default_name = bankName;
            show_choose_bank.setText(default_name);
            formatEditText.setText(loginAccount.getGeneralUser().getBankCardNo());
            user_bank_card_name.setText(loginAccount.getGeneralUser().getCardholder());
            Editable ea = user_bank_card_name.getText();
            user_bank_card_name.setSelection(ea.length());
        }
    }
}
