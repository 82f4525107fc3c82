/*
 * Shows a customer's visit records as rows with a building name and a visit time, caching the row
 * views in a ViewHolder stored in each row's tag. An entry whose name and time are both empty is
 * shown as a single "暂无到访记录" prompt instead.
 */
package com.netease.sixteenhours.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.entity.CustomerRecordList;

import java.util.List;

public class BrokerCustomerRecordAdapter extends BaseAdapter{
    
	private List<CustomerRecordList> mData;  
    /**上下文对象*/  
    private Context mContext;  

    private LayoutInflater mInflater;
    
    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound.
     */
    private ViewHolder holder;  
  
    /**
     * 客户到访记录
     * @param context
     * @param data
     */
    public BrokerCustomerRecordAdapter(Activity context,List<CustomerRecordList> data) {  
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
		// Returns the position index rather than the record itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
    	
        // First use inflates the row and caches its views in the tag; recycled rows fetch the
        // holder back and skip findViewById.
        if (convertView ==null) {  
            convertView = mInflater.inflate(R.layout.broker_customer_record, null);  
             holder = new ViewHolder();   
             holder.recordTime = (TextView) convertView.findViewById(R.id.customer_detail_record_time);
             holder.recordName = (TextView) convertView.findViewById(R.id.customer_detail_property_name);
             holder.recordPrompt = (TextView) convertView.findViewById(R.id.customer_detail_record_text);
            convertView.setTag(holder);     
        }  
        else{  
            holder = (ViewHolder)convertView.getTag();  
        }   
        
        String buildingname= mData.get(position).getBuildingName();
        String ordertime= mData.get(position).getOrderTime();
        // Both fields must be empty to show the prompt, e.g. name "" with time "10:00" goes to the
        // else branch with a blank name; neither getter may return null, since equals is called on
        // it.
        if (buildingname.equals("")&&ordertime.equals("")) {
        	holder.recordName.setVisibility(View.GONE);
        	holder.recordTime.setVisibility(View.GONE);
        	holder.recordPrompt.setText("暂无到访记录");
		}else{
			holder.recordName.setVisibility(View.VISIBLE);
        	holder.recordTime.setVisibility(View.VISIBLE);
        	holder.recordTime.setText(ordertime);
        	// Clears the prompt so a recycled row that showed the empty-state text does not keep
        	// it.
        	holder.recordPrompt.setText("");
        	holder.recordName.setText(buildingname);
		}
		return convertView;  
    }  
      
    
    private class ViewHolder{  
         TextView recordTime;
         TextView recordName;
         TextView recordPrompt;
    }  

}
