/*
 * Draws a labelled row on top of a TextView: a left title area showing either measured text or a
 * scaled image, the TextView's own text in the middle, a right end area showing text or an image,
 * plus an optional split line and border lines. Callers configure it through setters, mostly in
 * dp, and the real work happens at measure time. onMeasure calls initTextDraw, which builds the
 * StaticLayouts, sizes the title and end areas and pushes them into the real padding before
 * TextView measures its own text. onDraw then places the title and end content by their gravities
 * and strokes the lines with a lazily created Paint, while the overridden setPadding only records
 * the caller's padding for initTextDraw. Once a click listener is set, onTouchEvent treats the
 * right area as a button that notifies OnLLableViewButtonClickListener and, for the delete image,
 * clears the text.
 */
package com.quarador.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.FrameworkManager;
import com.quarador.android.R;
import com.quarador.android.UIManager;

/**
 * Description:组合控件<br>
 */
public class LLableView extends TextView {

     
    /**
     * Cleared by OnDestroy. After that sp2px returns its input unchanged, both gravity setters do
     * nothing, and zoomDrawable fails inside its try block and yields null, so images with a set
     * size stop being drawn.
     */
    private Context          _context       = null;           //上下文
    /**
     * Read once in init from FrameworkManager and used to turn every dp argument of the setters
     * into pixels; for example, setTitleWidth(80) at density 2 stores 160px.
     */
    private float            _density       = 1.0f;           //屏幕密度

    //画笔
    private Paint            _paint         = null;

    /**
     * Stored as an absolute gravity by setTitleGravity. onDraw tests its vertical bits for both
     * the title image and the title text, but its horizontal bits only for the image, since text
     * lines are aligned by _titleAlignment.
     */
    private int              _titleGravity  = Gravity.CENTER; //左边文本对齐方式
    private float            _textSize      = UIManager.getInstance().FontSize16; //文字大小
    private Typeface         _textTypeface  = Typeface.DEFAULT; //文本字体
    /**
     * Rebuilt by initTextDraw on each measure while the title text is visible and non-null; onDraw
     * draws it whenever the title image is not VISIBLE.
     */
    private StaticLayout     _titleTextDraw = null;           //左边文本绘制画笔
    private int              _titleTextVisibility = View.VISIBLE; //左边是否可见 默认值 可见
    /**
     * Filled from the content only while it is 0 or less, so after the first measure or a
     * setTitleWidth call it stays fixed and any later, longer title wraps inside it.
     */
    private int              _titleWidth    = 0;              //文本内容宽度 包含画笔宽度与间距宽度 实际宽度 = _titleWidth - _strokeWidth*2 - _splitLineSpaceWidth;
    private String           _titleText     = null;           //文本内容
    private int              _titleTextColor =  Color.BLACK;  //文本颜色 默认黑色
    /**
     * Changed only by setTitleGravity; until then title lines use ALIGN_OPPOSITE, even though
     * _titleGravity starts as CENTER.
     */
    private Alignment        _titleAlignment = Alignment.ALIGN_OPPOSITE; //左边文本布局对齐方式
    private boolean          _isShowTitleSplitLine = false;   //是否显示分割线
    private int              _splitLineSpaceWidth = 0;                 //分割线与文本内容距离
    private int              _titleImgvisibility = View.GONE;     //左边图片是否可见
    private Drawable         _titleImg = null;                //图片
    /**
     * In pixels. getDrawable scales the image only when both width and height are above 0;
     * otherwise the drawable keeps its intrinsic size.
     */
    private float            _titleImgWidth  = 0;                    //左边图片宽度
    private float            _titleImgHeight = 0;                    //左边图片高度
    /**
     * Passed to Drawable.setAlpha for the title image on every draw, from 0 (transparent) to 255
     * (opaque); the end image gets no alpha call.
     */
    private int              _titleImagAlpha = 255;

    /**
     * Layout for the right-hand text, built by initTextDraw with _endWidth as its wrap width.
     */
    private StaticLayout     _endTextDraw = null;
    private int              _endGravity = Gravity.CENTER;
    /**
     * Starts GONE, so the end area shows nothing until its text or its image is made visible; the
     * two setters keep these alternatives exclusive.
     */
    private int              _endTextVisibility = View.GONE;
    /**
     * Pixel width of the right area. It is added to the right padding and also used as the touch
     * hit zone. When it is 0 or less, it is taken from the end text's desired width or the scaled
     * end image width.
     */
    private int              _endWidth    = 0;
    private String           _endText     = null;
    private Typeface         _endTextTypeface = Typeface.DEFAULT;
    private int              _endTextColor = Color.BLACK;
    /**
     * Changed only by setEndGravity; until then end text lines use ALIGN_OPPOSITE.
     */
    private Alignment        _endAlignment = Alignment.ALIGN_OPPOSITE;
    private int              _endImgvisibility = View.GONE;
    private Drawable         _endImg = null;
    private float            _endImgWidth  = 0;
    private float            _endImgHeight = 0;

    /**
     * The four caller paddings are kept apart from TextView's real padding, which initTextDraw
     * widens by the title and end areas.
     */
    private int              _paddingLeft = 0;
    private int              _paddingTop = 0; //上边距
    private int              _paddingRight = 0; 
    private int              _paddingBottom = 0; //下边距

    private boolean          _isShowBorderLeft = false;//左边框是否显示 

    private boolean          _isShowBorderTop = false;//上边框是否显示 

    private boolean          _isShowBorderRight = false;//右边框是否显示 

    private boolean          _isShowBorderBottom = false;//下边框是否显示

    private int              _borderColor = Color.parseColor("#c7c7c7"); //边框颜色

    private int              _borderAlpha = 255;    //边框透明度 0为完全透明 到255  为完全不透明

    /**
     * Set to 1dp by init. Title sizing reserves two strokes, and every line is drawn half a stroke
     * inside its edge so the whole stroke falls inside the view.
     */
    private float            _strokeWidth = 0;        //边框宽度，单位px

    /**
     * True by default. It becomes false once a click listener or a button listener is set, which
     * switches onTouchEvent to hit-testing the end area and always reporting the event as
     * consumed; nothing here sets it back to true.
     */
    private boolean          _focusable    = true;

    /**
     * 是否是清空。如果LLableView的右边是一个清空按钮，那个按钮清空时置为真
     */
    private boolean          _isclean     = false;     

    /**
     * Called on ACTION_UP inside the end area, and only while _focusable is false.
     */
    private OnLLableViewButtonClickListener _buttonClick = null; //按钮点击事件监听

    //构造方法
    public LLableView(Context context)
    {
        // Field initializers have already run when init executes, so init's super.setTextSize
        // receives the UIManager default size.
        super(context);
        _context = context;
        init();
    }

    /****
     * @param drawable
     * @return 由Drawable获取Bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable){
        // Any failure returns null. One example is a drawable with no intrinsic size (-1), which
        // makes createBitmap throw on a non-positive size.
        try {
            if (drawable != null) {
                // Non-opaque drawables get ARGB_8888 so their transparency survives; opaque ones
                // use the smaller RGB_565.
                Config config=drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;
                if (config != null) {
                    Bitmap bitmap = Bitmap.createBitmap(
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), config);
                    if (bitmap != null) {
                        Canvas canvas = new Canvas(bitmap);
                        if (canvas != null) {
                            // Bounds must match the bitmap before draw; otherwise the drawable
                            // paints into whatever bounds it had before, possibly empty ones.
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());
                            drawable.draw(canvas);
                            return bitmap;
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * @param drawable
     * @param w
     * @param h
     * @return 根据原Drawable压缩为指定宽度高度的新Drawable
     */
    private Drawable zoomDrawable(Drawable drawable,int w,int h)
    {
        Drawable newdrawable = null;
        try {
            if (drawable != null)
            {
                // Renders the drawable at its intrinsic size first, then resamples that bitmap
                // through a scaling matrix.
                Bitmap oldbmp = drawableToBitmap(drawable);
                if (oldbmp != null) {
                    Matrix matrix = new Matrix();
                    if (matrix != null) {
                        // Ratios of target size to intrinsic size; for example, a 96x64 drawable
                        // with w=48 and h=48 gives sx 0.5 and sy 0.75, so the aspect ratio is not
                        // kept.
                        float sx = ((float) w / drawable.getIntrinsicWidth());
                        float sy = ((float) h / drawable.getIntrinsicHeight());
                        matrix.postScale(sx, sy);
                        // The filter flag true smooths the resampled pixels instead of picking
                        // nearest pixels.
                        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0,
                                drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight(), matrix, true);
                        if (newbmp != null) {
                            // Needs _context. After OnDestroy this line throws, the exception is
                            // caught, and null is returned.
                            newdrawable = new BitmapDrawable(_context.getResources(), newbmp);
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
        return newdrawable;
    }

    /****
     * @param drawable
     * @param w
     * @param h
     * @return 宽高均大于0时按指定宽高缩放后的Drawable，否则原Drawable
     */
    private Drawable getDrawable(Drawable drawable,float w,float h)//pixel
    {
        // Starts from the original, so a null drawable or any non-positive size returns it
        // unscaled. The float pixel sizes are truncated, so 47.9 becomes 47.
        Drawable newdrawable = drawable;
        try {
            if (drawable != null) {

                if ((0 < w) && (0 < h)) {
                    int iw = (int) w;
                    int ih = (int) h;
                    newdrawable = zoomDrawable(drawable, iw, ih);
                }
            }
        } catch (Exception ex) {

        }
        return newdrawable;
    }

    /***
     * @param spValue
     * @return 由sp得到px
     */
    private float sp2px(float spValue) {
        try {
            if (_context != null) {
                final float fontScale = _context.getResources().getDisplayMetrics().scaledDensity;
                // For example, 16sp with scaledDensity 3 gives 48.5f; TextPaint.setTextSize takes
                // the float as is.
                return spValue * fontScale + 0.5f;
            }
        } catch (Exception ex) {

        }
        // Without a context, or if the lookup throws, the value comes back unscaled.
        return spValue;
    }

    /**
     * 绘制标题文本
     */
    private void initTextDraw()
    {
        // Tracks the tallest image need, including both strokes and the vertical padding, for
        // setMinHeight.
        int mHeight = 0;

        try {
            
                int width = 0;

                Drawable draw = null;


                // Title text and title image are alternatives: the image is considered only when
                // the title text is not VISIBLE.
                if(_titleTextVisibility==View.VISIBLE)
                {
                if (_titleText != null) {

                    TextPaint _mTextPaint = new TextPaint();

                    if (_mTextPaint != null) {
                        _mTextPaint.setColor(_titleTextColor);
                        // Uses the same sp value as TextView's own text, converted here because
                        // TextPaint works in pixels.
                        _mTextPaint.setTextSize(sp2px(_textSize));
                        _mTextPaint.setTypeface(_textTypeface);
                        _mTextPaint.setAntiAlias(true);
                        // Desired width is the widest line without wrapping, so an auto-sized
                        // title area fits the title without breaking it.
                        float len = Layout.getDesiredWidth(_titleText, 0,_titleText.length(), _mTextPaint);
                        width = (int) len;
                        if (_titleWidth <= 0) {
                            // Example at density 2: 60px of text plus two 2px strokes plus a 4px
                            // gap gives _titleWidth 68.
                            _titleWidth = (int) (width + (_strokeWidth*2) + _splitLineSpaceWidth);
                        }
                        // The wrap width subtracts the strokes and gap again (68 - 8 = 60 in the
                        // example). Math.max keeps a fixed _titleWidth smaller than that overhead
                        // from giving a negative width.
                        _titleTextDraw = new StaticLayout(_titleText, _mTextPaint,Math.max(0, (int)( _titleWidth - ((_strokeWidth*2) +  _splitLineSpaceWidth))), _titleAlignment, 1.0F, 0.0F, true);
                    }

                }
                }else 
                {
                    if(_titleImgvisibility==View.VISIBLE)
                    {
                        // The scaled copy is measured, so the area width and the minimum height
                        // follow _titleImgWidth and _titleImgHeight when both are set.
                        draw  = getDrawable(_titleImg, _titleImgWidth, _titleImgHeight);
                        if(draw!=null)
                        {
                            if(_titleWidth<=0)
                            {
                                _titleWidth = (int) (draw.getIntrinsicWidth() + (_strokeWidth*2) + _splitLineSpaceWidth);
                            }
                            // For example, a 48px image, a 2px stroke and 10px top and bottom
                            // padding ask for at least 4 + 20 + 48 = 72px.
                            mHeight = (int) ((_strokeWidth*2) + _paddingTop +_paddingBottom+ draw.getIntrinsicHeight());
                            }
                    }
            }

                // End text and end image are alternatives in the same way as the title text and
                // title image.
                if(_endTextVisibility == View.VISIBLE)
                {

                    if (_endText != null) {
    
                        TextPaint _mTextPaint = new TextPaint();
    
                        if (_mTextPaint != null) {
                            _mTextPaint.setColor(_endTextColor);
                            _mTextPaint.setTextSize(sp2px(_textSize));
                            // The end text is sized and styled with _textSize and _textTypeface,
                            // the same values as the title.
                            _mTextPaint.setTypeface(_textTypeface);
                            _mTextPaint.setAntiAlias(true);
    
                            // Measured only when no width is set, so after setEndWidth or an
                            // earlier measure the area stays fixed and longer end text wraps
                            // inside it.
                            if (_endWidth <= 0) {
                                float len = Layout.getDesiredWidth(_endText, 0,_endText.length(), _mTextPaint);
                                _endWidth = (int) len;
                                    }
                            _endTextDraw = new StaticLayout(_endText, _mTextPaint, _endWidth, _endAlignment, 1.0F, 0.0F, true);
                            }
    
                        }

                }else 
                {
                    if(_endImgvisibility==View.VISIBLE)
                    {
                        draw  = getDrawable(_endImg, _endImgWidth, _endImgHeight);
                        if(draw!=null)
                        {
                            if(_endWidth<=0)
                            {
                                // Unlike the title, no stroke or gap is added, so the right
                                // padding grows by exactly the image width.
                                _endWidth = draw.getIntrinsicWidth();
                            }
                            
                            // Keeps the larger of the title image and end image height needs.
                            if(mHeight<(int) ((_strokeWidth*2) + _paddingTop +_paddingBottom+ draw.getIntrinsicHeight()))
                            {
                                mHeight = (int) ((_strokeWidth*2) + _paddingTop +_paddingBottom+ draw.getIntrinsicHeight());
                            }
                            }
                    }
                
            }
            
            // Rows with text only leave mHeight at 0 and keep whatever minimum height was set
            // before.
            if(mHeight>0)
            {
                this.setMinHeight(mHeight);
            }
            // The real padding is the caller's padding plus the title area and split gap on the
            // left, and the end area on the right, so TextView lays out its text between them.
            // With _paddingLeft 10, _titleWidth 68 and gap 4, the left padding is 82.
            super.setPadding(_paddingLeft + _titleWidth + _splitLineSpaceWidth, _paddingTop,_paddingRight + _endWidth, _paddingBottom);
        } catch (Exception ex) {

        }
    }

    /**
     * 画笔初始化
     */
    private void initPaint()
    {
        // Created lazily. Its presence is what enables line drawing in onDraw, and it is kept once
        // created, so lines switched off later are suppressed only by their flags.
        if (_paint == null) {
            _paint = new Paint();
        }
        if (_paint != null) {
            _paint.setAntiAlias(true);
        }
    }

    /***
     * 初始化默认属性
     */
    private void init()
    {
        try {
            // A fresh view never clears its text from the end area until the delete image or
            // setEndImageCleanValue turns this on.
            _isclean      = false;

            _density      = FrameworkManager.getInstance().getDensity();

            // The border stroke defaults to 1dp and the split gap to 2dp, which is 2px and 4px at
            // density 2.
            _strokeWidth  = 1 * _density;

            _splitLineSpaceWidth = (int) (2 * _density);

            // TextView.setTextSize(float) takes sp, which matches the sp2px conversion used for
            // the title and end text.
            super.setTextSize(_textSize);

            super.setTextColor(Color.BLACK);

            Resources res = this.getResources();
            if (res != null) {
                // The default images are loaded but stay hidden, because both image visibilities
                // start as GONE.
                _titleImg = res.getDrawable(R.drawable.quarador_filetype_word);
                _endImg = res.getDrawable(R.drawable.quarador_add);
            }

        } catch (Exception ex) {

        }
    }

    /**
     * @param gravity
     * 右边布局方式 默认居中
     */
    public void setEndGravity(int gravity)
    {
        try {
            // Does nothing without a context, for example after OnDestroy.
            if (_context != null)
            {
                Configuration config = _context.getResources().getConfiguration();
                if (config != null) {
                        // Relative START/END values are resolved to LEFT/RIGHT using the layout
                        // direction at call time.
                        _endGravity = GravityCompat
                            .getAbsoluteGravity(gravity,ViewCompat.getLayoutDirection(this));
                    
                        // Masks compare whole bit patterns: LEFT is 0x03 and RIGHT is 0x05, so
                        // CENTER_HORIZONTAL (0x01) matches neither and falls through to
                        // ALIGN_CENTER.
                        if (Gravity.LEFT == (_endGravity & Gravity.LEFT)) {
                            _endAlignment = Alignment.ALIGN_NORMAL;
                    } else if (Gravity.RIGHT == (_endGravity & Gravity.RIGHT)) {
                        _endAlignment = Alignment.ALIGN_OPPOSITE;
                    } else {
                        _endAlignment = Alignment.ALIGN_CENTER;
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * @param visibility
     * 右边文本是否可见
     */
    public void setEndTextVisibility(int visibility)
    {
        _endTextVisibility = visibility;
        // Showing the end text hides the end image; hiding the text leaves the image setting as it
        // was.
        if(_endTextVisibility == View.VISIBLE)
        {
            _endImgvisibility = View.GONE;
        }
    }

    public void setEndImageCleanValue(boolean b)
    {
        // Lets callers set or clear the flag directly, since setEndImage only ever turns it on.
        _isclean = b;
    }

    public void setEndImage(Drawable drawable)
    {
        // Keeps the previous target size, so an earlier size still applies to the new drawable.
        _endImg = drawable;
    }

    public void setEndImage(Drawable drawable,float size)
    {
        _endImg = drawable;

        // Size is in dp: 24 at density 2 stores 48px in each direction.
        _endImgWidth = _density * size;
        _endImgHeight = _density * size;
    }

    public void setEndImage(Drawable drawable,float w,float h)
    {
        _endImg = drawable;

        _endImgWidth = _density * w;
        _endImgHeight = _density * h;
    }

    public void setEndImage(int img)
    {
        try {

                Resources res = this.getResources();
                if (res != null) {
                    _endImg = res.getDrawable(img);
                    // Choosing the delete resource turns on clearing of the text when the end area
                    // is tapped; any other resource leaves _isclean unchanged.
                    if(R.drawable.quarador_delete == img)
                {
                    _isclean = true;
                }
            }

        } catch (Exception ex) {

        }
    }

    public void setEndImage(int img,float size)
    {
        try {

                Resources res = this.getResources();
                if (res != null) {
                    _endImg = res.getDrawable(img);
                    if(R.drawable.quarador_delete == img)
                {
                    _isclean = true;
                }
            }

            // Reached only if the lookup did not throw, so a bad resource id leaves both the image
            // and its size as they were.
            _endImgWidth = _density * size;
            _endImgHeight = _density * size;

        } catch (Exception ex) {

        }
    }


    public void setEndImage(int img,float w,float h)
    {
        try {

            Resources res = this.getResources();
                if (res != null) {
                    _endImg = res.getDrawable(img);
                    if(R.drawable.quarador_delete == img)
                {
                    _isclean = true;
                }
            }

            _endImgWidth = _density * w;
            _endImgHeight = _density * h;

        } catch (Exception ex) {

        }
    }

    public void setEndImageVisibility(int visibility)
    {
        _endImgvisibility = visibility;
        // Showing the end image hides the end text; hiding the image leaves the text setting as it
        // was.
        if(_endImgvisibility == View.VISIBLE)
        {
            _endTextVisibility = View.GONE;
        }
    }

    public void setEndTextColor(int color)
    {
        _endTextColor = color;
    }

    public void setEndWidth(int width)
    {
        // Converts dp to px with truncation; a positive value stops initTextDraw from measuring
        // the end content.
        _endWidth  = (int)( width * _density);
    }

    public String getEndText()
    {
        return _endText;
    }

    public void setEndText(String text)
    {
        // Because _endWidth is measured only while it is 0 or less, new text after the first
        // measure wraps within the old width.
        _endText = text;
        // the end text's layout is built when measured
        requestLayout();
    }

    /**
     * @param visibility 设置标题是否可见 默认可见
     */
    public void setTitleTextVisibility(int visibility) {
    _titleTextVisibility = visibility;
    // Showing the title text hides the title image; hiding the text does not bring the image back.
    if(_titleTextVisibility == View.VISIBLE)
    {
        _titleImgvisibility = View.GONE;
    }
}
    
    /**
     * @param drawable
     * 设置图片
     */
    public void setTitleImage(Drawable drawable)
    {
        _titleImg = drawable;
    }
    
    public void setTitleImage(Drawable drawable,float size)
    {
        _titleImg = drawable;
    
        _titleImgWidth = _density * size;
        _titleImgHeight = _density * size;
    }

    public void setTitleImage(Drawable drawable,float w,float h)
    {
        _titleImg = drawable;

        _titleImgWidth = _density * w;
        _titleImgHeight = _density * h;
    }

    public void setTitleImage(int img)
    {
        try {

            Resources res = this.getResources();
                if (res != null) {
                    // Unlike setEndImage(int), no resource here turns on text clearing.
                    _titleImg = res.getDrawable(img);
            }

        } catch (Exception ex) {

        }
    }

    
    public void setTitleImage(int img,float size)
    {
        try {
        
            Resources res = this.getResources();
                if (res != null) {
                    _titleImg = res.getDrawable(img);
            }
        
            _titleImgWidth = _density * size;
            _titleImgHeight = _density * size;
        
        } catch (Exception ex) {
        
        }
    }
    
    
    public void setTitleImage(int img,float w,float h)
    {
        try 
        {
        
            Resources res = this.getResources();
                if (res != null) {
                    _titleImg = res.getDrawable(img);
            }
        
            // Reached only if the lookup did not throw; the size is converted from dp like the end
            // image size.
            _titleImgWidth = _density * w;
            _titleImgHeight = _density * h;
        
        } catch (Exception ex) {
        
        }
    }
    
    /**
     * @param visibility
     * 设置是否可见
     */
    public void setTitleImageVisibility(int visibility)
    {
        _titleImgvisibility = visibility;
        // Showing the title image hides the title text, and onDraw then skips the title layout.
        if(_titleImgvisibility == View.VISIBLE)
        {
            _titleTextVisibility = View.GONE;
        }
    }
    
    public void setTitleImgAlpha(int alpha)
    {
        _titleImagAlpha = alpha;
    }
    
    @SuppressLint("NewApi")
    public void setTitleGravity(int gravity)
    {
        try {
    
            if (_context != null) {
    
                Configuration config = _context.getResources().getConfiguration();
                if (config != null) {
                        // Resolved and mapped to a text alignment in the same way as in
                        // setEndGravity.
                        _titleGravity = GravityCompat
                            .getAbsoluteGravity(gravity,ViewCompat.getLayoutDirection(this));
                    
                        if (Gravity.LEFT == (_titleGravity & Gravity.LEFT)) 
                        {
                            _titleAlignment = Alignment.ALIGN_NORMAL;
                    } 
                        else if (Gravity.RIGHT == (_titleGravity & Gravity.RIGHT)) 
                    {
                        _titleAlignment = Alignment.ALIGN_OPPOSITE;
                    } 
                        else
                    {
                        _titleAlignment = Alignment.ALIGN_CENTER;
                    }
                }
            }
            
        } catch (Exception ex) {
    
        }
    }
    
    public void setTitleTextColor(int color)
    {
        _titleTextColor = color;
    }
    
    public void setTitleWidth(int width)
    {
        // Converts dp to px with truncation; a positive value stops initTextDraw from sizing the
        // title area from its content.
        _titleWidth  = (int)( width * _density);
    }
    
    public String getTitleText()
    {
        return _titleText;
    }
    
    public void setTitleText(String text)
    {
        _titleText = text;
        // the title text's layout is built when measured
        requestLayout();
    }

    /***
     * @param typeface
     * 文本字体
     */
    public void setTextTypeface(Typeface typeface)
    {
        // Applies to both the title and the end text at the next measure; TextView's own typeface
        // is not changed.
        _textTypeface = typeface;
    }

    /**
     * @param width
     * 设置分割线与文本距离
     */
    public void setTitleSpaceWidth(int width)
    {
        // Changes both the title wrap width and the left padding gap at the next measure; an
        // already computed _titleWidth is not recomputed.
        _splitLineSpaceWidth  = (int)( width * _density);
    }
    
    /**
     * @param isshow
     * 设置是否显示分割线
     */
    public void setTitleSplitLineVisibility(boolean isshow)
    {
        _isShowTitleSplitLine = isshow;
        // Enabling the line creates the paint; disabling it leaves the paint, and only the flag
        // then stops the line.
        if(isshow)
        {
            initPaint();
        }
    }
    
    /****
     * 设置边框是否可见
     * @param left 左边框可见
     * @param top 上边框可见
     * @param right 右边框可见
     * @param bottom 下边框可见
     */
    public void setBorderVisibility(boolean left,boolean top,boolean right,boolean bottom)
    {
        _isShowBorderLeft = left;
        _isShowBorderTop = top;
        _isShowBorderRight = right;
        _isShowBorderBottom = bottom;
        // Any visible edge needs the paint to exist, or onDraw draws no lines at all.
        if(left||top||right||bottom)
        {
            initPaint();
        }
        requestLayout();
    }
    
    /****
     * @param color
     * 设置边框颜色
     */
    public void setBorderColor(int color)
    {
        // Read on every draw; no invalidate is issued, so the change shows on the next redraw.
        _borderColor = color;
    }
    
    public int getBorderColor()
    {
        return _borderColor;
    }
    

    public void setBorderAlpha(int alpha)
    {
        _borderAlpha = alpha;
    }
    
    public int getBorderAlpha()
    {
        return _borderAlpha;
    }
    
    /***
     * @param width
     * 边框宽度，单位dp
     */
    public void setStrokeWidth(float width)
    {
        // Takes dp; for example, 1.5 at density 2 stores 3px, which also changes the title area
        // overhead at the next auto-sizing.
        _strokeWidth = width * _density;
    }
    
    public float getStrokeWidth()
    {
        // Returns dp by dividing out the density, the inverse of setStrokeWidth.
        return _strokeWidth/ _density;
    }
    
    /**
     * 设置字体大小
     */
     @Override
     public void setTextSize(float size)
     {
         // Stored so that sp2px sizes the title and end text the same as TextView's text at the
         // next measure.
         _textSize = size;
         super.setTextSize(size);
     }
    
    /**
     * @param listener
     * 设置点击事件
     */
    public void setOnLLableViewButtonClickListener(OnLLableViewButtonClickListener listener)
    {
        _buttonClick = listener;
         if(_buttonClick!=null)
         {
            // A non-null listener turns the end area into a button; passing null later does not
            // undo this.
            _focusable = false; 
        }
    }
    /**
     * 退出将要清空的属性
     */
    public void OnDestroy()
    {
        // After this call the button no longer fires, and every step that needs _context quietly
        // stops working.
        _buttonClick = null;
        _context = null;
    }

    /***
     * @param listener
     * 点击重写方法
     */
    @Override
    public void setOnClickListener(OnClickListener listener)
    {
        // A non-null listener also switches touch handling to end-area hit-testing; the listener
        // is still registered with TextView.
        if (listener != null) {
            _focusable = false;
        }
        super.setOnClickListener(listener);
    }

    @Override
    public void setPadding(int paddingLeft,int paddingTop,int paddingRight,int paddingBottom)
    {
        // Only recorded, not applied. initTextDraw passes these values, widened by the title and
        // end areas, to the real padding at the next measure.
        _paddingLeft = paddingLeft;
        _paddingRight = paddingRight;
        _paddingTop = paddingTop;
        _paddingBottom = paddingBottom;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Padding must be updated before super.onMeasure so that TextView measures its text inside
        // the reduced area.
        initTextDraw();
        if (LinearLayout.LayoutParams.WRAP_CONTENT == getLayoutParams().width) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            setMeasuredDimension(w, h);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed,int left,int top,int right,int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        try {
            // TextView's text is drawn first, so the title, the end content and the lines paint
            // over it.
            super.onDraw(canvas);
            if (canvas != null) {
                
                {
                // The title image takes precedence; the title text is drawn only while the image
                // is not VISIBLE.
                if (_titleImgvisibility == View.VISIBLE) 
                {
                        // A fresh scaled copy is rendered on every draw.
                        Drawable draw = getDrawable(_titleImg, _titleImgWidth,_titleImgHeight);
                        if (draw != null) {
                        canvas.save();
                        draw.setBounds(0, 0, draw.getIntrinsicWidth(),draw.getIntrinsicHeight());
                        int y = 0;
                        int x = 0;
                        if (Gravity.TOP == (_titleGravity & Gravity.TOP)) {
                            y = (int) _strokeWidth + _paddingTop;
                        } else if (Gravity.BOTTOM == (_titleGravity & Gravity.BOTTOM)) {
                            y = getHeight() + getScrollY() - draw.getIntrinsicHeight() - _paddingBottom - (int) _strokeWidth;
                        } else {
                            // Centred in the padded height: a height of 100, paddings of 10, no
                            // scroll and a 40px image give (100 - 20) / 2 - 20 + 10 = 30.
                            y = (getHeight() -
                                      _paddingTop - _paddingBottom+
                                      getScrollY()) / 2
                                      - draw.getIntrinsicHeight() / 2
                                      + _paddingTop;
                        }
                        
                        // A position at or above the top edge falls back to the top position
                        // inside the stroke and padding.
                        if(y<=0)
                        {
                            y = (int) _strokeWidth + _paddingTop;
                        }
                        
                        // LEFT places the image just inside the stroke. RIGHT ends it before the
                        // gap and stroke at the end of the title area. Anything else centres it on
                        // the title area.
                        if (Gravity.LEFT == (_titleGravity & Gravity.LEFT) 
                                 || Gravity.START == (_titleGravity & Gravity.START))
                        {
                            x = (int) _strokeWidth + _paddingLeft;
                        } else if (Gravity.RIGHT == (_titleGravity & Gravity.RIGHT) || Gravity.END == (_titleGravity & Gravity.END))
                        {
                            x = (int) (_paddingLeft +_titleWidth  - draw.getIntrinsicWidth() - _splitLineSpaceWidth - _strokeWidth);
                        } else 
                        {
                            // For example, _paddingLeft 10, _titleWidth 68 and a 40px image give
                            // 10 + 34 - 20 = 24.
                            x = _paddingLeft + _titleWidth / 2 
                                      - draw.getIntrinsicWidth() / 2;
                        }
                        
                        if(x<=0)
                        {
                            x = (int) _strokeWidth + _paddingLeft;
                        }
                        
                        canvas.translate(x,y);
                        draw.setAlpha(_titleImagAlpha);
                        draw.draw(canvas);
                        canvas.restore();
                    }
                }else 
                {
                   if (_titleTextDraw != null && canvas != null) {
                            canvas.save();
                            // NO_GRAVITY and TOP share the top position; horizontal placement
                            // within the layout width comes from its alignment.
                            if (_titleGravity == Gravity.NO_GRAVITY) 
                            {
                             canvas.translate(getScrollX() + _paddingLeft,  _paddingTop - _strokeWidth / 2);
                            }
                            else if (Gravity.TOP == (_titleGravity & Gravity.TOP)) 
                            {
                                canvas.translate(getScrollX() + _paddingLeft,  _paddingTop - _strokeWidth / 2);
                            } else if (Gravity.BOTTOM == (_titleGravity & Gravity.BOTTOM)) 
                            {
                                canvas.translate(getScrollX() + _paddingLeft,
                                    getHeight() + getScrollY() + _strokeWidth / 2 - _titleTextDraw.getHeight());
                            }
                            else 
                            {
                                // Vertically centred in the padded height, then raised by half a
                                // stroke.
                                canvas.translate(getScrollX() + _paddingLeft,(getHeight() -  _paddingTop - _paddingBottom + getScrollY()) / 2 - _titleTextDraw.getHeight() / 2
                                    + _paddingTop - _strokeWidth / 2);
                            }
                            _titleTextDraw.draw(canvas);
                            canvas.restore();
                        }
                    }
                }
                
                // The end image takes precedence over the end text in the same way as on the title
                // side.
                if(_endImgvisibility == View.VISIBLE)
                {
                            Drawable draw = getDrawable(_endImg, _endImgWidth,_endImgHeight);
                            if (draw != null) {
                            canvas.save();
                            draw.setBounds(0, 0, draw.getIntrinsicWidth(),draw.getIntrinsicHeight());
                            int y = 0;
                            int x = 0;
                            if (Gravity.TOP == (_endGravity & Gravity.TOP)) {
                                y = (int) _strokeWidth + _paddingTop;
                            } else if (Gravity.BOTTOM == (_endGravity & Gravity.BOTTOM)) {
                                y = getHeight()  + getScrollY()- draw.getIntrinsicHeight() - ((int) _strokeWidth + _paddingBottom);
                            } else {
                                y = (getHeight() - _paddingTop - _paddingBottom + getScrollY()) / 2 - draw.getIntrinsicHeight() / 2 + _paddingTop;
                            }
    
                            if(y<=0)
                            {
                                y = (int) _strokeWidth + _paddingTop;
                            }
    
                            if (Gravity.LEFT == (_endGravity & Gravity.LEFT) 
                                  || Gravity.START == (_endGravity & Gravity.START)) 
                            {
                            // LEFT starts the image at the left edge of the end area, RIGHT ends
                            // it inside the right stroke and padding, and anything else centres it
                            // on the end area.
                            x = getWidth() - _paddingRight - _endWidth - (int) _strokeWidth;
                        } else if (Gravity.RIGHT == (_endGravity & Gravity.RIGHT) 
                                || Gravity.END == (_endGravity & Gravity.END)) 
                        {
                            x = getWidth()  - draw.getIntrinsicWidth() - ((int) _strokeWidth + _paddingRight);
                        } else 
                        {
                            // For example, width 300, a 2px stroke, no right padding, _endWidth 48
                            // and a 40px image give 300 - 2 - 24 - 20 = 254.
                            x = getWidth()  - (int) _strokeWidth - _paddingRight -_endWidth/2- draw.getIntrinsicWidth()/2;
                        }
                            // A position at or left of the view edge falls back to the left edge
                            // of the end area.
                            if(x<=0)
                        {
                                x = getWidth() - _paddingRight - _endWidth - (int) _strokeWidth;
                        }
                            canvas.translate(x,y);
                            draw.draw(canvas);
                            canvas.restore();
                        }
                }else 
                {
                       // End text always starts at the left edge of the end area; its horizontal
                       // alignment within _endWidth comes from _endAlignment.
                       if (_endTextDraw != null && canvas != null) {
                               canvas.save();
                               if (_endGravity == Gravity.NO_GRAVITY) {
                            canvas.translate(getScrollX() + getWidth() - _paddingRight - _endWidth,(int) _strokeWidth + _paddingTop);
    
                        } else if (Gravity.TOP == (_endGravity & Gravity.TOP)) {
                            canvas.translate(getScrollX() + getWidth() - _paddingRight - _endWidth,(int) _strokeWidth + _paddingTop);
                        } else if (Gravity.BOTTOM == (_endGravity & Gravity.BOTTOM)) {
                            canvas.translate(getScrollX() + getWidth() - _paddingRight - _endWidth,getHeight() + getScrollY() - _endTextDraw.getHeight() - _paddingBottom - (int) _strokeWidth);
                        } else {
                            canvas.translate(getScrollX() + getWidth() - _paddingRight - _endWidth,(getHeight() - _paddingTop - _paddingBottom + getScrollY()) / 2 - _endTextDraw.getHeight() / 2  + _paddingTop);
                        }
                            _endTextDraw.draw(canvas);
                            canvas.restore();
                        }
                }
                
                // Lines exist only after initPaint ran for the split line or a border.
                if (_paint != null) {
                    _paint.setColor(_borderColor);
    
                    _paint.setStrokeWidth(_strokeWidth);
    
                    // Alpha is applied after the colour because Paint.setColor also replaces the
                    // alpha channel.
                    _paint.setAlpha(_borderAlpha);
    
                    // The split line sits half a stroke inside the right edge of the title area:
                    // 10 + 68 - 1 = 77 with _paddingLeft 10 and a 2px stroke.
                    if (_isShowTitleSplitLine && ( _titleWidth > 0)) {
                        canvas.drawLine(_paddingLeft+ _titleWidth - ((_strokeWidth / 2)),
                                getScrollY(),
                                _paddingLeft + _titleWidth - ((_strokeWidth / 2)),
                                getHeight() + getScrollY(), _paint);
                    }
    
                    // Each border is inset by half a stroke so the whole stroke lies inside the
                    // view, and the scroll offsets keep the lines on the visible area.
                    if (_isShowBorderLeft) {
                        canvas.drawLine(getScrollX() + (_strokeWidth / 2),
                                getScrollY(),
                                getScrollX() + (_strokeWidth / 2),
                                getHeight() + getScrollY(), _paint);
                    }
    
                    if (_isShowBorderTop) {
                        canvas.drawLine(getScrollX(), getScrollY() + (_strokeWidth / 2),
                                getWidth() + getScrollX(),
                                getScrollY() + (_strokeWidth / 2), _paint);
                    }
    
                    if (_isShowBorderRight) {
                        canvas.drawLine(getWidth() + getScrollX() - (_strokeWidth / 2),
                                getScrollY(),
                                getWidth() + getScrollX() - (_strokeWidth / 2),
                                getHeight() + getScrollY(), _paint);
                    }
    
                    if (_isShowBorderBottom) {
                        canvas.drawLine(getScrollX(),
                                getHeight() + getScrollY() - (_strokeWidth / 2),
                                getWidth() + getScrollX(),
                                getHeight() + getScrollY() - (_strokeWidth / 2), _paint);
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Defaults to true, so in button mode every event is reported as consumed, whatever super
        // returned.
        boolean br = true;
        try {
            // super always runs first, so TextView's own handling sees every event; the clickable
            // changes below affect only the events that follow.
            boolean superResult = super.onTouchEvent(event);
            if (event != null)
            {
                if (_focusable) 
                {
                    br = superResult;
                } else
                {
                        boolean isTrue = false;
                        if (_endImgvisibility == View.VISIBLE
                                || _endTextVisibility == View.VISIBLE) 
                        {
                            // The hit zone is the rightmost _endWidth pixels, open at both ends:
                            // width 300 and _endWidth 48 accept x strictly between 252 and 300. A
                            // width of 0, as before the first measure, never hits.
                            if (_endWidth > 0) {
                                if ((event.getX() > getWidth() - _endWidth)
                                        && (event.getX() < getWidth())) {
                                    isTrue = true;
                                }
                    }
                        } else 
                    {
                        isTrue = false;
                    }
                        
                    if (isTrue) 
                    {
                        // Clickability follows where the latest event landed: off inside the end
                        // area, on outside it.
                        this.setClickable(false);
                        // The button fires on release only, judged by where the release lands, so
                        // a press that started outside the zone still fires if it ends inside.
                        if (event.getAction() == MotionEvent.ACTION_UP) 
                        {
                            if (_buttonClick != null) {
                                _buttonClick.onLLableViewButtonClick(this);
                    }
                            // With the delete image, TextView's text is cleared after the listener
                            // has run.
                            if (_isclean) {
                                setText("");
                    }
                }
                    } else
                {
                        this.setClickable(true);
                    }
                }

            }
        } catch (Exception ex) {

        }

        return br;
    }

    /**
     * 右侧按钮区域点击回调
     */
    public interface OnLLableViewButtonClickListener {
    
        /**
         * Receives this view, so one listener can serve several rows.
         */
        void onLLableViewButtonClick(View view);
    
    }

}
