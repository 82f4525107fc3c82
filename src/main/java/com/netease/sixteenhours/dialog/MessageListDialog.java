package com.netease.sixteenhours.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.entity.ChatMsgEntity;

import java.util.List;

public class MessageListDialog {
	private Activity activity;
	private PopupWindow popupWindow;
	private OnMessageDialogItemListener onDialogItemListener;
	
	public MessageListDialog(Activity activity) {
		this.activity = activity;
	}
	
	public void createDialog(View moreView,List<ChatMsgEntity> list){
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.message_list_dialog, null);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setAnimationStyle(R.style.AnimTools);
		popupWindow.setOutsideTouchable(true);
		LinearLayout cancelLayout = (LinearLayout)view.findViewById(R.id.course_classify_layout);
		//ListView
		ListView courseListView = (ListView) view.findViewById(R.id.course_classify_listview);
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
	
		
		CourseAdapter Adapter = new CourseAdapter(activity, R.layout.message_list_item_dialog,list);
		courseListView.setAdapter(Adapter);
		
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(moreView);
	}
	
	public void setOnMessageDialogItemListener(OnMessageDialogItemListener onDialogItemListener) {
		this.onDialogItemListener = onDialogItemListener;
	}
	
	public interface OnMessageDialogItemListener{
		void onItemClick(int pos);
	}
	
	
	class CourseAdapter extends ArrayAdapter<ChatMsgEntity> {
		private int resourceId;
		public CourseAdapter(Context context, int textViewResourceId,List<ChatMsgEntity> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatMsgEntity objects = getItem(position);
			LinearLayout userListItem = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
			vi.inflate(resourceId,userListItem, true);

			TextView titleName = (TextView) userListItem.findViewById(R.id.textName);
			TextView textMessageNum = (TextView) userListItem.findViewById(R.id.textMessageNum);
			
			titleName.setText(objects.getStrName());
			
			String unreadNum = objects.getUnreadNum();
			if(unreadNum != null && !unreadNum.equals("")){
				textMessageNum.setText(unreadNum);
			}else{
				textMessageNum.setVisibility(View.INVISIBLE);
			}
			
			return userListItem;
		}

	}
}
