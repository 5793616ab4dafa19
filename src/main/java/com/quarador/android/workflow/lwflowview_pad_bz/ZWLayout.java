/*
 * Builds, entirely in code, a white vertical panel for a popup list. Its header row holds a title
 * text that takes the spare width and a fixed-size close button, followed by a one-pixel coloured
 * rule and then a list. Every constructor runs init, which builds the views and then registers
 * this object as the button's click listener and the list's item-click listener. Those clicks are
 * only relayed to listeners set through the two setter methods and are ignored while none is set.
 * onDestory detaches the listeners and drops the child references, after which setTitle and
 * setListViewAdapter do nothing.
 */
package com.quarador.android.workflow.lwflowview_pad_bz;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarador.android.R;

/**
 * 自定义带有标签的弹出listView
 * 有listview+bt+textview组成
 */
public class ZWLayout extends LinearLayout implements View.OnClickListener,
                        AdapterView.OnItemClickListener
{

	private Context _context = null;
	private TextView _tv = null;
	private Button _bt = null;
	private ImageView _image = null;
	private ListView _listView = null;
	
	/**
	 * Receivers for the relayed events; they are read at click time, so they may be set at any
	 * point after construction.
	 */
	private OnZWLayoutButtonClickListener	_buttonClickListener	= null;
	private OnZWLayoutListItemClickListener _listItemClickListener	= null;
	
	public ZWLayout(Context context)
	{
		super(context);
		
		_context	= context;
		
		init();
	}
	
	public ZWLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		_context	= context;
		
		init();
	}
	
	public ZWLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		_context	= context;
		
		init();
	}
	
	/**
	 * Order matters: regEvent skips null views, so listeners attach only because initView has
	 * already created the button and list.
	 */
	private void init()
	{
		initView();
		regEvent(true);
	}
	
	private void regEvent(boolean b)
	{
		if(b)
		{
			if(_bt != null)
			{
				_bt.setOnClickListener(this);
			}
		
			if(_listView != null)
			{
				_listView.setOnItemClickListener(this);
			}
		}
		else
		{
			if(_bt != null)
			{
				_bt.setOnClickListener(null);
			}
		
			if(_listView != null)
			{
				_listView.setOnItemClickListener(null);
			}
		}
	}
	
	private void initView()
	{
		// The panel sets its own params to fill both directions; a parent adding it with explicit
		// params replaces these.
		LinearLayout.LayoutParams lp	= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		this.setLayoutParams(lp);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		/*
		 *  标题 + bt
		 */
		LinearLayout ll		= new LinearLayout(this._context);
		if(ll != null)
		{
			lp	= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			ll.setOrientation(HORIZONTAL);
			ll.setPadding(8,8,8,8);
			this.addView(ll,lp);
			
			_tv	= new TextView(_context);
			if(_tv != null)
			{
				lp	= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				// Weight 1 lets the title absorb the header's leftover width, pushing the close
				// button to the right end.
				lp.weight	= 1;
				_tv.setTextColor(Color.parseColor("#33B5E5"));
				_tv.setTextSize(22);
				ll.addView(_tv,lp);
			}
			
			_bt	= new Button(_context);
			if(_bt != null)
			{
				// LayoutParams sizes are pixels, so this fixed 50 by 45 button changes physical
				// size with screen density.
				lp	= new LinearLayout.LayoutParams(50,45);
				_bt.setText("关闭");
				_bt.setTextColor(Color.parseColor("#ffffff"));
				_bt.setTextSize(18);
				_bt.setGravity(Gravity.CENTER);
				_bt.setBackgroundResource(R.drawable.framework_quarador_form_close_button);
				ll.addView(_bt,lp);
			}
		}
		
		_image	= new ImageView(_context);
		if(_image != null)
		{
			// A full-width view only one pixel high serves as the divider line under the header.
			lp	= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,1);
			_image.setBackgroundColor(Color.parseColor("#33B5E5"));
			this.addView(_image,lp);
		}
		
		_listView	= new ListView(_context);
		if(_listView != null)
		{
			lp	= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			_listView.setDivider(new ColorDrawable(Color.parseColor("#88000000")));
			_listView.setDividerHeight(1);
			// A 300-pixel minimum keeps the list area visible even with few or no items.
			_listView.setMinimumHeight(300);
			this.addView(_listView,lp);
		}
	}
	
	/**
	 * Listeners are detached before the fields are nulled, because regEvent skips null views and
	 * could not reach them afterwards.
	 */
	public void onDestory()
	{
		regEvent(false);
		
		_tv	= null;
		_bt	= null;
		_image	= null;
		_listView	= null;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if(_listItemClickListener != null)
		{
			// Passes the ListView's arguments through unchanged, so position and id are those of
			// the adapter set via setListViewAdapter.
			_listItemClickListener.onZWLayoutListItemClick(parent, view, position, id);
		}
	}

	@Override
	public void onClick(View view)
	{
		if(_buttonClickListener != null)
		{
			_buttonClickListener.onZWLayoutButtonClick(view);
		}
	}
	
	public void setOnZWLayoutButtonListener(OnZWLayoutButtonClickListener listener)
	{
		_buttonClickListener	= listener;
	}
	
	public void setOnZWLayoutListItemListener(OnZWLayoutListItemClickListener listener)
	{
		_listItemClickListener	= listener;
	}
	
	public void setListViewAdapter(ZWAdapter adapter)
	{
		if(_listView != null)
		{
			// Ignored after onDestory, because _listView is then null.
			_listView.setAdapter(adapter);
		}
	}
	
	public void setTitle(String title)
	{
		if(_tv != null)
		{
			_tv.setText(title);
		}
	}

}
