/*
 * Page holder for a paging banner that shows one network image per page and opens a full-screen
 * image browser when tapped. createView builds a single stretched ImageView and its display
 * options, and UpdateUI then loads into that same view. Both methods share the imageView and
 * options fields, so createView must run before UpdateUI on the same instance.
 */
package com.netease.sixteenhours.banner;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.talterio.imagebrowse.activity.ImageBrowseActivity;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.activity.HousesDetailActivity;
import com.netease.sixteenhours.base.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NetworkImageHolderView implements CBPageAdapter.Holder<String>{
	private ImageView imageView;
	/**
	 * Stays null until createView runs; the loader then uses the no_property drawable for the
	 * placeholder, empty-URI and failure cases.
	 */
	private DisplayImageOptions options = null;
	
	@Override
	public View createView(Context context){        
		//你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		options = BaseActivity.initImageOptions(R.drawable.no_property, R.drawable.no_property, R.drawable.no_property);
		return imageView;
	}
	
	@Override
	public void UpdateUI(final Context context, final int position, String data) {
		// The data string is a relative path appended to a fixed server prefix, so it should start
		// with a slash, for example "/img/a.jpg".
		ImageLoader.getInstance().displayImage("http://api.example:9527"+data, imageView, options);
		// The listener is replaced on every UpdateUI call, so position always refers to the page
		// most recently bound to this view.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap does nothing unless the hosting context is a HousesDetailActivity, because
				// the full image list comes from that activity.
				if(context instanceof HousesDetailActivity){
					Intent intent=new Intent();
					intent.putExtra("objectName", "1");
					intent.putStringArrayListExtra("imageList", ((HousesDetailActivity)context).getNetworkList());
					intent.setClass(context, ImageBrowseActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Opens the browser at the tapped page's index within the list passed as
					// imageList.
					intent.putExtra("selectPager",position);
					context.startActivity(intent);
				}
			}
		});
	}
}
