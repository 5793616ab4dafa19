/*
 * Builds an image browser panel that lists the device's pictures in a three-column grid and lets
 * the user pick some of them. A background thread queries MediaStore for JPEG, PNG, JPG and BMP
 * rows, then posts SCAN_OK to a handler that binds the results through LPhotoViewGroupAdapter. In
 * mode 0 every image is listed flat and checks are kept by grid index in mSelectMap_type0. In mode
 * 1 the scan builds mGruopMap, from each folder path to its child paths, and the grid walks that
 * tree one folder at a time, with checks kept by path in mSelectMap_type1. Toolbar buttons move
 * between browse mode (isRead) and single- or multi-select edit mode, and confirm passes the picks
 * to the registered listener. In browse mode, tapping an image swaps the grid page for a
 * full-screen viewer with drag and pinch-zoom.
 */
package com.quarador.android.widget.LPhotoView;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.R;
import com.quarador.android.UIManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own grid item click listener, and swaps its single child between the grid page
 * (linearLayout) and a viewer page built per opened image.
 */
public class LPhotoView extends LinearLayout implements AdapterView.OnItemClickListener
{
	//type为0，只显示平铺效果图
	//1：显示逐级查看效果图
	private int showPhotoViewType = 0;
	
	// 是否显示LPhotoView工具栏
	private boolean isShowButton = true;
	
	// 是否正在显示图片查看器
	private boolean isShowPhoto = false;
	
	// 图片查看器是否显示标题栏
	private boolean isShowTitle = true;
	
	/**
	 * Used to build every child view and to reach the content resolver in loadPhotoData. OnDestroy
	 * sets it to null, so nothing that builds views or scans should run after that.
	 */
	private Context context = null;
	
	// 视图的列表
	private List<ImageBean> list = new ArrayList<ImageBean>();
	
	// 模式1下加载的所有图片的列表
	private List<ImageBean> ownList = new ArrayList<ImageBean>();
	
	// 返回按钮是否显示
	private boolean isShowReturnButton = false;
	
	// 是否被选择
	private boolean isChecked = false;
	
	// 是否为单选模式
	private boolean isOneCheck = false;
	
	// 是否为浏览模式（非编辑选择）
	private boolean isRead = true;
	
	// 文件路径
	private String filePath = null;

	// 选中图片路径
	private String pathStr = null;

	// 图片查看器的背景颜色
	private int resid = -1;

	// 是否包含图片
	private boolean HasPicture = false;

	// 返回按钮是否可见
	private boolean isVisible_ReturnButton = false;

	// 是否在单选与多选之间切换
	private boolean isSwitch;

	/**
	 * linearLayout is the grid page (path bar, grid, toolbar) and is the child that this view
	 * swaps back to. ImageViewTitle is the toolbar row, holding prePage_layout, oneCheck_layout,
	 * muCheck_Layout and enter_layout in that order. showImageLinearLayout and showImage_title are
	 * rebuilt each time an image is opened.
	 */
	private LinearLayout showImage_title, showImageLinearLayout, oneCheck_layout,
			muCheck_Layout, enter_layout, prePage_layout, ImageViewTitle,
			linearLayout;// UI的控件，比如界面，按钮，文本等
	
	/**
	 * Bar above the grid that shows the current folder. setShowLPhotoViewType hides it for mode 0,
	 * and nothing shows it again afterwards.
	 */
	private LinearLayout path_level_layout;
	
	/**
	 * Starts as "/" and is set to the folder being listed by onItemClick, Return and cancelEdit.
	 */
	private TextView path_level;

	/**
	 * Title text of the full-screen viewer. It gets the file name of filePath, and stays empty
	 * when filePath is null, which is the case for taps in mode 0.
	 */
	private TextView showImagePath_textview;

	/**
	 * closeDialog_imageButton belongs to the viewer and is rebuilt with it. The other four are
	 * toolbar buttons, and their on or greyed look comes only from swapping drawables: the click
	 * handlers check flags rather than the buttons being disabled.
	 */
	private ImageButton closeDialog_imageButton, oneCheck_button, prePage_button,
			muCheck_button, enter_button;

	// 声明一个按钮的监听器的接口对象
	private OnLPhotoViewEnterBtnClickLintener listener;

	/**
	 * Item clicks reach onItemClick through regEvent(true). Grid positions index directly into
	 * list.
	 */
	private GridView gridView;

	/**
	 * Replaced by a new adapter on each SCAN_OK and each showPathImageView call, so always read
	 * the field fresh. Loops over list use its getCount() as their bound.
	 */
	private LPhotoViewGroupAdapter groupAdapter;

	/******* 以下于 图片查看器相关的变量的声明 ********/
	// 不进行任何操作
	private static final int NONE = 0;
	// 拖拽
	private static final int DRAG = 1;
	// 缩放
	private static final int ZOOM = 2;

	// 操作模式
	private int mode = NONE;
	// 当前的变换矩阵
	private Matrix matrix = new Matrix();
	// 保存的变换矩阵
	private Matrix savedMatrix = new Matrix();
	/**
	 * Finger spacing when the second pointer went down. During ZOOM the scale is newDist /
	 * oldDist.
	 */
	private float oldDist;
	// 触摸起点
	private PointF start = new PointF();
	/**
	 * Midpoint of the two fingers at ACTION_POINTER_DOWN. The zoom scales around it.
	 */
	private PointF mid = new PointF();

	/**
	 * Created by initShowIamgeLinearlayout. center reads its size when a large bitmap has an edge
	 * inside the screen.
	 */
	private ImageView imageView;
	/*********************** end ****************************/
	private static final int SCAN_OK = 1;

	// 目录名与其子路径的存储
	private HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();
	// 文件路径的选中情况存储
	private HashMap<String, Boolean> mSelectMap_type1 = new HashMap<String, Boolean>();
	// 模式0下按索引的选中情况存储
	private HashMap<Integer, Boolean> mSelectMap_type0 = new HashMap<Integer, Boolean>();

	/**
	 * Screen size taken from the application resources. It sets the minimum size of the grid page,
	 * the viewer and the ImageView, and center uses it as the area to center in.
	 */
	private DisplayMetrics displayMetrics = null;

	public void setShowPhotoViewBackground(int id)
	{
		// The value goes to setBackgroundColor, so it is an ARGB color rather than a resource id.
		// It is read only when a viewer is built, so it applies from the next opened image.
		resid = id;
	}
	
	/**
	 * 设置LPhotoView的显示模式  
	 * @param modeType 
	 * 当模式为0时，代表的是平铺显示图片列表
	 * 当模式为1时，代表的是逐级显示图片列表
	 * */
	public void setShowLPhotoViewType(int modeType)
	{
		showPhotoViewType = modeType;
		// Only mode 0 touches the path bar. Choosing mode 1 does not make it visible again.
		if(showPhotoViewType == 0)
		{
			if(path_level_layout != null)
			{
				path_level_layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置图片查看器标题栏的可见性
	 *            是否可见
	 * */
	public void setShowImageViewTitle(boolean b)
	{
		// Read only by onItemClick when it builds a viewer, so a change applies to the next opened
		// image.
		isShowTitle = b;
	}

	/**
	 * 设置按钮的可见性
	 * 
	 * @param flag
	 *            是否可见
	 * */
	public void setShowImageViewButton(boolean flag)
	{
		// regEvent applies the same flag during init, and this setter re-applies it later. In mode
		// 1 the flag also decides navigation: with the toolbar hidden, onItemClick puts an 'up'
		// entry at grid position 0 of each folder.
		isShowButton = flag;

		if (isShowButton)
		{
			if (ImageViewTitle != null)
			{
				ImageViewTitle.setVisibility(View.VISIBLE);
			}
		} else
		{
			if (ImageViewTitle != null)
			{
				ImageViewTitle.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 取消编辑、关闭图片查看器或返回上一级目录，已处理时返回true
	 * */
	public boolean Return()
	{
		// Handles one back step and reports whether it was consumed, so a caller can let the back
		// key pass through on false. In mode 0 it first leaves edit mode; otherwise it closes the
		// viewer if that is showing. In mode 1 it closes the viewer if open; otherwise it lists
		// the parent folder and returns false at "/".
		boolean bool = false;
		if (showPhotoViewType == 0)
		{
			if (!isRead)
			{
				isChecked = false;
				if (enter_button != null)
				{
					enter_button.setBackgroundResource(R.drawable.photo_con_no);
				}
				isRead = true;

				if (groupAdapter != null)
				{
					// The adapter was built over list, so i is used both as the list index and as
					// the mSelectMap_type0 key.
					for (int i = 0; i < groupAdapter.getCount(); i++)
					{
						ImageBean mImageBean = list.get(i);
						if (mImageBean != null)
						{
							mImageBean.setIsChecked(false);
						}
						if (mSelectMap_type0 != null)
						{
							mSelectMap_type0.put(i, false);
						}
					}

					groupAdapter.notifyDataSetChanged();
				}
				if (gridView != null)
				{
					// The grid is detached and list is emptied before rescanning, because the scan
					// thread appends to this same list; otherwise every image would appear twice.
					// The new adapter arrives with SCAN_OK, and isRead is already true, so
					// checkboxes come back hidden.
					gridView.setAdapter(null);
				}
				if (list != null)
				{
					list.clear();
				}
				loadPhotoData();
				return true;
			}
			// Not in edit mode: if the viewer is showing, put the grid page back as the only child
			// and report the back step as handled.
			if (isShowPhoto)
			{
				isShowPhoto = false;
				if (linearLayout != null)
				{
					removeAllViews();
					addView(linearLayout);
				}
				return true;
			}
		} else if (1 == showPhotoViewType)
		{
			if (isShowPhoto)
			{
				isShowPhoto = false;
				if (linearLayout != null)
				{
					removeAllViews();
					addView(linearLayout);
				}
				return true;
			}
			// In mode 1 confirm gets the greyed look before the climb, but isChecked keeps its
			// value.
			if (enter_button != null)
			{
				enter_button.setBackgroundResource(R.drawable.photo_con_no);
			}
			// If filePath still names the last tapped image, it first steps to that image's folder
			// and then once more to the parent. For example, /sdcard/DCIM/a.jpg becomes
			// /sdcard/DCIM and then /sdcard, while a folder /sdcard/DCIM becomes /sdcard.
			if (filePath != null)
			{
				if (new File(filePath).isFile())
				{
					filePath = new File(filePath).getParentFile().getPath();
				}
				// Already at the root, there is no parent to list, so nothing changes and false is
				// returned.
				if("/".equals(filePath))
				{
					bool = false;
					return bool;
				}else
				{
					filePath = new File(filePath).getParentFile().getPath();
				}
				
				// Reaching "/" disables the up button. showPathImageView("/") still shows the root
				// entries because "/" is the root key.
				if ("/".equals(filePath))
				{
					isVisible_ReturnButton = false;
				}
				
				if(path_level != null)
				{
					path_level.setText(filePath);
				}
				
				showPathImageView(filePath);
				// The up button keeps its lit look until the climb reaches "/", where
				// isVisible_ReturnButton was cleared just above.
				if (isVisible_ReturnButton)
				{
					if (prePage_button != null)
					{
						prePage_button.setBackgroundResource(R.drawable.photo_up);
					}
				} else
				{
					if (prePage_button != null)
					{
						prePage_button.setBackgroundResource(R.drawable.photo_up_no);
					}
				}
				return true;
			} else
			{
				bool = false;
			}
		}
		return bool;
	}

	/**
	 * 设置面板上面的按钮监听事件器 参数 监听器（接口）
	 * */
	public void setLPhotoViewEnterBtnClickLintener(
			OnLPhotoViewEnterBtnClickLintener l)
	{
		// EnterButton does nothing without a listener, so selections and edit mode then stay as
		// they are.
		listener = l;
	}

	/**
	 * Created with the no-argument Handler constructor, so it uses the looper of the thread that
	 * builds the view. SCAN_OK sent from the scan thread is therefore handled there, and the
	 * adapter and grid are changed only on that thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
			case SCAN_OK:
				// Mode 0 has no folders, so the up button's cell is hidden and both select buttons
				// get their lit look whatever the scan found.
				if(showPhotoViewType == 0)
				{
					if (oneCheck_button != null)
					{
						oneCheck_button
								.setBackgroundResource(R.drawable.photo_one);
					}
					if (muCheck_button != null)
					{
						muCheck_button
								.setBackgroundResource(R.drawable.photo_more);
					}
					if (prePage_layout != null)
					{
						prePage_layout.setVisibility(View.GONE);
					}
					groupAdapter = new LPhotoViewGroupAdapter(context, list,gridView);
					if(gridView != null)
					{
						gridView.setAdapter(groupAdapter);
					}
				}else if(1 == showPhotoViewType)
				{
					// Mode 1 starts at the root. list is replaced by the listing built from
					// mGruopMap["/"], so later position lookups use it. When the scan added
					// nothing to mGruopMap, subGroupOfImage returns null and list becomes null.
					groupAdapter = new LPhotoViewGroupAdapter(context,list = subGroupOfImage(mGruopMap),gridView);
					if(gridView != null)
					{
						gridView.setAdapter(groupAdapter);
					}	
				}
				if(groupAdapter != null)
				{
					// Checkboxes show only in edit mode.
					if(isRead)
					{
						groupAdapter.setCheckBoxVisibility(false);
					}else
					{
						groupAdapter.setCheckBoxVisibility(true);
					}
				}
				break;
			}
		}
	};

	public LPhotoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		// init builds gridView and the toolbar buttons before the scan starts, so the SCAN_OK
		// handler finds them to bind and restyle.
		init();
		loadPhotoData();
	}

	public LPhotoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		// XML inflation comes through this constructor. The scan starts at once, so the thread may
		// read showPhotoViewType before a setShowLPhotoViewType call made after construction.
		init();
		loadPhotoData();
	}

	public LPhotoView(Context context)
	{
		super(context);
		this.context = context;
		init();
		loadPhotoData();
	}

	public void init()
	{
		// Builds the grid page once: path bar, grid, then toolbar stacked vertically in
		// linearLayout, which becomes this view's child.
		if (context != null)
		{
			if (context.getApplicationContext() != null)
			{
				displayMetrics = context.getApplicationContext().getResources()
						.getDisplayMetrics();
			}
		}
		if (linearLayout == null)
		{
			linearLayout = new LinearLayout(context);
		}

		if (linearLayout != null)
		{
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			if (displayMetrics != null)
			{
				// A full-screen minimum size keeps the page filling the screen even when the grid
				// has only a few items.
				linearLayout.setMinimumHeight(displayMetrics.heightPixels);
				linearLayout.setMinimumWidth(displayMetrics.widthPixels);
			}

			path_level_layout = new LinearLayout(context);
			if(path_level_layout != null)
			{
				path_level_layout.setBackgroundResource(R.drawable.photo_iamgeview_titlebg);
				// The path bar is a fixed 60 pixels high, in raw pixels and not dp.
				path_level_layout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 60));
				path_level_layout.setGravity(Gravity.CENTER_VERTICAL);
				
				path_level = new TextView(context);
				if(path_level != null)
				{
					path_level.setText("/");
					path_level.setTextSize(UIManager.getInstance().FontSize16);
					path_level.setGravity(Gravity.CENTER_VERTICAL);
					path_level.setPadding(20, 10, 0, 10);
					// Marquee scrolling needs a single line and focus, which is why focusable is
					// set. Long paths scroll at most 6 times.
					path_level.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					path_level.setSingleLine(true);
					path_level.setMarqueeRepeatLimit(6);
					path_level.setFocusable(true);
					path_level.setFocusableInTouchMode(true);
					path_level.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));	
				}
				path_level_layout.addView(path_level);
			}
			linearLayout.addView(path_level_layout);
			
			gridView = new GridView(context);
			if (gridView != null)
			{
				gridView.setPadding(0, 5, 0, 0);
				gridView.setNumColumns(3);
				gridView.setHorizontalSpacing(10);
				gridView.setVerticalSpacing(10);
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				// Weight 1 gives the grid all the height left between the path bar and the
				// toolbar.
				gridView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
			}
			linearLayout.addView(gridView);

			ImageViewTitle = new LinearLayout(context);
			if (ImageViewTitle != null)
			{
				ImageViewTitle.setBackgroundResource(R.drawable.photo_iamgeview_titlebg);
				// Each of the four toolbar cells has weight 1 and centers its button, so the
				// buttons are spread evenly across the row.
				ImageViewTitle.setPadding(0, 10, 0, 10);
				// 前页按钮
				prePage_layout = new LinearLayout(context);
				if (prePage_layout != null)
				{
					prePage_layout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
					prePage_layout.setGravity(Gravity.CENTER);
					prePage_button = new ImageButton(context);
					if (prePage_button != null)
					{
						prePage_button.setBackgroundResource(R.drawable.photo_up_no);
						prePage_button.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						// The touch listeners on the toolbar buttons only swap the pressed look
						// and return false, so the click listener still fires. The up button
						// reacts only while isVisible_ReturnButton is true.
						prePage_button.setOnTouchListener(new OnTouchListener()
						{		
							@Override
							public boolean onTouch(View v, MotionEvent event)
							{
								if (isVisible_ReturnButton)
								{
									if (event.getAction() == MotionEvent.ACTION_DOWN)
									{
										if (v != null)
										{
											v.setBackgroundResource(R.drawable.photo_up_no);
										}
									} else if (event.getAction() == MotionEvent.ACTION_UP)
									{
										if (v != null)
										{
											v.setBackgroundResource(R.drawable.photo_up);
										}
									}
								}
								return false;
							}
						});
						prePage_button.setOnClickListener(new OnClickListener()
						{						
							@Override
							public void onClick(View v)
							{
								if (isVisible_ReturnButton)
								{
									// In mode 1 this climbs one folder. In mode 0
									// isVisible_ReturnButton is never set, so the button does
									// nothing there.
									Return();
								}
							}
						});
					}
					prePage_layout.addView(prePage_button);
				}
				// 单选按钮
				oneCheck_layout = new LinearLayout(context);
				if (oneCheck_layout != null)
				{
					oneCheck_layout
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT,
									1.0f));
					oneCheck_layout.setGravity(Gravity.CENTER);
					oneCheck_button = new ImageButton(context);
					if (oneCheck_button != null)
					{
						oneCheck_button
								.setBackgroundResource(R.drawable.photo_one_no);
						oneCheck_button
								.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT));
						oneCheck_button.setOnTouchListener(new OnTouchListener()
						{
							@Override
							public boolean onTouch(View v, MotionEvent event)
							{
								// The pressed look is shown only when the listing has pictures and
								// single-select is not already active.
								if (!HasPicture)
								{
								} else
								{
									if (isOneCheck)
									{
									} else
									{
										if (event.getAction() == MotionEvent.ACTION_DOWN)
										{
											if (v != null)

											{
												v.setBackgroundResource(R.drawable.photo_one_no);
											}
										} else if (event.getAction() == MotionEvent.ACTION_UP)
										{
											if (v != null)
											{
												v.setBackgroundResource(R.drawable.photo_one);
											}
										}
									}
								}
								return false;
							}
						});
						oneCheck_button.setOnClickListener(new OnClickListener()
						{ 
							@Override
							public void onClick(View v)
							{
								// From browse mode this enters single-select. In edit mode it
								// toggles: pressed again while in single-select it leaves edit
								// mode, and from multi-select it switches to single-select.
								if (HasPicture)
								{
									if (isRead)
									{
										OneCheckButton();
									} else
									{
										if (isOneCheck)
										{
											// 取消编辑模式
											cancelEdit();
										} else
										{
											OneCheckButton();
										}
									}
								}
							}
						});
					}
					oneCheck_layout.addView(oneCheck_button);
				}
				// 多选按钮
				muCheck_Layout = new LinearLayout(context);
				if (muCheck_Layout != null)
				{
					muCheck_Layout
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT,
									1.0f));
					muCheck_Layout.setGravity(Gravity.CENTER);
					muCheck_button = new ImageButton(context);
					if (muCheck_button != null)
					{
						muCheck_button
								.setBackgroundResource(R.drawable.photo_more_no);
						muCheck_button
								.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT));
						muCheck_button
								.setOnTouchListener(new OnTouchListener()
								{
									@Override
									public boolean onTouch(View v,
											MotionEvent event)
									{
										// Mirror of the single-select button: the pressed look is
										// shown only while single-select is active, because that
										// is the only state this button changes.
										if (!HasPicture)
										{
										} else
										{
											if (isOneCheck)
											{
												if (event.getAction() == MotionEvent.ACTION_DOWN)
												{
													if (v != null)
													{
														v.setBackgroundResource(R.drawable.photo_more_no);
													}
												} else if (event.getAction() == MotionEvent.ACTION_UP)
												{
													if (v != null)
													{
														v.setBackgroundResource(R.drawable.photo_more);
													}
												}
											} else
											{
											}
										}
										return false;
									}
								});
						muCheck_button.setOnClickListener(new OnClickListener()
						{

							@Override
							public void onClick(View v)
							{

								// From browse mode this enters multi-select. From single-select it
								// switches to multi-select, and pressed again while in
								// multi-select it leaves edit mode.
								if (HasPicture)
								{
									if (isRead)
									{
										MuCheckButton();

									} else
									{
										if (isOneCheck)
										{
											MuCheckButton();
										} else
										{
											cancelEdit();
										}

									}

								}

							}
						});
					}
					muCheck_Layout.addView(muCheck_button);
				}
				// 确认按钮
				enter_layout = new LinearLayout(context);
				if (enter_layout != null)
				{
					enter_layout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
					enter_layout.setGravity(Gravity.CENTER);
					enter_button = new ImageButton(context);
					if (enter_button != null)
					{
						// isChecked is still false at construction, so confirm starts greyed.
						if (isChecked)
						{
							enter_button.setBackgroundResource(R.drawable.photo_con);
						} else
						{
							enter_button.setBackgroundResource(R.drawable.photo_con_no);
						}
						enter_button.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						enter_button.setOnTouchListener(new OnTouchListener()
						{
							@Override
							public boolean onTouch(View v, MotionEvent event)
							{
								if (event.getAction() == MotionEvent.ACTION_DOWN)
								{
									if (v != null)
									{
										v.setBackgroundResource(R.drawable.photo_con_no);
									}
								} else if (event.getAction() == MotionEvent.ACTION_UP)
								{
									// On release the look follows isChecked, so pressing a greyed
									// confirm button leaves it greyed.
									if (isChecked)
									{
										if (v != null)
										{
											v.setBackgroundResource(R.drawable.photo_con);
										}
									} else
									{
										if (v != null)
										{
											v.setBackgroundResource(R.drawable.photo_con_no);
										}
									}
								}
								return false;
							}
						});
						enter_button.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Confirm acts only once at least one item is checked, as tracked
								// by isChecked.
								if (isChecked)
								{
									EnterButton();
								}
							}
						});
					}
					enter_layout.addView(enter_button);
				}
				ImageViewTitle.addView(prePage_layout);
				ImageViewTitle.addView(oneCheck_layout);
				ImageViewTitle.addView(muCheck_Layout);
				ImageViewTitle.addView(enter_layout);
			}
			// Added after the grid, so the toolbar sits below it.
			linearLayout.addView(ImageViewTitle);
		}
		this.addView(linearLayout);
		// Hooks up item clicks and applies the current isShowButton to the toolbar.
		regEvent(true);
	}

	// 注册事件
	private void regEvent(boolean flag)
	{
		// true attaches this view as the grid's item click listener and applies toolbar
		// visibility. false only detaches the listener.
		if (flag)
		{
			if (gridView != null)
			{
				gridView.setOnItemClickListener(this);
			}

			if (isShowButton)
			{
				if (ImageViewTitle != null)
				{
					ImageViewTitle.setVisibility(View.VISIBLE);
				}
			} else
			{
				if (ImageViewTitle != null)
				{
					ImageViewTitle.setVisibility(View.GONE);
				}
			}
		} else
		{
			if (gridView != null)
			{
				gridView.setOnItemClickListener(null);
			}
		}
	}
	/**
	 * 利用ContentProvider加载手机上的图片
	 * */
	public void loadPhotoData()
	{
		// Each call starts a new thread that runs the query and always ends by sending SCAN_OK.
		// Results are appended to list (mode 0), or to ownList and mGruopMap (mode 1). None of
		// these collections is cleared here, so callers must empty them before rescanning, as
		// Return does for list.
		new Thread(new Runnable()
		{		
			@Override
			public void run()
			{
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = context.getContentResolver();
				if (mContentResolver != null)
				{
					// Matches any of four MIME types. The sort clause has no DESC, so rows come by
					// DATE_MODIFIED ascending: oldest first.
					Cursor mCursor = mContentResolver.query(mImageUri, null, 
							MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + 
							MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?" ,
							new String[] { "image/jpeg", "image/png", "image/jpg", "image/bmp" }, MediaStore.Images.Media.DATE_MODIFIED);
					if (mCursor != null)
					{
						try
						{
						while (mCursor.moveToNext())
						{
							// 获取图片的路径
							String path = mCursor
							.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
							// The mode is read again for every row, so the value in effect while
							// the thread runs decides where each row goes.
							if(showPhotoViewType == 0)
							{
								// 创建图片实体类对象
								ImageBean mImageBean = new ImageBean();
								if(mImageBean != null)
								{
									// The first row enables the select buttons' handlers through
									// HasPicture.
									HasPicture = true;
									mImageBean.setType(0);
									mImageBean.setPath(path);
								}
								if(list != null)
								{
									list.add(mImageBean);
								}
							}else if(1 == showPhotoViewType)//初始化数据，按照目录分类
							{
								// 创建图片实体类对象
								ImageBean mImageBean = new ImageBean();
								if(mImageBean != null)
								{
									mImageBean.setPath(path);
								}
								// ownList keeps every scanned image of mode 1 so that browse mode
								// and single-select can clear checks across all folders, not just
								// the folder on screen.
								if(ownList != null)
								{
									ownList.add(mImageBean);
								}	
								
								// Climbs from the image up to the root, adding the path at each
								// level to the list keyed by its parent folder's path. For
								// /sdcard/DCIM/a.jpg it adds a.jpg's path under "/sdcard/DCIM",
								// /sdcard/DCIM under "/sdcard" and /sdcard under "/", then stops
								// once the path becomes "/".
								do
								{							
									// 获取该图片的父路径名							
									//把对应父目录下所有的遍历路径存入容器，便于以后通过key访问
									String parentName = new File(path).getParentFile().getPath();
									if(mGruopMap != null)
									{
										//如果目录中已经存在传入的目录路径
										if(mGruopMap.containsKey(parentName))
										{
											//加入该目录后，上级目录已经登记过，不再向上遍历
											List<String> chlid = mGruopMap.get(parentName);
											// With /sdcard/DCIM/a.jpg already scanned,
											// /sdcard/DCIM/b.jpg is added under "/sdcard/DCIM" and the
											// climb ends at this level.
											chlid.add(path);
											break;		
										}else
										{
											//如果没有存储传入的路径，将该路径存入
											List<String> chlid = new ArrayList<String>();
											chlid.add(path);
											mGruopMap.put(parentName,chlid);	
										}
									}
									// The walk moves up one level, so the next pass records this
									// folder under its own parent.
									path = new File(path).getParentFile().getPath();						
								}
								while(!"/".equals(path));
							}	
							
						}
						}
						finally
						{
							// The cursor is closed even if reading a row throws.
							mCursor.close();
						}
						// 扫描完成
					}
				}
				
				// SCAN_OK is sent even when the resolver or cursor was null, so the grid is then
				// bound to whatever was collected, possibly nothing.
				if(mHandler != null)
				{
					mHandler.sendEmptyMessage(SCAN_OK);
				}			
			}
		}).start();
	}

	/**
	 * 遍历图片文件夹这个类 传入的参数是已经遍历并保存好的容器对象
	 * 
	 * @param mGruopMap
	 *            容器
	 * */
	private List<ImageBean> subGroupOfImage(HashMap<String, List<String>> mGruopMap)
	{
		// Turns mGruopMap["/"] into the root listing. Each top-level path becomes an ImageBean
		// with type 0 for a file or 1 for a folder, its own name, and its child count. Returns
		// null when the map is empty.
		List<ImageBean> list = null;
		if (mGruopMap != null&&mGruopMap.size() == 0)
		{
			return list;
		}
		// 创建一个储存容器对象，将是手机上指定路径下的图片路径添加到容器里面
		list = new ArrayList<ImageBean>();
		
		// 获取mGruopMap容器里面存储的所有信息对象
		Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet().iterator();
		
		// 只取根一级路径下的目录和图片
		while (it.hasNext())
		{
			Map.Entry<String, List<String>> entry = it.next();
			// 获取存储容器的key
			String key = entry.getKey();
			// Only the entry keyed "/" is used, so it holds the top-level paths recorded by the
			// scan.
			List<String> childList = mGruopMap.get(key);
			// 如果key是根一级路径
			if ("/".equals(key))
			{
				for (int i = 0; i < childList.size(); i++)
				{
					// 创建图片实体类对象
					ImageBean mImageBean = new ImageBean();
					if(mImageBean != null)
					{
						// 获取指定路径
						String path = childList.get(i);
						if (path != null)
						{
							// 获取指定路径下的文件夹的名字
							String FolderName = new File(path).getName();
							// The type comes from the file system at listing time, not from the
							// scan.
							if (new File(path).isFile())
							{
								HasPicture = true;
								mImageBean.setType(0);// 图片
							} else
							{
								mImageBean.setType(1);// 目录
							}

							// The count shown for an entry is the size of the list stored under
							// that entry's own path in mGruopMap.
							List<String> value = mGruopMap.get(path);
							mImageBean.setImageCounts(value.size());
							mImageBean.setPath(path);
							mImageBean.setFolderName(FolderName);
							
							if(list != null)
							{
								list.add(mImageBean);
							}
						} else
						{
							// A null path ends the listing at that point.
							break;
						}
					}				
				}
				// Lights the select buttons when HasPicture is true, which the root listing sets
				// when one of its entries is a file. A root holding only folders leaves them
				// greyed unless HasPicture was already true.
				if (HasPicture)
				{
					if (oneCheck_button != null)
					{
						oneCheck_button.setBackgroundResource(R.drawable.photo_one);
					}
					if (muCheck_button != null)
					{
						muCheck_button.setBackgroundResource(R.drawable.photo_more);
					}
				} else
				{
					if (oneCheck_button != null)
					{
						oneCheck_button
								.setBackgroundResource(R.drawable.photo_one_no);
					}
					if (muCheck_button != null)
					{
						muCheck_button
								.setBackgroundResource(R.drawable.photo_more_no);
					}
				}
				// Only the "/" entry is needed, so iteration stops once it has been handled.
				break;
			}	
		}
		return list;
	}

	/**
	 * 根据实体类的路径显示文件
	 * 
	 * @param path
	 *            实体类的路径对象
	 * 
	 * */
	public void showPathImageView(String path)
	{
		// Rebuilds list for the folder named by path. The whole path is the lookup key.
		if (list != null)
		{
			// HasPicture is recomputed for each folder, so the select buttons follow the folder on
			// screen.
			list.clear();
			HasPicture = false;
			// When the toolbar is hidden, position 0 holds a type-2 'up' entry carrying filePath.
			// onItemClick treats a tap on it as Return.
			if (isShowReturnButton)
			{
				//创建图片实体类对象
				ImageBean mImageBean_up = new ImageBean();
				if(mImageBean_up != null)
				{
					mImageBean_up.setPath(filePath);
					mImageBean_up.setType(2);// 返回上一级
					list.add(mImageBean_up);
				}
			}
			//获取点击视图的文件夹路径
			String name = new File(path).getPath();
			//根据文件夹路径获取其下的路径
			List<String> plist = mGruopMap.get(name);
			for (int i = 0; i < plist.size(); i++)
			{
				String childPath = plist.get(i);
				String childName = new File(childPath).getName();
				//创建图片实体对象
				ImageBean mImageBean = new ImageBean();
				if(mImageBean != null)
				{
					mImageBean.setPath(childPath);
					mImageBean.setFolderName(childName);
					// In edit mode, when not switching modes, each child's check is restored from
					// mSelectMap_type1, so picks survive moving between folders. isChecked turns
					// true if any restored child is checked.
					if (!isRead && (!isSwitch))
					{
						if (mSelectMap_type1.containsKey(childPath)
								&& mSelectMap_type1.get(childPath))
						{
							if (mImageBean != null)
							{
								pathStr = mImageBean.getPath();
								mImageBean.setIsChecked(true);
							}
							if (mSelectMap_type1 != null)
							{
								mSelectMap_type1.put(pathStr, true);
							}
							isChecked = true;
						} else
						{
							if (mImageBean != null)
							{
								pathStr = mImageBean.getPath();
								mImageBean.setIsChecked(false);
							}
							if (mSelectMap_type1 != null)
							{
								mSelectMap_type1.put(pathStr, false);
							}
						}

					}
					// A folder shows how many entries are stored under its own path. For example,
					// a folder holding two images and one subfolder shows 3.
					if (!new File(childPath).isFile())
					{
						mImageBean.setType(1);// 目录
						mImageBean.setImageCounts(mGruopMap.get(childPath).size());

					} else
					{
						mImageBean.setType(0);// 图片
						HasPicture = true;
					}
				}				
				list.add(mImageBean);
				if (!isRead)
				{
					// During a mode switch, the items counted by the current groupAdapter are
					// unchecked both on the bean and in the map.
					if (isSwitch)
					{
						for (int j = 0; j < groupAdapter.getCount(); j++)
						{
							ImageBean imageBean = list.get(j);
							String pathStr = imageBean.getPath();
							if(imageBean != null)
							{
								imageBean.setIsChecked(false);
							}		
							if (mSelectMap_type1 != null)
							{
								mSelectMap_type1.put(pathStr, false);
							}
						}

					}
				} else
				{
					// In browse mode every scanned image in ownList, and its map entry, is
					// unchecked, so the next edit session starts with nothing picked.
					for (int j = 0; j < ownList.size(); j++)
					{
						ImageBean imageBean = ownList.get(j);
						String pathStr = imageBean.getPath();
						if(imageBean != null)
						{
							imageBean.setIsChecked(false);
						}		
						if (mSelectMap_type1 != null)
						{
							mSelectMap_type1.put(pathStr, false);
						}
					}

				}
			}
			// In edit mode the active selector is greyed and the other is lit. In single-select,
			// for example, the one button is greyed and the multi button lit, the same look that
			// OneCheckButton sets. A folder without images greys both.
			if (HasPicture)
			{
				if (!isRead)
				{
					if (isOneCheck)
					{
						if (oneCheck_button != null)
						{
							oneCheck_button
									.setBackgroundResource(R.drawable.photo_one_no);
						}
						if (muCheck_button != null)
						{
							muCheck_button
									.setBackgroundResource(R.drawable.photo_more);
						}
					} else
					{
						if (oneCheck_button != null)
						{
							oneCheck_button
									.setBackgroundResource(R.drawable.photo_one);
						}
						if (muCheck_button != null)
						{
							muCheck_button
									.setBackgroundResource(R.drawable.photo_more_no);
						}
					}
				} else
				{
					if (oneCheck_button != null)
					{
						oneCheck_button
								.setBackgroundResource(R.drawable.photo_one);
					}
					if (muCheck_button != null)
					{
						muCheck_button
								.setBackgroundResource(R.drawable.photo_more);
					}
				}
			} else
			{
				if (oneCheck_button != null)
				{
					oneCheck_button
							.setBackgroundResource(R.drawable.photo_one_no);
				}
				if (muCheck_button != null)
				{
					muCheck_button
							.setBackgroundResource(R.drawable.photo_more_no);
				}
			}

			// A new adapter over list replaces the old one. In edit mode the checkboxes stay
			// visible, and confirm lights when a restored pick exists.
			if (gridView != null)
			{
				groupAdapter = new LPhotoViewGroupAdapter(context, list,gridView);
				if (!isRead)
				{
					if (isChecked)
					{
						if (enter_button != null)
						{
							enter_button
									.setBackgroundResource(R.drawable.photo_con);
						}
					}
					groupAdapter.setCheckBoxVisibility(true);
				}
				gridView.setAdapter(groupAdapter);
			}
		}
	}

	/**
	 * 获取选中的图片
	 * 当模式为0时，返回列表中被选中的图片实体
	 * 当模式是1时，返回由选中文件路径创建的图片实体
	 * 
	 * */
	public List<ImageBean> getSelectPath()
	{
		// In mode 0, each index marked true in mSelectMap_type0 is turned into the ImageBean at
		// that list position. In mode 1, each path marked true becomes a new ImageBean carrying
		// only that path. HashMap iteration order is not specified, so the result need not follow
		// grid order.
		List<ImageBean> mList = new ArrayList<ImageBean>();
		if (showPhotoViewType == 0)
		{
			List<Integer> item_list = new ArrayList<Integer>();
			if(item_list != null)
			{
				//获取type0选择状态
				Iterator<Map.Entry<Integer, Boolean>> it = mSelectMap_type0.entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry<Integer, Boolean> entry = it.next();
					if (entry.getValue())
					{
						item_list.add(entry.getKey());
					}
				}
				
				for (int i = 0; i < item_list.size(); i++)
				{
					ImageBean mImageBean = new ImageBean();
					int j = item_list.get(i);
					if(list != null)
					{
						// The bean from list replaces the placeholder, so in mode 0 callers get
						// the grid's own objects, with their type and check state.
						mImageBean = list.get(j);
					}
					mList.add(mImageBean);
				}		
				return mList;
			}		
			
		} else if (1 == showPhotoViewType)
		{
			List<String> item_list = new ArrayList<String>();
			if(item_list != null)
			{
				Iterator<Map.Entry<String, Boolean>> it = mSelectMap_type1
						.entrySet().iterator();		
						
				while (it.hasNext())
				{
					Map.Entry<String, Boolean> entry = it.next();
					if (entry.getValue())
					{
						item_list.add(entry.getKey());// 只在这里加入选中的对象
					}
				}
				for (int i = 0; i < item_list.size(); i++)
				{
					// 创建实体类对象
					ImageBean mImageBean = new ImageBean();
					if(mImageBean != null)
					{
						mImageBean.setPath(item_list.get(i));
						mList.add(mImageBean);
					}
				}
				return mList;
			}		
		}
		return mList;
	}

	public void OneCheckButton()
	{
		// Enters single-select. It first clears isChecked and gives the toolbar the single-select
		// look, with the one button greyed and the multi button lit.
		isChecked = false;
		if (oneCheck_button != null)
		{
			oneCheck_button.setBackgroundResource(R.drawable.photo_one_no);
		}
		if (muCheck_button != null)
		{
			muCheck_button.setBackgroundResource(R.drawable.photo_more);
		}
		if (showPhotoViewType == 0)
		{
			// In mode 0, every index is unchecked and the checkboxes are shown. Confirm stays
			// greyed until a tap checks an item.
			isRead = false;
			isOneCheck = true;
			if (groupAdapter != null)
			{
				for (int i = 0; i < groupAdapter.getCount(); i++)
				{
					ImageBean mImageBean = list.get(i);
					if(mImageBean != null)
					{
						mImageBean.setIsChecked(false);
					}				
					if (mSelectMap_type0 != null)
					{
						mSelectMap_type0.put(i, false);
					}
				}
				groupAdapter.setCheckBoxVisibility(true);
				groupAdapter.notifyDataSetChanged();
			}
			if (enter_button != null)
			{
				enter_button.setBackgroundResource(R.drawable.photo_con_no);
			}
		} else if (1 == showPhotoViewType)
		{
			//判断filePath当前路径是否是文件  
			if (filePath != null)
			{
				// Steps from the last tapped image to its folder, so filePath names the folder
				// that is being listed.
				if (new File(filePath).isFile())
				{
					filePath = new File(filePath).getParentFile().getPath();
				}
				isRead = false;
				// When already in single-select, stored checks are applied again to the folder's
				// images. Coming from browse or multi-select instead goes to the else branch,
				// which unchecks every item on screen and sets isSwitch.
				if (isOneCheck)
				{
					isSwitch = false;
					String parentName = new File(filePath).getPath();	
					List<String> childList = mGruopMap.get(parentName);
					for (int i = 0; i < childList.size(); i++)
					{
						String path = childList.get(i);
						if(new File(path).isFile())
						{
							// The i-th child path is paired with the i-th grid item, because
							// showPathImageView builds list in the same order as mGruopMap's child
							// list.
							ImageBean mImageBean = list.get(i);
							if (mSelectMap_type1.containsKey(path)
									&& mSelectMap_type1.get(path))
							{
								if (mImageBean != null)
								{
									pathStr = mImageBean.getPath();
									mImageBean.setIsChecked(true);
								}
								if (mSelectMap_type1 != null)
								{
									mSelectMap_type1.put(pathStr, true);
								}
								isChecked = true;

							} else
							{
								if (mImageBean != null)
								{
									pathStr = mImageBean.getPath();
									mImageBean.setIsChecked(false);
								}
								if (mSelectMap_type1 != null)
								{
									mSelectMap_type1.put(pathStr, false);
								}
							}

							isOneCheck = true;
							if (groupAdapter != null)
							{
								groupAdapter.setCheckBoxVisibility(true);
								groupAdapter.notifyDataSetChanged();
							}
						}
					}
					if (isChecked)
					{
						if (enter_button != null)
						{

							enter_button
									.setBackgroundResource(R.drawable.photo_con);
						}
					}

				} else
				{
					isSwitch = true;
					if (groupAdapter != null)
					{
						for (int i = 0; i < groupAdapter.getCount(); i++)
						{
							ImageBean mImageBean = list.get(i);
							String pathStr = mImageBean.getPath();
							if(mImageBean != null)
							{
								mImageBean.setIsChecked(false);
							}
							if (mSelectMap_type1 != null)
							{
								mSelectMap_type1.put(pathStr, false);
							}
						}
						isOneCheck = true;
						groupAdapter.setCheckBoxVisibility(true);
						groupAdapter.notifyDataSetChanged();
					}
					if (enter_button != null)
					{
						enter_button.setBackgroundResource(R.drawable.photo_con_no);
					}
				}
			}
		}
	}

	public void MuCheckButton()
	{
		// Enters multi-select. It clears isChecked and gives the toolbar the multi-select look,
		// with the one button lit and the multi button greyed.
		isChecked = false;
		if (oneCheck_button != null)
		{
			oneCheck_button.setBackgroundResource(R.drawable.photo_one);
		}
		if (muCheck_button != null)
		{
			muCheck_button.setBackgroundResource(R.drawable.photo_more_no);
		}
		if (showPhotoViewType == 0)
		{
			// In mode 0, every index is unchecked and the checkboxes are shown.
			isRead = false;
			isOneCheck = false;
			for (int i = 0; groupAdapter != null && i < groupAdapter.getCount(); i++)
			{
				ImageBean mImageBean = list.get(i);
				if(mImageBean != null)
				{
					mImageBean.setIsChecked(false);
				}	
				if (mSelectMap_type0 != null)
				{
					mSelectMap_type0.put(i, false);
				}

			}
			if (groupAdapter != null)
			{
				groupAdapter.setCheckBoxVisibility(true);
				groupAdapter.notifyDataSetChanged();
			}
			if (enter_button != null)
			{
				enter_button.setBackgroundResource(R.drawable.photo_con_no);
			}
		} else if (1 == showPhotoViewType)
		{
			if (filePath != null)
			{	
				if (new File(filePath).isFile())
				{
					filePath = new File(filePath).getParentFile().getPath();
				}
			
				// Coming from single-select, every check on screen is cleared and isSwitch is set.
				// Otherwise, stored checks are applied to the folder's images.
				if (isOneCheck)
				{
					isSwitch = true;
					if (groupAdapter != null)
					{
						for (int i = 0; i < groupAdapter.getCount(); i++)
						{
							ImageBean mImageBean = list.get(i);
							String pathStr = mImageBean.getPath();
							if(mImageBean != null)
							{
								mImageBean.setIsChecked(false);
							}
							if (mSelectMap_type1 != null)
							{
								mSelectMap_type1.put(pathStr, false);
							}
						}

						isRead = false;
						isOneCheck = false;
						groupAdapter.setCheckBoxVisibility(true);
						groupAdapter.notifyDataSetChanged();
					}
					if (enter_button != null)

					{
						enter_button
								.setBackgroundResource(R.drawable.photo_con_no);
					}
				} else
				{
					String parentName;
					isSwitch = false;
					parentName = new File(filePath).getPath();
					List<String> childList = mGruopMap.get(parentName);
					if (childList != null)
					{
						for (int i = 0; i < childList.size(); i++)
						{
							String path = childList.get(i);
							if(new File(path).isFile())
							{
								// isRead turns false only when the folder holds at least one
								// image, so multi-select on a folder containing only folders stays
								// in browse mode.
								isRead = false;
								if (groupAdapter != null)
								{
									ImageBean mImageBean = list.get(i);
									if (mSelectMap_type1.containsKey(path)
											&& mSelectMap_type1.get(path))
									{

										if (mImageBean != null)
										{
											pathStr = mImageBean.getPath();
											mImageBean.setIsChecked(true);
										}
										if (mSelectMap_type1 != null)
										{
											mSelectMap_type1.put(pathStr, true);
										}
										isChecked = true;

									} else
									{
										if (mImageBean != null)
										{
											pathStr = mImageBean.getPath();
											mImageBean.setIsChecked(false);
										}
										if (mSelectMap_type1 != null)
										{
											mSelectMap_type1.put(pathStr, false);
										}
									}
				
									isOneCheck = false;
									groupAdapter.setCheckBoxVisibility(true);
									groupAdapter.notifyDataSetChanged();
								}
							}
						}		
					}
					if (isChecked)
					{
						if (enter_button != null)
						{
							enter_button
									.setBackgroundResource(R.drawable.photo_con);
						}
					}
				}
			}
		}
	}

	private void cancelEdit()
	{
		// Leaves edit mode: greys confirm, unchecks every grid item by path, hides the checkboxes
		// and returns to browse mode. In mode 1 it then lists the current folder again.
		isChecked = false;
		if (enter_button != null)
		{
			enter_button.setBackgroundResource(R.drawable.photo_con_no);
		}
		if(showPhotoViewType == 0)
		{
			if (oneCheck_button != null)
			{
				oneCheck_button.setBackgroundResource(R.drawable.photo_one);
			}
			if (muCheck_button != null)
			{
				muCheck_button.setBackgroundResource(R.drawable.photo_more);
			}
		}
		isRead = true;
		if (groupAdapter != null)
		{
			for (int j = 0; j < groupAdapter.getCount(); j++)
			{
				ImageBean mImageBean = list.get(j);
				String pathStr = mImageBean.getPath();
				if(mImageBean != null)
				{
					mImageBean.setIsChecked(false);
				}
				// Mode 0 checks live in mSelectMap_type0, which is not reset here. OneCheckButton
				// or MuCheckButton overwrite them when edit mode starts again.
				if (mSelectMap_type1 != null)
				{
					mSelectMap_type1.put(pathStr, false);
				}
			}
			groupAdapter.setCheckBoxVisibility(false);
			groupAdapter.notifyDataSetChanged();
		}
		
		if (filePath != null)
		{	
			if (new File(filePath).isFile())
			{
				filePath = new File(filePath).getParentFile().getPath();
			}
			//取消编辑模式看到的视图，不能回到根目录，所以在这里做了判断，
			if ("/".equals(filePath))
			{
				// Returning here also skips the up-button look update below.
				return;
			}
			if(path_level != null)
			{
				path_level.setText(filePath);
			}
			showPathImageView(filePath);
		}
		if (isVisible_ReturnButton)
		{
			if (prePage_button != null)
			{
				prePage_button.setBackgroundResource(R.drawable.photo_up);
			}
		} else
		{
			if (prePage_button != null)
			{
				prePage_button.setBackgroundResource(R.drawable.photo_up_no);
			}
		}
	}

	/**
	 * 面板上的确认按钮 供用户调用
	 * */
	public void EnterButton()
	{
		// Acts only in edit mode with a listener set. The listener receives the selection before
		// the checks are wiped, then every item on screen is unchecked, the checkboxes are hidden
		// and browse mode returns.
		if (!isRead)
		{
			List<ImageBean> imageBeans = new ArrayList<ImageBean>();
			imageBeans = getSelectPath();
			if (listener != null)
			{
				listener.OnLPhotoViewEnterBtnClick(imageBeans);
				if (groupAdapter != null)
				{
					for (int i = 0; i < groupAdapter.getCount(); i++)
					{
						ImageBean mImageBean = list.get(i);
						String pathStr = mImageBean.getPath();
						if(mImageBean != null)
						{
							mImageBean.setIsChecked(false);
						}							
						if (showPhotoViewType == 0)
						{
							mSelectMap_type0.put(i, false);
						} else if (1 == showPhotoViewType)
						{
							if (pathStr != null)
							{
								mSelectMap_type1.put(pathStr, false);
							}
						}
					}
					groupAdapter.setCheckBoxVisibility(false);
					groupAdapter.notifyDataSetChanged();
				}
				isChecked = false;
				if (enter_button != null)
				{
					enter_button.setBackgroundResource(R.drawable.photo_con_no);
				}
				isRead = true;
			}
		}
	}

	/**
	 * 释放图片空间
	 * */
	public void OnDestroy()
	{
		// Releases references and clears the collections. After this, the view cannot rebuild
		// pages or scan, because context, list and mHandler are null.
		closeDialog_imageButton = null;
		context = null;
		filePath = null;
		gridView = null;
		if (groupAdapter != null)
		{
			// The adapter's own OnDestroy runs before its reference is dropped.
			groupAdapter.OnDestroy();
		}
		groupAdapter = null;
		HasPicture = false;
		isVisible_ReturnButton = false;
		imageView = null;
		ImageViewTitle = null;
		isChecked = false;
		isRead = true;
		isShowTitle = true;
		isShowButton = true;
		isShowReturnButton = false;
		isSwitch = false;
		linearLayout = null;
		if (list != null)
		{
			list.clear();
		}
		list = null;
		listener = null;
		if (mSelectMap_type0 != null)
		{
			mSelectMap_type0.clear();
		}
		mSelectMap_type1 = null;
		if (mSelectMap_type1 != null)
		{
			mSelectMap_type1.clear();
		}
		mSelectMap_type0 = null;
		if (mGruopMap != null)
		{
			mGruopMap.clear();
		}
		mHandler = null;
	}

	/**
	 * 压缩图片到内存中
	 * */
	public Bitmap decodeThumbBitmapForFile(String path)
	{
		// Two-pass decode: the first pass reads only the bounds, and the second decodes with a
		// power-of-two inSampleSize aimed at 600 by 800. For example, a 4000x3000 photo gets
		// inSampleSize 2 and decodes at 2000x1500.
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (options != null)
		{
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			options.inSampleSize = calculateInSampleSize(options, 600, 800);
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 计算压缩比的大小
	 * */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight)
	{
		// Doubles the factor while the halved size divided by it still meets both targets. The
		// result is the largest power of two that keeps the decoded image at least reqWidth by
		// reqHeight. For example, 4000x3000 against 600x800 gives halves of 2000x1500; at factor
		// 2, 1500/2 = 750 < 800, so the loop stops at 2. Bounds that are not above the targets,
		// including unread negative ones, give 1.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth)
		{
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth)
			{
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/** The picture at path decoded no larger than it needs for reqWidth by reqHeight (a grid cell's thumbnail). */
	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Same two-pass decode as decodeThumbBitmapForFile, but with targets chosen by the caller.
		// decodeFile returns null when the file cannot be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 初始化查看点击的图片的控件
	 * */
	private void initShowIamgeLinearlayout()
	{
		// Builds a new viewer page each time an image is opened: a title row with the file name
		// and a close button, above a weighted area that centers the ImageView. The caller makes
		// this page the only child.
		showImageLinearLayout = new LinearLayout(context);
		if (showImageLinearLayout != null)
		{
			showImageLinearLayout.setOrientation(LinearLayout.VERTICAL);
			showImageLinearLayout.setBackgroundColor(resid);
			showImageLinearLayout.setMinimumHeight(displayMetrics.heightPixels);
			showImageLinearLayout.setMinimumWidth(displayMetrics.widthPixels);
		}

		// 标题栏控件
		showImage_title = new LinearLayout(context);
		if (showImage_title != null)
		{
			showImage_title.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));		
		}
		showImageLinearLayout.addView(showImage_title);

		LinearLayout layout = new LinearLayout(context);
		if (layout != null)
		{
			layout.setPadding(20, 10, 0, 10);
			// Zero width with weight 1 lets the name take the whole row except the close button.
			layout.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		}
		showImagePath_textview = new TextView(context);
		if (showImagePath_textview != null && filePath != null)
		{
			showImagePath_textview.setGravity(Gravity.CENTER_VERTICAL);
			showImagePath_textview.setSingleLine(true);
			showImagePath_textview.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			showImagePath_textview.setMarqueeRepeatLimit(6);
			showImagePath_textview.setFocusable(true);
			showImagePath_textview.setFocusableInTouchMode(true);
			// 不要截取路径，只需显示文件名即可
			showImagePath_textview.setText(new File(filePath).getName());
			showImagePath_textview.setTextSize(UIManager.getInstance().FontSize18);
		}
		if(layout != null)
		{
			layout.addView(showImagePath_textview);
		}
		closeDialog_imageButton = new ImageButton(context);
		if (closeDialog_imageButton != null)
		{
			closeDialog_imageButton.setBackgroundResource(R.drawable.ltabview_tab_close);
			closeDialog_imageButton.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));		
		}
		if (showImage_title != null)
		{
			showImage_title.addView(layout);
			showImage_title.addView(closeDialog_imageButton);
		}

		LinearLayout gridLinearLayout = new LinearLayout(context);
		if (gridLinearLayout != null)
		{
			gridLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					0, 1.0f));
			gridLinearLayout.setGravity(Gravity.CENTER);		
		}
		if(showImageLinearLayout != null)
		{
			showImageLinearLayout.addView(gridLinearLayout);
		}
	
		imageView = new ImageView(context);
		if (imageView != null)
		{
			// The MATRIX scale type makes setImageMatrix control drawing, which the drag, zoom and
			// centering all rely on.
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			imageView.setMinimumHeight(displayMetrics.heightPixels);
			imageView.setMinimumWidth(displayMetrics.widthPixels);
			imageView.setOnTouchListener(new OnTouchListener()
			{
				@SuppressWarnings("deprecation")
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					ImageView view = (ImageView) v;
					if (view != null && event != null)
					{
						view.setMinimumHeight(displayMetrics.heightPixels);
						view.setMinimumWidth(displayMetrics.widthPixels);
						// 主要还是对点击事件的对比的分析
						switch (event.getAction() & MotionEvent.ACTION_MASK)
						{
						case MotionEvent.ACTION_DOWN:// 手指压下屏幕
							if (matrix != null && savedMatrix != null
									&& start != null)
							{
								// The first touch copies the displayed matrix into both matrix and
								// savedMatrix and records the drag origin.
								matrix.set(view.getImageMatrix());
								savedMatrix.set(matrix);
								start.set(event.getX(), event.getY());
							}
							mode = DRAG;
							break;
						case MotionEvent.ACTION_POINTER_UP:
						case MotionEvent.ACTION_UP:// 手指离开屏幕
							mode = NONE;
							break;
						case MotionEvent.ACTION_MOVE:// 手指在屏幕上移动，该事件会被不断触发
							if (mode == DRAG)
							{
								// Each move rebuilds the matrix from savedMatrix plus the total
								// offset from start, so the translation does not pile up across
								// events.
								matrix.set(savedMatrix);
								matrix.postTranslate(event.getX() - start.x,
										event.getY() - start.y);
							}
							// 缩放
							else if (mode == ZOOM)
							{
								float newDist = spacing(event);
								// Spacing of 10 px or less is ignored. The scale is the ratio to
								// the spacing at pointer-down, so fingers moving from 200 px to
								// 300 px apart scale the image by 1.5 around mid.
								if (newDist > 10f)
								{
									if (matrix != null && savedMatrix != null)
									{
										float scale = newDist / oldDist;
										matrix.set(savedMatrix);
										matrix.postScale(scale, scale, mid.x,
												mid.y);
									}
								}
							}
							break;
						case MotionEvent.ACTION_POINTER_DOWN:
							// A second finger starts a zoom only when the fingers are more than 10
							// px apart. Otherwise the mode stays as it was.
							oldDist = spacing(event);
							if (oldDist > 10f)
							{
								if (matrix != null && savedMatrix != null)
								{
									savedMatrix.set(matrix);
								}
								midPoint(mid, event);
								mode = ZOOM;
							}
							break;
						}
						// The matrix is applied after every event, and true is returned so the
						// view keeps getting the rest of the gesture.
						view.setImageMatrix(matrix);
						return true;
					}
					return false;
				}

				// 获取两个手指的中间点
				private void midPoint(PointF point, MotionEvent event)
				{
					if (point != null && event != null)
					{
						// Averages pointers 0 and 1, which exist whenever two fingers are down.
						float x = event.getX(0) + event.getX(1);
						float y = event.getY(0) + event.getY(1);
						point.set(x / 2, y / 2);
					}
				}

				// 触碰两点间距离
				private float spacing(MotionEvent event)
				{
					float x = 0;
					float y = 0;
					if (event != null)
					{
						x = event.getX(0) - event.getX(1);
						y = event.getY(0) - event.getY(1);
					}
					// Straight-line distance between the first two pointers.
					return FloatMath.sqrt(x * x + y * y);
				}
			});
		}
		if(gridLinearLayout != null)
		{
			gridLinearLayout.addView(imageView);
		}
		
	}

	private Matrix center(Bitmap bitmap)
	{
		// Returns a matrix that moves the bitmap onto the screen centre along each axis where it
		// is smaller than the screen. It starts from identity, so rect is the bitmap bounds at
		// 0,0. For example, a 600x400 bitmap on a 1080x1920 screen gets deltaX (1080 - 600) / 2 =
		// 240 and deltaY (1920 - 400) / 2 = 760. Along an axis at least screen size the shift is
		// 0. Returns null for a null bitmap or missing metrics.
		Matrix m = null;
		if (bitmap == null || displayMetrics == null)
		{
			return m;
		} else
		{
			// 左上右下的位置信息
			m = new Matrix();
			RectF rect = new RectF(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			m.mapRect(rect);
			// 获取图片的高
			float height = rect.height();
			// 获取图片的宽
			float width = rect.width();
			float deltaX = 0, deltaY = 0;
			int screenHeight = displayMetrics.heightPixels;
			// 图片的高小于物理屏幕的高
			if (height < screenHeight)
			{
				// 物理屏幕的高减去图片的高度除以2再减去图片的上位置y轴距离
				deltaY = (screenHeight - height) / 2 - rect.top;
			}
			// 当图片高大于物理屏幕的高
			else if (rect.top > 0)
			{
				deltaY = -rect.top;
			} else if (rect.bottom < screenHeight)
			{
				if (imageView != null)
				{
					deltaY = imageView.getHeight() - rect.bottom;
				}
			}
			// 同上，以下是对宽的处理
			int screenWidth = displayMetrics.widthPixels;
			if (width < screenWidth)
			{
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0)
			{
				deltaX = -rect.left;
			} else if (rect.right < screenWidth)
			{
				if (imageView != null)
				{
					deltaX = imageView.getWidth() - rect.right;
				}
			}
			m.postTranslate(deltaX, deltaY);
		}
		return m;
	}

	/**
	 * 根据不同的模式的直接进行分别对待
	 * 
	 * @param parent
	 *            父布局
	 * @param view
	 *            当前子布局视图
	 * @param position
	 *            点击的某项视图的下标
	 * @param id
	 *            获取gridView项的id
	 * */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// In mode 0, a tap in browse mode opens the image full-screen and a tap in edit mode
		// updates its check. In mode 1, images behave the same way, folders are opened, and a tap
		// on the 'up' entry calls Return.
		if(showPhotoViewType == 0)
		{
			if (isRead)
			{
				isShowPhoto = true;
				// 初始化查看图片所在的布局
				initShowIamgeLinearlayout();
				if (isShowTitle)
				{
					if (showImage_title != null)
					{
						showImage_title.setVisibility(VISIBLE);
					}
				} else
				{
					if (showImage_title != null)
					{
						showImage_title.setVisibility(GONE);
					}
				}
				ImageBean mImageBean = list.get(position);
				String path = mImageBean.getPath();
				// 压缩图片
				Bitmap bitmap = decodeThumbBitmapForFile(path);
				if (imageView != null)
				{
					imageView.setImageBitmap(bitmap);
					Matrix m = center(bitmap);
					imageView.setImageMatrix(m);
				}

				if (showImageLinearLayout != null)
				{
					// The viewer replaces the grid page as the only child. The close button's
					// listener puts the grid page back.
					removeAllViews();
					addView(showImageLinearLayout);
				}

				if (closeDialog_imageButton != null)
				{
					closeDialog_imageButton
							.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									isShowPhoto = false;
									removeAllViews();
									addView(linearLayout);
								}
							});
				}
			} else
			{
				// Single-select unchecks every index and then checks position, so at most one
				// index stays true.
				if (isOneCheck)
				{
					// 查找被选的对象
						if (groupAdapter != null)
						{
							for (int i = 0; i < groupAdapter.getCount(); i++)
							{
								ImageBean mImageBean = list.get(i);
								if(mImageBean != null)
								{
									mImageBean.setIsChecked(false);
								}		
								
								if (mSelectMap_type0 != null)
								{
									mSelectMap_type0.put(i, false);
								}
							}
							ImageBean mImageBean = list.get(position);
							if(mImageBean != null)
							{
								mImageBean.setIsChecked(true);
							}						
							groupAdapter.notifyDataSetChanged();
						}
					if (mSelectMap_type0 != null)
					{
						mSelectMap_type0.put(position, true);
					}
				} else
				{
					// 这里不断的在更新ArrayList<ImageBean>的数据
					if (mSelectMap_type0.containsKey(position)
							&& mSelectMap_type0.get(position))
					{
						isChecked = false;
					} else
					{
						isChecked = true;
					}

					ImageBean mImageBean = list.get(position);
					if(mImageBean != null)
					{
						mImageBean.setIsChecked(isChecked);
					}			
					
					if (mSelectMap_type0 != null)
					{
						mSelectMap_type0.put(position, isChecked);
					}
					if (groupAdapter != null)
					{
						groupAdapter.notifyDataSetChanged();
					}
				}
				// 这里为了要判断在单选图片的确认按钮是否可响应
				Iterator<Map.Entry<Integer, Boolean>> it = mSelectMap_type0
						.entrySet().iterator();
				// isChecked is then raised to true if any index is still checked. After unchecking
				// one of two picked items, for example, confirm stays lit.
				while (it.hasNext())
				{
					Map.Entry<Integer, Boolean> entry = it.next();
					if (entry.getValue())
					{
						isChecked = true;
					}
				}
				if (isChecked)
				{
					if (enter_button != null)
					{
						enter_button.setBackgroundResource(R.drawable.photo_con);
					}

				} else
				{
					if (enter_button != null)
					{
						enter_button
								.setBackgroundResource(R.drawable.photo_con_no);
					}
				}
			}
		}else if(1 == showPhotoViewType)
		{
			//判断返回按钮是否可视
			if (isShowReturnButton
					&& position == 0)
			{
				Return();
			} else
			{
				//获取用户点击项的路径
				filePath = list.get(position).getPath();
				if (filePath != null)
				{
					// 当前点击的视图路径为文件
					if (new File(filePath).isFile())
					{
						if (!isRead)
						{
							if (isOneCheck)
							{
								if (groupAdapter != null)
								{
									// Single-select clears every scanned image and every item on
									// screen, including picks in other folders, so only one image
									// is picked across the whole tree.
									for (int i = 0; i < ownList.size(); i++)
									{						
										ImageBean mImageBean = ownList.get(i);
										if(mImageBean != null)
										{
											pathStr = mImageBean.getPath();
											mImageBean.setIsChecked(false);
										}
										if (mSelectMap_type1 != null && pathStr!=null)
										{
											mSelectMap_type1.put(pathStr, false);
										}
									}
									//查找被选中的对象
									for (int i = 0; i < groupAdapter.getCount(); i++)
									{
										ImageBean mImageBean = list.get(i);
										if(mImageBean != null)
										{	
											pathStr = mImageBean.getPath();
											mImageBean.setIsChecked(false);
										}
										if (mSelectMap_type1 != null && pathStr != null)
										{
											mSelectMap_type1.put(pathStr, false);
										}
									}
									ImageBean mImageBean = list
											.get(position);
									if(mImageBean != null)
									{
										pathStr = mImageBean.getPath();
										mImageBean.setIsChecked(true);
									}					
									groupAdapter.notifyDataSetChanged();
								}
								if (mSelectMap_type1 != null)
								{
									mSelectMap_type1.put(pathStr, true);
								}
							} else
							{
								ImageBean mImageBean = list
										.get(position);
								if(mImageBean != null)
								{
									pathStr = mImageBean.getPath();
								}					
								// The multi-select toggle is stored by path, so it still holds
								// after leaving and reopening the folder.
								if (mSelectMap_type1.containsKey(pathStr)
										&& mSelectMap_type1.get(pathStr))
								{
									isChecked = false;
								} else
								{
									isChecked = true;
								}
								if(mImageBean != null)
								{
									mImageBean.setIsChecked(isChecked);
								}		
								if (mSelectMap_type1 != null&&pathStr!=null)
								{
									mSelectMap_type1.put(pathStr, isChecked);
								}
								if (groupAdapter != null)
								{
									groupAdapter.notifyDataSetChanged();
								}
							}
							Iterator<Map.Entry<String, Boolean>> it = mSelectMap_type1
									.entrySet().iterator();
							//这里再次循环遍历一次，是为了确认是否有选中的元素
							while (it.hasNext())
							{
								Map.Entry<String, Boolean> entry = it.next();
								if (entry.getValue())
								{
									isChecked = true;
								}
							}
							if (isChecked)
							{
								if (enter_button != null)
								{
									enter_button
											.setBackgroundResource(R.drawable.photo_con);
								}
							} else
							{
								if (enter_button != null)
								{
									enter_button
											.setBackgroundResource(R.drawable.photo_con_no);
								}
							}
						} else
						{
							// Browse mode: opens the tapped image full-screen, as in mode 0, with
							// its file name as the title.
							isShowPhoto = true;
							// 初始化查看图片所在的布局
							initShowIamgeLinearlayout();
							if (isShowTitle)
							{
								if (showImage_title != null)
								{
									showImage_title.setVisibility(VISIBLE);
								}
							} else
							{
								if (showImage_title != null)
								{
									showImage_title.setVisibility(GONE);
								}
							}
							
							Bitmap bitmap = decodeThumbBitmapForFile(filePath);
							if (imageView != null)
							{
								imageView.setImageBitmap(bitmap);
								Matrix m = center(bitmap);
								imageView.setImageMatrix(m);
							}

							if (showImageLinearLayout != null)
							{
								removeAllViews();
								addView(showImageLinearLayout);
							}
							if (closeDialog_imageButton != null)
							{
								closeDialog_imageButton
										.setOnClickListener(new OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												isShowPhoto = false;
												if (linearLayout != null)
												{
													removeAllViews();
													addView(linearLayout);
												}
											}
										});
							}
						}
					} else
					{
						// Opening a folder updates the path bar and lights the up button. An 'up'
						// grid entry is added only when the toolbar is hidden, because the grid
						// must then provide the way back.
						if (path_level != null)
						{
							path_level.setText(filePath);
						}
						if (isShowButton)
						{
							isShowReturnButton = false;
						} else
						{
							isShowReturnButton = true;
						}

						isVisible_ReturnButton = true;
						if (prePage_button != null)
						{
							prePage_button.setBackgroundResource(R.drawable.photo_up);
						}
						showPathImageView(filePath);
					}
				}
			}
		}
		
	}

	/**
	 * Plain holder whose public fields start at -1, 0, null, 0 and null.
	 */
	class LPhotoViewData
	{
		public int eventValue = -1;
		public int width = 0;
		public String text = null;
		public int type = 0;
		public View view = null;
	}

	
}
