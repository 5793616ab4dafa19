package com.quarador.android.workflow.lwflowview_pad_bz;

import android.content.Context;

import com.quarador.LWFP.BO.Extend.lwfpattachment;

/** ZWLayout's list: the attachments (正文) of an entry, one row with its file name each. */
public class ZWAdapter extends TextRowAdapter<lwfpattachment>
{
	public ZWAdapter(Context context)
	{
		super(context);
	}

	@Override
	protected String text(lwfpattachment item)
	{
		return item.getname();
	}
}
