/*
 * Shows a set of pages one at a time inside a ViewFlipper and switches between them on horizontal
 * flings with slide-and-fade animations. addItem wraps each page in an ItemView that remembers its
 * position and routes its touches to onTouch. onTouch detects taps and stops an optional parent
 * ScrollView from taking over the gesture. It then hands events to a GestureDetector, whose
 * onFling pages forward or back and reports the new page to the change listener. Taps go through
 * performClick to onClick, which reports the current page and the down coordinates to the click
 * listener.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

public class LViewFlipper extends LBorderLinearLayout
        implements GestureDetector.OnGestureListener, View.OnTouchListener, View.OnClickListener
{
    private Context _context = null;

    private GestureDetector _gestureDetector = null;
    private ViewFlipper _flipper = null;

    /**
     * Touch position from the last ACTION_DOWN, used both to detect a tap and as the coordinates
     * passed to the click listener.
     */
    private float _x = 0;
    private float _y = 0;

    /**
     * Animations for moving to the next page: the new page slides in from the right edge and the
     * old one slides out to the left.
     */
    private AnimationSet _setLeftIn = null;
    private AnimationSet _setLeftOut = null;

    /**
     * Animations for moving to the previous page: the mirror of the pair above, entering from the
     * left and leaving to the right.
     */
    private AnimationSet _setRightIn = null;
    private AnimationSet _setRightOut = null;

    private OnLViewFlipperChangeListener _changeListener = null;
    private OnLViewFlipperClickListener _clickListener = null;

    /**
     * When set, every touch on a page asks this scroll view not to intercept, so the parent's
     * scrolling does not cancel a horizontal swipe.
     */
    private ScrollView _parentsv = null;

    public LViewFlipper(Context context) {
        super(context);

        _context = context;

        init();
    }

    private void init()
    {
        try {

            // Hides all four borders of the base layout.
            setBorderVisibility(false, false, false, false);

            if (_context != null)
            {
                // AnimationSet(false) lets each child animation keep its own interpolator; the
                // slide and the fade run together for 500 ms.
                _setLeftIn = new AnimationSet(false);
                if (_setLeftIn != null)
                {
                    // Moves from one full parent width to the right back to its place, with no
                    // vertical travel.
                    TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                    if (translate != null)
                    {
                        translate.setDuration(500);

                        _setLeftIn.addAnimation(translate);
                    }

                    // Fades from 10 percent to full opacity alongside the slide.
                    AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
                    if (alpha != null)
                    {
                        alpha.setDuration(500);

                        _setLeftIn.addAnimation(alpha);
                    }
                }

                _setLeftOut = new AnimationSet(false);
                if (_setLeftOut != null)
                {
                    TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                    if (translate != null)
                    {
                        translate.setDuration(500);

                        _setLeftOut.addAnimation(translate);
                    }

                    AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.1f);
                    if (alpha != null)
                    {
                        alpha.setDuration(500);

                        _setLeftOut.addAnimation(alpha);
                    }
                }

                _setRightIn = new AnimationSet(false);
                if (_setRightIn != null) {
                    TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                    if (translate != null) {
                        translate.setDuration(500);

                        _setRightIn.addAnimation(translate);
                    }

                    AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
                    if (alpha != null) {
                        alpha.setDuration(500);

                        _setRightIn.addAnimation(alpha);
                    }
                }

                _setRightOut = new AnimationSet(false);
                if (_setRightOut != null)
                {
                    TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                    if (translate != null)
                    {
                        translate.setDuration(500);

                        _setRightOut.addAnimation(translate);
                    }

                    AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.1f);
                    if (alpha != null)
                    {
                        alpha.setDuration(500);

                        _setRightOut.addAnimation(alpha);
                    }
                }

                // The detector calls back this class's OnGestureListener methods, but it only sees
                // the events passed to it in onTouch.
                _gestureDetector = new GestureDetector(_context, this);

                _flipper = new ViewFlipper(_context);
                if (_flipper != null)
                {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    if (params != null)
                    {
                        _flipper.setLayoutParams(params);
                    }

                    // The flipper fills this layout and holds every page wrapper.
                    addView(_flipper);
                }
            }

            // Registers onClick as this view's click handler, so performClick in onTouch reaches
            // it.
            regEvent(true);

        } catch (Exception e) {


        }
    }

    private void regEvent(boolean add)
    {
        View.OnClickListener listener = add ? this : null;

        try {

            setOnClickListener(listener);

        } catch (Exception e) {


        }
    }

    public void setOnLViewFlipperChangeListener(OnLViewFlipperChangeListener listener)
    {
        _changeListener = listener;
    }

    public void setOnLViewFlipperClickListener(OnLViewFlipperClickListener listener)
    {
        _clickListener = listener;
    }

    public void setDisallowTouchByParentScrollView(ScrollView sv)
    {
        _parentsv = sv;
    }

    public GestureDetector getGestureDetector()
    {
        return _gestureDetector;
    }

    public void clear()
    {
        if (_flipper != null)
        {
            _flipper.removeAllViews();
        }
    }

    /**
     * Ignores a null view, and also does nothing after OnDestroy has dropped the flipper.
     */
    public void addItem(View view)
    {
        try {

            if (view == null || (_context == null || _flipper == null))
            {
                return;
            }

            // The index is the child count before adding, so the first page gets 0 and the third
            // gets 2; after clear the count starts again at 0.
            ItemView item = new ItemView(_context, _flipper.getChildCount());
            if (item != null)
            {
                item.setOnTouchListener(this);

                item.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                _flipper.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }

        } catch (Exception e) {


        }
    }

    /**
     * Returns the page as it was given to addItem, not its wrapper, or null for a missing position
     * or a child that is not a wrapper.
     */
    public View getItemAt(int pos)
    {
        try {

            if (_flipper != null)
            {
                View v = _flipper.getChildAt(pos);
                if (v != null && v instanceof ItemView)
                {
                    return ((ItemView)v).getChildAt(0);
                }
            }

        } catch (Exception e) {


        }

        return null;
    }

    public View getCurrentView()
    {
        try {

            if (_flipper != null)
            {
                View v = _flipper.getCurrentView();
                if (v != null && v instanceof ItemView)
                {
                    return ((ItemView)v).getChildAt(0);
                }
            }

        } catch (Exception e) {


        }

        return null;
    }

    public int getCount()
    {
        return _flipper != null ? _flipper.getChildCount() : 0;
    }

    /**
     * Unregisters the click handler and drops the animations, detector and flipper before the base
     * class cleanup; afterwards addItem does nothing and getCount returns 0.
     */
    @Override
    public void OnDestroy() {

        regEvent(false);

        _setLeftIn = null;
        _setLeftOut = null;

        _setRightIn = null;
        _setRightOut = null;

        _gestureDetector = null;

        _flipper = null;

        super.OnDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        try {

            // A single page has nowhere to go, and a fling that travels more than 200 pixels
            // vertically is treated as vertical and ignored; either way the fling counts as
            // handled.
            if (_flipper.getChildCount() <= 1 || 200 < Math.abs(e1.getY() - e2.getY()))
            {
                return true;
            }

            // The finger moved left, and it must travel more than 80 pixels; e.g. from x 300 to x
            // 200 is 100, which shows the next page, and ViewFlipper wraps from the last page to
            // the first.
            if (e1.getX() > e2.getX())
            {
                if (e1.getX() - e2.getX() > 80.0f)
                {
                    _flipper.setInAnimation(_setLeftIn);
                    _flipper.setOutAnimation(_setLeftOut);
                    _flipper.showNext();

                    if (_changeListener != null)
                    {
                        // Reports the page now shown, unwrapped, together with the index it
                        // received in addItem.
                        View v = _flipper.getCurrentView();
                        if (v != null && v instanceof ItemView)
                        {
                            _changeListener.onLViewFlipperChange(LViewFlipper.this, ((ItemView)v).getChildAt(0), ((ItemView)v).getIndex());
                        }
                    }
                }
            }
            else
            {
                // The finger moved right by more than 80 pixels, which shows the previous page,
                // wrapping from the first page to the last.
                if (e2.getX() - e1.getX() > 80.0f)
                {
                    _flipper.setInAnimation(_setRightIn);
                    _flipper.setOutAnimation(_setRightOut);
                    _flipper.showPrevious();

                    if (_changeListener != null)
                    {
                        View v = _flipper.getCurrentView();
                        if (v != null && v instanceof ItemView)
                        {
                            _changeListener.onLViewFlipperChange(LViewFlipper.this, ((ItemView)v).getChildAt(0), ((ItemView)v).getIndex());
                        }
                    }
                }
            }

        } catch (Exception e) {


        }

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        try {

            // The down position is stored on every gesture so that the up event can tell a tap
            // from a drag.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                _x = event.getX();
                _y = event.getY();
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // A tap is an up within 8 pixels of the down on both axes; e.g. a down at (100,
                // 50) and an up at (105, 54) counts. The click runs before the event reaches the
                // detector.
                if (Math.abs(_x - event.getX()) <= 8.0f && Math.abs(_y - event.getY()) <= 8.0f)
                {
                    performClick();
                }
            }

            if (_parentsv != null)
            {
                _parentsv.requestDisallowInterceptTouchEvent(true);
            }

            if (_gestureDetector != null)
            {
                // The detector's result decides whether this page keeps receiving the gesture;
                // without a detector the touch is not consumed.
                return _gestureDetector.onTouchEvent(event);
            }

        } catch (Exception e) {


        }

        return false;
    }

    @Override
    public void onClick(View v) {

        try {

            if (_clickListener != null)
            {
                // Reports the page shown at the moment of the click, with the coordinates stored
                // at ACTION_DOWN rather than the up position.
                View view = _flipper.getCurrentView();
                if (view != null && view instanceof ItemView)
                {
                    _clickListener.onLViewFlipperClick(LViewFlipper.this, ((ItemView)view).getChildAt(0), ((ItemView)view).getIndex(), _x, _y);
                }
            }

        } catch (Exception e) {


        }
    }

    /**
     * Wrapper around one page; the page is its only child, which is why the other methods read
     * getChildAt(0).
     */
    class ItemView extends LinearLayout
    {
        private Context _context = null;
        /**
         * Position at the time the page was added; it is never renumbered.
         */
        private int _index = 0;
        public ItemView(Context context, int index)
        {
            super(context);

            _context = context;
            _index = index;
        }

        private void init()
        {
            try {

                super.setOrientation(VERTICAL);

            } catch (Exception e) {


            }
        }

        public int getIndex()
        {
            return _index;
        }
    }

    public interface OnLViewFlipperChangeListener
    {
        public void onLViewFlipperChange(View flipper, View child, int position);
    }

    public interface OnLViewFlipperClickListener
    {
        public void onLViewFlipperClick(View flipper, View child, int position, float x, float y);
    }
}
