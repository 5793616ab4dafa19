/*
 * A read-only input that opens a pop-up list of text choices when tapped and maps each chosen text
 * to an attached object. Choices come from addItem or from a local LCodeValue/LCodeType join keyed
 * by the code type name. If both are empty, a background thread runs either a caller-supplied
 * loader or a remote "getCodeValues2" call that writes the values into the local tables. Either
 * thread posts 1 or 0 to a Handler, which opens the pop-up or shows an error text. Picking an item
 * passes the old text, the new text and the mapped object to the change listener.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.quarador.LEAP.BO.Extend.leapcodevalue;
import com.quarador.android.FrameworkManager;
import com.quarador.android.Global;
import com.quarador.android.UIManager;
import com.quarador.android.database.LDBHelper;
import com.quarador.android.database.table.LCodeType;
import com.quarador.android.database.table.LCodeValue;
import com.quarador.android.database.table.MarkCache;
import com.quarador.android.widget.charts.LAngleView;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class LSelectView extends LInputView implements View.OnClickListener, LInputView.OnLInputViewPopSelectedChangeListener {

	private Context _context 										=null;
	private float _density 											= 1.0f;
	/**
	 * Ordered display texts for the pop-up, one text per MarkCache; the order is insertion order
	 * or the raw query's row order.
	 */
	private List<MarkCache> _data 									= null;
	/**
	 * Maps each display text to its object, so two rows with the same text keep only the later
	 * object. Hashtable rejects null keys and values, so in addItem a null text or object throws
	 * before the list is touched, and the catch drops the item.
	 */
	private Hashtable<String, Object> _udata 						= null;
	private String _codeTypeName 									= null;
	/**
	 * Shown as the field text while a background load runs; _tipsError replaces it when the load
	 * reports failure.
	 */
	private String _tips 											= "数据获取中，请稍候....";
	private String _tipsError 										= "数据获取失败";
	
	private OnLSelectViewGetDataBackGroundCallListener _getdataListener = null;
	private OnLSelectViewChangeListener _changeListener 				= null;
	
	public LSelectView(Context context) {
		super(context);
		this._context = context;
		this.init();
	}
	
	private void regEvent(boolean isReg){
		this.setOnClickListener(isReg?this:null);
		this.setOnLInputViewPopSelectedChangeListener(isReg?this:null);
	}
	
	/**
	 * Draws an LAngleView turned 270 degrees into an off-screen LinearLayout, measures and lays it
	 * out unconstrained, and snapshots its drawing cache as a bitmap. For example, density 2 gives
	 * a 16x32 px view with a 4 px left margin. It returns null if any step fails or no context is
	 * set.
	 */
	private Drawable getIcon() {
		Drawable drawable = null;
		try {
			if (this._context != null) {
				LinearLayout ll = new LinearLayout(this._context);
				if (ll != null) {
					LAngleView av = new LAngleView(this._context);
					if (av != null) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (8.0F * this._density), (int) (16.0F * this._density));
						if (params != null) {
							params.setMargins((int) (2.0F * this._density), 0, 0, 0);
							av.setLayoutParams(params);
						}
						av.setDegrees(270.0F);
						av.setColor(Color.rgb(150, 150, 150));
						ll.addView(av);
						ll.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
						ll.layout(0, 0, ll.getMeasuredWidth(), ll.getMeasuredHeight());
						ll.buildDrawingCache();
						Bitmap bitmap = ll.getDrawingCache();
						if (bitmap != null) {
							drawable = new BitmapDrawable(this._context.getResources(), bitmap);
						}
					}
				}
			}
		} catch (Exception e) {}
		return drawable;
	}
	
	/**
	 * Density must be read before getIcon, which scales every size by it. Read-only leaves the
	 * text to change only through the pop-up and the setters.
	 */
	private void init(){
		try{
			this._density = FrameworkManager.getInstance().getDensity();
			this.setReadOnly(true);
			this.setEndImage(getIcon());
			this.setEndImageVisibility(VISIBLE);
			this.setTextSize(UIManager.getInstance().FontSize16);
			this.regEvent(true);
		}
		catch(Exception e){
			
		}
	}
	
	/**
	 * Does nothing without a code type name. The two collections are cleared only after a non-null
	 * result, so a failed query keeps the current items. A successful query replaces everything,
	 * including items added by addItem.
	 */
	private void initData(){
		try{
			if(this._codeTypeName == null){
				return;
			}
			RawRowMapper<LCodeValue> rowmapper = new RawRowMapper<LCodeValue>() {
				
				// Copies only the id, codeTypeId, codeValue and orderid columns by name, ignores
				// other columns, and returns null if either array is missing.
				public LCodeValue mapRow(String[] columnNames, String[] resultColumns) {
					LCodeValue t = null;
					try{
						if(columnNames != null && resultColumns != null){
							t = new LCodeValue();
							if(t != null){
								for(int i=0; i<columnNames.length; i++){
									if("id".equals(columnNames[i])){
										t.setId(resultColumns[i]);
									}
									else if("codeTypeId".equals(columnNames[i])){
										t.setCodeTypeId(resultColumns[i]);
									}
									else if("codeValue".equals(columnNames[i])){
										t.setCodeValue(resultColumns[i]);
									}
									else if("orderid".equals(columnNames[i])){
										t.setOrderid(resultColumns[i]);
									}
								}
							}
						}
					}
					catch(Exception e){
						
					}
					return t;
				}
			};
			
			// Quotes in the name are doubled so it stays inside the SQL string literal
			String sql = "SELECT LCodeValue.* FROM LCodeValue INNER JOIN LCodeType ON LCodeValue.codeTypeId=LCodeType.id WHERE LCodeType.name='" + this._codeTypeName.replace("'", "''") + "'";
			GenericRawResults<LCodeValue> results = LDBHelper.queryRaw(this._context, LCodeValue.class, sql, rowmapper);
			
			if(results == null){
				return;
			}
			if(this._data == null){
				this._data = new ArrayList<MarkCache>();
			}
			if(this._udata == null){
				this._udata = new Hashtable<String, Object>();
			}
			if(this._data == null || this._udata == null){
				return;
			}
			this._udata.clear();
			this._data.clear();
			
			Iterator<LCodeValue> items = results.iterator();
			while(items.hasNext()){
				LCodeValue cv = items.next();
				if(cv != null){
					MarkCache mc = new MarkCache();
					if(mc != null){
						mc.setCaches(cv.getCodeValue());
						this._data.add(mc);
						this._udata.put(cv.getCodeValue(), cv);
					}
				}
			}
			
		}
		catch(Exception e){}
	}
	
	public void setOnLSelectViewChangeListener(OnLSelectViewChangeListener listener){
		this._changeListener = listener;
	}
	
	public void setOnLSelectViewGetDataBackGroundCallListener(OnLSelectViewGetDataBackGroundCallListener listener){
		this._getdataListener = listener;
	}
	
	public void setCodeTypeName(String codename){
		this._codeTypeName = codename;
	}
	
	/**
	 * Changes the text only when it equals an existing entry and leaves it unchanged otherwise. A
	 * null text throws inside the loop, and the catch swallows it.
	 */
	public void setSelectedByText(final String text){
		try{
			if(this._data != null){
				for(int i=0; i<this._data.size(); i++){
					if(text.equals(this._data.get(i).getCaches())){
						this.setText(text);
						break;
					}
				}
			}
		}
		catch(Exception e){}
		finally{}
	}
	
	/**
	 * Valid indexes run from 0 to size-1; anything else, or no list yet, is ignored.
	 */
	public void setSelectedAt(int index){
		try{
			if(index < 0 || this._data == null || index >= this._data.size()){
				return;
			}
			this.setText(this._data.get(index).getCaches());
		}
		catch(Exception e){
			
		}
	}
	
	/**
	 * Entries are unique by text. Adding a text that is already present keeps the first entry and
	 * its object.
	 */
	public void addItem(String text, Object userdata){
		try{
			if(this._data == null){
				this._data = new ArrayList<MarkCache>();
			}
			if(this._data == null){
				return;
			}
			for(int i=0; i<this._data.size(); i++){
				MarkCache item = this._data.get(i);
				if(item != null && item.getCaches().equals(text)){
					return;
				}
			}
			MarkCache mc = new MarkCache();
			if(mc == null){
				return;
			}
			if(this._udata == null){
				this._udata = new Hashtable<String, Object>();
			}
			if(this._udata == null){
				return;
			}
			this._udata.put(text, userdata);
			mc.setCaches(text);
			this._data.add(mc);
			
		}
		catch(Exception e){}
		finally{}
	}
	
	/**
	 * Empty text yields null. Otherwise the current text is the lookup key, so while the loading
	 * tip is shown the result is whatever is mapped to that tip.
	 */
	public Object getData(){
		String text = null;
		try{
			text = this.getText().toString();
			if(text == null || "".equals(text)){
				return null;
			}
			return this.getDataByText(text);
		}
		catch(Exception e){
			
		}
		return null;
	}
	
	public Object getDataByText(String text){
		try{
			if(this._udata != null){
				return this._udata.get(text);
			}
		}
		catch(Exception e){
			
		}
		return null;
	}
	
	/**
	 * Empties both collections so the next click reloads from the database or the background
	 * sources, then calls dismiss.
	 */
	public void clean(){
		if(this._data != null){
			this._data.clear();
		}
		if(this._udata != null){
			this._udata.clear();
		}
		this.dismiss();
	}
	
	/**
	 * Unregisters this view as its own click and selection listener before dropping the context
	 * and passing on to the parent.
	 */
	@Override
	public void OnDestroy() {
		this.regEvent(false);
		this._context = null;
		super.OnDestroy();
	}
	
	/**
	 * Tries its sources in order: the cached list, then the local tables, then a background load.
	 * A loader set by the caller takes priority over the code type name. The view id is captured
	 * in a final local so the worker thread can pass it to the loader.
	 */
	@Override
	public void onClick(View v) {
		final int myid = this.getId();
		try{
			if(v == null || (v instanceof LSelectView) == false){
				return;
			}
			if(this._data != null && this._data.size() > 0){
				this.showPop(this._data);
			}
			else{
				this.initData();
				if(this._data != null && this._data.size() > 0){
					this.showPop(this._data);
				}
				else{
					if(this._getdataListener != null){
						if(this._tips != null){
							this.setText(this._tips);
						}
						Thread t = new Thread(new Runnable(){

							@Override
							public void run() {
								int retInt = 0;
								boolean ret = false;
								try{
									// True maps to message 1. False or an exception leaves 0,
									// which shows the error text.
									ret = _getdataListener.onLSelectViewGetDataBackGroundCall(myid);
									if(ret){
										retInt = 1;
									}
								}
								catch(Exception e){
									
								}
								finally{
									if(_handler != null){
										_handler.sendEmptyMessage(retInt);
									}
								}
							}
						}, "LSelectView_getService");
						t.start();
					}
					else if(this._codeTypeName != null && "".equals(this._codeTypeName) == false){
						if(this._tips != null){
							this.setText(this._tips);
						}
						Thread t = new Thread(new Runnable(){

							@Override
							public void run() {
								int retInt = 0;
								leapcodevalue[] ret = null;
								try{
									// A null or empty answer returns at once. The finally block
									// still posts 0, so the error text replaces the loading tip.
									ret = (leapcodevalue[])Global.getInstance().call("getCodeValues2", leapcodevalue[].class, _codeTypeName);
									if(ret == null || ret.length <= 0){
										return;
									}
									
									LDBHelper.createTable(_context, LCodeType.class);
									LDBHelper.createTable(_context, LCodeValue.class);
									
									// One fresh id names the new code type. Each value gets its
									// own id and points to the type through codeTypeId.
									String id = UUID.randomUUID().toString().replace("-", "");
									if(id == null){
										return;
									}
									for(int i=0; i<ret.length; i++){
										LCodeValue cv = new LCodeValue();
										if(cv != null){
											cv.setId(UUID.randomUUID().toString().replace("-", ""));
											cv.setCodeTypeId(id);
											cv.setLeapCodeValueId(ret[i].getid());
											cv.setCodeId(ret[i].getcodeid());
											cv.setCodeValue(ret[i].getcodevalue());
											cv.setOrderid(ret[i].getorderid());
											LDBHelper.create(_context, LCodeValue.class, cv);
										}
									}
									LCodeType ct = new LCodeType();
									if(ct != null){
										ct.setId(id);
										ct.setName(_codeTypeName);
										// Locking on the class keeps two views that load at once
										// from interleaving delete and create. Removing every type
										// row with this name leaves initData's join matching only
										// values that carry the new id. The values are written
										// first, so the join finds none until this row exists.
										synchronized(LSelectView.class){
											DeleteBuilder<LCodeType, ?> deleteBuilder = LDBHelper.getDeleteBuilder(_context, LCodeType.class);
											if(deleteBuilder != null){
												deleteBuilder.where().eq("name", _codeTypeName);
												LDBHelper.delete(_context, LCodeType.class, deleteBuilder.prepare());
											}
											LDBHelper.create(_context, LCodeType.class, ct);
										}
									}
									retInt = 1;
								}
								catch(Exception e){
									
								}
								finally{
									// Runs on every exit path, including the early returns, so the
									// Handler always gets exactly one message per load.
									if(_handler != null){
										_handler.sendEmptyMessage(retInt);
									}
								}
							}
						}, "LSelectView_GetDataByCodeTypeName");
						t.start();
					}
				}
			}
		}
		catch(Exception e){}
		finally{}
	}
	
	// what == 0: loading failed, what == 1: data loaded, show the popup
	private Handler _handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg == null){
				return;
			}
			if(msg.what == 0){
				if(_tipsError != null && "".equals(_tipsError) == false){
					setText(_tipsError);
				}
				else{
					setText("");
				}
			}
			else if(1 == msg.what){
				setText("");
				if(_data != null && _data.size() > 0){
					showPop(_data);
				}
				else{
					initData();
					if(_data != null && _data.size() > 0){
						showPop(_data);
					}
				}
			}
		}
		
	};

	/**
	 * The attached object is looked up by the new text and is null when nothing is mapped to it.
	 * Nothing is reported until a change listener is set and an object map has been created.
	 */
	@Override
	public void onLInputViewPopSelectedChange(View view, String oldvalue, String newvalue) {
		try{
			if(this._changeListener != null && this._udata != null){
				this._changeListener.onLSelectViewChange(this, oldvalue, newvalue, this._udata.get(newvalue));
			}
		}
		catch(Exception e){
			
		}
		finally{}
	}
	
	/**
	 * Called on a worker thread with the view's id. Returning true makes the Handler try to open
	 * the pop-up, and false shows the error text.
	 */
	public static interface OnLSelectViewGetDataBackGroundCallListener{
		public boolean onLSelectViewGetDataBackGroundCall(int id);
	}
	
	public static interface OnLSelectViewChangeListener{
		public void onLSelectViewChange(View view, String oldvalue, String newvalue, Object data);
	}
}
