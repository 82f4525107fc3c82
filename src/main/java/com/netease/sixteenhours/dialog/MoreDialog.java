package com.netease.sixteenhours.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.entity.GroupLine;
import com.netease.sixteenhours.utils.DisplayUtil;

import java.util.List;
import java.util.Map;

public class MoreDialog {
	private Activity activity;
	private DBManage dbManage;
	private PopupWindow popupWindow;
	private OnDialogItemListener onDialogItemListener;

	private String curChatGroupJid;
	private boolean showChatWid=true;
	
	public MoreDialog(Activity activity, DBManage dbManage) {
		this.activity = activity;
		this.dbManage =dbManage;
	}
	
	public void createDialog(View moreView,List<GroupLine> list,boolean showChatWid,String curChatGroupJid){
		this.showChatWid = showChatWid;
		this.curChatGroupJid =  curChatGroupJid;
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.dialog_more, null);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setAnimationStyle(R.style.AnimTools);
		popupWindow.setOutsideTouchable(true);
		
		LinearLayout cancelLayout = (LinearLayout)view.findViewById(R.id.course_classify_layout);
		//ListView
		ListView courseListView = (ListView) view.findViewById(R.id.course_classify_listview);
		
		ImageView imageGuideIcon = (ImageView) view.findViewById(R.id.imageGuideIcon);
		LinearLayout.LayoutParams params = (LayoutParams) imageGuideIcon.getLayoutParams();
		int pleft = moreView.getWidth()/2 - DisplayUtil.dip2px(activity, 5);
		params.leftMargin = pleft;
		imageGuideIcon.setLayoutParams(params);
		
		courseListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				popupWindow.dismiss();
				if(onDialogItemListener != null){
					onDialogItemListener.onItemClick(position);
				}
			}
		});	
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		CourseAdapter Adapter = new CourseAdapter(activity, R.layout.dialog_more_item,list);
		courseListView.setAdapter(Adapter);
		
		popupWindow.setFocusable(true);
	    popupWindow.showAsDropDown(moreView,DisplayUtil.dip2px(activity, -110),0);
	}
	
	public void createDialog(View moreView,List<GroupLine> list){
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.dialog_more, null);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setAnimationStyle(R.style.AnimTools);
		popupWindow.setOutsideTouchable(true);
		
		LinearLayout cancelLayout = (LinearLayout)view.findViewById(R.id.course_classify_layout);
		//ListView
		ListView courseListView = (ListView) view.findViewById(R.id.course_classify_listview);
		
		ImageView imageGuideIcon = (ImageView) view.findViewById(R.id.imageGuideIcon);
		LinearLayout.LayoutParams params = (LayoutParams) imageGuideIcon.getLayoutParams();
		int pleft = moreView.getWidth()/2 - DisplayUtil.dip2px(activity, 5);
		params.leftMargin = pleft;
		imageGuideIcon.setLayoutParams(params);
		
		courseListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				popupWindow.dismiss();
				if(onDialogItemListener != null){
					onDialogItemListener.onItemClick(position);
				}
			}
		});	
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		CourseAdapter Adapter = new CourseAdapter(activity, R.layout.dialog_more_item,list);
		courseListView.setAdapter(Adapter);
		
		popupWindow.setFocusable(true);
	    popupWindow.showAsDropDown(moreView,DisplayUtil.dip2px(activity, -110),0);
	}
	
	
	public void setOnDialogItemListener(OnDialogItemListener onDialogItemListener) {
		this.onDialogItemListener = onDialogItemListener;
	}
	
	public interface OnDialogItemListener{
		void onItemClick(int pos);
	}
	
	
	class CourseAdapter extends ArrayAdapter<GroupLine> {
		private int resourceId;
		public CourseAdapter(Context context, int textViewResourceId,
				List<GroupLine> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupLine objects = getItem(position);
			LinearLayout userListItem = new LinearLayout(getContext());
			
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
			vi.inflate(resourceId,userListItem, true);

			TextView titleName = (TextView) userListItem.findViewById(R.id.course_item_title);
			TextView textLineIcon = (TextView) userListItem.findViewById(R.id.textLineIcon);
			
			TextView textUnreadMsg = (TextView) userListItem.findViewById(R.id.textUnreadMsg);
			titleName.setText(objects.getGroupLineName());
			
			String msg = dbManage.queryGroupChatUnreadMsg(objects.getGroupLineJid());
			
			Map<String,String> chatUnreadMsg=SixteenHoursApplication.getInstance().getDriverChatMap();
			int unreadMsgNum=0;
			if(chatUnreadMsg.containsKey(objects.getGroupLineJid())){
				String unreadMsgNumStr= chatUnreadMsg.get(objects.getGroupLineJid());
				if(unreadMsgNumStr!=null && !unreadMsgNumStr.equals("")){
					unreadMsgNum=Integer.valueOf(unreadMsgNumStr);
				}
			}
			
			if(msg.equals("0")){ //本地存在的数目
				if(unreadMsgNum>0){
					textUnreadMsg.setVisibility(View.VISIBLE);
					if(unreadMsgNum>=100)
						textUnreadMsg.setText("···");
					else
						textUnreadMsg.setText(unreadMsgNum+"");
				}else{
					textUnreadMsg.setVisibility(View.GONE);
				}
				
			}else{
				int totalNum= Integer.valueOf(msg)+unreadMsgNum;
				
				if(totalNum>=100)
					textUnreadMsg.setText("···");
				else
					textUnreadMsg.setText(totalNum+"");
				textUnreadMsg.setVisibility(View.VISIBLE);
			}
			
			textLineIcon.setText(objects.getShortName());
			
			if(!showChatWid){
				if(curChatGroupJid!=null&&curChatGroupJid.equals(objects.getGroupLineJid())){
					textUnreadMsg.setVisibility(View.VISIBLE);
					int num=Integer.valueOf(msg)+unreadMsgNum;
					if(num>0){
						if(num>=100)
							textUnreadMsg.setText("···");
						else
							textUnreadMsg.setText(num+"");
					}else{
						textUnreadMsg.setVisibility(View.GONE);
					}
					
				}
			}
		
			return userListItem;
		}

	}

}
