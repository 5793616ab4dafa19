package com.quarador.android.workflow.lwflowview_pad_bz;

import android.view.View;
import android.widget.AdapterView;

/** A row of ZWLayout's list was tapped. */
public interface OnZWLayoutListItemClickListener
{
	void onZWLayoutListItemClick(AdapterView<?> parent, View view, int position, long id);
}
