/*
 * A form field that collects image file paths as a horizontal strip of thumbnails beside a title
 * and a camera button. Pressing the title group's button either opens a picker form (_type 0),
 * seeded with the current paths, or starts the camera through FrameworkManager. Camera results
 * come back through onLSMsg, and picker results through onLimageLoaderViewFinish; both feed
 * addImages. Tapping a thumbnail hides every delete marker and opens the image in an ImageWindow.
 * A long press shows that thumbnail's delete marker, and a later tap on it removes the thumbnail.
 * The picker and the viewer share one saved form level, _formLevel, and getValue and getData read
 * the paths back in strip order.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for title button clicks, framework messages, picker completion, picker
 * camera starts and thumbnail clicks and long clicks.
 */
public class LImageView extends LTitleViewGroup implements LTitleViewGroup.OnLTitleViewGroupButtonClickListener, ILSMsgListener,LImageLoaderView.OnLimageLoaderViewFinishListener,View.OnLongClickListener,View.OnClickListener,LImageLoaderView.OnLimageLoaderViewStartCameraListener
{

	private Context				_context			= null;
	/**
	 * Holds only itemView children, added by addImages and removed by deleteItem; child counts on
	 * it are compared against _maxLength.
	 */
	private LinearLayout		_body				= null;
	private float				_density			= 1.0f;
	/**
	 * 0代表选择,1:代表拍照
	 */
	private int					_type				= 0;
	/**
	 * Upper bound on thumbnails: addImages stops adding once the child count reaches it, onLSMsg
	 * shows a toast instead of adding, and the picker receives it as its selection limit.
	 */
	private int					_maxLength			= 4;
	/**
	 * Read only in loadCamera, where together with a non-empty _filterTag it selects the
	 * callCamera overload that is passed false.
	 */
	private boolean				_cacheEnable		= false;
	private String				_filterTag			= null;

	/**
	 * Used twice: as the decode target in pixels for decodeFile, and as the thumbnail size in dp
	 * scaled by _density (100 × density 2.0 gives a 200 px cell).
	 */
	private int					_imageWidth			= 100;
	private int					_imageHeight		= 100;
	private LImageLoaderView	_loaderView			= null;
	private boolean				_isAutoHideTitle	= true;
	private ImageWindow			_win				= null;
	/**
	 * Stays -1 until the first form is shown; the level returned by showNewForm is then reused by
	 * showForm for both the picker and the image window.
	 */
	private int					_formLevel			= -1;
	/**
	 * Notified with the camera's photo path after onLSMsg has passed it to addImages.
	 */
	private OnLImageViewCameraFinishListener	_camerafinishListener = null;

	public LImageView(Context context)
	{
		super(context);
		this._context = context;
		this.init();
	}

	/**
	 * Unregistering removes the message listener as well. Registering does not add it; loadCamera
	 * and onLimageLoaderViewStartCamera add it, so messages are only received while a capture is
	 * pending.
	 */
	private void regEvent(boolean b)
	{
		this.setOnLTitleViewGroupButtonClickListener(b ? this : null);
		this.setOnClickListener( b ? this : null );
		if (!b)
		{
			FrameworkManager.getInstance().removeILSMsgListener(this);
		}
	}

	public void setType(int type)
	{
		this._type = type;
	}

	/**
	 * Registers for framework messages before launching the camera so the result reaches onLSMsg,
	 * which unregisters again once it has handled the result.
	 */
	public void loadCamera()
	{
		FrameworkManager.getInstance().addILSMsgListener(this);
		if (this._cacheEnable && this._filterTag != null && !"".equals(this._filterTag))
		{
			FrameworkManager.getInstance().callCamera(this._context, false);
		}
		else
		{
			FrameworkManager.getInstance().callCamera(this._context);
		}
	}

	/**
	 * Reads the image bounds first, then derives a sample size from the longer side against the
	 * screen. For example, a 4000×3000 image on a 1080 px wide screen gets 4000/1080 = 3; integer
	 * division gives 1500/1080 = 1, so that image is decoded at full size.
	 */
	private Bitmap getScaleBitmap(Context ctx, String filePath)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opt);

		int bmpWidth = opt.outWidth;
		int bmpHeght = opt.outHeight;

		WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		opt.inSampleSize = 1;
		if (bmpWidth > bmpHeght)
		{
			if (bmpWidth > screenWidth)
			{
				opt.inSampleSize = bmpWidth / screenWidth;
			}
		}
		else
		{
			if (bmpHeght > screenHeight)
			{
				opt.inSampleSize = bmpHeght / screenHeight;
			}
		}
		// Switches from a bounds-only pass to a real decode with the computed sample size.
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, opt);
	}

	/**
	 * Opens a screen-scaled copy of the thumbnail's file in the shared image window. Any exception
	 * is swallowed, so a failing file shows nothing.
	 */
	private void showItem(final itemView item)
	{
		try
		{
			if (this._context != null)
			{
				Bitmap bm = getScaleBitmap(this._context, item.getPath());
				if (bm != null)
				{
					// The window is created once and kept; its setData recycles the previously
					// shown bitmap before storing the new one.
					if (this._win == null)
					{
						this._win = new ImageWindow(this._context);
					}

					if (this._win != null)
					{
						this._win.setData(bm);
						if (-1 == this._formLevel)
						{
							this._formLevel = FrameworkManager.getInstance().showNewForm(this._context, this._win);
						}
						else
						{
							FrameworkManager.getInstance().showForm(this._context, this._win, this._formLevel);
						}
					}
				}
			}
		}
		catch (Exception e)
		{

		}
		finally
		{

		}
	}

	/**
	 * Has two modes. With isshow true and an itemView, it shows only that cell's marker and leaves
	 * the others as they are. With isshow false, it hides every marker in the strip and ignores v.
	 * With isshow true and a non-itemView, it does nothing.
	 */
	private void showDeleteBtn(View v, boolean isshow)
	{
		try
		{
			if (v != null && v instanceof itemView && isshow)
			{
				((itemView) v).setDeleteVisibility(View.VISIBLE);
			}
			else
			{
				if (!isshow && this._body != null)
				{
					for (int i = 0; i < this._body.getChildCount(); i++)
					{
						if (this._body.getChildAt(i) != null && this._body.getChildAt(i) instanceof itemView)
						{
							itemView item = (itemView) this._body.getChildAt(i);
							if (item != null)
							{
								item.setDeleteVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{

		}
		finally
		{

		}
	}

	/**
	 * Builds the row: a camera image at the end, 2 dp vertical padding and a 36 dp minimum height
	 * (54 px at density 1.5). It then adds a scroll view holding _body, and registers click
	 * listeners last, after the layout exists.
	 */
	@SuppressWarnings("deprecation")
	private void init()
	{
		try
		{
			this._density = FrameworkManager.getInstance().getDensity();
			super.setOrientation(LinearLayout.HORIZONTAL);
			this.setEndImage(R.drawable.quarador_camera, 20f);
			this.setEndImageVisibility(View.VISIBLE);
			this.setEndGravity(Gravity.CENTER);
			this.setEndWidth(45);
			this.setPadding(0, (int)( 2*this._density ), 0, (int)( 2*this._density ) );

			this.setMinimumHeight( (int)( 36*this._density ) );
			
			HorizontalScrollView sv = new HorizontalScrollView(this._context);
			if (sv != null)
			{
				// Zero width with weight 1 makes the scroll view take whatever horizontal space
				// the title and the end image leave.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				if (params != null)
				{
					params.weight = 1;
					sv.setLayoutParams(params);
				}
				this._body = new LinearLayout(this._context);
				if (this._body != null)
				{
					sv.addView(this._body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				}
				super.addView(sv);
			}
			this.regEvent(true);
		}
		catch (Exception e)
		{}
		finally
		{}
	}

	/**
	 * 设置添加图片之后自动将title隐藏
	 * 
	 * @param isauto
	 */
	public void setAutoHideTitle(boolean isauto)
	{
		this._isAutoHideTitle = isauto;
	}

	/**
	 * Walks backwards because deleteItem removes children; a forward loop would shift later items
	 * down and skip every other one. With delFile true, the image files are deleted from disk as
	 * well.
	 */
	public void clean(boolean delFile)
	{
		try
		{
			if (this._body != null)
			{
				for (int i = this._body.getChildCount()-1; i >= 0; i--)
				{
					if (this._body.getChildAt(i) != null && this._body.getChildAt(i) instanceof itemView)
					{
						itemView item = (itemView) this._body.getChildAt(i);
						if (item != null)
						{
							deleteItem(item, delFile);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			
		}
		finally
		{

		}
	}

	/**
	 * Joins the paths with commas, the same format addImages splits: two items "a.jpg" and "b.jpg"
	 * give "a.jpg,b.jpg". An empty strip gives "", and an exception gives null.
	 */
	public String getValue()
	{
		String ret = "";
		try
		{
			if (this._body != null)
			{
				for (int i = 0; i < this._body.getChildCount(); i++)
				{
					if (this._body.getChildAt(i) != null && this._body.getChildAt(i) instanceof itemView)
					{
						itemView item = (itemView) this._body.getChildAt(i);
						if (item != null)
						{
							if (i == this._body.getChildCount() - 1)
							{
								ret += item.getPath();
							}
							else
							{
								ret += (item.getPath() + ",");
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			ret = null;
		}
		finally
		{

		}
		return ret;
	}

	/**
	 * Returns null rather than an empty list when the strip has no thumbnails, so callers such as
	 * the picker's setSelected may receive null.
	 */
	public List<String> getData()
	{
		try
		{
			List<String> list = null;
			if (this._body != null)
			{
				for (int i = 0; i < this._body.getChildCount(); i++)
				{
					if (this._body.getChildAt(i) != null && this._body.getChildAt(i) instanceof itemView)
					{
						itemView item = (itemView) this._body.getChildAt(i);
						if (item != null)
						{
							if (list == null)
							{
								list = new ArrayList<String>();
							}
							if (list != null)
							{
								list.add(item.getPath());
							}
						}
					}
				}
				
			}
			return list;
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{

		}
	}

	/**
	 * Counts every child of _body, which is the number the _maxLength checks compare against.
	 */
	public int getCount()
	{
		try
		{
			if (this._body != null)
			{
				return this._body.getChildCount();
			}
		}
		catch (Exception e)
		{

		}
		finally
		{
		}
		return 0;
	}

	/**
	 * 设置最大上传图片数量 <br/>
	 * 
	 * @param length
	 *            最大数量
	 */
	public void setMaxLength(int length)
	{
		this._maxLength = length;
	}

	/**
	 * Decodes twice through two separate streams, because the first stream is consumed by the
	 * bounds-only pass. Returns null for a null path, a missing file or a FileNotFoundException.
	 */
	public Bitmap decodeFile(String filePath, int WIDTH, int HIGHT)
	{
		Bitmap bitmap = null;
		if (filePath != null)
		{
			FileInputStream is = null;
			FileInputStream is2 = null;
			try
			{
				File f = new File(filePath);
				if (f != null && f.exists())
				{
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = true;
					is = new FileInputStream(f);
					BitmapFactory.decodeStream(is, null, o);

					final int REQUIRED_WIDTH = WIDTH;
					final int REQUIRED_HIGHT = HIGHT;

					int scale = 1;
					// Doubles the scale while both halved dimensions still meet the target. For
					// example, 1600×1200 against 100×100 goes 2, 4, 8, then stops because 1200/8/2
					// = 75 < 100, so the result is about 200×150.
					while (o.outWidth / scale / 2 >= REQUIRED_WIDTH && o.outHeight / scale / 2 >= REQUIRED_HIGHT)
						scale *= 2;

					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inSampleSize = scale;
					is2 = new FileInputStream(f);
					bitmap = BitmapFactory.decodeStream(is2, null, o2);
				}
			}
			catch (FileNotFoundException e)
			{

			}
			finally
			{
				closeStream(is);
				closeStream(is2);
			}
		}
		return bitmap;
	}

	/**
	 * Close failures are ignored so that closing the second stream is still attempted.
	 */
	private void closeStream(FileInputStream in)
	{
		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Accepts one path or a comma-separated list and skips empty entries and files that fail to
	 * decode. The title is hidden as soon as any non-empty input arrives, even if nothing decodes.
	 */
	public void addImages(String path)
	{
		try
		{
			if (this._body != null && path != null && !"".equals(path))
			{
				if(this._isAutoHideTitle)
				{
					this.setTitleVisibility( View.GONE );
				}
				
				String[] paths = path.split(",");
				if (paths != null && paths.length > 0)
				{
					for (int i = 0; i < paths.length; i++)
					{
						if (paths[i] != null && !"".equals(paths[i]))
						{
							// Returns from the whole method, so the remaining paths are dropped.
							// With a limit of 4, three existing thumbnails and input "a,b", only a
							// is added.
							if (this._body.getChildCount() >= this._maxLength)
							{
								return;
							}
							Bitmap bm = decodeFile(paths[i], this._imageWidth, this._imageHeight);
							if (bm != null)
							{
								itemView iv = new itemView(this._context,paths[i]);
								if (iv != null)
								{
									iv.setOnLongClickListener( this );
									iv.setOnClickListener( this );
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( (int)( this._imageWidth*this._density ), ( int)( this._imageHeight*this._density ) );
									if (params != null)
									{
										// Margins are raw pixels, not scaled by density like the
										// cell size.
										params.setMargins(0, 2, 2, 4);
										iv.setLayoutParams(params);
									}
									iv.setImageBitmap(bm);
									this._body.addView(iv);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{

		}
		finally
		{

		}
	}

	/**
	 * After this, the null checks on _context and _body turn later calls such as addImages,
	 * showItem and the picker branch into no-ops.
	 */
	@Override
	public void OnDestroy()
	{
		this.regEvent(false);
		this._body = null;
		this._context = null;
		this._filterTag = null;
		this._camerafinishListener = null;
	}

	/**
	 * Any _type other than 0 goes to the camera. The picker is created and configured once, but it
	 * is re-seeded with the current paths on every press.
	 */
	@Override
	public void onLTitleViewGroupButtonClick(View v)
	{
		try
		{
			if (this._type == 0)
			{
				if (this._context != null)
				{
					if (this._loaderView == null)
					{
						this._loaderView = new LImageLoaderView(this._context);
						if (this._loaderView != null)
						{
							this._loaderView.setMaxSelected( this._maxLength );
							this._loaderView.setOnLimageLoaderViewFinishListener( this );
							this._loaderView.setOnLimageLoaderViewStartCameraListener( this );
						}
					}
					
					if(this._loaderView != null)
					{
						this._loaderView.setSelected( this.getData() );
						if (-1 == this._formLevel)
						{
							this._formLevel = FrameworkManager.getInstance().showNewForm(this._context, this._loaderView);
						}
						else
						{
							FrameworkManager.getInstance().showForm(this._context, this._loaderView, this._formLevel);
						}
					}
				}
			}
			else
			{
				this.loadCamera();
			}
		}
		catch (Exception e)
		{

		}
		finally
		{

		}
	}

	/**
	 * Reacts only to message type -3 with exactly two parameters, the first being
	 * "OnCameraResult". It unregisters first so a capture is handled once, closes the picker if it
	 * exists (the camera may have been started from there), then either shows a toast when full or
	 * adds the photo. It always returns null.
	 */
	@Override
	public Object onLSMsg(int type, Object... parameters)
	{
		try
		{
			if (-3 == type)
			{
				if (parameters != null && 2 == parameters.length)
				{
					if ("OnCameraResult".equals(parameters[0]) && parameters[1] != null)
					{
						FrameworkManager.getInstance().removeILSMsgListener(this);
						if(this._loaderView != null)
						{
							this._loaderView.closeForm();
						}
						if(this._maxLength <= this.getCount() )
						{
							Toast.makeText( this._context, "最大相片数为["+this._maxLength+"]", Toast.LENGTH_SHORT ).show();
						}
						else
						{
							String photoPath = parameters[1].toString();
							if (photoPath != null && !"".equals(photoPath))
							{
								addImages(photoPath);
								if(this._camerafinishListener != null)
								{
									this._camerafinishListener.onLImageViewCameraFinish(photoPath);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{

		}
		finally
		{

		}
		return null;
	}
	
	//-------------------------各种监听相关事件
	public static interface OnLImageViewCameraFinishListener
	{
		/**
		 * Receives the same path string that was passed to addImages, whether or not a thumbnail
		 * was actually added for it.
		 */
		public void onLImageViewCameraFinish( String path );
	}

	/**
	 * Registers here so that a capture started from inside the picker also delivers its result to
	 * onLSMsg.
	 */
	@Override
	public void onLimageLoaderViewStartCamera()
	{
		FrameworkManager.getInstance().addILSMsgListener(this);
	}

	/**
	 * Rebuilds the strip from the picker's selection, adding paths in list order; addImages still
	 * enforces _maxLength.
	 */
	@Override
	public void onLimageLoaderViewFinish(List<String> list)
	{
		try
		{
			
			// Removes all thumbnails without deleting files, so the picker's list becomes the
			// whole new selection.
			this.clean( false );
			if(list != null)
			{
				List<String> data = this.getData();
				if(data != null)
				{
					for(int i = list.size()-1 ; i >= 0 ; i--)
					{
						if( data.contains( list.get( i ) ) )
						{
							list.remove( i );
						}
					}
				}
				for(int i = 0 ; i < list.size();i++)
				{
					this.addImages( list.get( i ) );
				}
			}
		}
		catch (Exception e)
		{
			
		}
		finally
		{
			
		}
	}
	
	/**
	 * Returning true consumes the long press so it is not also treated as a click. This listener
	 * is attached only to thumbnail cells, in addImages.
	 */
	@Override
	public boolean onLongClick(View v)
	{
		this.showDeleteBtn( v , true );
		return true;
	}
	
	/**
	 * A thumbnail with a hidden marker hides all markers and opens the viewer, while one with a
	 * visible marker is removed (its file is kept). A click on the widget itself just hides all
	 * markers.
	 */
	@Override
	public void onClick(View v)
	{
		try
		{
			if(v != null)
			{
				if(v instanceof itemView)
				{
					itemView item = (itemView) v;
					if(item != null)
					{
						if( itemView.GONE == item.getDeleteVisibility() )
						{
							this.showDeleteBtn( null, false );
							this.showItem( item );
						}
						else if( itemView.VISIBLE == item.getDeleteVisibility() )
						{
							this.deleteItem( item , false);
						}
					}
				}
				else
				{
					this.showDeleteBtn( null, false );
				}
			}
		}
		catch (Exception e)
		{
			
		}
		finally
		{
			
		}
	}
	
	/**
	 * Deletes the file only when asked to and only if it is a regular file. The title is shown
	 * again when the strip empties and auto-hide is on.
	 */
	private void deleteItem(itemView item , boolean delfile)
	{
		try
		{
			if(item != null)
			{
				if( delfile )
				{
					File f = new File( item.getPath() );
					if ( f != null && f.exists() && f.isFile()) 
					{
						f.delete();
					}
				}
				if( this._body != null)
				{
					this._body.removeView( item );
					if( this._body.getChildCount() == 0)
					{
						if(this._isAutoHideTitle)
						{
							this.setTitleVisibility(VISIBLE);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			
		}
		finally
		{
			
		}
	}
	
	/**
	 * Full-screen form with no title, showing one bitmap on a dark background with a close button
	 * at the top right. It finds its views by id: 1 is the image and 2 is the button container. It
	 * owns its bitmap, recycling it on replacement and on destroy.
	 */
	class ImageWindow extends LFView implements OnClickListener
	{

		private Context				_context	= null;
		private RelativeLayout		_view		= null;
		private Bitmap				_bm			= null;

		public ImageWindow(Context c)
		{
			super(c);
			this._context = c;
		}

		/**
		 * Looks the button up through _view, so it must run while _view is still set.
		 */
		private void regEvent(boolean b)
		{
			try
			{
				if (this._view != null)
				{
					View v = this._view.findViewById(2);
					if (v != null)
					{
						v.setOnClickListener( b ? this : null );
					}
				}
			}
			catch (Exception e)
			{

			}
			finally
			{

			}
		}

		public int getFLevel()
		{
			return this.getFormLevel();
		}

		/**
		 * Takes ownership of bm; the previously held bitmap is recycled before it is replaced.
		 */
		public void setData(Bitmap bm)
		{
			if (this._bm != null)
			{
				this._bm.recycle();
			}
			this._bm = bm;
		}

		@Override
		public void OnDestroy()
		{
			// Unregisters before _view is cleared, because regEvent needs _view to find the
			// button.
			this.regEvent(false);
			if (this._bm != null)
			{
				this._bm.recycle();
				this._bm = null;
			}
			this._view = null;
			super.OnDestroy();
		}

		@Override
		public void init()
		{
			try
			{
				// Builds the layout only once, so later init calls keep the same views and
				// listener.
				if (this._view == null)
				{
					this._view = new RelativeLayout(this._context);
					if (this._view != null)
					{
						ImageView image = new ImageView(this._context);
						if (image != null)
						{
							image.setId(1);
							this._view.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
						}
						
						this._view.setBackgroundColor(Color.parseColor("#191919"));
						
						LinearLayout btnbody = new LinearLayout(this._context);
						if (btnbody != null)
						{
							// A 50 dp square pinned to the parent's right edge, with unscaled 10
							// px margins.
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (50 * this.getDensity()), (int) (50 * this.getDensity()));
							if (params != null)
							{
								params.setMargins(10, 10, 10, 10);
								params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								btnbody.setLayoutParams(params);
							}
							btnbody.setId(2);
							btnbody.setGravity(Gravity.CENTER);
							ImageView btn = new ImageView(this._context);
							if (btn != null)
							{
								btn.setImageResource(R.drawable.quarador_delete);
								btnbody.addView(btn);
							}
							this._view.addView(btnbody);
						}
					}
					this.regEvent(true);
				}
			}
			catch (Exception e)
			{

			}
			finally
			{

			}
		}

		@Override
		public void refresh()
		{
			try
			{
				// Copies the current bitmap into the image view with id 1; it does nothing until
				// setData has supplied one.
				if (this._view != null && this._bm != null)
				{
					View v = this._view.findViewById(1);
					if (v != null && v instanceof ImageView)
					{
						((ImageView) v).setImageBitmap(this._bm);
					}
				}
			}
			catch (Exception e)
			{

			}
			finally
			{

			}
		}

		@Override
		public void refreshByTime()
		{

		}

		@Override
		public View getView()
		{
			return this._view;
		}

		/**
		 * Asks the framework for a form without a title that fills the screen in both directions.
		 */
		@Override
		public FormParameter getFormParameter()
		{
			FormParameter param = new FormParameter();
			if (param != null)
			{
				param.setShowtitle(false);
				param.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				param.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			}
			return param;
		}

		@Override
		public void onClick(View v)
		{
			try
			{
				// Only the close button container, id 2, is wired to this listener, and clicking
				// it closes the form.
				if (v != null && 2 == v.getId())
				{
					this.closeForm();
				}
			}
			catch (Exception e)
			{

			}
			finally
			{

			}
		}
	}

	/**
	 * One thumbnail cell: the image fills the cell and a delete marker sits centred above it. The
	 * file path is kept for getValue, getData and deleteItem.
	 */
	class itemView extends RelativeLayout
	{

		private Context		_context		= null;
		private ImageView	_iv				= null;
		private ImageView	_btn			= null;
		private String		_path			= null;
		private Bitmap		_bm				= null;

		@SuppressWarnings("deprecation")
		public itemView(Context context, String path)
		{
			super(context);
			this._context = context;
			this._path = path;
			this.init();
		}

		private void init()
		{
			try
			{
				if (this._iv == null)
				{
					this._iv = new ImageView(this._context);
					if (this._iv != null)
					{
						// Left non-clickable so taps fall through to the cell, where LImageView's
						// click and long-click listeners are attached.
						this._iv.setClickable( false );
						this.addView(this._iv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
					}
					this._btn = new ImageView(this._context);
					if(this._btn != null)
					{
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						if(params != null)
						{
							params.addRule( RelativeLayout.CENTER_IN_PARENT );
							this._btn.setLayoutParams( params );
						}
						this._btn.setImageResource( R.drawable.quarador_delete );
						// Starts hidden; GONE versus VISIBLE is the state onClick uses to choose
						// between viewing and deleting.
						this._btn.setVisibility( View.GONE );
						this.addView( this._btn );
					}
				}
			}
			catch (Exception e)
			{

			}
			finally
			{

			}
		}

		public String getPath()
		{
			return this._path;
		}

		/**
		 * 设置图片
		 * 
		 * @param bm
		 */
		public void setImageBitmap(Bitmap bm)
		{
			if (bm != null)
			{
				try
				{
					this._bm = bm;
					if (this._iv != null)
					{
						this._iv.setImageBitmap(bm);
					}
				}
				catch (Exception e)
				{

				}
			}
		}
		
		public void setDeleteVisibility( int visibility )
		{
			if(this._btn != null)
			{
				this._btn.setVisibility( visibility );
			}
		}
		
		public int getDeleteVisibility()
		{
			// Returns -1 when there is no marker, which matches neither branch in onClick, so a
			// tap then does nothing.
			return (this._btn != null) ? this._btn.getVisibility() : -1;
		}

		/**
		 * Recycles the held bitmap and drops all references; the cell cannot display its image
		 * afterwards.
		 */
		public void OnDestroy()
		{
			if (this._bm != null)
			{
				this._bm.recycle();
				this._bm = null;
			}
			this._context = null;
			this._iv = null;
			this._btn = null;
			this._path = null;
		}
	}
}
