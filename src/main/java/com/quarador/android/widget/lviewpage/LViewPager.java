/*
 * A tab strip and a swipeable pager, built in code inside a LinearLayout. Each SwitchBtnParam
 * supplies one tab button and the FragmentView that fills its page. Callers add the params and set
 * the options, then call createView(), which builds a header (tabs with a sliding indicator line)
 * or, when showHeart is false, a footer. It also builds the JazzyViewPager and the per-page
 * arrays. The tab buttons are not built until the first onDraw, because their width is the view
 * width divided by the tab count. Page changes move the indicator, swap tab highlighting and are
 * passed on to the listener; OnDestroy runs the page teardown and clears references.
 */
package com.quarador.android.widget.lviewpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.android.util.Util;

import java.util.ArrayList;
import java.util.List;

public class LViewPager extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Receives every scroll-state, scroll and selection callback the pager reports to this view;
     * may stay null.
     */
    private OnCurrentViewPagerSelectedListener currentViewPagerSelectedListener;

    /**
     * Vertical container that fills this view; it holds the header, the pager and the footer, in
     * that order.
     */
    private LinearLayout mainLayout = null;

    /**
     * Header shown above the pager when showHeart is true; it holds btnLayout and the indicator
     * line.
     */
    private LinearLayout heartLayout = null;

    /**
     * Row that receives the tab buttons; it sits in the header or in the footer, depending on
     * showHeart.
     */
    private LinearLayout btnLayout = null;

    private TextView text_line = null;

    /**
     * Created by createView(), so it is null before that call and after OnDestroy.
     */
    private JazzyViewPager jazzyViewPager = null;

    /**
     * Footer below the pager, built only when showHeart is false.
     */
    private LinearLayout footerLayout = null;

    private Context context = null;

    private boolean showHeart = true;

    /**
     * Tab definitions in the order they were added; a tab's index is also its page index
     * everywhere in this class.
     */
    private List<SwitchBtnParam> switchBtnList = null;
    
    public List<SwitchBtnParam> getSwitchBtnList(){
    	return this.switchBtnList;
    }

    public JazzyViewPager getJazzyViewPager() {
        return this.jazzyViewPager;
    }

    /**
     * Width in pixels of one tab and of the indicator line. It stays 0 until the first draw
     * computes it.
     */
    private int width = 0;

    /**
     * Page content, one entry per tab, filled from switchBtnList by createView().
     */
    private FragmentView fragmentLFViews[] = null;

    /**
     * currentPage is the page shown last; nextPage holds the newly selected page only while
     * onPageSelected runs.
     */
    private int currentPage = 0;
    private int nextPage = -1;

    /**
     * One entry per built tab, in tab order, so setUI can restyle a tab by index.
     */
    private List<ItemChildView> itemChildViews = null;

    private int moveLineHeght = 3;

    private int moveLineColor = Color.parseColor("#0000FF");

    private int bgColor = Color.parseColor("#77000000");

    /**
     * isCreate[i] turns true once page i has had onCreate and onStart, so those two calls happen
     * once per page.
     */
    private boolean[] isCreate = null;

    private int level = -1;

    private boolean isShowTitleLayout = true;

    /**
     * Read only by createView(), so it must be set before that call; false hides the whole header.
     */
    public void setShowTitleLayout(boolean b) {
        this.isShowTitleLayout = b;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCurrentViewPagerSelectedListener(OnCurrentViewPagerSelectedListener currentViewPagerSelectedListener) {
        this.currentViewPagerSelectedListener = currentViewPagerSelectedListener;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getMoveLineColor() {
        return moveLineColor;
    }

    public void setMoveLineColor(int moveLineColor) {
        this.moveLineColor = moveLineColor;
    }

    public int getMoveLineHeght() {
        return moveLineHeght;
    }

    public void setMoveLineHeght(int moveLineHeght) {
        this.moveLineHeght = moveLineHeght;
    }

    public void setShowHeart(boolean showHeart) {
        this.showHeart = showHeart;
    }

    /**
     * Appends a tab. It must come before createView(), which sizes the page arrays from this list.
     * After OnDestroy the list is null and the tab is silently dropped.
     */
    public void addSwitchBtn(SwitchBtnParam switchBtn) {
        if (switchBtnList != null) {
            switchBtnList.add(switchBtn);
        }
    }

    /**
     * Resets the built tab list and adds a new full-size vertical mainLayout to this view; the
     * constructors call it.
     */
    public void init() {
        if (itemChildViews == null) {
            itemChildViews = new ArrayList<ItemChildView>();
        } else {
            this.itemChildViews.clear();
        }
        this.mainLayout = new LinearLayout(context);
        this.mainLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(mainLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the view tree, so it belongs after all tabs and options are set. Colors and showHeart
     * are read here, so later setter calls do not change what is already built.
     */
    public void createView() {
        this.fragmentLFViews = null;
        this.initView();
    }

    private void initView() {
        if (context != null) {
            // With the header on, the tabs sit above the pager with the indicator line under them;
            // otherwise the tabs go to the footer further down.
            if (this.showHeart == true) {
                heartLayout = new LinearLayout(context);
                heartLayout.setBackgroundColor(bgColor);
                heartLayout.setOrientation(LinearLayout.VERTICAL);
                if (this.mainLayout != null) {
                    this.mainLayout.addView(heartLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                this.btnLayout = new LinearLayout(context);
                if (heartLayout != null) {
                    heartLayout.addView(this.btnLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                if (this.isShowTitleLayout == false) {
                    heartLayout.setVisibility(View.GONE);
                } else {
                    heartLayout.setVisibility(View.VISIBLE);
                }
                // RelativeLayout that holds the moving line and a 1dp base line placed below it.
                RelativeLayout test_line_layout = new RelativeLayout(context);

                if (heartLayout != null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, Util.dip2px(context, 3), 0, 0);
                    heartLayout.addView(test_line_layout, lp);
                }
                // Moving indicator line; its width is set in onDraw once the view width is known
                text_line = new TextView(context);
                // This id lets the bottom line's BELOW rule find the moving line.
                text_line.setId(123456789);
                // The line takes moveLineColor as it is at this call; setting the color later has
                // no effect on it.
                text_line.setBackgroundColor(this.moveLineColor);

                if (test_line_layout != null) {

                    test_line_layout.addView(text_line);
                }

                TextView bottom_line = new TextView(context);

                bottom_line.setBackgroundColor(this.moveLineColor);
                if (test_line_layout != null) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dip2px(context, 1));
                    lp.addRule(RelativeLayout.BELOW, 123456789);
                    test_line_layout.addView(bottom_line, lp);
                }

            }
            // The pager gets a fresh adapter and reports page changes to this view, which drives
            // the indicator and highlighting.
            this.jazzyViewPager = new JazzyViewPager(context);
            jazzyViewPager.setAdapter(new MainAdapter());
            jazzyViewPager.setPageMargin(30);

            jazzyViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
            jazzyViewPager.setOnPageChangeListener(this);

            if (this.mainLayout != null) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Weight 1 lets the pager take all the height left over by the header or footer.
                lp.weight = 1;
                this.mainLayout.addView(jazzyViewPager, lp);
            }

            // Footer mode: a horizontal bar below the pager that holds the tab row.
            if (this.showHeart != true) {
                footerLayout = new LinearLayout(context);
                footerLayout.setBackgroundColor(bgColor);

                footerLayout.setOrientation(LinearLayout.HORIZONTAL);
                if (this.mainLayout != null) {
                    this.mainLayout.addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }

                btnLayout = new LinearLayout(context);

                if (footerLayout != null) {

                    footerLayout.addView(btnLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }

            }
            // Fills the arrays one slot per tab. With no tabs, both arrays stay null and the
            // adapter creates no pages.
            if (this.switchBtnList != null && this.switchBtnList.size() > 0) {
                this.fragmentLFViews = new FragmentView[this.switchBtnList.size()];
                this.isCreate = new boolean[this.switchBtnList.size()];
                for (int i = 0; i < this.fragmentLFViews.length; i++) {
                    this.fragmentLFViews[i] = this.switchBtnList.get(i).getFragmentView();

                    this.isCreate[i] = false;
                }

            }

        }

    }

    /**
     * Builds the clickable view for tab curIndex and appends it to btnLayout at the computed
     * per-tab width. Tab 0 starts with the selected image and color, since the pager opens on page
     * 0.
     */
    private void addSwitchBtn(SwitchBtnParam switchBtnParam, int curIndex) {
        if (switchBtnParam != null) {

            ItemChildView itemChildView = new ItemChildView();

            int imgToTitle = switchBtnParam.getImgToTitle();
            LinearLayout itemLayout = new LinearLayout(context);

            itemLayout.setGravity(Gravity.CENTER);

            // LEFT and RIGHT place the image beside the title, TOP and BOTTOM place it above or
            // below. Any other value keeps the default orientation, and the second switch below
            // then adds neither child.
            switch (imgToTitle) {
            case Gravity.LEFT:
            case Gravity.RIGHT:

                itemLayout.setOrientation(LinearLayout.HORIZONTAL);
                break;
            case Gravity.TOP:
            case Gravity.BOTTOM:
                itemLayout.setOrientation(LinearLayout.VERTICAL);
                break;

            }
            TextView img = null;
            // The image appears only when both the normal and the selected resource ids are
            // positive; setUI needs both to swap them.
            if (switchBtnParam.getNormalImg() > 0 && switchBtnParam.getSelectedImg() > 0) {
                img = new TextView(context);

                if (curIndex == 0) {
                    img.setBackgroundResource(switchBtnParam.getSelectedImg());
                } else {
                    img.setBackgroundResource(switchBtnParam.getNormalImg());
                }
                itemChildView.setImageView(img);
            }
            TextView title = null;
            if (switchBtnParam.getTitle() != null && !"".equals(switchBtnParam.getTitle())) {
                title = new TextView(context);
                // Each padding side is converted from dip to pixels when it is positive; zero or
                // negative gives 0.
                title.setPadding(switchBtnParam.getTitlePaddingLeft() > 0 ? Util.dip2px(context, switchBtnParam.getTitlePaddingLeft()) : 0,
                        switchBtnParam.getTitlePaddingTop() > 0 ? Util.dip2px(context, switchBtnParam.getTitlePaddingTop()) : 0,
                        switchBtnParam.getTitlePaddingRight() > 0 ? Util.dip2px(context, switchBtnParam.getTitlePaddingRight()) : 0,
                        switchBtnParam.getTitlePaddingBottom() > 0 ? Util.dip2px(context, switchBtnParam.getTitlePaddingBottom()) : 0);

                title.setText(switchBtnParam.getTitle());

                title.setTextSize(switchBtnParam.getTitleSize());

                if (curIndex == 0) {
                    title.setTextColor(switchBtnParam.getSelectedTitleColor());
                } else {
                    title.setTextColor(switchBtnParam.getNormalTitleColor());
                }

                itemChildView.setTextView(title);
            }

            // Child order decides placement: LEFT and TOP add the image first, RIGHT and BOTTOM
            // add the title first.
            switch (imgToTitle) {
            case Gravity.LEFT:
            case Gravity.TOP:
                if (img != null) {
                    // Image size is in dip when positive; otherwise it wraps its content. Margins
                    // follow the same rule as the title padding.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(switchBtnParam.getImgWidth() > 0 ? Util.dip2px(context,
                            switchBtnParam.getImgWidth()) : LayoutParams.WRAP_CONTENT,
                            switchBtnParam.getImgHeight() > 0 ? Util.dip2px(context, switchBtnParam.getImgHeight()) : LayoutParams.WRAP_CONTENT);
                    lp.setMargins(switchBtnParam.getImgMarginLeft() > 0 ? Util.dip2px(context, switchBtnParam.getImgMarginLeft()) : 0, switchBtnParam
                            .getImgMarginTop() > 0 ? Util.dip2px(context, switchBtnParam.getImgMarginTop()) : 0,
                            switchBtnParam.getImgMarginRight() > 0 ? Util.dip2px(context, switchBtnParam.getImgMarginRight()) : 0, switchBtnParam
                                    .getImgMarginBottom() > 0 ? Util.dip2px(context, switchBtnParam.getImgMarginBottom()) : 0);

                    itemLayout.addView(img, lp);
                }
                if (title != null) {
                    itemLayout.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                }
                break;
            case Gravity.RIGHT:
            case Gravity.BOTTOM:

                if (title != null) {
                    itemLayout.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                }
                if (img != null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(switchBtnParam.getImgWidth() > 0 ? Util.dip2px(context,
                            switchBtnParam.getImgWidth()) : LayoutParams.WRAP_CONTENT,
                            switchBtnParam.getImgHeight() > 0 ? Util.dip2px(context, switchBtnParam.getImgHeight()) : LayoutParams.WRAP_CONTENT);
                    lp.setMargins(switchBtnParam.getImgMarginLeft() > 0 ? Util.dip2px(context, switchBtnParam.getImgMarginLeft()) : 0, switchBtnParam
                            .getImgMarginTop() > 0 ? Util.dip2px(context, switchBtnParam.getImgMarginTop()) : 0,
                            switchBtnParam.getImgMarginRight() > 0 ? Util.dip2px(context, switchBtnParam.getImgMarginRight()) : 0, switchBtnParam
                                    .getImgMarginBottom() > 0 ? Util.dip2px(context, switchBtnParam.getImgMarginBottom()) : 0);

                    itemLayout.addView(img, lp);
                }
                break;
            }
            if (this.itemChildViews != null) {
                this.itemChildViews.add(itemChildView);
            }
            // The tag stores the tab index, and the click handler reads it back to switch the
            // pager to that page.
            itemLayout.setTag(Integer.valueOf(curIndex));
            itemLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {

                        int curIndex = (Integer) v.getTag();

                        jazzyViewPager.setCurrentItem(curIndex);
                    }
                }
            });
            if (this.btnLayout != null) {
                // The width comes from onDraw. For example, a 1080px view with 3 tabs gives each
                // tab 360px.
                this.btnLayout.addView(itemLayout, new LayoutParams(width, LayoutParams.MATCH_PARENT));
            }
        }

    }

    /**
     * Restyles the tab for currentPage as normal and tab curIndex as selected. onPageSelected
     * calls it before updating currentPage, which is what lets the old tab be cleared.
     */
    public void setSelectedItem(final Integer curIndex) {
        if (curIndex != null) {

            setUI(currentPage, false);
            setUI(curIndex.intValue(), true);
        }
    }

    /**
     * Sets tab curIndex's image and title color to its selected or normal style. The call does
     * nothing if the index is past the end of either list or the tab has no built view.
     */
    public void setUI(int curIndex, boolean isSelected) {
    	
        if (this.itemChildViews != null && this.switchBtnList != null && this.switchBtnList.size() > curIndex && this.switchBtnList.get(curIndex) != null) {

            if (this.itemChildViews.size() > curIndex) {
                ItemChildView itemChildView = this.itemChildViews.get(curIndex);

                if (itemChildView != null) {
                    if (itemChildView.getImageView() != null) {

                        if (isSelected == true) {
                            itemChildView.getImageView().setBackgroundResource(this.switchBtnList.get(curIndex).getSelectedImg());
                        } else {
                        	
                            itemChildView.getImageView().setBackgroundResource(this.switchBtnList.get(curIndex).getNormalImg());
                        }

                    }
                    if (itemChildView.getTextView() != null) {
                        if (isSelected == true) {
                            itemChildView.getTextView().setTextColor(this.switchBtnList.get(curIndex).getSelectedTitleColor());
                        } else {
                            itemChildView.getTextView().setTextColor(this.switchBtnList.get(curIndex).getNormalTitleColor());
                        }
                    }
                }
            }

        }
    }

    /**
     * Moves the pager back to the first page; if the page changes, the pager's selection callback
     * updates the indicator and highlighting.
     */
    public void refresh() {
        if (this.jazzyViewPager != null) {
            this.jazzyViewPager.setCurrentItem(0);
        }
    }

    /**
     * Only a null check is done here; the page index is handed to the pager unchecked.
     */
    protected void setViewPageCurrentItem(final Integer curIndex) {
        if (curIndex != null) {
            if (this.jazzyViewPager != null) {
                this.jazzyViewPager.setCurrentItem(curIndex.intValue());
            }
        }
    }

    /**
     * Takes each page through onDestroyView, onStop and OnDestroy, in that order, then drops the
     * built views, the tab list, the context and the listener. width, currentPage and the colors
     * keep their values.
     */
    public void OnDestroy() {
        if (this.fragmentLFViews != null) {
            for (int i = 0; i < this.fragmentLFViews.length; i++) {
                if (this.fragmentLFViews[i] != null) {
                    this.fragmentLFViews[i].onDestroyView();
                    this.fragmentLFViews[i].onStop();
                    this.fragmentLFViews[i].OnDestroy();
                }
            }
        }
        this.fragmentLFViews = null;
        this.mainLayout = null;
        this.heartLayout = null;
        this.btnLayout = null;
        this.text_line = null;
        this.jazzyViewPager = null;
        this.footerLayout = null;
        this.context = null;
        this.showHeart = true;
        this.switchBtnList = null;
        this.itemChildViews = null;
        this.currentViewPagerSelectedListener = null;
    }

    /**
     * Serves each tab's FragmentView as a pager page; the page count is the tab count.
     */
    private class MainAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (isCreate != null) {

                // Run the fragment's create/start lifecycle only the first time its page is shown
                if (isCreate[position] == false) {
                    // Runs only the first time the page is created; later re-creations skip it.
                    fragmentLFViews[position].onCreate();
                    fragmentLFViews[position].onStart();
                    isCreate[position] = true;
                }
                // onCreateView runs every time the pager creates the page, including after
                // destroyItem removed an earlier view.
                view = fragmentLFViews[position].onCreateView(context);

                container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // Registers the view by position so destroyItem can find it again and the
                // transition effects can reach it.
                jazzyViewPager.setObjectForPosition(view, position);

            }

            // Null when createView() built no page arrays.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removes the view registered for this position and calls onDestroyView only; onStop
            // and OnDestroy are left for OnDestroy.
            container.removeView(jazzyViewPager.findViewFromObject(position));

            if (fragmentLFViews != null && fragmentLFViews[position] != null) {
                fragmentLFViews[position].onDestroyView();
            }

        }

        @Override
        public int getCount() {
            return switchBtnList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            boolean b = true;
            if (arg0 instanceof OutlineContainer) {
                if (((OutlineContainer) arg0).getChildAt(0) != arg1) {
                    b = false;
                }
            } else {
                if (arg0 != arg1) {
                    b = false;
                }
            }

            return b;
        }
    }

    /**
     * setWillNotDraw(false) is needed because a LinearLayout skips onDraw by default, and onDraw
     * is where the tabs get built. Fields are still null here, so a new tab list is always
     * created.
     */
    public LViewPager(Context context) {
        super(context);
        this.setWillNotDraw(false);
        this.context = context;
        if (this.switchBtnList == null) {
            this.switchBtnList = new ArrayList<SwitchBtnParam>();
        } else {
            this.switchBtnList.clear();
        }
        this.init();
    }

    /**
     * Inflation constructor; it sets up the same state as the one-argument constructor.
     */
    public LViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setWillNotDraw(false);
        this.context = context;
        if (this.switchBtnList == null) {
            this.switchBtnList = new ArrayList<SwitchBtnParam>();
        } else {
            this.switchBtnList.clear();
        }
        this.init();
    }

    /**
     * Styled inflation constructor; it does the same setup.
     */
    public LViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setWillNotDraw(false);
        this.context = context;
        if (this.switchBtnList == null) {
            this.switchBtnList = new ArrayList<SwitchBtnParam>();
        } else {
            this.switchBtnList.clear();
        }
        this.init();
    }

    @Override
    public void onPageScrollStateChanged(int point) {
        if (this.currentViewPagerSelectedListener != null) {
            currentViewPagerSelectedListener.onViewPageScrollStateChanged(point);
        }
    }

    @Override
    public void onPageScrolled(int point, float arg1, int arg2) {
        if (this.currentViewPagerSelectedListener != null) {
            currentViewPagerSelectedListener.onViewPageScrolled(point, arg1, arg2);
        }
    }

    @Override
    public void onPageSelected(int point) {
        this.nextPage = point;
        if (this.currentViewPagerSelectedListener != null) {
            currentViewPagerSelectedListener.onViewPageSelected(point);
        }

        if (this.showHeart == true && this.text_line != null) {
            // The x offsets are the tab width times the page index. With 360px tabs, going from
            // page 0 to page 2 moves the line from 0 to 720.
            Animation animation = new TranslateAnimation(width * currentPage, width * nextPage, 0, 0);
            if (animation != null) {

                animation.setDuration(10);// 动画持续时间
                animation.setFillAfter(true);// 动画完成后不立即还原
                text_line.startAnimation(animation);

            }
        }
        setSelectedItem(point);
        this.currentPage = this.nextPage;

    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        try {
            // Buttons are built on the first draw, when the view width is known
            if (width <= 0) {
                // Integer division. For example, 1000px with 3 tabs gives 333. With no tabs the
                // division throws, the catch swallows it, and width stays 0, so this block runs
                // again on every draw.
                width = getWidth() / switchBtnList.size();// 取整数，对于少于3宽度的像素点可能不大准确

                if (this.showHeart == true) {
                    // The line is one tab wide and moveLineHeght dip tall, falling back to 3 dip
                    // when that height is not positive.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, Util.dip2px(context, this.moveLineHeght > 0 ? this.moveLineHeght : 3));
                    this.text_line.setLayoutParams(lp);
                }

                if (switchBtnList != null && switchBtnList.size() > 0) {
                    for (int i = 0; i < switchBtnList.size(); i++) {
                        this.addSwitchBtn(switchBtnList.get(i), i);
                    }
                }
            }
        } catch (Exception ex) {

        }
        super.onDraw(canvas);
    }

    /**
     * Ignores negative indices and any index without a page, which includes every call before
     * createView().
     */
    public void setViewPagerCurrentItem(int currentItem) {
    	
        if (currentItem >= 0 && this.fragmentLFViews != null && this.fragmentLFViews.length > currentItem) {
            if (this.jazzyViewPager != null) {
                this.jazzyViewPager.setCurrentItem(currentItem);
            }
        }
    }
}
