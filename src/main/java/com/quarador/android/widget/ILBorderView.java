package com.quarador.android.widget;

/**
 * A view that draws a border line on each side that is shown.
 */
public interface ILBorderView {

	void setShowBorderLeft(boolean isshow);

	void setShowBorderTop(boolean isshow);

	void setShowBorderRight(boolean isshow);

	void setShowBorderBottom(boolean isshow);
}
