/*
 * Shows the members of one group in a grid. onCreate reads the group id and name from the
 * launching Intent, shows a loading dialog and posts a GetAllMemberInfoByGroupID request, whose
 * reply arrives on the handler as message 100. A reply that passes isSuccess is handed to
 * AppJsonParse, which is told to answer on the same handler with message 104 carrying the member
 * list in msg.obj. Message 104 adds the member count to the title and binds the list to the grid
 * through GroupMemberAdapter, which colours each name by online state.
 */
package com.netease.sixteenhours.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.entity.GroupMemberList;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.AppJsonParse;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersActivity extends BaseActivity {
	private AsyncHttpReq asyncHttpReq;
	private AppJsonParse appJsonParse;
	/**
	 * Filled from the "group_id" extra and sent to the server under the key GroupEnglishName.
	 */
	private String GROUP_ID;
	private String GROUP_NAME;
	private GridView mGridView;
	private GroupMemberAdapter mGroupMemberAdapter;
	/**
	 * Replaced by the parsed list in message 104; the adapter is given this same list instance.
	 */
	private List<GroupMemberList> memberList=new ArrayList<GroupMemberList>();
	/**
	 * The getMemberOnline() value that marks a member as online; any other value is drawn as
	 * offline.
	 */
	private static final int ON_LINE=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_view);
		initUniversalImage();
		getTitleViews();
		imageButton1.setOnClickListener(this);
		imageButton2.setVisibility(View.GONE);
		imageTitleIcon.setVisibility(View.GONE);
		textActionBarTitle.setVisibility(View.VISIBLE);
		GROUP_ID=getIntent().getStringExtra("group_id");
		GROUP_NAME=getIntent().getStringExtra("group_name");
		textActionBarTitle.setText(GROUP_NAME);
		getMemberList(GROUP_ID);
		// The grid is looked up after the request is sent. This works because the reply is handled
		// on this main-thread Handler, so it runs only after onCreate has returned.
		mGridView=(GridView)findViewById(R.id.group_member_gridview);
	}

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
	
	Handler handler = new Handler() {
		int tag;
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				// The dialog is dismissed first, so it closes even when there is no bundle or the
				// request failed.
				if (bundle == null) {
					break;
				}
				if (bundle.getString("req_state").equals("success")) {
					tag = bundle.getInt("tagId");
					String res = bundle.getString("req_msg");
					// Only a reply that isSuccess accepts is parsed; otherwise the grid stays
					// empty and the title shows no count.
					if (isSuccess(res)){
						appJsonParse=new AppJsonParse("parseGroupMemberList", res,handler);
						appJsonParse.setWhat(104);
						appJsonParse.start();
					}
				}
				break;
			case 104:
				// msg.obj holds the list that the parser produced for what code 104.
				memberList=(List<GroupMemberList>) msg.obj;
				// A null or empty list leaves the title and grid unchanged. Example: 12 members in
				// group "G" gives the title "G(12)".
				if(memberList!=null&&memberList.size()>0){
					textActionBarTitle.setText(GROUP_NAME+"("+memberList.size()+")");
					mGroupMemberAdapter=new GroupMemberAdapter(GroupMembersActivity.this,memberList);
					mGridView.setAdapter(mGroupMemberAdapter);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void getMemberList(String group_id){
		LoadingDialog.createLoadingDialog(this, "获取中...", false);
		// map comes from the base activity; the group id is added to it before the request body is
		// built from it.
		map.put("GroupEnglishName", group_id);
		String reqRes = JsonJoint.httpReqDataJoint("GetAllMemberInfoByGroupID", map);
		asyncHttpReq=new AsyncHttpReq(handler, reqRes);
		asyncHttpReq.execute("");
	}

	/**
	 * 群成员
	 */
	class GroupMemberAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		List<GroupMemberList> gmList = new ArrayList<GroupMemberList>();
		private ViewHolder holder = null;
		private Context mContext;

		public GroupMemberAdapter(Context context,List<GroupMemberList> list) {
			inflater = LayoutInflater.from(context);
			gmList = list;
			mContext=context;
		}

		public int getCount() {
			// Returns 0 for a null list as well as an empty one, so the grid draws no cells
			// instead of failing.
			if (gmList != null && gmList.size() > 0){
				return gmList.size();
			}else{
				return 0;
			}
		}

		public Object getItem(int position) {
			return gmList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {

			// A row is inflated when there is no recycled view or the view has no holder tag;
			// otherwise the cached holder saves repeated findViewById calls.
			if (convertView == null || convertView.getTag() == null) {
				holder= new ViewHolder();
				convertView = inflater.inflate(R.layout.group_member_item,null);
				holder.member_image=(RoundImageView) convertView.findViewById(R.id.group_member_image);
				holder.member_name=(TextView) convertView.findViewById(R.id.group_member_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The member's image path is appended to a fixed server base address, so
			// getMemberImage must be a path relative to that server.
			mImageLoader.displayImage("http://service.example:9527"+gmList.get(position).getMemberImage(), holder.member_image,
					options);
			// Online members get the blue name background and all others the gray one. The
			// background is set on every bind, so a recycled row never keeps the previous member's
			// colour.
			if(ON_LINE==gmList.get(position).getMemberOnline()){
				holder.member_name.setBackground(getResources().getDrawable(R.drawable.shape_blue));
			}else{
				holder.member_name.setBackground(getResources().getDrawable(R.drawable.shape_gray));
			}
			holder.member_name.setText(gmList.get(position).getMemberName());
			return convertView;
		}

		class ViewHolder {
			RoundImageView member_image;
			TextView member_name,member_id,member_status;
		}
	}

}
