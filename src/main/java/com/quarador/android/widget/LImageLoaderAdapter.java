/*
 * Adapter over a list of LImageLoaderData that builds every grid cell from scratch. Each cell
 * keeps its data item, so checking a cell writes the flag into the shared list, and a cell built
 * later shows the same state. The camera entry is recognised by its path and gets a plain
 * icon-and-text tile. Every other entry gets a picture and a check badge.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.android.FrameworkManager;
import com.quarador.android.R;
import com.quarador.android.UIManager;
import com.quarador.android.widget.LPhotoView.LPhotoView;
import com.quarador.android.widget.charts.LCheckmarkView;

import java.util.List;

/**
 * LImageLoaderView's grid cells, square at the grid's column width: the camera cell
 * ("pictures_camera") and the pictures, each with a tick in a green circle while checked.
 */
public class LImageLoaderAdapter extends BaseAdapter
{
	private Context _context = null;
	private List<LImageLoaderData> _data = null;

	public LImageLoaderAdapter(Context context)
	{
		_context = context;
	}

	public void setData(List<LImageLoaderData> data)
	{
		_data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// Reports no cells before setData or after OnDestroy.
		return _data == null ? 0 : _data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// parent must be a GridView, because the cast throws otherwise. Before the grid has
		// measured its columns the width is 0, so 200 px is used instead.
		int size = ((GridView)parent).getColumnWidth() > 0 ? ((GridView)parent).getColumnWidth() : 200;
		// Builds a fresh cell on every call rather than reusing convertView, so the picture is
		// decoded again each time.
		return new itemRelativeLayout(_context, _data.get(position), size);
	}

	public void OnDestroy()
	{
		_data = null;
		_context = null;
	}

	public class itemRelativeLayout extends RelativeLayout
	{
		private LImageLoaderData _item = null;
		private LRoundView _check = null;

		public itemRelativeLayout(Context context, LImageLoaderData item, int size)
		{
			super(context);
			_item = item;
			float density = FrameworkManager.getInstance().getDensity();
			// Height equals size with width filling the column, so each cell is square.
			setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			// The camera cell returns early, so it never gets the check badge; setChecked
			// therefore needs a picture cell.
			if("pictures_camera".equals(item.getFilePath()))
			{
				LinearLayout camera = new LinearLayout(context);
				camera.setOrientation(LinearLayout.VERTICAL);
				camera.setGravity(Gravity.CENTER);
				camera.setBackgroundColor(Color.parseColor("#2b2b2b"));
				ImageView icon = new ImageView(context);
				icon.setImageResource(R.drawable.quarador_camera);
				camera.addView(icon);
				TextView text = new TextView(context);
				text.setTextColor(Color.WHITE);
				text.setTextSize(UIManager.getInstance().FontSize14);
				text.setGravity(Gravity.CENTER);
				text.setText("拍照");
				camera.addView(text);
				addView(camera, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				return;
			}
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Asks for a bitmap sampled for size by size pixels, and CENTER_CROP then fills the
			// square.
			image.setImageBitmap(LPhotoView.decodeSampledBitmap(item.getFilePath(), size, size));
			addView(image, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			_check = new LRoundView(context);
			_check.setColor(Color.parseColor("#45c01a"));
			_check.setGravity(Gravity.CENTER);
			LCheckmarkView tick = new LCheckmarkView(context);
			tick.setColor(Color.WHITE);
			tick.setStrokeWidth(2f);
			_check.addView(tick, new LinearLayout.LayoutParams((int)(12 * density), (int)(12 * density)));
			// A 24 dp badge, 4 dp in from the top and right edges, holding a 12 dp tick. At
			// density 3 that is 72 px with 12 px margins and a 36 px tick.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(24 * density), (int)(24 * density));
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.setMargins(0, (int)(4 * density), (int)(4 * density), 0);
			addView(_check, params);
			setChecked(item.isChecked());
		}

		public String getFilePath()
		{
			return _item.getFilePath();
		}

		public boolean getChecked()
		{
			return _item.isChecked();
		}

		public void setChecked(boolean checked)
		{
			// Writes through to the data item, so the check survives the cell being rebuilt by
			// getView.
			_item.setChecked(checked);
			_check.setVisibility(checked ? View.VISIBLE : View.GONE);
		}
	}
}
