package com.quarador.android.widget.checkmenu;

import android.content.Context;
import android.widget.CompoundButton;

/**
 * A menu entry that is a picture which is either checked or not (the workflow forms' menu).
 */
public class LImgCheckButton extends CompoundButton {

	public LImgCheckButton(Context context) {
		super(context);
	}
}
