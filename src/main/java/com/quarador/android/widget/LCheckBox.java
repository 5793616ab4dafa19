package com.quarador.android.widget;

import android.content.Context;

/**
 * A check box: LRadioBox's box, which a tap checks and a second tap unchecks.
 */
public class LCheckBox extends LRadioBox {

	public LCheckBox(Context context) {
		super(context);
		setCancle(true);
	}
}
