/*
 * Reads the extras once in onCreate and builds one dot per image when there are two or more. The
 * pager's adapter creates an image view per page and hands its URL to the image loader with memory
 * and disk caching. showPage keeps the dots and the caption block in step with the page: it runs
 * once for the opening page and then on each page change. The save button passes the URL of the
 * page shown to ImageHelper. The "imageList" extra must be present, because its size is read
 * directly.
 */
package com.talterio.imagebrowse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talterio.imagebrowse.R;
import com.talterio.imagebrowse.entity.ImageIntroducction;
import com.talterio.imagebrowse.image.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览. Pages through the images of the Intent extras:
 * "imageList" the image URLs; "selectPager" (or "selectPosition") the page to open at;
 * "objectName" where a saved image goes (see ImageHelper.downloadFile);
 * "imageIntroduction" optional captions, a List of ImageIntroducction in the order of the URLs.
 * The dots under the pages show the page shown; the save button downloads the image shown.
 */
public class ImageBrowseActivity extends Activity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	private ViewPager pager;
	private LinearLayout dotGroup;
	private LinearLayout linearHourseSynopsis;
	private TextView textHouseType;
	private TextView textHouseSize;

	private ArrayList<String> imageList;
	private List<ImageIntroducction> introductionList;
	private String objectName;
	private DisplayImageOptions options;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_browse_or_introduction_activity);

		Intent intent = getIntent();
		imageList = intent.getStringArrayListExtra("imageList");
		introductionList = (List<ImageIntroducction>) intent.getSerializableExtra("imageIntroduction");
		objectName = intent.getStringExtra("objectName");
		// 打开时显示的页: "selectPager", HousesDetailActivity 的大图点击放的是 "selectPosition"
		int select = intent.getIntExtra("selectPager", intent.getIntExtra("selectPosition", 0));

		// One options object is shared by every page's load.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

		pager = (ViewPager) findViewById(R.id.pager);
		dotGroup = (LinearLayout) findViewById(R.id.dot_group);
		linearHourseSynopsis = (LinearLayout) findViewById(R.id.linearHourseSynopsis);
		textHouseType = (TextView) findViewById(R.id.textHouseType);
		textHouseSize = (TextView) findViewById(R.id.textHouseSize);
		findViewById(R.id.imageBack).setOnClickListener(this);
		findViewById(R.id.img_download).setOnClickListener(this);

		// 一张图以上才显示圆点
		if (imageList.size() > 1) {
			// Four density-independent units in pixels; at density 2.0 each dot gets 8 px on its
			// left and right.
			int margin = (int) (4 * getResources().getDisplayMetrics().density);
			for (int i = 0; i < imageList.size(); i++) {
				// The dots start without an image; showPage sets each one.
				ImageView dot = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(margin, 0, margin, 0);
				dotGroup.addView(dot, lp);
			}
		}

		// The adapter is set first, so the pager knows the page count when it is moved to select.
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(this);
		pager.setCurrentItem(select);
		// Reads the item back instead of using select, because the pager clamps an out-of-range
		// index into 0..count-1.
		showPage(pager.getCurrentItem());
	}

	/** 圆点和图片说明跟着当前页 */
	private void showPage(int position) {
		// With one image or none, dotGroup has no children, so only the caption changes.
		for (int i = 0; i < dotGroup.getChildCount(); i++) {
			((ImageView) dotGroup.getChildAt(i)).setImageResource(
					i == position ? R.drawable.page_witch_2 : R.drawable.page_witch_1);
		}
		// Captions match pages by index; with 5 images and 3 captions, pages 3 and 4 hide the
		// block.
		if (introductionList != null && position < introductionList.size()) {
			ImageIntroducction introduction = introductionList.get(position);
			linearHourseSynopsis.setVisibility(View.VISIBLE);
			// text() turns null fields into empty strings, so a missing part shows blank instead
			// of "null".
			textHouseType.setText(text(introduction.getStr1()) + "  " + text(introduction.getStr2()));
			textHouseSize.setText(text(introduction.getStr3()));
		} else {
			linearHourseSynopsis.setVisibility(View.GONE);
		}
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imageBack) {
			finish();
		} else if (id == R.id.img_download) {
			// An empty list has nothing to save and no entry at the current item 0.
			if (imageList.size() > 0) {
				// 保存当前这张图; the application context, as the save outlives this screen
				ImageHelper.downloadFile(imageList.get(pager.getCurrentItem()), getApplicationContext(),
						objectName);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		showPage(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** 每页一张图 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its own view, as instantiateItem returns it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is made each time a page is instantiated; destroyItem removes it, so a
			// page revisited later is built again and loaded through the cache.
			ImageView imageView = new ImageView(ImageBrowseActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(imageList.get(position), imageView, options);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
