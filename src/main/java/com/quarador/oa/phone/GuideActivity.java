/*
 * Builds the two guide pages once and keeps them in a list. An anonymous PagerAdapter serves the
 * pages from that list, attaching a page on demand and removing it when it leaves. Only the second
 * page listens for taps. onClick moves on with a custom transition and finishes, so Back does not
 * return to the guide.
 */
package com.quarador.oa.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.czt.phone.quarador.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页：两页滑动，点击最后一页进入MainActivity
 */
public class GuideActivity extends Activity implements View.OnClickListener
{
	private ViewPager viewPager = null;
	private List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guideactivity_layout);

		LayoutInflater inflater = LayoutInflater.from(this);
		views.add(inflater.inflate(R.layout.vp_guide_one, null));
		View last = inflater.inflate(R.layout.vp_guide_two, null);
		// Only this page has the listener, so tapping the first page does nothing.
		last.setOnClickListener(this);
		views.add(last);

		viewPager = (ViewPager) findViewById(R.id.vp_guideviewPager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page view is its own key object, so the identity check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Only detaches the view; it stays in views, so the same instance is attached
				// again on return.
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(GuideActivity.this, MainActivity.class));
		overridePendingTransition(R.anim.transition_to_anim, R.anim.transition_in_anim);
		// Finishing removes the guide from the back stack.
		finish();
	}
}
