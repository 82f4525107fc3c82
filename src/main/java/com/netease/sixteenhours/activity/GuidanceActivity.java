/*
 * Shows a swipeable intro of four full-screen pictures followed by a last page whose button opens
 * MainActivity and closes the intro. All pages are built once in onCreate and kept in views; the
 * adapter only adds and removes those same views.
 */
package com.netease.sixteenhours.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.netease.sixteenhour.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页: the intro pictures, then last_guide, whose button opens the main screen.
 * StartActivity shows it only while PreferenceUtils.getLaunchCount is "0"; that call records
 * the launch itself, so the guide is shown once.
 */
public class GuidanceActivity extends Activity {

	private ViewPager viewpager;
	private List<View> views = new ArrayList<View>();
	private int[] guideImages = { R.drawable.intr_1, R.drawable.intr_2,
			R.drawable.intr_3, R.drawable.intr_4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidance_activity);
		viewpager = (ViewPager) findViewById(R.id.viewpager);

		for (int i = 0; i < guideImages.length; i++) {
			ImageView imageView = new ImageView(this);
			// FIT_XY stretches each picture to fill the page, ignoring its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(guideImages[i]);
			views.add(imageView);
		}
		// 最后一页: 进入主界面
		View lastView = getLayoutInflater().inflate(R.layout.last_guide, null);
		Button button1 = (Button) lastView.findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuidanceActivity.this, MainActivity.class);
				// Screens above an existing MainActivity in the task are closed, and finish
				// removes the intro so back does not return to it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		views.add(lastView);

		viewpager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				// The page view itself is the key object, which is why isViewFromObject compares
				// by identity.
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The view is only detached and stays in views, so the same page is added again
				// when the user swipes back to it.
				container.removeView(views.get(position));
			}
		});
	}
}
