/*
 * A labelled box that shows a checked or unchecked image in its title image slot and flips state
 * on touch release. By default a tap can only check the box, while setCancle(true) also lets a tap
 * uncheck it. Each touch-driven change redraws the icon and passes the new state and an attached
 * data object to a listener. Read-only mode hands touches to the superclass unchanged.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.quarador.android.FrameworkManager;
import com.quarador.android.R;

public class LRadioBox extends LLableView{

	private Context _context = null;
	private int _checkedResource = 0;
	private int _uncheckResource = 0;
	private float _density = 1.0f;
	private boolean _checked = false;
	/**
	 * When false, a tap on a checked box leaves it checked.
	 */
	private boolean _cancle = false;
	/**
	 * Icon size; 0 or less means the default of 22.
	 */
	private float _szie = 0;
    private int _gravity = Gravity.CENTER;
	private Object _data = null;
	private boolean _readonly = false;
	private OnLRadioBoxCheckedChangeListener _checkedChangeListner = null;
	public LRadioBox(Context context) {
		super(context);
		_context = context;
        init();
	}

    private void init() {
        try {
            _density = FrameworkManager.getInstance().getDensity();
            setBorderVisibility(false, false, false, false);
            setTitleTextVisibility(View.GONE);
            setEndImageVisibility(View.GONE);
            setTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        	_checkedResource = R.drawable.lradioboxview_checked;
        	_uncheckResource = R.drawable.lradioboxview_uncheck;
            setTitleImageVisibility(View.VISIBLE);
            setTitleImage(_uncheckResource,22);
            this.setPadding((int)(2*_density), (int)(2*_density), (int)(2*_density), (int)(2*_density));
        } catch (Exception e) {
        } finally {
    
        }
    }
	
	/**
	 * Picks the image from the current state and uses the custom size only when it is positive.
	 */
	private void draw(){
		try {
			int resource = _checked ? _checkedResource :_uncheckResource;
			setTitleImage(resource, 0 < _szie ? _szie : 22 );
			invalidate();
		} catch (Exception e) {
		} finally {
			
		}
	}
	
	public void setOnLRadioBoxCheckedChangeListener(OnLRadioBoxCheckedChangeListener listner){
		_checkedChangeListner = listner;
	}
	
	public void setReadOnly(boolean readonly){
		_readonly = readonly;
	}
	
	public interface OnLRadioBoxCheckedChangeListener {
		void onLRadioBoxCheckedChange(View view,boolean check,Object data);
	}
	
	public void setIcon(int checked,int uncheck){
		_checkedResource = checked;
		_uncheckResource = uncheck;
		this.draw();
	}
	
	public void setIconSize(int size){
		_szie = size;
		this.draw();
	}
	
	public void setCancle(boolean cancle){
		_cancle = cancle;
	}
	
	public boolean getChecked(){
		return _checked;
	}
	
	public boolean isChecked() {
		return _checked;
	}

	/**
	 * Redraws but does not notify the listener, which only touch changes reach.
	 */
	public void setChecked(boolean checked) {
		this._checked = checked;
		this.draw();
	}
	
	public void setData(Object d){
		_data = d;
	}
	
	public Object getData(){
		return _data;
	}
	
	@Override
	public void OnDestroy(){
		_data = null;
		_context = null;
		super.OnDestroy();
	}
	
	/**
	 * Only ACTION_UP acts, but every event returns true so the box keeps receiving the gesture.
	 * performClick runs even when the state does not change, so a group click handler still fires.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			if(_readonly){
				return super.onTouchEvent(event);
			}else{
				if(null != event){
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						if(_cancle || !_checked){
							_checked = !_checked;
							this.draw();
							if(null != _checkedChangeListner){
								_checkedChangeListner.onLRadioBoxCheckedChange(this, _checked, _data);
							}
						}
						performClick();
						break;
					}
				}
				return true;
			}
		} catch (Exception e) {
			return true;
		} finally {
		
		}
	}
}
