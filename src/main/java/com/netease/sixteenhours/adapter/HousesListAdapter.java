/*
 * Binds property entries to list rows showing the name, address, up to three tags, a sale label
 * whose padding shrinks as the text grows, a commission label, a price line and the first
 * thumbnail. The commission label is shown only when the logged-in user is a middleman and the
 * entry allows commission. The price line picks the first usable value among average, lowest,
 * highest and total price.
 */
package com.netease.sixteenhours.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.entity.PropertyList;
import com.netease.sixteenhours.utils.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HousesListAdapter extends BaseAdapter{
   private Activity activity;
   private List<PropertyList> list;
   public ImageLoader mImageLoader;
   public DisplayImageOptions options;
   private boolean changeColor;
   private int commission_select_status = 0;

   public HousesListAdapter(Activity activity, List<PropertyList> list, ImageLoader imageLoader,DisplayImageOptions mOptions) {
       this.activity = activity;
       this.list = list;
       this.mImageLoader = imageLoader;
       // The image options are always built here with default_16img for all three states.
       this.options = BaseActivity.initImageOptions(R.drawable.default_16img,R.drawable.default_16img, R.drawable.default_16img);
   }
   

   public void setFirstColor(boolean mViewType){
	   changeColor = mViewType;
   }
   
   @Override
   public int getCount() {
       return list.size();
   }

   @Override
   public Object getItem(int arg0) {
       return list.get(arg0);
   }

   @Override
   public long getItemId(int arg0) {
       return arg0;
   }
   
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
       final PropertyList propertyList = list.get(position);
       // No view holder is used, so every bind looks up all child views again.
       if (convertView == null) {
           convertView = activity.getLayoutInflater().inflate(R.layout.houses_list_item, null);
       }
       
       //房产名称
       TextView textHourseName = (TextView) convertView.findViewById(R.id.house_list_item_name);
       //优惠详情
       TextView textHourseFavorable = (TextView) convertView.findViewById(R.id.house_list_item_favorable);
       //价格
       TextView textHoursePrice = (TextView) convertView.findViewById(R.id.house_list_item_price);
       
       //地址
       TextView textHourseAdd = (TextView) convertView.findViewById(R.id.house_list_item_addr);

       //标签布局
       LinearLayout list_house_tag_layout = (LinearLayout) convertView.findViewById(R.id.list_house_tag_layout);
       //标签1
       TextView house_list_item_tag1 = (TextView) convertView.findViewById(R.id.house_list_item_tag1);
       //标签2
       TextView house_list_item_tag2 = (TextView) convertView.findViewById(R.id.house_list_item_tag2);
       //标签3
       TextView house_list_item_tag3 = (TextView) convertView.findViewById(R.id.house_list_item_tag3);
       
       //如果标签不为空
       if (null != list.get(position).getBuildingLabels()) {
    	   // All three tags are hidden first so a recycled row keeps no stale labels, and only the
    	   // first three labels are shown. Example: two labels make tag1 and tag2 visible and
    	   // leave tag3 invisible. A null or empty list hides the whole tag layout with INVISIBLE,
    	   // so the row keeps its height.
    	   int tagSize = list.get(position).getBuildingLabels().size();
    	   if (tagSize > 0) {
    		   house_list_item_tag1.setVisibility(View.INVISIBLE);
    		   house_list_item_tag2.setVisibility(View.INVISIBLE);
    		   house_list_item_tag3.setVisibility(View.INVISIBLE);
    		   for (int i = 0; i < tagSize; i++) {
    			   if (i == 0) {
    				   house_list_item_tag1.setText((CharSequence) list.get(position).getBuildingLabels().get(i));
    				   house_list_item_tag1.setVisibility(View.VISIBLE);
    			   }
    			   if (i == 1) {
    				   house_list_item_tag2.setText((CharSequence) list.get(position).getBuildingLabels().get(i));
    				   house_list_item_tag2.setVisibility(View.VISIBLE);
    			   }
    			   if (i == 2) {
    				   house_list_item_tag3.setText((CharSequence) list.get(position).getBuildingLabels().get(i));
    				   house_list_item_tag3.setVisibility(View.VISIBLE);
    			   }
    		   }
    		   list_house_tag_layout.setVisibility(View.VISIBLE);
    	   } else {
    		   list_house_tag_layout.setVisibility(View.INVISIBLE);
    	   }
       } else {
    	   list_house_tag_layout.setVisibility(View.INVISIBLE);
       }

       
       //图片
       ImageView imageHourse = (ImageView) convertView.findViewById(R.id.house_list_item_image);
       //佣金
       TextView house_list_item_commission = (TextView) convertView.findViewById(R.id.house_list_item_commission);
       
	   	// A null commission flag also shows the label, because "0".equals(null) is false.
	   	if(LoginAccount.getInstance().getGeneralUser().isMiddleman()){
	   		if ("0".equals(propertyList.getEnableCommission())) {
	   			house_list_item_commission.setVisibility(View.GONE);
			} else {
				house_list_item_commission.setVisibility(View.VISIBLE); 
			}
		} else {
			house_list_item_commission.setVisibility(View.GONE);
		}
       
       //优惠方式
       String fav = propertyList.getSale().trim();
       if(!fav.equals("")){
    	   if(fav.length()==1){
    		   textHourseFavorable.setPadding(DisplayUtil.dip2px(activity, 20), 0, DisplayUtil.dip2px(activity, 20), 0);
    	   }else if(fav.length()==2){
    		   textHourseFavorable.setPadding(DisplayUtil.dip2px(activity, 15), 0, DisplayUtil.dip2px(activity, 15), 0);
    	   }else if(fav.length()==3){
    		   textHourseFavorable.setPadding(DisplayUtil.dip2px(activity, 10), 0, DisplayUtil.dip2px(activity, 10), 0);
    	   } else{
    		   textHourseFavorable.setPadding(DisplayUtil.dip2px(activity, 5), 0, DisplayUtil.dip2px(activity, 5), 0); 
				}
    	   textHourseFavorable.setText(fav);
    	   textHourseFavorable.setVisibility(View.VISIBLE); 
       }
       else{
    	   textHourseFavorable.setVisibility(View.GONE); 
       }
       
       //价格
       String  totalPrice =propertyList.getPropertyToatlPrice();
       double lowPrice; 
       double highPrice; 
       double avgPrice; 
       // An empty string counts as 0, and anything else is parsed with Double.valueOf. Only the
       // average price is trimmed before the empty check.
       if("".equals(propertyList.getPropertyLowPrice())){
          lowPrice = 0;
       }else{
           lowPrice=Double.valueOf(propertyList.getPropertyLowPrice()).doubleValue();
       }
       if("".equals(propertyList.getPropertyHighPrice())){
          highPrice = 0;
       }else{
           highPrice=Double.valueOf(propertyList.getPropertyHighPrice()).doubleValue();
       }
       if("".equals(propertyList.getPropertyPrice().trim())){
          avgPrice = 0;
       }else{
           avgPrice=Double.valueOf(propertyList.getPropertyPrice()).doubleValue();
       }
       // Values below 0.1 count as missing. The checks run in order: average first, then lowest,
       // then highest, then total price, and a total that is empty, "0", "0.0" or "0.00" shows the
       // pending-price text. Example: average "0" and lowest "8000" show "最低价8000.0元/㎡", because
       // double concatenation prints the ".0".
       if(0.1 > avgPrice){
           if(0.1 > lowPrice){
               if(0.1 > highPrice){
               	if("".equals(totalPrice)||"0".equals(totalPrice)||"0.0".equals(totalPrice) ||"0.00".equals(totalPrice)){
           		 	totalPrice ="价格待定"; 
           		 	textHoursePrice.setText(totalPrice); 
           	 	}else{
           	 		totalPrice = "总价"+totalPrice;
           	 		textHoursePrice.setText(totalPrice); 
           	 	}
            }else{
            	textHoursePrice.setText("最高价"+highPrice+ "元/㎡"); 
            }
        }else{
        	textHoursePrice.setText("最低价"+lowPrice+ "元/㎡"); 
         }
       }else{
      	textHoursePrice.setText("均价"+avgPrice+ "元/㎡"); 
       }
       
       //房产名称
       textHourseName.setText(propertyList.getPropertyName());
       
       //地址
       textHourseAdd.setText(propertyList.getPropertyAddr());
       
       // Only the first thumbnail is loaded, with the host prefix added. Without thumbnails the
       // default image is set directly, which also replaces a recycled row's old picture.
       List<String> thumbnails =  propertyList.getThumbnails();
       if(null!=thumbnails
       		&&thumbnails.size()>0){
       	 mImageLoader.displayImage("http://service.example:9527"+thumbnails.get(0), imageHourse, options);
       }else{
       	  imageHourse.setImageResource(R.drawable.default_16img);
       }
       
       
       return convertView;
   }

   
}
