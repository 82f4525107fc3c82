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
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;

import java.util.List;

public class SingleChoiceItemDialog implements OnItemClickListener{
	private Activity activity;
	private PopupWindow popupWindow;
	private OnDiaItemClickListener onItemClickListener;
	private View v;
	private List<String> list;
	private ArrayAdapter adapter;
	private ListView mListView;
	private ImageView imageIndex;
	
	public SingleChoiceItemDialog(Activity activity,List<String> list,View v,boolean isVisibility){
		this.activity = activity;
		this.list = list;
		this.v = v;
	}
	
	public void show(){
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.single_choice_item, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,false);
		popupWindow.setAnimationStyle(R.style.AnimTools); 
		popupWindow.setOutsideTouchable(false);
		
		ColorDrawable dw = new ColorDrawable(0x30000000); // 半透明
	    popupWindow.setBackgroundDrawable(dw);  	
		
		mListView = (ListView) view.findViewById(R.id.listview);
		imageIndex = (ImageView) view.findViewById(R.id.imageIndex);
		
		SingleChoiceItemAdapter adapter = new SingleChoiceItemAdapter(activity, R.layout.dialog_list_item, list);
		mListView.setAdapter(adapter);
		popupWindow.setFocusable(false);
		popupWindow.showAsDropDown(v, 0, 0);
		
		// 设置图片的位置
		setImageIndexPosition(v);
		
		popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if(onItemClickListener != null)
					onItemClickListener.dismiss();
			}
		});
	}
	
	private void setImageIndexPosition(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		LayoutParams params = (LayoutParams) imageIndex.getLayoutParams();
		params.leftMargin = location[0] + v.getWidth() / 2;
		imageIndex.setLayoutParams(params);
	}

	public void dismiss(){
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
	
	public boolean popWindowisShow(){
		return popupWindow.isShowing();
	}
	
	public void setOnItemClickListener(OnDiaItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	public interface OnDiaItemClickListener{
		void itemClick(int pos);
		void dismiss();
		boolean popWindowisShow();
	}
	
	
	class SingleChoiceItemAdapter extends ArrayAdapter<String> {
		private int resourceId;
		
		public SingleChoiceItemAdapter(Context context, int textViewResourceId,List<String> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			String objects = getItem(position);
			LinearLayout userListItem = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
			vi.inflate(resourceId,userListItem, true);
			
			TextView textName = (TextView) userListItem.findViewById(R.id.textName);
			textName.setText(objects);
			
			textName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onItemClickListener != null)
						onItemClickListener.itemClick(position);
					dismiss();
				}
			});

			return userListItem;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(onItemClickListener != null)
			onItemClickListener.itemClick(position);
		dismiss();
	}
}
