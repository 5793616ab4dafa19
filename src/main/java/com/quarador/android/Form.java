/*
 * Builds and runs a floating window inside the framework's absolute-positioned main layout. init
 * inflates one of three title-docking layouts, or builds a bare container when docking is -1, then
 * caches the title, switch-button, close-button and body views and places the window. refreshme
 * turns a FormParameter's density-independent sizes into pixels, re-adds the window at its
 * position, restyles the title and rebuilds the switch buttons. setLFView swaps the hosted
 * content, running OnDestroy and then init when the new content wants a different docking side,
 * and schedules the content's periodic refresh on a Handler. Touches drag the window sideways and
 * snap it back on release; clicks either close the window or change the selected switch button and
 * pass that button's event value to the hosted content through LFMsgCall.
 */
package com.quarador.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Serves as an LFView itself and as the frame that hosts another LFView; it listens to its own
 * root view for drags and to its close button and switch buttons for clicks.
 */
public class Form extends LFView implements View.OnTouchListener, View.OnClickListener
{
    /**
     * Used to inflate layouts and to create every view built in code; init returns at once when it
     * is null.
     */
    private Context          _context          = null;
    /**
     * Root of the window, added to _mainview at absolute coordinates; which layout it holds
     * depends on _titledoc at the time init ran.
     */
    private LinearLayout     _formview         = null;
    /**
     * Parent of the switch buttons; in left docking the buttons sit inside one extra box child
     * rather than directly in this view.
     */
    private LinearLayout     _switchbuttonContentView = null;
    private LinearLayout     _titleContentView = null;
    /**
     * Title tag, title text and left border stay null in left docking and with no title, so every
     * setter that touches them checks for null first.
     */
    private LinearLayout     _titleTag = null;
    private TextView         _titleText = null;
    private LinearLayout     _titlebuttonContentView = null;
    /**
     * Body area that receives the hosted LFView's view in setLFView.
     */
    private LinearLayout     _contentview      = null;
    private LinearLayout     _leftborder       = null;
    /**
     * Hosted content, owned by this form: it is destroyed when replaced in setLFView and when this
     * form runs OnDestroy.
     */
    private LFView           _lfview           = null;
    /**
     * Absolute layout taken from FrameworkManager; the window's position is expressed as layout
     * params of this parent.
     */
    private AbsoluteLayout   _mainview         = null;
    private Button           _titleCloseBtn    = null;
    
    /**
     * Multiplier from dip to pixels; it stays 0 until init reads it, so any dip value scaled
     * before init becomes 0 pixels.
     */
    private float            _density          = 0.0f;

    /**
     * Screen area in pixels, reread on every refreshme; height is also used as the lower bound of
     * the window in getFormHeight and while dragging.
     */
    private int              _winwidth         = 0;
    private int              _winheight        = 0;
    
    /**
     * Pixel geometry from the FormParameter; _left and _top are the window origin inside
     * _mainview, while _right and _bottom only help derive width, height and the vertical drag
     * bounds.
     */
    private int              _left             = 0;
    private int              _right            = 0;
    private int              _top              = 0;
    private int              _bottom           = 0;
    private int              _width            = 0;
    private int              _height           = 0;
    
    /**
     * Docking offsets for setDoc, which puts a docked window at x = _docleft + _level *
     * _docspacing.
     */
    private int              _docspacing       = 0;
    private int              _docleft          = 0;
    
    /**
     * Stacking index handed to the hosted content in setLFView and used by setDoc to spread docked
     * windows apart.
     */
    private int              _level            = 0;
    /**
     * Width of the title strip in left and right docking, used as raw pixels without density
     * scaling; getBodyWidth and getBodyHeight subtract it.
     */
    private int              _titlewidth       = 60;
    /**
     * Gate for onTouch dragging; refreshme overwrites it from the FormParameter and setDoc sets it
     * to the opposite of the docked flag.
     */
    private boolean          canmove           = true;
    /**
     * Copied from the hosted content each time new content is set in setLFView.
     */
    private boolean          _backkeyclose     = false;
    /**
     * When false, setVisibility always hides the window; setLFView sets it back to true.
     */
    private boolean          _visible          = true;
    
    /**
     * Built switch buttons in display order; changeSwitchButton searches it for the selected one,
     * and refreshme clears and refills it on each call.
     */
    private ArrayList<SwitchButtonLayout> _switch_btn_list = null;

    /**
     * Title docking side: 0 left, 1 right, 2 top, -1 none. init picks the layout and view ids from
     * it, so a change only takes effect after OnDestroy and init run again, as setLFView does.
     */
    private int              _titledoc         = 2;
    //定时刷新
    private Handler          _refreshByTimetaskHandle = null;
    /**
     * Runnable and Handler pair for the content's timed refresh, both created lazily in setLFView
     * and cleared in OnDestroy.
     */
    private Runnable         _refreshByTimetaskRunnable = null;
    /**
     * Only stores the context; no views exist until init runs.
     */
    public Form(Context context)
    {
        super(context);
        _context = context;
    }
    
    /**
     * Adjusts the current pixel size and applies it through refresh without rereading any
     * FormParameter; for example width 600 with incWidth -100 becomes 500. Zero for both deltas
     * skips the re-layout.
     */
    public void changeWinSize(int incWidth, int incHeight)
    {
        if(0 != incWidth || 0 != incHeight)
        {
            _width = _width + incWidth;
            _height = _height + incHeight;
            refresh();
        }
    }
    
    /**
     * Returns the pixel width set by refreshme or changeWinSize, not the measured width of any
     * view.
     */
    public int getWidth()
    {
        return _width;
    }
    
    public int getHeight()
    {
        return _height;
    }
    
    public void setCanMove(boolean movable)
    {
        this.canmove = movable;
    }
    
    public boolean getCanMove()
    {
        return canmove;
    }
    
    /**
     * 获取标题栏停靠方向
     * @return
     */
    public int getTitledoc()
    {
        return _titledoc;
    }
    
    /**
     * 放置标题栏停靠方向
     * @param _titledoc
     */
    public void setTitledoc(int _titledoc)
    {
        this._titledoc = _titledoc;
    }
    
    @Override
    public void setBackKeyClose(boolean enabled)
    {
        _backkeyclose = enabled;
    }
    
    @Override
    public boolean getBackKeyClose()
    {
        return _backkeyclose;
    }
    
    /**
     * 获取整体窗体的宽度
     * @return
     */
    public int getFormWidth()
    {
        // Same value as getWidth.
        return _width;
    }
    
    /**
     * 获取整体窗体的高度
     * @return
     */
    public int getFormHeight()
    {
        // Derived from the screen height and insets rather than _height, so a fixed height from
        // the FormParameter is not reflected; screen 1280 with top 100 and bottom 50 gives 1130.
        return _winheight - _top - _bottom;
    }
    
    /**
     * 获取内容页可视区域的宽度
     * @return
     */
    public int getBodyWidth()
    {
        // Side docking loses the title strip to the body: width 800 with _titlewidth 60 gives 740.
        // Top docking keeps the full width.
        if(0 == _titledoc || 1 == _titledoc)
            return _width - _titlewidth;
        else
            return _width;
    }
    
    /**
     * 获取内容页可视区域的高度
     * @return
     */
    public int getBodyHeight()
    {
        // Every docking value other than 0 and 1, including -1, subtracts the title strip from the
        // height; with side docking the full inner height is returned.
        if(0 == _titledoc || 1 == _titledoc)
            return _winheight - _top - _bottom;
        else
            return _winheight - _top - _bottom - _titlewidth;
    }
    
    /**
     * 获取窗体的显示层级
     * @return
     */
    public int getLevel()
    {
        return _level;
    }
    
    /**
     * 设置窗体的显示层级
     * @param level
     */
    public void setLevel(int level)
    {
        // Only stored; the hosted content gets it at the next setLFView, and setDoc reads it when
        // docking.
        _level = level;
    }
    
    /**
     *  平滑刷新参数
     */
    public void restForm()
    {
        // Applies a fresh default FormParameter through refreshme, so position, title styling and
        // the switch-button area are reset to whatever those defaults hold.
        refreshme(new FormParameter());
    }
    
    /**
     * 设置title文本的gravity
     * @param gravity
     */
    private void setTitleTextGravity(int gravity)
    {
        // The title text view exists only in right and top docking, so this setter and the ones
        // below do nothing in the other modes.
        if(null != _titleText)
            _titleText.setGravity(gravity);
    }
    
    /**
     * 设置title文本的字体大小
     * @param size
     */
    private void setTitleTextFontSize(float size)
    {
        // Size is given in dip, so the platform scales it with screen density.
        if(null != _titleText)
            _titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
    
    /**
     * 获取设置title文本的字体颜色
     * @param color
     */
    private void setTitleTextColor(int color)
    {
        if(null != _titleText)
            _titleText.setTextColor(color);
    }
    
    /**
     * 获取设置title文本的字体
     * @param tf
     */
    private void setTitleTextTypeface(Typeface tf)
    {
        if(null != _titleText)
            _titleText.setTypeface(tf);
    }
    
    /**
     * 修改窗体标题
     * @param txt
     */
    public void setTitle(String txt)
    {
        // A null title is ignored; an empty string clears the text, which setLFView uses when
        // switching content.
        if(null != txt && null != _titleText)
        {
            _titleText.setText(txt);
        }
    }
    
    /**
     * 是否显示窗体标题，默认显示
     * @param show
     */
    private void setShowTitleText(boolean show)
    {
        if(null != _titleText)
            _titleText.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    
    /**
     * 设置显示标题栏的背景色
     * @param color
     */
    private void setTitleBackgroundColor(int color)
    {
        if(null != _titleContentView)
            _titleContentView.setBackgroundColor(color);
    }
    
    /**
     * 是否显示窗体的标题栏，默认显示
     * @param show
     */
    public void setShowTitle(boolean show)
    {
        if(null != _titleContentView)
        {
            int visibility = show ? View.VISIBLE : View.GONE;
            _titleContentView.setVisibility(visibility);            
        }
    }
    
    /**
     * 是否显示标题栏标识
     * @param show
     */
    private void setShowTitleTag(boolean show)
    {
        if(null != _titleTag)
        {
            int visibility = show ? View.VISIBLE : View.GONE;
            _titleTag.setVisibility(visibility);
        }
    }
    /**
     * 设置标题栏标识的宽度或高度
     * @param w
     * @param h
     */
    private void setTitleTagSize(int w, int h)
    {
        if(null != _titleTag)
        {
            // Width and height are dip scaled by _density, while the margins are raw pixels; w 4
            // and h 20 at density 2 give an 8 by 40 pixel tag.
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams((int)(w * _density), (int)(h * _density));
            params.setMargins(10, 0, 10, 0);
            _titleTag.setLayoutParams(params);
        }
    }
    
    /**
     * 改变标题栏的高度
     * @param h
     */
    private void setTileHeight(int h)
    {
        // A height of zero or less keeps the current layout; otherwise the params are replaced
        // with full width and the scaled height.
        if(null != _titleContentView && h > 0)
        {
            _titleContentView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(h *_density)));
        }
    }
    
    /**
     * 设置标题栏的最小高度
     * @param h
     */
    private void setTitleMinHeight(int h)
    {
        // Values of zero or less leave the minimum height unchanged.
        if(h > 0)
        {
            if(null != _titleContentView)
                _titleContentView.setMinimumHeight((int)(h * _density));
        }
    }
    
    /**
     * 设置窗体关闭按钮的大小
     * @param w
     * @param h
     */
    private void setTitleCloseButtonSize(int w, int h)
    {
        if(null != _titleCloseBtn)
        {
            // A non-positive dimension falls back to WRAP_CONTENT; w 0 and h 30 at density 1.5
            // give wrap width and 45 pixels height. The margins are raw pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w > 0 ? (int)(w * _density) : LayoutParams.WRAP_CONTENT, h > 0 ? (int)(h * _density) : LayoutParams.WRAP_CONTENT);

            if(null != params)
            {
                params.gravity = Gravity.TOP;
                params.setMargins(0, 5, 5, 5);
                _titleCloseBtn.setLayoutParams(params);
            }
        }
    }
    
    /**
     * 设置关闭按钮显示文本的字体大小
     * @param size
     */
    private void setTitleCloseButtonTextFontSize(float size)
    {
        if(null != _titleCloseBtn)
            _titleCloseBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
    
    /**
     * 设置关闭按钮文本的字体
     * @param tf
     */
    private void setTitleCloseButtonTextTypeface(Typeface tf)
    {
        if(null != _titleCloseBtn)
            _titleCloseBtn.setTypeface(tf);
    }
    
    /**
     * 是否显示开关按钮
     */
    @Override
    public void setShowSwitchButton(boolean show)
    {
        // Besides the button container, right and top layouts have a second view found by id that
        // is shown or hidden together with the buttons.
        if(null != _switchbuttonContentView)
        {
            int visibility = show ? View.VISIBLE : View.GONE;
            _switchbuttonContentView.setVisibility(visibility);
            
            View v = null;
            if(1 == _titledoc)
                v = _formview.findViewById(R.id.framework_quarador_form_titleright_title_bottom_unselect_ll);
            
            if(2 == _titledoc)
                v = _formview.findViewById(R.id.framework_quarador_form_titletop_title_bottom_unselect_ll);
            
            if(null != v)
                v.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * 设置窗体的标题类型
     * @param type
     */
    public void setTitleType(int type)
    {
        // Type 0 and any unknown type hide the close button; 1 shows a close label and 2 a back
        // label. Either visible label leads to the same close(true) in onClick.
        if(null != _titleCloseBtn && null != _context)
        {
            if(0 == type)
                _titleCloseBtn.setVisibility(Button.GONE);
            else if(1 == type)
            {
                _titleCloseBtn.setText("关闭");
                _titleCloseBtn.setVisibility(Button.VISIBLE);
            }
            else if(2 == type)
            {
                _titleCloseBtn.setText("返回");
                _titleCloseBtn.setVisibility(Button.VISIBLE);
            }
            else
                _titleCloseBtn.setVisibility(Button.GONE);
        }
    }
    
    /**
     * 显示、隐藏开关按钮
     * @param sb
     * @param visibility
     */
    public void setSwitchButtonVisibility(SwitchButton sb, int visibility)
    {
        try
        {
            // Only right and top docking store an id on each built button, so only those modes can
            // be searched. Index i walks the container's children, which refreshme adds in the
            // same order as _switch_btn_list. Any exception is swallowed.
            if(null == sb || (1 != _titledoc && 2 != _titledoc) || null == _switch_btn_list)
                return;
            
            for(int i = 0; i < _switch_btn_list.size(); i++)
            {
                SwitchButtonLayout switchbtn = (SwitchButtonLayout)_switchbuttonContentView.getChildAt(i);
                if(null != switchbtn && sb.getId().equals(switchbtn.getSwitchBtnID()))
                {
                    switchbtn.setVisibility(visibility);
                    break;
                }
            }
        }
        catch(Exception err)
        {
        }
    }
    
    @Override
    public void init()
    {
        // Each cached view is looked up only while it is null, so a second call reuses existing
        // views; OnDestroy clears them so the next init builds afresh.
        if (null == _context)
            return;
        
        try
        {
            if(null == _switch_btn_list)
                _switch_btn_list = new ArrayList<SwitchButtonLayout>();
            
            if(null == _formview)
            {
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (null != inflater)
                {
                    // A docking value outside 0, 1, 2 and -1 leaves _formview null, and the check
                    // below logs and stops.
                    if(0 == _titledoc)//左侧
                        _formview = (LinearLayout) inflater.inflate(R.layout.framework_quarador_form_titleleft, null);
                    else if(1 == _titledoc)//右侧
                        _formview = (LinearLayout) inflater.inflate(R.layout.framework_quarador_form_titleright, null);
                    else if(2 == _titledoc)//顶层
                        _formview = (LinearLayout) inflater.inflate(R.layout.framework_quarador_form_titletop, null);
                    else if(-1 == _titledoc)//隐藏
                    {
                        // With no title, the root is a plain vertical container with the repeating
                        // background and no inflated layout.
                        _formview = new LinearLayout(_context);
                        if(null != _formview)
                        {
                            _formview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                            _formview.setBackgroundResource(R.drawable.framework_quarador_form_repeat_backgroud);
                            _formview.setOrientation(LinearLayout.VERTICAL);
                        }
                    }
                }                
            }
            
            if (null == _formview)
            {
                Log.e("Form", "无法加载framework_quarador_form");
                return;
            }
            
            // Routes touches on the root to onTouch, which drags the window.
            _formview.setOnTouchListener(this);
            
            // Screen size and density are read only while a size is still 0; refreshme later
            // rereads the size but never the density.
            if(0 == _winwidth || 0 == _winheight)
            {
                _winwidth = FrameworkManager.getInstance().getWinwidth();
                _winheight = FrameworkManager.getInstance().getWinheight();
                _density = FrameworkManager.getInstance().getDensity();
            }
            
            if (null == _mainview)
                _mainview = FrameworkManager.getInstance().getMainLayout();
            
            if (null == _mainview)
            {
                Log.e("Form", "无法加载framework_quarador_main");
                return;
            }

            // Left docking places its switch buttons in the title body itself.
            if(null == _switchbuttonContentView)
            {
                if(0 == _titledoc)
                    _switchbuttonContentView = (LinearLayout) _formview.findViewById(R.id.framework_quarador_form_titleleft_title_body);
                else if(1 == _titledoc)
                    _switchbuttonContentView = (LinearLayout) _formview.findViewById(R.id.framework_quarador_form_titleright_switch_content_ll);
                else if(2 == _titledoc)
                    _switchbuttonContentView = (LinearLayout) _formview.findViewById(R.id.framework_quarador_form_titletop_switch_content_ll);
            }
            
            // Left docking has no title-button container, so getTitlebuttonContentView returns
            // null there.
            if(null == _titlebuttonContentView)
            {
                if(1 == _titledoc)
                    _titlebuttonContentView = (LinearLayout) _formview.findViewById(R.id.framework_quarador_form_titleright_title_button_content);
                else if(2 == _titledoc)
                    _titlebuttonContentView = (LinearLayout) _formview.findViewById(R.id.framework_quarador_form_titletop_title_button_content);
            }
            
            if(null == _contentview)
            {
                if(0 == _titledoc)
                    _contentview = (LinearLayout) _formview.findViewById(R.id.framework_quarador_form_titleleft_content);
                else if(1 == _titledoc)
                    _contentview = (LinearLayout) _formview.findViewById(R.id.framework_quarador_form_titleright_content);
                else if(2 == _titledoc)
                    _contentview = (LinearLayout) _formview.findViewById(R.id.framework_quarador_form_titletop_content);
                else if(-1 == _titledoc)//隐藏
                {
                    // With no title, the body is created here and appended to the bare root, since
                    // no layout supplies one.
                    _contentview = new LinearLayout(_context);
                    if(null != _contentview)
                    {
                        _contentview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        _contentview.setOrientation(LinearLayout.VERTICAL);
                        _formview.addView(_contentview);
                    }
                }
            }
            
            // On the platform this call also marks the body clickable, so touches landing on it
            // are consumed by the body instead of reaching the root's drag listener.
            if(null != _contentview)
                _contentview.setOnClickListener(null);
            
            if(null == _titleContentView)
            {
                if(0 == _titledoc)
                {
                    _titleContentView = (LinearLayout) _formview.findViewById(R.id.framework_quarador_form_titleleft_title_content);
                    if (null != _titleContentView)
                    {
                        // The left title strip gets _titlewidth as a raw pixel width.
                        LayoutParams params = new LayoutParams(_titlewidth, LayoutParams.MATCH_PARENT);
                        _titleContentView.setLayoutParams(params);
                    }
                }
                else if(1 == _titledoc)
                    _titleContentView = (LinearLayout) _formview.findViewById(R.id.framework_quarador_form_titleright_title_content);
                else if(2 == _titledoc)
                    _titleContentView = (LinearLayout) _formview.findViewById(R.id.framework_quarador_form_titletop_title_content);
            }
            
            if(null == _titleTag)
            {
                if(0 == _titledoc)
                    _titleTag = null;
                else if(1 == _titledoc)
                    _titleTag = (LinearLayout) _formview.findViewById(R.id.framework_quarador_form_titleright_title_tag_ll);
                else if(2 == _titledoc)
                    _titleTag = (LinearLayout) _formview.findViewById(R.id.framework_quarador_form_titletop_title_tag_ll);
            }
            
            if(null == _titleText)
            {
                if(0 == _titledoc)
                    _titleText = null;
                else if(1 == _titledoc)
                    _titleText = (TextView) _formview.findViewById(R.id.framework_quarador_form_titleright_title_text_tv);
                else if(2 == _titledoc)
                    _titleText = (TextView) _formview.findViewById(R.id.framework_quarador_form_titletop_title_text_tv);
            }
            
            if(null == _titleCloseBtn)
            {
                if(0 == _titledoc)
                    _titleCloseBtn = (Button) _formview.findViewById(R.id.framework_quarador_form_titleleft_title_close_btn);
                else if(1 == _titledoc)
                    _titleCloseBtn = (Button) _formview.findViewById(R.id.framework_quarador_form_titleright_title_close_btn);
                else if(2 == _titledoc)
                    _titleCloseBtn = (Button) _formview.findViewById(R.id.framework_quarador_form_titletop_title_close_btn);
                // Clicks go to onClick, which recognises the close button by its id.
                if(null != _titleCloseBtn)
                    _titleCloseBtn.setOnClickListener(this);
            }
            
            if(null == _leftborder)
            {
                if(0 == _titledoc)
                    _leftborder = null;
                else if(1 == _titledoc)
                    _leftborder = (LinearLayout) _formview.findViewById(R.id.framework_quarador_form_titleright_leftboder_ll);
                else if(2 == _titledoc)
                    _leftborder = (LinearLayout) _formview.findViewById(R.id.framework_quarador_form_titletop_leftboder_ll);
            }
            

            // Places the window with default parameters and then hides it; a caller must show it
            // through setVisibility.
            refreshme(new FormParameter());
            
            _formview.setVisibility(View.GONE);
        }
        catch (Exception err)
        {
            // Errors are logged and init stops, leaving whatever views were cached so far.
            Log.e("test", String.valueOf(err.getMessage()));
        }
    }

    @Override
    public void OnDestroy()
    {
        // Tears down in a fixed order: button listeners, close and drag listeners, the hosted
        // content, then the views, so no removed view can call back into this form.
        if (null != _switch_btn_list)
        {
            for (int i = _switch_btn_list.size() - 1; i >= 0; i--)
            {
                SwitchButtonLayout sbl = _switch_btn_list.get(i);
                if (null != sbl)
                {
                    sbl.setOnClickListener(null);
                    sbl.removeAllViews();
                }
            }
            _switch_btn_list.clear();
        }
        // The list is set to null here and init creates it again; refreshme and setLFView clear
        // it, so init must run before them.
        _switch_btn_list = null;
        
        if(null != _titleCloseBtn)
            _titleCloseBtn.setOnClickListener(null);
        
        if(null != _formview)
            _formview.setOnTouchListener(null);
        
        if(null != _lfview)
            _lfview.OnDestroy();
        
        _lfview = null;
        
        if(null != _contentview)
            _contentview.removeAllViews();
        
        if(null != _formview)
            _formview.removeAllViews();
        
        // Removes the root from the shared main layout so the window disappears from the screen.
        if(null != _mainview)
            _mainview.removeView(_formview);
        
        // Nulling every cached view makes the next init look them all up again, which setLFView
        // relies on after a docking change.
        _formview = null;
        _mainview = null;
        _switchbuttonContentView = null;
        _titlebuttonContentView = null;
        _contentview = null;
        _titleContentView = null;
        _titleText = null;
        _titleCloseBtn = null;
        _leftborder = null;
        
        // Pending timed refreshes are removed before the handler is dropped, so no queued run
        // fires after destruction.
        if(null != _refreshByTimetaskHandle)
            _refreshByTimetaskHandle.removeCallbacks(_refreshByTimetaskRunnable);
        _refreshByTimetaskHandle = null;
        _refreshByTimetaskRunnable = null;

        _titleTag = null;
    }

    private void initFormParameter(FormParameter fp)
    {
        // When no switch button is marked selected, marks index 0 as selected if that entry is
        // non-null, so the bar starts with one highlighted button. Buttons already selected are
        // left as they are, and the FormParameter's own buttons are changed.
        if(null == fp)
            return;
        
        boolean ishasSelected = false;
        SwitchButton sb = null;
        for (int i = 0; i < fp.getSwitchButtonCount(); i++)
        {
            sb = fp.getSwitchButton(i);
            if (null != sb && sb.isSelected())
            {
                ishasSelected = true;
                break;
            }
        }

        if (!ishasSelected && fp.getSwitchButtonCount() > 0)
        {
            sb = fp.getSwitchButton(0);
            if (null != sb)
                sb.setSelected(true);
        }
    }
    
    /**
     * 此方法可以修改Form样式
     * 此方法可以对Form进行平滑刷新
     */
    private void refreshme(FormParameter fp)
    {
        // Reapplies a FormParameter: converts geometry to pixels, re-adds the window at its
        // position, restyles the title and rebuilds the switch buttons from the parameter's list.
        // Errors are logged and the rest of the update is skipped.
        if(null == fp)
            return;
        
        try
        {
            // All FormParameter sizes are dip; left 10 at density 2 becomes 20 pixels.
            _winwidth = FrameworkManager.getInstance().getWinwidth();
            _winheight = FrameworkManager.getInstance().getWinheight();
            
            _left = (int) (fp.getLeft() * _density);
            _top = (int) (fp.getTop() * _density);
            _right = (int) (fp.getRight() * _density);
            _bottom = (int) (fp.getBottom() * _density);
            _width = (int) (fp.getWidth() * _density);
            _height = (int) (fp.getHeight() * _density);
            
            _docleft = (int) (fp.getDocLeft() * _density);
            _docspacing = (int) (fp.getDocSpacing() * _density);

            // Width 0 means fill between the side insets: screen 1080 with left 20 and right 40
            // gives 1020. A negative width means full screen width with both side insets reset to
            // 0.
            if (0 == _width)
                _width = _winwidth - _left - _right;
            else if (_width < 0)
            {
                _left = 0;
                _right = 0;
                _width = _winwidth;
            }

            // Height follows the same rule with top and bottom insets.
            if (0 == _height)
                _height = _winheight - _top - _bottom;
            else if (_height < 0)
            {
                _top = 0;
                _bottom = 0;
                _height = _winheight;
            }
            
            // Geometry is stored before these checks, so refresh and the getters reflect it even
            // when no view can be updated.
            if (null == _context)
                return;
            
            if (null == _mainview)
            {
                Log.e("Form", "null error by _mainview");
                return;
            }
            else
            {
                if (null != _leftborder)
                    _leftborder.setVisibility(fp.isShowLeftBorder() ? View.VISIBLE : View.GONE);
                
                // Removing before adding places the window at the new absolute position and, as
                // the last child, above its siblings; removing a view that is not a child has no
                // effect.
                _mainview.removeView(_formview);
                
                _mainview.addView(_formview, new AbsoluteLayout.LayoutParams(_width, _height, _left, _top));
                
                // The styling setters each guard against views missing in the current docking
                // mode, so the same sequence runs for every mode.
                setTileHeight(fp.getTitleHeight());
                setTitleMinHeight(fp.getTitleMinHeight());
                setTitleCloseButtonTextTypeface(fp.getTitleCloseButtonTextTypeface());
                setTitleCloseButtonTextFontSize(fp.getTitleCloseButtonTextFontSize());
                setTitleCloseButtonSize(fp.getCloseButtonWidth(), fp.getCloseButtonHeight());
                setTitleTagSize(fp.getTitleTagWidth(), fp.getTitleTagHeight());
                setTitleTextColor(fp.getTitleTextColor());
                setTitleTextFontSize(fp.getTitleTextFontSize());
                setTitleTextTypeface(fp.getTitleTextTypeface());
                setShowTitle(fp.isShowtitle());
                setShowTitleTag(fp.isShowTitleTag());
                setShowTitleText(fp.isShowtitletext());
                setShowSwitchButton(fp.isShowSwitchButton());
                setTitleBackgroundColor(fp.getTitleBackgroundColor());
                setTitleTextGravity(fp.getTitleTextGravity());
                setTitle(fp.getTitleText());
                setTitleType(fp.getButtonType());
                // The movable flag comes from the parameter, overriding any earlier setCanMove or
                // setDoc.
                setCanMove(fp.getCanMove());
                
                // Without a switch container, as with no title, the update ends here.
                if (null == _switchbuttonContentView)
                    return;
                
                // The switch-button area is rebuilt from scratch on every call.
                _switch_btn_list.clear();
                _switchbuttonContentView.removeAllViews();
                
                // Must run before the buttons are built so exactly the first button is highlighted
                // when none was selected.
                initFormParameter(fp);

                int fmc = fp.getSwitchButtonCount();
                
                // An empty button list also hides the switch area and its companion view.
                if (fmc <= 0)
                {
                    setShowSwitchButton(false);
                    return;
                }
                
                // Left docking stacks fixed 60-pixel buttons in a box of getSwitchBoxHeight
                // pixels, spreading the free space as equal gaps above each button.
                if(0 == _titledoc)//左停靠
                {
                    _switchbuttonContentView.setPadding(0, fp.getSwitchBoxTop(), 0, 0);
                    LinearLayout switchbody = new LinearLayout(_context);
                    switchbody.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, fp.getSwitchBoxHeight()));
                    switchbody.setPadding(1, 1, 1, 1);
                    switchbody.setOrientation(LinearLayout.VERTICAL);
                    switchbody.setBackgroundResource(R.drawable.framework_quarador_form_switch);
                    _switchbuttonContentView.addView(switchbody);
                    int boxheight = fp.getSwitchBoxHeight(); 
                    int btnheight = 0;
                    for(int i = 0; i < fmc; i++)
                    {
                        if(null != fp.getSwitchButton(i))
                            btnheight += 60;
                    }
                    // Box 400 with three non-null buttons uses 180, leaving (400 - 180) / 4 = 55
                    // pixels per gap. The divisor counts null slots as well, and when the gap is
                    // zero or less no buttons are added.
                    int spacheight = (boxheight - btnheight) / (fmc + 1);
                    if(spacheight > 0)
                    {
                        SwitchButton sb = null;
                        SwitchButtonLayout switchbtn = null;
                        for (int i = 0; i < fmc; i++)
                        {
                            sb = fp.getSwitchButton(i);
                            if (null == sb)
                                continue;
                            String txt = getTextVertical(sb.getText());
                            // The label text is stacked one character per line, and its color is
                            // picked from the selection state at build time; changeSwitchButton
                            // redraws it on later changes.
                            switchbtn = getSwitchButton(fp.getDebug(), sb.isSelected(), txt, 60, sb.isSelected() ? sb.getTextSelectedColor() : sb.getTextColor(), sb.getTextSize(), spacheight);
                            if(null != switchbtn)
                            {
                                switchbtn.setCanSelected(sb.isCanSelected());
                                switchbtn.setTextColor(sb.getTextColor());
                                switchbtn.setSelectedTextColor(sb.getTextSelectedColor());
                                switchbtn.setText(txt);
                                switchbtn.setTextSize(sb.getTextSize());
                                switchbtn.setSwitchEvent(sb.getEventValue());
                                switchbtn.setMutilClick(sb.getMutilClick());
                                switchbtn.setOnClickListener(this);
                                
                                switchbody.addView(switchbtn);
                                _switch_btn_list.add(switchbtn);
                            }
                        }
                    }
                }
                else if(1 == _titledoc || 2 == _titledoc)//右侧 or 顶级
                {
                    // Right and top docking build one button per non-null entry; every button
                    // except the one at the last index gets a separator.
                    SwitchButton sb = null;
                    SwitchButtonLayout switchbtn = null;
                    for (int i = 0; i < fmc; i++)
                    {
                        switchbtn = null;
                        sb = fp.getSwitchButton(i);
                        if (null == sb)
                            continue;
                                                
                        if(1 == _titledoc)
                        {
                            // Right docking uses stacked text and raw pixel sizes from getVWidth
                            // and getVHeight.
                            switchbtn = getSwitchButton1(sb.getTypeface(), i != (fmc - 1), sb.isSelected(), getTextVertical(sb.getText()), sb.getVWidth(), sb.getVHeight(), sb.getTextColor(), sb.getTextSelectedColor(), sb.getTextSize());                            
                        }
                        else if(2 == _titledoc)
                        {
                            // Top docking keeps the text on one line and passes dip sizes from
                            // getHWidth and getHHeight, which getSwitchButton2 scales.
                            switchbtn = getSwitchButton2(sb.getTypeface(), i != (fmc - 1), sb.isSelected(), sb.getText(), sb.getHWidth(), sb.getHHeight(), sb.getTextColor(), sb.getTextSelectedColor(), sb.getTextSize());                            
                        }
                        
                        if(null != switchbtn)
                        {
                            // The stored id lets setSwitchButtonVisibility find this button later;
                            // left-docked buttons never get one.
                            switchbtn.setSwitchBtnID(sb.getId());
                            switchbtn.setCanSelected(sb.isCanSelected());
                            switchbtn.setTextColor(sb.getTextColor());
                            switchbtn.setSelectedTextColor(sb.getTextSelectedColor());
                            switchbtn.setText(sb.getText());
                            switchbtn.setTextSize(sb.getTextSize());
                            switchbtn.setSwitchEvent(sb.getEventValue());
                            switchbtn.setMutilClick(sb.getMutilClick());
                            switchbtn.setOnClickListener(this);
                            
                            _switchbuttonContentView.addView(switchbtn);
                            _switch_btn_list.add(switchbtn);
                        }
                    }                   
                }
            }
        }
        catch (Exception err)
        {
            Log.e("Form", "refreshme error", err);
        }
    }
    
    /**
     * 获取右侧停靠时使用的开关按钮
     * @param tf 文本字体
     * @param hassplit 是否需要分隔线
     * @param selected 是否选中的状态
     * @param txt 显示的标题文本
     * @param w 开关按钮的宽
     * @param h 开关按钮的高
     * @param textColor 未选中的文本颜色
     * @param textSelectedColor 选中的文本颜色
     * @param textsize 文本大小
     * @return 开关按钮布局
     */
    private SwitchButtonLayout getSwitchButton1(Typeface tf, boolean hassplit, boolean selected, String txt, int w, int h, int textColor, int textSelectedColor, float textsize)
    {
        try
        {
            // Builds a vertical button of w by h raw pixels: a weighted row with a 4-pixel
            // selection bar on its left and the centred label, then an optional 2-pixel separator
            // line below with 6-pixel side margins.
            SwitchButtonLayout layout1 = new SwitchButtonLayout(_context);
            if (null == layout1)
                return null;
            
            // The selection flag is kept on the layout, where changeSwitchButton reads and changes
            // it.
            layout1.setXZ(selected);

            android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(w, h);
            layout1.setLayoutParams(lp);
            layout1.setOrientation(LinearLayout.VERTICAL);
            
            LinearLayout ll_0 = new LinearLayout(_context);
            android.widget.LinearLayout.LayoutParams lp1 = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
            lp1.weight = 1;
            ll_0.setOrientation(LinearLayout.HORIZONTAL);
            ll_0.setLayoutParams(lp1);
            
            android.widget.LinearLayout.LayoutParams lp2 = new android.widget.LinearLayout.LayoutParams(4, LayoutParams.MATCH_PARENT);           
            lp2.gravity = Gravity.LEFT;
            LinearLayout ll_1 = new LinearLayout(_context);
            ll_1.setLayoutParams(lp2);
            ll_1.setBackgroundResource(R.drawable.framework_quarador_form_title_select);
            // INVISIBLE rather than GONE keeps the 4 pixels reserved, so the label does not shift
            // when the selection moves.
            ll_1.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            ll_0.addView(ll_1);
            // Registering the bar and the label lets changeSwitchButton toggle them without
            // rebuilding the button.
            layout1.setSelectViewByTitleDoc2(ll_1);
            
            android.widget.LinearLayout.LayoutParams lp3 = new android.widget.LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            lp3.weight = 1;
            LinearLayout ll_11 = new LinearLayout(_context);
            ll_11.setLayoutParams(lp3);
            ll_11.setGravity(Gravity.CENTER);
            ll_11.setOrientation(LinearLayout.HORIZONTAL);
            ll_0.addView(ll_11);
            
            LayoutParams lp4 = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            TextView tv = new TextView(_context);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(lp4);
            tv.setText(txt);
            tv.setTypeface(tf);
            if (selected)
                tv.setTextColor(textSelectedColor);
            else
                tv.setTextColor(textColor);
            
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textsize);
            ll_11.addView(tv);
            layout1.setSelectTextViewByTitleDoc2(tv);
            
            layout1.addView(ll_0);
            
            if (hassplit)
            {
                android.widget.LinearLayout.LayoutParams lp5 = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
                lp5.setMargins(6, 0, 6, 0);
                LinearLayout ll_split = new LinearLayout(_context);
                ll_split.setLayoutParams(lp5);
                ll_split.setOrientation(LinearLayout.HORIZONTAL);
                ll_split.setBackgroundColor(Color.parseColor("#cecece"));
                layout1.addView(ll_split);
            }

            return layout1;
        }
        catch (Exception err)
        {
            // Any failure yields null, and refreshme then skips this entry.
            return null;
        }
    }
    
    /**
     * 获取水平开关按钮
     * @param tf 文本字体
     * @param hassplit 是否需要分隔线
     * @param selected 是否选中的状态
     * @param txt 显示的标题文本
     * @param w 开关按钮的宽
     * @param h 开关按钮的高
     * @param textColor 未选中的文本颜色
     * @param textSelectedColor 选中的文本颜色
     * @param textsize 文本大小
     * @return 开关按钮布局
     */
    private SwitchButtonLayout getSwitchButton2(Typeface tf, boolean hassplit, boolean selected, String txt, int w, int h, int textColor, int textSelectedColor, float textsize)
    {
        try
        {
            // Builds a horizontal button: a weighted column with the centred label above a 4-pixel
            // selection bar, then an optional 2-pixel vertical separator on the right with 6-pixel
            // top and bottom margins.
            SwitchButtonLayout switchbtn = new SwitchButtonLayout(_context);
            if(null != switchbtn)
            {
                switchbtn.setXZ(selected);
                
                // Sizes are dip: w 80 and h 40 at density 1.5 give 120 by 60 pixels.
                android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams((int)(w * _density), (int)(h * _density));
                switchbtn.setLayoutParams(lp);
                switchbtn.setOrientation(LinearLayout.HORIZONTAL);

                
                LinearLayout ll_0 = new LinearLayout(_context);
                android.widget.LinearLayout.LayoutParams lp1 = new android.widget.LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                lp1.weight = 1;
                ll_0.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                ll_0.setLayoutParams(lp1);
                ll_0.setOrientation(LinearLayout.VERTICAL);
                
                android.widget.LinearLayout.LayoutParams lp2 = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
                lp2.weight = 1;
                LinearLayout ll_2 = new LinearLayout(_context);
                ll_2.setGravity(Gravity.CENTER);
                ll_2.setLayoutParams(lp2);
                ll_0.addView(ll_2);
                
                android.widget.LinearLayout.LayoutParams lp3 = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp3.gravity = Gravity.CENTER;
                TextView tv = new TextView(_context);
                tv.setLayoutParams(lp3);
                tv.setText(txt);
                tv.setTypeface(tf);
                if (selected)
                    tv.setTextColor(textSelectedColor);
                else
                    tv.setTextColor(textColor);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textsize);
                ll_2.addView(tv);
                switchbtn.setSelectTextViewByTitleDoc2(tv);
                
                android.widget.LinearLayout.LayoutParams lp4 = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 4);
                
                LinearLayout ll_1 = new LinearLayout(_context);
                ll_1.setLayoutParams(lp4);
                ll_1.setBackgroundResource(R.drawable.framework_quarador_form_title_select);
                // Hidden with INVISIBLE so the bar keeps its height and the label stays put when
                // the selection changes.
                ll_1.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
                ll_0.addView(ll_1);
                switchbtn.setSelectViewByTitleDoc2(ll_1);
                
                switchbtn.addView(ll_0);
                
                if(hassplit)
                {
                    android.widget.LinearLayout.LayoutParams lp5 = new android.widget.LinearLayout.LayoutParams(2, LayoutParams.MATCH_PARENT);
                    lp5.setMargins(0, 6, 0, 6);
                    LinearLayout ll_split = new LinearLayout(_context);
                    ll_split.setLayoutParams(lp5);
                    ll_split.setOrientation(LinearLayout.HORIZONTAL);
                    ll_split.setBackgroundColor(Color.parseColor("#cecece"));
                    switchbtn.addView(ll_split);
                }
                
                return switchbtn;
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * 获取开关按钮
     * @param debug
     * @param selected
     * @param text
     * @param height
     * @param textcolor
     * @param textsize
     * @param topsize
     * @return
     */
    private SwitchButtonLayout getSwitchButton(boolean debug, boolean selected, String text, int height, int textcolor, float textsize, int topsize)
    {
        SwitchButtonLayout layout1 = null;
        try
        {
            // Full-width button of the given pixel height whose top margin is the gap computed in
            // refreshme.
            android.widget.LinearLayout.LayoutParams ll = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            ll.setMargins(0, topsize, 0, 0);

            layout1 = new SwitchButtonLayout(_context);
            layout1.setLayoutParams(ll);
            layout1.setXZ(selected);
            // A selected button gets the highlight drawable; an unselected one gets a solid debug
            // color only when debug is on and otherwise no background.
            if (selected)
                layout1.setBackgroundResource(R.drawable.framework_quarador_form_switch_btn);
            else if (debug)
                layout1.setBackgroundColor(0xFF0000FF);

            android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            TextView tv = new TextView(_context);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(lp);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textsize);
            tv.setTextColor(textcolor);
            tv.setText(text);
            layout1.addView(tv);
        }
        catch (Exception err)
        {
            layout1 = null;
        }

        return layout1;
    }

    /**
     * 将字符串转为竖排文本，每个字符占一行
     * @param txt
     * @return
     */
    private String getTextVertical(String txt)
    {
        // Null yields an empty string.
        if (null == txt)
            return "";

        // Text that already has a line break is taken as laid out by the caller and returned
        // unchanged.
        if (txt.indexOf("\n") != -1)
            return txt;

        String ret = "";
        char ch = ' ';
        // Puts a line break after every character except the last, so "ABC" becomes "A\nB\nC"; an
        // empty string stays empty.
        for (int i = 0; i < txt.length(); i++)
        {
            ch = txt.charAt(i);
            if (i == txt.length() - 1)
                ret += ch;
            else
                ret += ch + "\n";
        }

        return ret;
    }

    @Override
    public void refreshByTime()
    {
    }

    @Override
    public void refresh()
    {
        // Reapplies the stored pixel geometry without rebuilding anything; it does nothing before
        // init or after OnDestroy.
        if (null == _mainview || null == _formview)
            return;

        _mainview.updateViewLayout(_formview, new AbsoluteLayout.LayoutParams(_width, _height, _left, _top));
    }

    @Override
    public View getView()
    {
        // The frame supplies no content view and no FormParameter of its own.
        return null;
    }

    @Override
    public FormParameter getFormParameter()
    {
        return null;
    }

    @Override
    public LinearLayout getTitlebuttonContentView()
    {
        return _titlebuttonContentView;
    }

    @Override
    public LinearLayout getBodyView()
    {
        return _contentview;
    }
    
    public LFView getLFView()
    {
        return _lfview;
    }
    
    public void setLFView(LFView flv)
    {
        // Shows new content in the body, or refreshes the current content when the same object is
        // passed again. Exceptions are swallowed, so a failure leaves the form partly updated.
        try
        {
            // Any earlier setVisibleType(false) is undone even when flv is null.
            _visible = true;
            if(null == flv)
                return;

            // For the same content only parameters, view and timer are refreshed; the timer
            // restarts with the content's current interval, so a changed interval takes effect
            // here.
            if(_lfview == flv)
            {
                FormParameter fp = flv.getFormParameter();
                if(null != fp)
                    refreshme(fp);
                
                _lfview.refresh();
                
                //定时刷新
                if(null != _refreshByTimetaskHandle)
                {
                    _refreshByTimetaskHandle.removeCallbacks(_refreshByTimetaskRunnable);
                    if(_lfview.getRefreshByTime() > 0)
                        _refreshByTimetaskHandle.postDelayed(_refreshByTimetaskRunnable, _lfview.getRefreshByTime());                       
                }
                return;
            }
            
            // Different content: the old content is destroyed and the title, title buttons and
            // switch buttons are cleared before the new one is set up.
            if(null != _lfview)
                _lfview.OnDestroy();
            _lfview = null;
            
            setTitle("");
            if(null != _titlebuttonContentView)
                _titlebuttonContentView.removeAllViews();
            if(null != _switchbuttonContentView)
            {
                _switch_btn_list.clear();
                _switchbuttonContentView.removeAllViews();
            }

            //判断是否需要先刷新FormPrameter
            FormParameter fp = flv.getFormParameter();
            if(null != fp)
            {
                // A different docking side needs other layouts and view ids, so the form is torn
                // down and rebuilt; _lfview is already null here, so OnDestroy destroys no
                // content.
                if(getTitledoc() != fp.getTitledoc())//重新初始化
                {
                    setTitledoc(fp.getTitledoc());
                    OnDestroy();
                    init();
                }

                refreshme(fp);
            }
            
            // Level and back-key behaviour are synchronised with the new content right after it
            // becomes current.
            _lfview = flv;
            _lfview.setFormLevel(_level);
            
            _backkeyclose = _lfview.getBackKeyClose();
            
            if(null != _contentview)
            {
                _contentview.removeAllViews();
                // The content is initialised before its view is requested, and refreshed only when
                // it supplies a view; without a body, the content is never initialised.
                _lfview.init();
                if(null != _lfview.getView())
                {
                    _contentview.addView(_lfview.getView(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    _lfview.refresh();
                }
            }
            
            //定时刷新
            if(null == _refreshByTimetaskRunnable)
            {                
                // Created once and reused across content swaps; it reads _lfview on each run, so
                // it always refreshes the current content.
                _refreshByTimetaskRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(null != _refreshByTimetaskHandle)
                        {
                            // The loop stops itself once the form is GONE, and does not reschedule
                            // when the interval is zero or less. getVisibility returns -1 when the
                            // root is gone, which does not count as GONE.
                            if(null != _lfview)
                            {
                                // 判断窗体是否已隐藏，如果隐藏，则不进行刷新
                                if(getVisibility() == View.GONE)
                                {
                                    _refreshByTimetaskHandle.removeCallbacks(_refreshByTimetaskRunnable);
                                }
                                else
                                {
                                    _lfview.refreshByTime();
                                    if (_lfview.getRefreshByTime() > 0)
                                        _refreshByTimetaskHandle.postDelayed(this, _lfview.getRefreshByTime());
                                }
                            }
                        }
                    }
                };
            }
            
            // A no-argument Handler binds to the calling thread's Looper, so the timed refresh
            // runs on the thread that called setLFView.
            if(null == _refreshByTimetaskHandle)
                _refreshByTimetaskHandle = new Handler();
            
            if(null != _refreshByTimetaskHandle)
            {
                // Removing first keeps at most one pending run from this path; an interval of 5000
                // runs the content's refresh 5000 ms later and then every 5000 ms while visible.
                _refreshByTimetaskHandle.removeCallbacks(_refreshByTimetaskRunnable);
                if (_lfview.getRefreshByTime() > 0)
                    _refreshByTimetaskHandle.postDelayed(_refreshByTimetaskRunnable, _lfview.getRefreshByTime());
            }
        }
        catch(Exception err)
        {
            
        }
    }

    /**
     * 设置窗体是否允许显示，为false时窗体始终隐藏
     * @param visible
     */
    public void setVisibleType(boolean visible)
    {
        // Stored only; it takes effect at the next setVisibility call.
        _visible = visible;
    }
    
    public void setVisibility(int v)
    {
        if(null == _formview)
            return;
        
        // A blocked form is hidden whatever value is requested.
        if(!_visible)
            _formview.setVisibility(View.GONE);
        else
            _formview.setVisibility(v);
    }
    
    public int getVisibility()
    {
        // -1 stands for no root view, which matches none of the platform visibility constants.
        return null == _formview ? -1 : _formview.getVisibility();
    }

    /**
     * Drag state captured on touch down: view width, view left edge and raw finger x, plus the
     * current finger offset.
     */
    private int vw, vh;
    private float vx;
    private float x;
    private int mx;
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning false lets the event continue to other handlers when dragging is off.
        if (!canmove)
            return false;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                vw = v.getWidth();
                vh = v.getHeight();
                vx = v.getLeft();
                // No break here: touch down falls into the move case with offset 0, laying the
                // view out where it already is.
                x = event.getRawX();
                // 按下后继续执行移动处理
            case MotionEvent.ACTION_MOVE:
                // Only horizontal movement applies; vertically the view is pinned between _top and
                // the screen height minus _bottom. Down at x 300 with left 100, then a move to
                // 350, gives offset 50 and left 150.
                mx = (int) (event.getRawX() - x);
                v.layout((int) (mx + vx), _top, (int) (vw + mx + vx), _winheight - _bottom);
                break;
            case MotionEvent.ACTION_UP:
                // On release the view snaps back to _left, since _left is not updated by dragging;
                // use move to shift the window for good.
                if (_left != v.getLeft())
                    v.layout(_left, _top, _left + _width, _winheight - _bottom);
                break;
        }

        // Every event is consumed while dragging is enabled.
        return true;
    }
    
    /**
     * 
     * @param callback 是否需要进行回调
     */
    public void close(boolean callback)
    {
        // 关闭窗体前，同时关闭子窗体
        if (null != _lfview)
        {
            // With callback on, the content may veto the close through LFMsgCall(-10): a non-null
            // result whose text is not "true", ignoring case, stops the close, while null allows
            // it.
            if(callback)
            {
                Object ret = _lfview.LFMsgCall(-10);
                if(null != ret && !Boolean.valueOf(ret.toString()))
                    return;
            }
            // Child forms of the content are closed before this form is hidden.
            _lfview.closeChildForm(callback);
        }
        // Closing only hides the window; views and content stay alive for reuse until OnDestroy.
        setVisibility(View.GONE);
    }
    
    @Override
    public void onClick(View v)
    {
        // Matches the close button ids of all three layouts; any other clicked view is treated as
        // a switch button.
        if(null == v)
            return;
        
        //关闭窗体按钮
        if (R.id.framework_quarador_form_titletop_title_close_btn == v.getId() 
                || R.id.framework_quarador_form_titleleft_title_close_btn == v.getId() 
                || R.id.framework_quarador_form_titleright_title_close_btn == v.getId())
        {
            close(true);
        }
        else  // 切换开关按钮
            changeSwitchButton(v);

    }
    
    private void changeSwitchButton(View v)
    {
        // A click on the selected button resends its event only when repeated clicks are allowed.
        // A click on another button moves the selection to it if it can be selected, then sends
        // its event to the content.
        if (v instanceof SwitchButtonLayout)
        {
            SwitchButtonLayout curent = (SwitchButtonLayout)v;
            if (null == curent)
                return;
            if (curent.getXZ())
            {
                if(curent.getMutilClick())
                {
                    if(null != _lfview)
                        _lfview.LFMsgCall(curent.getSwitchEvent());
                }
            }
            else
            {
                SwitchButtonLayout sbl = null;
                View selectedView = null;
                
                // A button that cannot be selected keeps the current selection but still sends its
                // event below, acting as a plain action button.
                if(curent.isCanSelected())
                {
                    for (int i = 0; i < _switch_btn_list.size(); i++)
                    {
                        sbl = _switch_btn_list.get(i);
                        if (null == sbl || !sbl.getXZ())
                            continue;

                        sbl.setXZ(false);
                        
                        // Left-docked buttons are redrawn by replacing their label view, because
                        // they register no bar or label to toggle; right and top buttons only hide
                        // the bar and recolour the label.
                        if(0 == _titledoc)
                        {
                            sbl.removeAllViews();
                            sbl.setBackgroundDrawable(null);

                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                            lp.gravity = Gravity.CENTER;
                            TextView tv = new TextView(_context);
                            tv.setGravity(Gravity.CENTER);
                            tv.setLayoutParams(lp);
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sbl.getTextSize());
                            tv.setTextColor(sbl.getTextColor());
                            tv.setText(sbl.getText());
                            sbl.addView(tv);
                        }
                        else if(1 == _titledoc || 2 == _titledoc)
                        {
                            selectedView = sbl.getSelectViewByTitleDoc2();
                            if(null != selectedView)
                                selectedView.setVisibility(View.INVISIBLE);
                            
                            selectedView = sbl.getSelectTextViewByTitleDoc2();
                            if(null != selectedView)
                                ((TextView)selectedView).setTextColor(sbl.getTextColor());
                        }                       
                        // Stops after the first selected button, since the bar keeps one selection
                        // at a time.
                        break;
                    }

                    // The clicked button is styled as selected in the same way its old counterpart
                    // was unstyled.
                    if(0 == _titledoc)
                    {
                        curent.setBackgroundResource(R.drawable.framework_quarador_form_switch_btn);
                        curent.removeAllViews();

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        lp.gravity = Gravity.CENTER;
                        TextView tv = new TextView(_context);
                        tv.setGravity(Gravity.CENTER);
                        tv.setLayoutParams(lp);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, curent.getTextSize());
                        tv.setTextColor(curent.getSelectedTextColor());
                        tv.setText(curent.getText());
                        curent.addView(tv);
                    }
                    else if(1 == _titledoc || 2 == _titledoc)
                    {
                        selectedView = curent.getSelectViewByTitleDoc2();
                        if(null != selectedView)
                            selectedView.setVisibility(View.VISIBLE);
                        
                        selectedView = curent.getSelectTextViewByTitleDoc2();
                        if(null != selectedView)
                            ((TextView)selectedView).setTextColor(curent.getSelectedTextColor());
                    }                  

                    // The flag is set after the restyling so the next click on this button takes
                    // the already-selected path.
                    curent.setXZ(true);
                }
               
                // The event value goes to the hosted content whether or not the selection changed.
                if(null != _lfview)   
                    _lfview.LFMsgCall(curent.getSwitchEvent());
            }
        }
    }

    
    /**
     * 移动窗体视图的位置
     * @param x
     * @param y
     */
    public void move(int x, int y)
    {
        // Shifts the stored origin and re-lays out the window, so unlike a drag the new position
        // lasts; _left 20 with x 30 becomes 50. Exceptions are swallowed.
        try
        {
            if(_formview == null || _formview == null)
                return;

            _left = _left + x;
            _top = _top + y;
            _mainview.updateViewLayout(_formview, new AbsoluteLayout.LayoutParams(_width, _height, _left, _top));
        }

        catch (Exception err)
        {
        }
    }

    
    /**
     * 停靠窗体，或取消停靠窗体
     * @param doc true：停靠，false：取消停靠
     */
    public void setDoc(boolean doc)
    {
        if(_formview == null)
            return;
        // Docking turns dragging off and undocking turns it back on, even when the position below
        // is left unchanged.
        canmove = !doc;
        // A right-docked form at level 0 keeps its position.
        if(getLevel() == 0 && getTitledoc() == 1)
            return;
        
        // Docked x is _docleft + _level * _docspacing: 10 + 2 * 30 = 70 for level 2; undocking
        // returns to _left, both at the stored _top.
        if(doc)
            _mainview.updateViewLayout(_formview, new AbsoluteLayout.LayoutParams(_width, _height, _docleft + _level * _docspacing, _top));
        else
            _mainview.updateViewLayout(_formview, new AbsoluteLayout.LayoutParams(_width, _height, _left, _top));
    }
}
