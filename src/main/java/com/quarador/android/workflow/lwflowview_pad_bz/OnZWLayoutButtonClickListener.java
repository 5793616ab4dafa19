package com.quarador.android.workflow.lwflowview_pad_bz;

import android.view.View;

/** ZWLayout's 关闭 button was tapped. */
public interface OnZWLayoutButtonClickListener
{
	void onZWLayoutButtonClick(View view);
}
