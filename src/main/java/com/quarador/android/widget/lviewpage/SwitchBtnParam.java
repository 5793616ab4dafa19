package com.quarador.android.widget.lviewpage;

import android.graphics.Color;
import android.view.Gravity;

/**
 * One tab of lviewpage.LViewPager: its title and the page (FragmentView) it shows. The title is
 * grey, blue when selected, 16 sp, 8 dp above and below, with no picture (the picture ids stay 0).
 */
public class SwitchBtnParam {

	private String _title = null;
	private FragmentView _fragmentView = null;

	public SwitchBtnParam(String title, FragmentView fragmentView) {
		_title = title;
		_fragmentView = fragmentView;
	}

	public FragmentView getFragmentView() {
		return _fragmentView;
	}

	public String getTitle() {
		return _title;
	}

	/** Where the picture sits against the title. */
	public int getImgToTitle() {
		return Gravity.TOP;
	}

	public int getNormalImg() {
		return 0;
	}

	public int getSelectedImg() {
		return 0;
	}

	public float getTitleSize() {
		return 16;
	}

	public int getNormalTitleColor() {
		return Color.parseColor("#666666");
	}

	public int getSelectedTitleColor() {
		return Color.parseColor("#0000FF");
	}

	public int getTitlePaddingLeft() {
		return 0;
	}

	public int getTitlePaddingTop() {
		return 8;
	}

	public int getTitlePaddingRight() {
		return 0;
	}

	public int getTitlePaddingBottom() {
		return 8;
	}

	public int getImgWidth() {
		return 0;
	}

	public int getImgHeight() {
		return 0;
	}

	public int getImgMarginLeft() {
		return 0;
	}

	public int getImgMarginTop() {
		return 0;
	}

	public int getImgMarginRight() {
		return 0;
	}

	public int getImgMarginBottom() {
		return 0;
	}
}
