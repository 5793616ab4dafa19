/*
 * Hosts a list of page views in a LViewPagerChildView pager that is created lazily on the first
 * measure. At that point the pager receives an adapter, a transition effect, the page margin, the
 * background color and this class as its page-change listener. Pages are kept in _list,
 * MainAdapter serves them to the pager, and page-change callbacks are forwarded to up to three
 * optional listeners. A PagerAdapter normally keeps existing pages, so changed pages are recorded
 * by hash code in _changeList. getItemPosition answers POSITION_NONE for those pages, which makes
 * the pager rebuild them after notifyDataSetChanged. Effect, margin and color set after the first
 * measure are stored but not applied.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class LViewPager extends LinearLayout
        implements ViewPager.OnPageChangeListener
{
    private Context _context = null;

    private OnLViewPagerSelectedListener _selectedListener = null;

    private OnLViewPagerScrolledListener _scrolledListener = null;

    private OnLViewPagerScrollStateChangedListener _scrollstatechangedListener = null;

    private LViewPagerChildView _mJazzy = null;

    private ArrayList<View> _list = null;

    private LViewPagerChildView.TransitionEffect _effect = null;

    /**
     * Space in pixels between pages; applied only when the pager is set up.
     */
    private int _pageMargin = 1;

    /**
     * Color.WHITE has the int value -1, which setup treats as no color, so the default leaves the
     * pager's background unset.
     */
    private int _bgColor = Color.WHITE;

    /**
     * Hash codes of pages the pager must drop and rebuild; each entry is used up by the first
     * getItemPosition call that matches it.
     */
    private ArrayList<Integer> _changeList = null;

    public LViewPager(Context context) {
        super(context);

        if (context != null)
        {
            _context = context;

            _effect = LViewPagerChildView.TransitionEffect.Standard;
        }
    }

    private void setupJazziness(LViewPagerChildView.TransitionEffect effect) {

        if (_mJazzy != null) {
            _mJazzy.setTransitionEffect(effect);

            _mJazzy.setAdapter(new MainAdapter());

            _mJazzy.setPageMargin(_pageMargin);

            if (-1 != _bgColor) {
                _mJazzy.setBackgroundColor(_bgColor);
            }

            _mJazzy.setOnPageChangeListener(this);
        }
    }

    public void OnDestroy()
    {
        _selectedListener = null;

        if (_changeList != null)
        {
            _changeList.clear();
            _changeList = null;
        }

        if (_list != null)
        {
            _list.clear();
            _list = null;
        }

        _effect = null;

        _context = null;
    }

    public int getCount()
    {
        return _list != null ? _list.size() : 0;
    }

    /**
     * List.get throws IndexOutOfBoundsException for a position outside the list.
     */
    public View getItem(int position)
    {
        return _list != null ? _list.get(position) : null;
    }

    /**
     * Before the pager exists this returns without storing the view. Once the pager exists, an
     * empty list or an index at or past the end appends the view instead of replacing one.
     */
    public void updateItem(View v, int index)
    {
        try {

            if (_changeList == null)
            {
                _changeList = new ArrayList<Integer>();
            }

            if (_list == null)
            {
                _list = new ArrayList<View>();
            }

            if (_mJazzy == null || _list == null)
            {
                return;
            }

            if (_list.size() == 0 || index >= _list.size())
            {
                addItem(v);

                return;
            }

            PagerAdapter adapter = _mJazzy.getAdapter();
            if (adapter != null)
            {
                if (_list.get(index) != null)
                {
                    // Recording the old page's hash makes getItemPosition return POSITION_NONE for
                    // it, so the pager discards it and asks instantiateItem for the new view at
                    // the same index.
                    _changeList.add(_list.get(index).hashCode());

                    _list.remove(index);

                    _list.add(index, v);

                    adapter.notifyDataSetChanged();
                }
            }

        } catch (Exception e) {


        }
    }

    /**
     * Also works before the pager exists, because the pager reads the list once its adapter is
     * set.
     */
    public void addItem(View v)
    {
        try {

            if (_list == null)
            {
                _list = new ArrayList<View>();
            }

            _list.add(v);

            if (_mJazzy != null && _mJazzy.getAdapter() != null) {
                _mJazzy.getAdapter().notifyDataSetChanged();
            }

        } catch (Exception e) {


        }
    }

    public void removeItem(int idx)
    {
        if (idx < 0 || _list == null || idx >= _list.size())
        {
            return;
        }

        if (_changeList == null)
        {
            _changeList = new ArrayList<Integer>();
        }

        _changeList.clear();

        // Records every current page, not only the removed one, so all pages are rebuilt and the
        // later pages take their shifted positions; e.g. removing index 1 of 3 marks all 3 pages.
        for (int i = 0; i < _list.size(); i++)
        {
            _changeList.add(_list.get(i).hashCode());
        }

        _list.remove(idx);

        if (_mJazzy != null && _mJazzy.getAdapter() != null) {
            _mJazzy.getAdapter().notifyDataSetChanged();
        }
    }

    public void removeAll()
    {
        if (_list == null || _list.size() == 0)
        {
            return;
        }

        if (_changeList == null)
        {
            _changeList = new ArrayList<Integer>();
        }

        _changeList.clear();

        for (int i = 0; i < _list.size(); i++)
        {
            _changeList.add(_list.get(i).hashCode());
        }

        _list.clear();

        if (_mJazzy != null && _mJazzy.getAdapter() != null) {
            _mJazzy.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Has no effect before the first measure creates the pager.
     */
    public void setSelected(int selectedIdx)
    {
        if (_mJazzy != null) {
            _mJazzy.setCurrentItem(selectedIdx);
        }
    }

    public int getSelected()
    {
        // -1 means the pager has not been created yet.
        return _mJazzy != null ? _mJazzy.getCurrentItem() : -1;
    }

    /**
     * Stores the color for the inner pager instead of painting this layout; it is applied only if
     * it is set before the first measure.
     */
    @Override
    public void setBackgroundColor(int color)
    {
        _bgColor = color;
    }

    public void setTransitionEffect(LViewPagerChildView.TransitionEffect effect)
    {
        _effect = effect;
    }

    public void setPageMargin(int margin)
    {
        _pageMargin = margin;
    }

    public void setOnLViewPagerSelectedListener(OnLViewPagerSelectedListener listener)
    {
        _selectedListener = listener;
    }

    public void setOnLViewPagerScrolledListener(OnLViewPagerScrolledListener listener)
    {
        _scrolledListener = listener;
    }

    public void setOnLViewPagerScrollStateChangedListener(OnLViewPagerScrollStateChangedListener listener)
    {
        _scrollstatechangedListener = listener;
    }

    /**
     * The pager is built here rather than in the constructor, so setters called between
     * construction and the first layout pass are already in place when setupJazziness runs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (_mJazzy == null)
        {
            _mJazzy = new LViewPagerChildView(_context);

            super.addView(_mJazzy, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            setupJazziness(_effect);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        if (_scrollstatechangedListener != null)
        {
            _scrollstatechangedListener.onLViewPagerScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        if (_scrolledListener != null)
        {
            _scrolledListener.onLViewPagerScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {

        try {

            if (_selectedListener != null) {

                // Reports the view at the selected position; an out-of-range position throws, and
                // the callback is skipped.
                View v = _list != null ? _list.get(position) : null;

                _selectedListener.onLViewPagerSelected(v, position);
            }

        } catch (Exception e) {


        }
    }

    private class MainAdapter extends PagerAdapter
    {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View v = (_list != null) ? _list.get(position) : null;
            if (v != null)
            {
                // The values -1, -1 are MATCH_PARENT for width and height.
                container.addView(v, -1, -1);

                if (_mJazzy != null)
                {
                    // Registers the page with the pager so that destroyItem can find it again by
                    // position.
                    _mJazzy.setObjectForPosition(v, position);
                }
            }

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            try {

                if (container == null || _mJazzy == null)
                {
                    return;
                }

                // Looks up the page registered for this position in instantiateItem rather than
                // using the object argument.
                View v = _mJazzy.findViewFromObject(position);
                if (v != null)
                {
                    container.removeView(v);
                }

            } catch (Exception e) {


            }
        }

        @Override
        public int getCount() {
            return _list != null ? _list.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            boolean b = false;

            // A page may be wrapped in an outline container; in that case its first child is
            // compared with the object.
            if (view instanceof LViewPagerOutlineContainer) {
                b = (((LViewPagerOutlineContainer) view).getChildAt(0) == object);
            } else {

                b = view == object;
            }

            return b;
        }

        @Override
        public int getItemPosition(Object object) {

            try {

                // With nothing recorded, every page keeps its place.
                if (_changeList == null || _changeList.size() <= 0)
                {
                    return POSITION_UNCHANGED;
                }

                // A page whose hash was recorded as changed must be recreated
                for (int i = _changeList.size() - 1; i >= 0; i--)
                {
                    if (object.hashCode() == _changeList.get(i))
                    {
                        // Removing the matched hash means a page is rebuilt once for each recorded
                        // change, not on every later data change.
                        _changeList.remove(i);

                        return POSITION_NONE;
                    }
                }

            } catch (Exception e) {


            }

            return POSITION_UNCHANGED;
        }
    }

    public interface OnLViewPagerSelectedListener
    {
        public void onLViewPagerSelected(View v, int position);
    }

    public interface OnLViewPagerScrolledListener
    {
        public void onLViewPagerScrolled(int position, float positionOffset, int positionOffsetPixels);
    }

    public interface OnLViewPagerScrollStateChangedListener
    {
        public void onLViewPagerScrollStateChanged(int state);
    }
}
