/*
 * Shows the car list for loginAccount's telephone by driving one Handler through a fixed sequence
 * of messages. A GET_MYCAR_RECORD message builds and sends the GetDriverAssessmentList request.
 * The reply comes back as message 100, and a successful reply is handed to AppJsonParse. The
 * parsed list is then handled as message 101. Results are copied into the list the adapter already
 * holds, and a failure at any step shows the empty-list text instead.
 */
package com.netease.sixteenhours.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.adapter.MyCarAdapter;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.entity.MyCarList;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.AppJsonParse;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCarActivity extends BaseActivity {

    private ListView myCarList;
    private TextView mycar_list_empty;
    private MyCarAdapter adapter = null;
    /**
     * The adapter holds this same list; it is only cleared and refilled in place and never
     * reassigned, so notifyDataSetChanged is enough for new rows to appear.
     */
    private List<MyCarList> myCarData = new ArrayList<MyCarList>();

    /**
     * Message codes for this handler: 10 starts the request, and 11 is the tag the request carries
     * back in its reply bundle so case 100 can tell which request answered.
     */
    private static final int GET_MYCAR_RECORD = 10;
    private static final int GET_MYCAR_RECORD_RESULT = 11;

    //网络处理类
    private AsyncHttpReq asyncHttpReq;
    //用于解析服务器返回的JSON数据
    private AppJsonParse appJsonParse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mycarlist);
        findViews();
    }

    private void findViews() {
        getTitleViews();
        initUniversalImage();
        imageButton2.setVisibility(View.GONE);

        myCarList = (ListView) findViewById(R.id.mycar_list);
        mycar_list_empty = (TextView) findViewById(R.id.mycar_list_empty);

        // The dialog stays up until a reply reaches case 100, which cancels it whether the request
        // succeeded or not.
        LoadingDialog.createLoadingDialog(this, "正在获取数据", false);

        //拼装获取汽车记录的json数据
        handler.sendEmptyMessage(GET_MYCAR_RECORD);

        // The request message above is only queued and runs after this method returns, so the
        // adapter is attached before any reply can arrive.
        adapter = new MyCarAdapter(this, myCarData, mImageLoader, options);
        myCarList.setAdapter(adapter);
    }

    //再次获取汽车数据
    public void updateList() {
        // Reuses the same request path as the first load, but does not show the loading dialog
        // again.
        handler.sendEmptyMessage(GET_MYCAR_RECORD);
    }

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_MYCAR_RECORD:
                    /**拼装获取驾车历史记录的json数据*/
                    map.clear();
                    // map is shared state inherited from BaseActivity, so it is cleared first to
                    // drop keys left by earlier requests.
                    map.put("TelePhone", loginAccount.getTelePhone());
                    String MyCarJson = JsonJoint.httpReqDataJoint("GetDriverAssessmentList", map);
                    asyncHttpReq = new AsyncHttpReq(handler, MyCarJson);
                    // The tag returns in the reply bundle as tagId and selects the parse branch in
                    // case 100.
                    asyncHttpReq.setTagId(GET_MYCAR_RECORD_RESULT);
                    asyncHttpReq.execute("");
                    break;
                case 100: // 网络请求返回数据
                    LoadingDialog.cancelDialog();
                    Bundle state = msg.getData();
                    if (state != null) {
                        // Only a transport-level success reaches isSuccess, which then judges the
                        // returned body; a rejected body shows the empty text.
                        if (state.getString("req_state").equals("success")) {
                            int tag = state.getInt("tagId");
                            String result = state.getString("req_msg");
                            /**判断服务器返回的状态码*/
                            if(isSuccess(result)){
                                switch(tag){
                                    case GET_MYCAR_RECORD_RESULT:
                                        // The parser is given this handler and started, and case
                                        // 101 takes the parsed list.
                                        appJsonParse = new AppJsonParse("parseMyCarList",result,handler);
                                        appJsonParse.start();
                                        break;
                                }
                            }else{
                                mycar_list_empty.setVisibility(View.VISIBLE);
                            }
                        }else{
                            ToastUtils.showToast(getString(R.string.netError));
                            mycar_list_empty.setVisibility(View.VISIBLE);
                        }
                    }else{
                        ToastUtils.showToast("请求数据失败,请稍后重试");
                        mycar_list_empty.setVisibility(View.VISIBLE);
                    }
                    break;
                case 101: // 汽车记录解析完成
                    @SuppressWarnings("unchecked")
                    List<MyCarList> msgLists = (List<MyCarList>) msg.obj;
                    // A null or empty result leaves the rows already shown untouched and only
                    // reveals the empty text, so a refresh that returns zero items keeps the old
                    // list visible.
                    if (msgLists != null && msgLists.size() > 0) {
                        myCarData.clear();
                        for (int i = 0; i < msgLists.size(); i++) {

                            myCarData.add(msgLists.get(i));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        mycar_list_empty.setVisibility(View.VISIBLE);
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
        }
    }
}
