/*
 * Shows the push messages the server has sent to the logged-in phone number, in a list that
 * supports pull-to-refresh and load-more. onCreate clears the unread counter, shows the refresh
 * spinner and sends a GetPushMessage request tagged 111. The handler gets the reply as message
 * 100, keeps the total Count, and hands the body to AppJsonParse, which posts the parsed list back
 * as message 122. Paging keeps PageIndex at 1 and grows PageSize by 10, so each reply holds
 * everything from the first message up to the current size and replaces dataList. Messages 4 and 6
 * stop the refresh and load-more indicators.
 */
package com.netease.sixteenhours.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.adapter.ShowServerMessageAdapter;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.entity.MessageFromServerListEntity;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.AppJsonParse;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.preference.PreferenceUtils;
import com.netease.sixteenhours.utils.DisplayUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.swipeRefreshLayout.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器推送消息类
 */
public class MessageFromServerActivity extends BaseActivity implements AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButton1:
                finish();
                break;

            default:
                break;
        }

    }

    private ShowServerMessageAdapter adapter;
    private Dialog mDialog;
    private ListView listview;
    private View listViewHeadView = null;
    private RefreshLayout mPullListView;

    private AsyncHttpReq asyncHttpReq;// 异步请求网络
    private AppJsonParse appJsonParse;
    /**
     * Kept as the raw string from the last reply; loadingData parses it as an integer and stays
     * null until the first reply arrives.
     */
    private String count;// 消息总条数
    private LinearLayout no_server_message;
    /**
     * 消息内容存入List集合中去
     */
    private List<MessageFromServerListEntity> dataList = new ArrayList<MessageFromServerListEntity>();

    /**
     * Never changes, so every request starts from the first page and only the page size grows.
     */
    private int indexPage = 1;// 页数
    /**
     * Page size sent to the server, starting at 10 and growing by 10 on each load; onRefresh
     * resets it to 0 so the next load asks for 10.
     */
    private int indexPageCount = 10;// 每页的item数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_from_server_activity);
        super.getTitleViews();
        imageButton1.setOnClickListener(this);
        imageButton2.setVisibility(View.GONE);
        imageTitleIcon.setVisibility(View.GONE);
        textActionBarTitle.setVisibility(View.VISIBLE);
        textActionBarTitle.setText("消息与通知");
        no_server_message = (LinearLayout) findViewById(R.id.no_server_message);
        /** 获取布局内控件，并设置相关事件 **/
        listViewHeadView = getLayoutInflater().inflate(
                com.talterio.imagebrowse.R.layout.listview_header, null); // 上拉加载更多头部view

        imageButton2.setVisibility(View.GONE);
        super.initDBManage(); // 初始化dbmanage
        // The adapter holds the same dataList instance, so the list must be changed in place
        // (clear/add), never replaced, for notifyDataSetChanged to show it.
        adapter = new ShowServerMessageAdapter(MessageFromServerActivity.this, dataList);
        mPullListView = (RefreshLayout) findViewById(R.id.swipe_container);
        listview = (ListView) findViewById(R.id.list);
        // The header sits at list position 0, so onItemClick has to shift positions by one to
        // index dataList.
        listview.addHeaderView(listViewHeadView);

        listview.setAdapter(adapter);
        mPullListView.setOnLoadListener(this);
        mPullListView.setOnRefreshListener(this);
        listview.setOnItemLongClickListener(this);
        listview.setOnItemClickListener(this);
        // Message 3 resets the saved unread-message count to 0 and broadcasts that change, because
        // opening this screen counts as reading.
        handler.sendEmptyMessage(3);
        // post runs the Runnable later on the UI thread, after the layout is attached; the Thread
        // wrapper is only used as a Runnable and is never started.
        mPullListView.post(new Thread(new Runnable() {
            @Override
            public void run() {
                mPullListView.setRefreshing(true);
            }
        }));

        // map is shared across requests, so it is cleared first to keep earlier keys out of this
        // request body.
        map.clear();
        map.put("TelePhone", LoginAccount.getInstance().getTelePhone());
        map.put("PageIndex", Integer.toString(indexPage));
        // The first request uses the starting size of 10 as is; only loadingData adds 10 before it
        // sends.
        map.put("PageSize", Integer.toString(indexPageCount));
        String reqRes = JsonJoint.httpReqDataJoint("GetPushMessage", map);
        asyncHttpReq = new AsyncHttpReq(handler, reqRes);
        asyncHttpReq.setTagId(111); // 发送tagId标识，用于区分不同的网络请求，以便不同的返回处理方式
        asyncHttpReq.execute("");

    }

    @Override
    public void broadcastReceiver(String action, Intent intent) {
        super.broadcastReceiver(action, intent);
        // An update broadcast only redraws the current dataList through message 2; it does not
        // fetch from the server again.
        if (action.equals("action.update.server.message")) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 获取所有服务器消息列表
     *
     * @return List<Map <String,String>>
     */
    public List<Map<String, String>> getServerMessage() {
        // Builds one map per row with the keys title, content and datetime; it returns null rather
        // than an empty list when the query gives no cursor.
        Cursor cursor = dbManage.queryAllServerMessage();
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Map<String, String> datamap = new HashMap<String, String>();
                datamap.put("title", cursor.getString(cursor.getColumnIndex("Title")));
                datamap.put("content", cursor.getString(cursor.getColumnIndex("Content")));
                datamap.put("datetime", cursor.getString(cursor.getColumnIndex("DateTime")));
                list.add(datamap);

            }
            return list;
        } else {
            return null;
        }
    }

    Handler handler = new Handler() {

        // Holds the tagId of the last successful reply and carries it across messages, so the
        // failure branch checks the tag that was last set.
        int tag;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    LoadingDialog.cancelDialog();
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        if (bundle.getString("req_state").equals("success")) {
                            // Tag 111 marks a GetPushMessage reply; replies with other tags skip
                            // the list handling.
                            tag = bundle.getInt("tagId");
                            String res = bundle.getString("req_msg");
                            if (isSuccess(res)) {
                                if (tag == 111) {
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(res);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    count = jsonObject.optJSONObject("data").optString("Count");
                                    // A server total of "0" shows the empty-state layout; any
                                    // other value hides it.
                                    if (count.equals("0")) {
                                        no_server_message.setVisibility(View.VISIBLE);
                                    } else {
                                        no_server_message.setVisibility(View.GONE);
                                    }
                                    appJsonParse = new AppJsonParse("parseServerMessageList", res,
                                            handler);
                                    // The parser thread posts its result back to this handler as
                                    // message 122, with the parsed list in msg.obj.
                                    appJsonParse.setWhat(122);
                                    appJsonParse.start();

                                }
                            } else {
                                if (tag == 111) {
                                    ToastUtils.showToast("加载失败");
                                }
                                // On failure both indicators are stopped (4 ends refresh, 6 ends
                                // load-more), so the user can pull or scroll again.
                                handler.sendEmptyMessage(4);
                                handler.sendEmptyMessage(6);
                            }
                        } else {
                            ToastUtils.showToast("网络不给力");
                            handler.sendEmptyMessage(4);
                            handler.sendEmptyMessage(6);
                        }
                    }
                    break;
                case 2:
                    // 加载成功 通知用户的listview刷新
                    adapter.notifyDataSetChanged();
                    // 去除listview底部的上拉加载view
                    if (listview.getFooterViewsCount() > 0 && listViewHeadView != null) {
                        listview.removeFooterView(listViewHeadView);
                    }

                    handler.sendEmptyMessage(4);
                    handler.sendEmptyMessage(6);
                    break;
                // The stored unread count is read by other screens through the
                // "action.unread.server.message" broadcast sent just after.
                case 3: // 将未读消息设置为0
                    PreferenceUtils.setPrefInt(MessageFromServerActivity.this, "servermessage", 0);// 保存未读服务器消息个数
                    Intent intent = new Intent(
                            "action.unread.server.message");
                    sendBroadcast(intent);
                    break;
                case 4:
                    mPullListView.setRefreshing(false);
                    break;
                case 5:
                    if (listview.getVisibility() == View.VISIBLE) listview
                            .setVisibility(View.GONE);
                    break;
                case 6:
                    mPullListView.setLoading(false);
                    break;
/** 数据解析 **/
                case 122:
                    List<MessageFromServerListEntity> mList = (List<MessageFromServerListEntity>) msg.obj;
                    // If the server sent fewer than 10 items, load-more is turned off; for
                    // example, a reply of 7 messages disables it.
                    if (mList.size() < 10) {
                        mPullListView.setHasMoreData(false);// 加载更多
                    }
                    if (mList != null && mList.size() > 0) {
                        // Each reply covers page 1 up to the current PageSize, so the old list is
                        // cleared and not appended to; 20 old items plus a 30-item reply gives 30,
                        // not 50.
                        dataList.clear();// 每次请求的是第一页到当前页的全部消息
                        for (int i = 0; i < mList.size(); i++) {
                            dataList.add(mList.get(i));
                        }

                    } else {
                        handler.sendEmptyMessage(4);
                        handler.sendEmptyMessage(6);
                    }
                    //解析完成 通知用户的listview刷新
                    if (dataList.size() > 0) {
                        if (listview.getVisibility() == View.GONE) {
                            listview.setVisibility(View.VISIBLE);
                        }
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(5);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so no click event follows it.
        return true;
    }

    /**
     * listview的item的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header at position 0 moves every item down by one, so position 3 maps to dataList
        // index 2; position 0 is left as is.
        if (position != 0) {
            position = position - 1;
        }
        try {
            System.out.println("position = " + position);
            Intent intent = new Intent();
            intent.putExtra("KeyID", dataList.get(position).getKeyID());
            intent.putExtra("MessageID", dataList.get(position).getMessageID());
            intent.putExtra("Title", dataList.get(position).getTitle());
            intent.putExtra("PushTime", dataList.get(position).getPushTime());
            intent.setClass(MessageFromServerActivity.this,
                    MessageFromServerShowActivity.class);

            // 清空该activity
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 123 is matched in onActivityResult when the detail screen returns.
            startActivityForResult(intent, 123);
        } catch (Exception e) {

            System.err.println(e);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen sets result 321 when its back button is pressed; the list is then
        // redrawn from the data it already holds.
        if (requestCode == 123 && resultCode == 321) {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * @param title 提示标题
     * @param text_sure 确定按钮的文字
     * @param text_cancel 取消按钮的文字
     * @功能： 自定义对话框
     */
    public void showDialog(String title, String text_sure, String text_cancel) {
        mDialog = new Dialog(this, R.style.Translucent_NoTitle);
        mDialog.setContentView(R.layout.chat_dialog);
        mDialog.setCancelable(true);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog is made 40 pixels narrower than the screen width that DisplayUtil reports.
        lp.width = DisplayUtil.getWidth(this) - 40;
        dialogWindow.setAttributes(lp);
        mDialog.show();
        TextView ttitle = (TextView) mDialog.findViewById(R.id.chat_dialog_title);
        Button sure = (Button) mDialog.findViewById(R.id.chat_dialog_sure);
        Button cancel = (Button) mDialog.findViewById(R.id.chat_dialog_cancel);
        RelativeLayout cancelLayout = (RelativeLayout) mDialog.findViewById(R.id.chat_dialog_layout);
        // The layout section chat_dialog_layout is hidden, which leaves the title and the two
        // buttons.
        cancelLayout.setVisibility(View.GONE);
        ttitle.setText(title);
        sure.setText(text_sure);
        cancel.setText(text_cancel);
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.cancel();
                // Confirming only redraws the list through message 2; it sends no request.
                handler.sendEmptyMessage(2);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
    }

    private void loadingData() {
        map.clear();
        // Asks for more only while the page size is below the server total, or when no total is
        // known yet. With count "25": 10 becomes 20 and 20 is requested, then 20 becomes 30 and 30
        // is requested, then 30 is not below 25, so loading stops.
        if (count == null || count.length() == 0 || indexPageCount < Integer.parseInt(count)) {
            indexPageCount += 10;
            map.put("TelePhone", LoginAccount.getInstance().getTelePhone());
            map.put("PageIndex", Integer.toString(indexPage));
            map.put("PageSize", Integer.toString(indexPageCount));
            String reqRes = JsonJoint.httpReqDataJoint("GetPushMessage", map);
            asyncHttpReq = new AsyncHttpReq(handler, reqRes);
            asyncHttpReq.setTagId(111); // 发送tagId标识，用于区分不同的网络请求，以便不同的返回处理方式
            asyncHttpReq.execute("");
        } else {
            // With no more data, the load-more indicator is stopped and load-more is turned off
            // for later scrolls.
            handler.sendEmptyMessage(6);
            mPullListView.setHasMoreData(false);
        }

    }

    @Override
    public void onRefresh() {
        // Clears the list and redraws it before sending, so the old items do not stay on screen
        // while the refresh request runs.
        dataList.clear();
        handler.sendEmptyMessage(4);
        adapter.notifyDataSetChanged();
        // Set to 0 so that loadingData, which adds 10, asks for exactly the first 10 messages
        // again.
        indexPageCount = 0;
        loadingData();
    }

    @Override
    public void onLoad() {
        loadingData();
    }

}
