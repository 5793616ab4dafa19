package com.quarador.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.HashMap;

/**
 * The ViewPager inside widget.LViewPager. It keeps the page object that the adapter made for each
 * position (setObjectForPosition), so that the adapter can find a page's view again by position
 * (findViewFromObject). Standard is a plain slide between pages.
 */
public class LViewPagerChildView extends ViewPager {

	public enum TransitionEffect {
		Standard
	}

	private TransitionEffect _effect = TransitionEffect.Standard;
	private HashMap<Integer, Object> _objs = new HashMap<Integer, Object>();

	public LViewPagerChildView(Context context) {
		super(context);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		_effect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		_objs.put(position, obj);
	}

	public View findViewFromObject(int position) {
		Object o = _objs.get(position);
		return o instanceof View ? (View) o : null;
	}
}
