package com.quarador.android.widget;

/**
 * A form control that holds one value as text. getType tells the kind of control; the MD is the
 * control's own description text, kept by the control.
 */
public interface ILView {

	void OnDestroy();

	String getValue();

	void setValue(String value);

	void setMD(String md);

	String getMD();

	int getType();
}
