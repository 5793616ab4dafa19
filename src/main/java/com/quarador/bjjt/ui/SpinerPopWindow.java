package com.quarador.bjjt.ui;

import java.util.List;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quarador.bjjt_lib.R;

/**
 * A select pop-up: a list of texts; tapping one closes the pop-up and tells the listener the
 * position and the view set with setView (the one it was opened for).
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private Context mContext;
	private ListView mListView;
	private AbstractSpinerAdapter<String> mAdapter;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;
	private View mView;
	private boolean mWarpContent;

	public SpinerPopWindow(Context context) {
		super(context);
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));

		mListView = (ListView) view.findViewById(R.id.listview);
		mAdapter = new AbstractSpinerAdapter<String>(context) {
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	/** true: the pop-up is as high as its rows, up to the height that setMultiple gives. */
	public void setWarpContent(boolean warpContent) {
		mWarpContent = warpContent;
	}

	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list);
		if (selIndex >= 0 && selIndex < mAdapter.getCount()) {
			mListView.setSelection(selIndex);
		}
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	/** The view handed back with each pick. */
	public void setView(View view) {
		mView = view;
	}

	/** Sets the pop-up's height to this share of the screen's height (or the rows' height when less and warp content is on). */
	public void setMultiple(double multiple) {
		int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * multiple);
		if (mWarpContent) {
			int rows = 0;
			int widthSpec = getWidth() > 0 ? View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY)
					: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View item = mAdapter.getView(i, null, mListView);
				item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				rows += item.getMeasuredHeight() + mListView.getDividerHeight();
			}
			height = Math.min(height, rows);
		}
		setHeight(height);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(pos, mView);
		}
	}
}
