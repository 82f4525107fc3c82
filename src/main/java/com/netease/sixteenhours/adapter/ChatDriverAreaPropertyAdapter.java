/*
 * Lists property names in a chat screen; tapping a row passes that property's name and id to the
 * hosting DriverChatActivity through addDestination. Row views are cached in a ViewHolder tag, and
 * the clicked item is read from the list at tap time.
 */
package com.netease.sixteenhours.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.activity.DriverChatActivity;
import com.netease.sixteenhours.entity.ChatPropertyList;

import java.util.List;

public class ChatDriverAreaPropertyAdapter extends BaseAdapter {
	
	private List<ChatPropertyList> mData;  
    /**上下文对象*/  
    private Context mContext;  
  
    private LayoutInflater mInflater;  
  
    private ViewHolder holder;  

    /**
     * The context must be a DriverChatActivity, since the click handler casts it; any other
     * Activity fails with ClassCastException on the first tap.
     */
    public ChatDriverAreaPropertyAdapter(Activity context,List<ChatPropertyList> data) {  
    	this.mData = data;
        this.mContext = context;  
        this.mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    }  
    
    @Override
    public int getCount() {  
       
        return mData.size();  
    }  
  
    @Override  
    public Object getItem(int position) {  
          
        // Returns the position index rather than the ChatPropertyList entry.
        return position;  
    }  
  
    @Override  
    public long getItemId(int position) {  
          
        return position;  
    }  
  
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent) {  
          
        if (convertView ==null) {  
            convertView = mInflater.inflate(R.layout.chat_property,null);
            holder = new ViewHolder();  
            holder.chat_property_layout= (RelativeLayout) convertView.findViewById(R.id.chat_property_layout);
            holder.chat_property_name = (TextView) convertView.findViewById(R.id.chat_property_name);  
            convertView.setTag(holder);        
        }  
        else{  
            holder = (ViewHolder)convertView.getTag();  
        }   
          
       holder.chat_property_name.setText(mData.get(position).getChatPropertyName());
       // The listener is replaced on every bind, so a recycled row always sends the entry for its
       // current, final-captured position.
       holder.chat_property_layout.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			((DriverChatActivity)mContext).addDestination(mData.get(position).getChatPropertyName(), mData.get(position).getChatPropertyId());
			
		}
	});
    
      
        return convertView;  
    }  
      
    
    private class ViewHolder{  
         TextView chat_property_name;
         RelativeLayout chat_property_layout;
    }  

}
