/*
 * Builds one row for a list: an icon on the left and, beside it, a column that stacks a title
 * above a right-aligned line holding an organisation name and a time. Each constructor stores the
 * context and then calls init(), which creates the child views and keeps references to them in
 * fields. setData later fills those views for each row. OnDestroy drops the references, so after
 * it runs setData changes nothing, because it checks every field for null first.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.FrameworkManager;
import com.quarador.android.Global;
import com.quarador.android.R;
import com.quarador.android.UIManager;

public class LListViewGWBLView extends LinearLayout{

	/**
	 * init() builds every child view with this context, so each constructor must set it before
	 * calling init().
	 */
	private Context _context=null;
	
	  //图标
	private ImageView _imgView=null;
	
	  //标题，机构名称，时间
	private TextView _titleView=null;
	
	private TextView _orgView=null;
	
	private TextView _timeView=null;
	
	public LListViewGWBLView(Context context) {
		super(context);
		_context=context;
		
		// Must follow the assignment above, or the child views would be built with a null context.
		init();
	}
	
	public LListViewGWBLView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context=context;
		
		init();
	}
	public LListViewGWBLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context=context;
		
		init();
	}
	/**
	 * Only clears the fields; the child views stay attached to this layout and keep whatever they
	 * last showed.
	 */
	public void OnDestroy()
	{
		_context=null;
		_imgView=null;
		_titleView=null;
		_orgView=null;
		_timeView=null;
	}
	
	
	/**
	 * @param imgtype  图标类型，为99时隐藏图标
	 * @param title    标题
	 * @param orgname  机构名称
	 * @param time     时间
	 */
	public void setData(int imgtype,String title,String orgname,String time)
	{
		// Any exception is swallowed, so a failure partway leaves the views updated before it
		// changed and the later ones unchanged.
		try
		{
			if(_imgView!=null)
			{
				_imgView.setVisibility(View.VISIBLE);
				// Values 0 to 5 pick the matching drawable. Any other value except 99 falls
				// through to drawable 0, so imgtype 7 shows the same icon as 0.
				if(imgtype==0)
				{
					_imgView.setImageResource(R.drawable.llistview_adapter_0);
				}
				else if(1==imgtype)
				{
					_imgView.setImageResource(R.drawable.llistview_adapter_1);
				}
				else if(2==imgtype)
				{
					_imgView.setImageResource(R.drawable.llistview_adapter_2);
				}
				else if(3==imgtype)
				{
					_imgView.setImageResource(R.drawable.llistview_adapter_3);
				}
				else if(4==imgtype)
				{
					_imgView.setImageResource(R.drawable.llistview_adapter_4);
				}
				else if(5==imgtype)
				{
					_imgView.setImageResource(R.drawable.llistview_adapter_5);
				}
				else if(99==imgtype)
				{
					// Only this branch hides the icon; every other value leaves it visible, as set
					// above.
					_imgView.setVisibility(View.GONE);
				}
				else
				{
					_imgView.setImageResource(R.drawable.llistview_adapter_0);
				}
			}
			
			if(_titleView!=null)
			{
				// Null and empty titles both set empty text, so text from a previous setData call
				// never stays on screen.
				if(title==null||"".equals(title))
				{
					_titleView.setText("");
				}
				else
				{
					_titleView.setText(title);
				}
			}
			
			if(_orgView!=null)
			{
				if(orgname==null||"".equals(orgname))
				{
					_orgView.setText("");
				}
				else
				{
					_orgView.setText(orgname);
				}
			}
			
			if(_timeView!=null)
			{
				if(time==null||"".equals(time))
				{
					_timeView.setText("");
				}
				else
				{
					_timeView.setText(time);
				}
			}
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * 初始化
	 */
	private void init()
	{
		try
		{
			// Density turns dp into pixels for the padding and margins below. For example, density
			// 2.0 gives a left padding of 20 px and 10 px on the other sides.
			float density=FrameworkManager.getInstance().getDensity();
			
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setGravity(Gravity.CENTER_VERTICAL);
			
			//图标
			LinearLayout ll=new LinearLayout(_context);
			if(ll!=null)
			{
				LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				if(lp!=null)
				{
					ll.setLayoutParams(lp);
				}
				ll.setOrientation(LinearLayout.HORIZONTAL);
				this.addView(ll);
				
				_imgView=new ImageView(_context);
				if(_imgView!=null)
				{
					lp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					if(lp!=null)
					{
						_imgView.setLayoutParams(lp);
					}
					_imgView.setImageResource(R.drawable.llistview_adapter_0);
					ll.addView(_imgView);
				}
			}
			
			
			//标题，机构名称，时间
			ll=new LinearLayout(_context);
			if(ll==null){return;}
			if(ll!=null)
			{
				// Zero width with weight 1 makes the text column take all the width the icon
				// container leaves free.
				LayoutParams lp=new LayoutParams(0,LayoutParams.WRAP_CONTENT);
				if(lp!=null)
				{
					lp.weight=1;
					ll.setLayoutParams(lp);
				}
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setPadding((int)(density*10), (int)(density*5), (int)(density*5), (int)(density*5));
				this.addView(ll);
			}
			
			
			//标题
			LinearLayout llClild=new LinearLayout(_context);
			if(llClild!=null)
			{
				LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				if(lp!=null)
				{
					llClild.setLayoutParams(lp);
				}
				llClild.setOrientation(LinearLayout.VERTICAL);
				// The title container is added first, so in this vertical column the title sits
				// above the organisation and time line.
				ll.addView(llClild);
				
				_titleView=new TextView(_context);
				if(_titleView!=null)
				{
					lp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					if(lp!=null)
					{
						_titleView.setLayoutParams(lp);
					}
					_titleView.setTextSize(UIManager.getInstance().FontSize17);
					_titleView.setTextColor(Color.parseColor("#333333"));
					_titleView.setText("标题栏");
					llClild.addView(_titleView);
				}
			}
			
			
			//机构名称，时间
			
			llClild=new LinearLayout(_context);
			if(llClild==null){return;}
			if(llClild!=null)
			{
				LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				if(lp!=null)
				{
					llClild.setLayoutParams(lp);
				}
				llClild.setOrientation(LinearLayout.HORIZONTAL);
				// Right gravity pushes the organisation name and the time to the right edge of the
				// column.
				llClild.setGravity(Gravity.RIGHT);
				ll.addView(llClild);
				
				_orgView=new TextView(_context);
				if(_orgView!=null)
				{
					lp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					if(lp!=null)
					{
						_orgView.setLayoutParams(lp);
					}
					_orgView.setTextSize(UIManager.getInstance().FontSize16);
					_orgView.setTextColor(Color.parseColor("#797979"));
					_orgView.setText("机构名称");
					llClild.addView(_orgView);
				}
				
				_timeView=new TextView(_context);
				if(_timeView!=null)
				{
					lp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					if(lp!=null)
					{
						// A 5 dp left margin keeps the time apart from the organisation name.
						lp.setMargins((int)(density*5), 0, 0, 0);
						_timeView.setLayoutParams(lp);
					}
					_timeView.setTextSize(UIManager.getInstance().FontSize16);
					_timeView.setTextColor(Color.parseColor("#797979"));
					_timeView.setText("2014-07-01 09:09");
					llClild.addView(_timeView);
				}
			}
			
		}
		catch(Exception ex)
		{
			// Errors are logged only in debug mode, and only with the class name. Fields not yet
			// created stay null, and setData skips them.
			if(Global.getInstance().isDebugger())
			{
				Log.e("quaradorError", getClass().getName());
			}
		}
	}
}
