/*
 * Shows a three-column grid of JPEG images from the device media store, lets the user tick up to a
 * maximum number, and hands back the ticked paths or deletes those files. init builds the views
 * and wires listeners; refresh starts a background scan whose result reaches handleMessage through
 * the Handler, which replaces _fileList, puts a camera entry first and binds the adapter. Clicks
 * toggle entries, and initBtnText recounts ticks from _fileList after each change to update the
 * confirm and delete labels and show or hide the bottom bar. OnDestroy unhooks listeners and drops
 * the handler, so a scan that finishes afterwards finds no handler and sends nothing.
 */
package com.quarador.android.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;
import com.quarador.android.UIManager;
import com.quarador.android.util.Util;
import com.quarador.android.widget.charts.LAngleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own Handler callback, grid item listener and click listener, so regEvent only has to
 * point each view at this object.
 */
public class LImageLoaderView extends LFView implements Handler.Callback, AdapterView.OnItemClickListener, View.OnClickListener
{
	private Context _context = null;
	private RelativeLayout _view = null;
	private LinearLayout _backbtn = null;
	private TextView _title = null;
	private TextView _send = null;
	private LBorderLinearLayout _btn = null;
	private GridView _gview = null;
	
	private LinearLayout _bottom = null;
	private LinearLayout _delbtn = null;
	private TextView _delbtntext = null;
	
	private Handler _handler = null;
	
	private List<LImageLoaderData> _fileList = null;
	/**
	 * Paths to pre-tick; the next scan reads it, and setSelected also applies it to the current
	 * list.
	 */
	private List<String> _selected = null;
	/**
	 * Distinct parent directories of every existing image the scan visits, including those beyond
	 * _maxCount; cleared at the start of each scan.
	 */
	private List<String> _dirList = null;
	private LImageLoaderAdapter _adapter = null;
	private String _titleText = null;
	
	/**
	 * Upper bound on ticked images, enforced by onItemClick and by the scan's pre-ticking, and
	 * shown as the denominator of the confirm label.
	 */
	private int _maxSelected = 4;
	/**
	 * Upper bound on image entries kept per scan; the camera entry added afterwards is not
	 * counted, so the grid can hold _maxCount + 1 items.
	 */
	private int _maxCount = 100;
	
	private OnLimageLoaderViewStartCameraListener _startCameraListener = null;
	
	/**
	 * Replaces _selected and re-ticks the current list: all entries are unticked, then for each
	 * path the first entry with an equal path is ticked. Unlike the scan, this does not cap at
	 * _maxSelected, and it neither redraws the grid nor updates the button labels. With a null
	 * list, _selected becomes null and existing ticks are left as they are.
	 */
	public void setSelected(List<String> list)
	{
		try
		{
			_selected = list;
			if(list != null && _fileList != null)
			{
				this.cleanSelected();
				
				for(int j = 0;j < list.size();j ++)
				{
					for(int i = 0;i < _fileList.size();i ++)
					{
						if(_fileList.get(i) != null)
						{
							if(list.get(j).equals(_fileList.get(i).getFilePath()))
							{
								_fileList.get(i).setChecked(true);
								break;
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			
		}
	}
	
	public void setOnLimageLoaderViewStartCameraListener(OnLimageLoaderViewStartCameraListener listener)
	{
		this._startCameraListener = listener;
	}
	
	public interface OnLimageLoaderViewStartCameraListener
	{
		public void onLimageLoaderViewStartCamera();
	}
	
	public LImageLoaderView(Context context)
	{
		super(context);
		this._context = context;
	}
	
	@Override
	public void closeForm()
	{
		super.closeForm();
	}
	
	private OnLimageLoaderViewFinishListener _finishListener = null;
	/**
	 * Receives the ticked paths when the confirm button is pressed, just before the form closes.
	 */
	public void setOnLimageLoaderViewFinishListener(OnLimageLoaderViewFinishListener listener)
	{
		this._finishListener = listener;
	}
	
	public interface OnLimageLoaderViewFinishListener
	{
		public void onLimageLoaderViewFinish(List<String> list);
	}
	
	/**
	 * Collects ticked paths in grid order. Returns null rather than an empty list when nothing is
	 * ticked or the list is gone, so listeners must handle null.
	 */
	public List<String> getData()
	{
		List<String> list = null;
		try
		{
			if(_fileList != null)
			{
				for(int i = 0;i < _fileList.size();i ++)
				{
					if(_fileList.get(i) != null)
					{
						if(_fileList.get(i).isChecked())
						{
							if(list == null)
							{
								list = new ArrayList<String>();
							}
							if(list != null)
							{
								list.add(_fileList.get(i).getFilePath());
							}
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			
		}
		finally
		{
			
		}
		return list;
	}
	
	/**
	 * Takes effect on the next scan, click or label update; ticks already made are not trimmed.
	 */
	public void setMaxSelected(int max)
	{
		_maxSelected = max;
	}
	
	/**
	 * Read only by the scan, so a change applies at the next refresh.
	 */
	public void setMaxCount(int count)
	{
		_maxCount = count;
	}
	
	/**
	 * Has effect only after init has created the title view; earlier calls are dropped.
	 */
	@Override
	public void setTitleText(String title)
	{
		if(_title != null)
		{
			_title.setText(title);
		}
	}
	
	/**
	 * Null or empty text is ignored. Because init resets _titleText to the default, this must be
	 * called after init to stick; the stored text is also the base that initBtnText appends the
	 * count to.
	 */
	public void setConfirmText(String text)
	{
		try
		{
			if(text != null && !"".equals(text))
			{
				_titleText = text;
				if(_send != null)
				{
					_send.setText(text);
				}
			}
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			
		}
	}
	
	@Override
	public void OnDestroy()
	{
		// Listeners are detached while the views still exist, since regEvent skips null views.
		this.regEvent(false);
		if(_adapter != null)
		{
			_adapter.OnDestroy();
			_adapter = null;
		}
		// Nulling the handler stops a scan thread that finishes later from posting its result,
		// because its finally block checks for null.
		_handler = null;
		if(_selected != null)
		{
			_selected.clear();
			_selected = null;
		}
		if(_fileList != null)
		{
			_fileList.clear();
			_fileList = null;
		}
		if(_dirList != null)
		{
			_dirList.clear();
			_dirList = null;
		}
		_backbtn = null;
		_title = null;
		_send = null;
		_gview = null;
		_btn = null;
		
		_bottom = null;
		_delbtn = null;
		_delbtntext = null;
		_view = null;
		super.OnDestroy();
	}
	
	@Override
	public void init()
	{
		try
		{
			// The handler binds to the thread calling init, and handleMessage runs there; since
			// handleMessage touches views, init must run on the UI thread.
			_handler = new Handler(this);
		
			_fileList = new ArrayList<LImageLoaderData>();
			_dirList = new ArrayList<String>();
			
			// Default confirm text; this overwrites any earlier setConfirmText call.
			_titleText = "确定";
			
			if(this._context != null)
			{
				_view = new RelativeLayout(this._context);
				
				if(_view != null)
				{
					_view.setBackgroundColor(Color.parseColor("#191919"));
					
					//标题部分开始,用线性布局进行自适应
					LinearLayout title = new LinearLayout(this._context);
					if(title != null)
					{
						// The id lets the grid be placed below the title bar through
						// RelativeLayout.BELOW.
						title.setId(1);
						title.setGravity(Gravity.CENTER_VERTICAL);
						title.setOrientation(LinearLayout.HORIZONTAL);
						//返回按钮开始
						_backbtn = new LinearLayout(this._context);
						if(_backbtn != null)
						{
							_backbtn.setGravity(Gravity.CENTER);
							
							LAngleView backicon = new LAngleView(this._context);
							if(backicon != null)
							{
								backicon.setStrokeWidth(1.2f);
								backicon.setColor(Color.WHITE);
								_backbtn.addView(backicon, new ViewGroup.LayoutParams((int)(10 * this.getDensity()), (int)(20 * this.getDensity())));
							}
							
							title.addView(_backbtn, new ViewGroup.LayoutParams(Util.dip2px(_context, 50), ViewGroup.LayoutParams.MATCH_PARENT));
						}
						//返回按钮结束
						
						//标题开始
						_title = new TextView(this._context);
						if(_title != null)
						{
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
							if(params != null)
							{
								params.weight = 1;
								_title.setLayoutParams(params);
							}
							_title.setTextColor(Color.WHITE);
							_title.setTextSize(UIManager.getInstance().FontSize18);
							_title.setText("相片");
							_title.setGravity(Gravity.CENTER_VERTICAL);
							title.addView(_title);
						}
						//标题结束
						
						//发布按钮开始
						_btn = new LBorderLinearLayout(this._context);
						if(_btn != null)
						{
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(36 * this.getDensity()));
							if(params != null)
							{
								params.setMargins(0, 0, (int)(10 * this.getDensity()), 0);
								_btn.setLayoutParams(params);
							}
							_btn.setPadding((int)(10 * this.getDensity()), 0, (int)(10 * this.getDensity()), 0);
							_btn.setFilletRadius(2);
							_btn.setGravity(Gravity.CENTER);
							_btn.setBorderColor(Color.parseColor("#2f7421"));
							_btn.setBackgroundColor(Color.parseColor("#2f7421"));
							
							_send = new TextView(this._context);
							if(_send != null)
							{
								_send.setTextColor(Color.WHITE);
								_send.setTextSize(UIManager.getInstance().FontSize16);
								_send.setText(_titleText);
								_btn.addView(_send);
							}
							
							title.addView(_btn);
						}
						//发布按钮结束
						_view.addView(title, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(this._context, 50)));
					}
					//标题部分结束
					
					//列表开始
					_gview = new GridView(this._context);
					if(_gview != null)
					{
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						if(params != null)
						{
							params.addRule(RelativeLayout.BELOW, title.getId());
							_gview.setLayoutParams(params);
						}
						// A transparent selector suppresses the default press highlight on grid
						// cells.
						_gview.setSelector(new ColorDrawable(0));
						_gview.setHorizontalSpacing((int)(2 * this.getDensity()));
						_gview.setVerticalSpacing((int)(2 * this.getDensity()));
						_gview.setNumColumns(3);
						_view.addView(_gview);
					}
					//列表结束
					
					//底部栏开始
					_bottom = new LinearLayout(_context);
					if(_bottom != null)
					{
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(50 * this.getDensity()));
						if(params != null)
						{
							// Pinned to the bottom on top of the grid, which fills all the space
							// below the title, so the semi-transparent bar covers the last row
							// while visible.
							params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							_bottom.setLayoutParams(params);
						}
						_bottom.setOrientation(LinearLayout.HORIZONTAL);
						_bottom.setPadding((int)(10 * this.getDensity()), 0, (int)(10 * this.getDensity()), 0);
						// Hidden until something is ticked; initBtnText toggles it.
						_bottom.setVisibility(View.GONE);
						_bottom.setBackgroundColor(Color.parseColor("#161616"));
						_bottom.setAlpha(0.8f);
						_bottom.setGravity(Gravity.CENTER);
						
						LinearLayout w = new LinearLayout(this._context);
						if(w != null)
						{
							LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
							if(params1 != null)
							{
								// A weight-1 spacer pushes the delete button to the right end of
								// the bar.
								params1.weight = 1;
								w.setLayoutParams(params1);
							}
							
							_bottom.addView(w);
						}
						
						//删除按钮开始
						_delbtn = new LinearLayout(this._context);
						if(_delbtn != null)
						{
							LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(36 * this.getDensity()));
							if(params1 != null)
							{
								_delbtn.setLayoutParams(params1);
							}
							_delbtn.setGravity(Gravity.CENTER);
							_delbtn.setPadding((int)(10 * this.getDensity()), 0, (int)(10 * this.getDensity()), 0);
							_delbtntext = new TextView(this._context);
							if(_delbtntext != null)
							{
								_delbtntext.setTextColor(Color.WHITE);
								_delbtntext.setTextSize(UIManager.getInstance().FontSize16);
								_delbtntext.setText("删除");
								_delbtn.addView(_delbtntext);
							}
							
							_bottom.addView(_delbtn);
						}
						//删除按钮结束
						
						_view.addView(_bottom);
					}
					//底部栏结束
				}
			}
			
			// Listeners are attached only after all views exist; an exception earlier in the try
			// skips this call.
			this.regEvent(true);
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			
		}
	}
	
	/**
	 * Attaches this object to each clickable view when reg is true and detaches with null when
	 * false; views not yet created are skipped.
	 */
	private void regEvent(boolean reg)
	{
		try
		{
			if(_backbtn != null)
			{
				_backbtn.setOnClickListener(reg ? this : null);
			}
			if(_btn != null)
			{
				_btn.setOnClickListener(reg ? this : null);
			}
			if(_gview != null)
			{
				_gview.setOnItemClickListener(reg ? this : null);
			}
			if(_delbtn != null)
			{
				_delbtn.setOnClickListener(reg ? this : null);
			}
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			
		}
	}

	@Override
	public void refresh()
	{
		// Every refresh starts a new scan thread; results arrive later through handleMessage.
		this.getImages();
	}
	
	@Override
	public void refreshByTime()
	{
		
	}

	@Override
	public View getView()
	{
		return _view;
	}

	@Override
	public FormParameter getFormParameter()
	{
		// Asks the framework for a form without its own title bar, since this view draws one, and
		// with width and height both -1.
		FormParameter param = null;
		try
		{
			param = new FormParameter();
			if(param != null)
			{
				param.setShowtitle(false);
				param.setWidth(-1);
				param.setHeight(-1);
			}
		}
		catch(Exception ex)
		{
			
		}
		finally
		{
			
		}
		return param;
	}

	private void getImages()
	{
		// Without mounted external storage no scan runs and the grid keeps its current contents.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			if(this._context != null)
			{
				Toast.makeText(this._context, "暂无外部存储", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		else
		{
			// The scan runs off the UI thread and fills a new list and _dirList. _fileList and the
			// grid are only updated when the handler message arrives.
			new Thread(new Runnable(){

				@Override
				public void run()
				{
					List<LImageLoaderData> files = new ArrayList<LImageLoaderData>();
					try
					{
						int selectedCount = 0;
						if(_context != null)
						{
							// The scan works on fields shared with the UI thread: it clears
							// _dirList here and reads _selected, _maxCount and _maxSelected while
							// running.
							if(_fileList != null && _dirList != null)
							{
								_dirList.clear();
								
								Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						        
						        if(mImageUri != null)
						        {
						        	ContentResolver mContentResolver = _context.getContentResolver();
                            	
							        if(mContentResolver != null)
							        {
							        	//只查询jpeg的图片
										Cursor mCursor = mContentResolver.query(mImageUri, null,"mime_type=?", new String[]{"image/jpeg"}, "date_modified DESC");
										
										if(mCursor != null)
										{
											try
											{
											while(mCursor.moveToNext())
											{
												//获取图片的路径
											    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
											    
											    if(path != null && !"".equals(path))
												{
												    //判断该文件是否还存在，存在则计入
												    File f = new File(path);
												    if(f != null)
												    {
													    if(f.exists())
												    	{
															// A path that exists but is not a regular file is
															// neither listed nor removed from the index.
															if(f.isFile())
													        {
														        // Entries stop being added once _maxCount is
														        // reached, but the loop keeps walking the cursor, so
														        // directories are still collected and stale rows
														        // still removed.
														        if(_maxCount > files.size())
														        {
														        	LImageLoaderData data = new LImageLoaderData(path, false);
														        	if(data != null)
														        	{
														        		// Pre-ticks paths found in _selected in query order,
														        		// newest first, stopping at _maxSelected; e.g. with
														        		// four wanted paths present and _maxSelected 3, the
														        		// oldest of them stays unticked.
														        		if(_selected != null && _selected.contains(path))
														        		{
														        			if(selectedCount < _maxSelected)
														        			{
														        				selectedCount ++;
														        				data.setChecked(true);
														        			}
														        		}
														        		files.add(data);
														        	}
														        }
												        		
												        		if(f.getParentFile() != null)
														        {
												        			String dirPath = f.getParentFile().getAbsolutePath();
														        	if(!_dirList.contains(dirPath))
														        	{
														        		_dirList.add(dirPath);
														        		dirPath = null;
														        	}
														        }
													        }
												    	}
												    	else
												    	{
												    		// A row whose file no longer exists is removed from
												    		// the media store by its _ID, so files deleted
												    		// through deleteSelected drop out of the index on
												    		// the next scan.
												    		mContentResolver.delete(mImageUri, MediaStore.Images.Media._ID + "=" + mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media._ID)), null);
												    	}
												    }
												}
											}
											}
											finally
											{
												mCursor.close();
											}
											mCursor = null;
										}
							        }
						        }
							}
						}
					}
					catch(Exception e)
					{
						
					}
					finally
					{
						if(_handler != null)
				        {
				        	// Runs from finally, so even after an exception the UI receives
				        	// whatever was gathered so far, possibly an empty list.
				        	_handler.sendMessage(_handler.obtainMessage(0x0110, files));
				        }
					}
				}}).start();
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		try
		{
			// After OnDestroy both are null, so a late message changes nothing.
			if(_gview != null && _fileList != null)
			{
				// The camera entry is inserted here, not during the scan. The list is replaced
				// with the scan result first, so each load ends with exactly one camera entry at the front.
				if(msg.obj instanceof List)
				{
					_fileList.clear();
					_fileList.addAll((List<LImageLoaderData>)msg.obj);
				}
				// This marker path is matched in onItemClick to launch the camera instead of
				// toggling a tick.
				_fileList.add(0, new LImageLoaderData("pictures_camera", false));
				// The adapter is built once and reused; later loads just hand it _fileList again
				// and rebind it.
				if(_adapter == null)
				{
					if(this._context != null)
					{
						_adapter = new LImageLoaderAdapter(_context);
					}
				}
				if(_adapter != null)
				{
					_adapter.setData(_fileList);
					_gview.setAdapter(_adapter);
				}
			}
			
			this.initBtnText();
		}
		catch(Exception ex)
		{
			
		}
		finally
		{
			
		}
		// Returning false reports the message as not consumed by this callback.
		return false;
	}

	/**
	 * Walks the whole list on every call; the camera entry counts only if it is ticked.
	 */
	private int getCheckCount()
	{
		int count = 0;
		try
		{
			if(_fileList != null)
			{
				for(int i = 0;i < _fileList.size();i ++)
				{
					if(_fileList.get(i) != null)
					{
						if(_fileList.get(i).isChecked())
						{
							count ++;
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			
		}
		finally
		{
			
		}
		return count;
	}
	
	private void initBtnText()
	{
		try
		{
			// Needs all three views, so it does nothing before init or after OnDestroy.
			if(_send != null && _btn != null && _delbtntext != null)
			{
				int count = this.getCheckCount();
				// Example: with the default text, 2 ticked and _maxSelected 4, confirm reads
				// 确定(2/4), delete reads 删除(2), the button turns the brighter green and the bottom
				// bar shows. With none ticked, the plain text, darker green and hidden bar return.
				if(count > 0)
				{
					StringBuilder sb = null;
					StringBuilder sb1 = null;
					try
					{
						sb = new StringBuilder();
						if(sb != null)
						{
							sb.append(_titleText);
							sb.append("(");
							sb.append(count);
							sb.append("/");
							sb.append(_maxSelected);
							sb.append(")");
							_send.setText(sb.toString());
						}
						sb1 = new StringBuilder();
						if(sb1 != null)
						{
							sb1.append("删除");
							sb1.append("(");
							sb1.append(count);
							sb1.append(")");
							_delbtntext.setText(sb1.toString());
						}
						_btn.setBorderColor(Color.parseColor("#45c01a"));
						_btn.setBackgroundColor(Color.parseColor("#45c01a"));
						
						this.setBottomVisibility(View.VISIBLE);
					}
					catch(Exception e)
					{
						
					}
					finally
					{
						if(sb != null)
						{
							sb = null;
						}
						if(sb1 != null)
						{
							sb1 = null;
						}
					}
				}
				else
				{
					_send.setText(_titleText);
				
					_delbtntext.setText("删除");
					
					_btn.setBorderColor(Color.parseColor("#2f7421"));
					_btn.setBackgroundColor(Color.parseColor("#2f7421"));
					
					this.setBottomVisibility(View.GONE);
				}
			}
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			
		}
	}
	
	private void setBottomVisibility(int visibility)
	{
		if(_bottom != null)
		{
			_bottom.setVisibility(visibility);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			if(view != null)
			{
				if(view instanceof LImageLoaderAdapter.itemRelativeLayout)
				{
					LImageLoaderAdapter.itemRelativeLayout rel = (LImageLoaderAdapter.itemRelativeLayout)view;
					if(rel != null)
					{
						// The camera entry notifies the listener first, then asks the framework to
						// open the camera; it is never ticked here.
						if("pictures_camera".equals(rel.getFilePath()))
						{
							if(_startCameraListener != null)
							{
								_startCameraListener.onLimageLoaderViewStartCamera();
							}
							FrameworkManager.getInstance().callCamera(_context, false);
						}
						else
						{
							if(!rel.getChecked())
							{
								// Ticking is refused once the count of ticked entries in _fileList
								// reaches _maxSelected; unticking is always allowed.
								if(_maxSelected <= this.getCheckCount())
								{
									Toast.makeText(_context, "你最多只能选择" + _maxSelected + "个图片", Toast.LENGTH_SHORT).show();
									return;
								}
								rel.setChecked(true);
							}
							else
							{
								rel.setChecked(false);
							}
							// Labels and the bottom bar are recomputed from _fileList after the
							// toggle.
							this.initBtnText();
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			
		}
	}

	@Override
	public void onClick(View view)
	{
		try
		{
			if(view != null)
			{
				if(view == _backbtn)
				{
					// Back closes the form without notifying the finish listener.
					super.closeForm();
				}
				else if(view == _btn)
				{
					// The listener gets getData's result, which is null when nothing is ticked;
					// the form closes afterwards either way.
					if(_finishListener != null)
					{
						_finishListener.onLimageLoaderViewFinish(this.getData());
					}
					super.closeForm();
				}
				else if(view == _delbtn)
				{
					this.deleteSelected();
				}
			}
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			
		}
	}
	
	/**
	 * Deletes ticked files from storage and drops their entries. A ticked entry whose file is
	 * already missing stays in the list and stays ticked; an existing file's entry is removed
	 * whatever File.delete returns.
	 */
	private void deleteSelected()
	{
		try
		{
			if(_fileList != null)
			{
				// Walking from the end keeps the indices of unvisited entries valid as items are
				// removed.
				for(int i = _fileList.size() - 1;i >= 0;i --)
				{
					LImageLoaderData  data = _fileList.get(i);
					if(data != null && data.isChecked())
					{
						File f = new File(data.getFilePath());
						if(f != null && f.exists() && f.isFile())
						{
							f.delete();
							_fileList.remove(i);
						}
					}
				}
			}
			
			if(_adapter != null)
			{
				// Redraws the grid, then the labels are recounted so the bottom bar hides once no
				// ticked entries remain.
				_adapter.notifyDataSetChanged();
			}
			
			this.initBtnText();
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			
		}
	}
	
	/**
	 * Unticks every entry in memory; it does not touch _selected, redraw the grid or update the
	 * labels.
	 */
	public void cleanSelected()
	{
		try
		{
			if(_fileList != null)
			{
				for(int i = 0;i < _fileList.size();i ++)
				{
					if(_fileList.get(i) != null)
					{
						_fileList.get(i).setChecked(false);
					}
				}
			}
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			
		}
	}
	
	/**
	 * Returns the form level held by the base class.
	 */
	public int getFLevel()
	{
		return this.getFormLevel();
	}
}
