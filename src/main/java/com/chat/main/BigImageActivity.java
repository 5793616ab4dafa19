/*
 * Shows one or more images full-screen in a swipeable pager, where each page is a zoomable photo
 * view filled by the shared image loader, and tapping a photo closes the screen. The adapter is
 * attached in onCreate before initValues reads the URL list and start page from the intent, so the
 * adapter is notified once the list is filled. The adapter reads the activity's iconUrls list
 * directly, and onDestroy empties and drops that list.
 */
package com.chat.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chat.utils.ImageLoaderUtils;
import com.photoView.HackyViewPager;
import com.photoView.PhotoView;
import com.photoView.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

public class BigImageActivity extends Activity {
	private HackyViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private List<String> iconUrls = new ArrayList<String>();
	private int curItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewPager = new HackyViewPager(this);
		viewPager.setBackgroundResource(R.color.image_bg);
		setContentView(viewPager);
		pagerAdapter = new ImageViewAdapter();
		viewPager.setAdapter(pagerAdapter);
		initValues();
	}

	private void initValues() {
		// A non-empty single "url" extra wins; otherwise the whole list is replaced by the "urls"
		// serializable extra.
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			iconUrls.add(url);
		} else {
			iconUrls = (List<String>) getIntent().getSerializableExtra("urls");
		}

		// "item" picks the starting page and defaults to 0, the first image.
		curItem = getIntent().getIntExtra("item", 0);

		viewPager.setCurrentItem(curItem);
		// The list was filled after setAdapter, so the pager must be told the count changed.
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		if (iconUrls != null) {
			iconUrls.clear();
			iconUrls = null;
		}
		super.onDestroy();
	}

	private class ImageViewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return iconUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built on demand and the view itself is returned as the page key, which is
			// why isViewFromObject compares by identity.
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String url = iconUrls.get(position);
			ImageLoaderUtils.getInstance(BigImageActivity.this).display(url, photoView);
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
				}
			});
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
