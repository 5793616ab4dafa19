/*
 * Serves the ImageBean list to a GridView and builds a new cell for every position, ignoring
 * convertView. Each cell is as tall as the grid's column width, or 200 pixels before the grid has
 * measured, so the cells come out square. Type 0 beans decode a thumbnail sampled to that size
 * through LPhotoView.decodeSampledBitmap and overlay a check box that mirrors isChecked. Other
 * types show a coloured text tile. setCheckBoxVisibility redraws every cell, and OnDestroy drops
 * the list, grid and context, after which getCount is 0.
 */
package com.quarador.android.widget.LPhotoView;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarador.android.UIManager;

import java.util.List;

/**
 * LPhotoView's grid cells, square at the grid's column width: a picture (type 0) as a thumbnail
 * with a check box while choosing, a folder (type 1) as its name and count, the up entry (type 2)
 * as "返回上一级".
 */
public class LPhotoViewGroupAdapter extends BaseAdapter
{
	private Context _context = null;
	private List<ImageBean> _list = null;
	/**
	 * The grid is read only for its column width.
	 */
	private GridView _gridView = null;
	private boolean _checkBoxVisibility = false;

	public LPhotoViewGroupAdapter(Context context, List<ImageBean> list, GridView gridView)
	{
		_context = context;
		_list = list;
		_gridView = gridView;
	}

	public void setCheckBoxVisibility(boolean visibility)
	{
		_checkBoxVisibility = visibility;
		// The grid then calls getView again, so each rebuilt check box takes the new visibility.
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, which keeps the grid from calling getItem or getView after
		// OnDestroy.
		return _list == null ? 0 : _list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageBean bean = _list.get(position);
		// Before the grid is measured getColumnWidth is 0, so the cell falls back to 200 pixels; a
		// 240-pixel column gives 240.
		int size = _gridView != null && _gridView.getColumnWidth() > 0 ? _gridView.getColumnWidth() : 200;
		// Every call makes new views and decodes the bitmap again, since convertView is not
		// reused.
		FrameLayout cell = new FrameLayout(_context);
		cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		if(0 == bean.getType())
		{
			ImageView image = new ImageView(_context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageBitmap(LPhotoView.decodeSampledBitmap(bean.getPath(), size, size));
			cell.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			CheckBox check = new CheckBox(_context);
			// the cell takes the tap, the box only shows it
			check.setClickable(false);
			check.setFocusable(false);
			check.setChecked(bean.isChecked());
			// GONE rather than INVISIBLE, so a hidden box takes no room.
			check.setVisibility(_checkBoxVisibility ? View.VISIBLE : View.GONE);
			cell.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
		}
		else
		{
			TextView text = new TextView(_context);
			text.setGravity(Gravity.CENTER);
			text.setTextColor(Color.parseColor("#363636"));
			text.setTextSize(UIManager.getInstance().FontSize14);
			// Any type that is neither 0 nor 1 gets the up tile.
			if(1 == bean.getType())
			{
				text.setBackgroundColor(Color.parseColor("#FFE082"));
				// A folder named Camera holding 12 entries reads "Camera" over "(12)".
				text.setText(bean.getFolderName() + "\n(" + bean.getImageCounts() + ")");
			}
			else
			{
				text.setBackgroundColor(Color.parseColor("#E0E0E0"));
				text.setText("返回上一级");
			}
			cell.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		return cell;
	}

	public void OnDestroy()
	{
		_list = null;
		_gridView = null;
		_context = null;
	}
}
