package com.quarador.android.workflow.lwflowview_pad_bz;

import android.content.Context;

import com.quarador.LWFP.BO.Extend.lwfprelatedentry;

/** ConjunctionListView's list: the related entries (关联件), one row with the entry's title each, in their order. */
public class ConjunctionAdapter extends TextRowAdapter<lwfprelatedentry>
{
	public ConjunctionAdapter(Context context)
	{
		super(context);
	}

	public void OnDestroy()
	{
		_data = null;
		_context = null;
	}

	@Override
	protected String text(lwfprelatedentry item)
	{
		return item.getrelatedentryname();
	}
}
