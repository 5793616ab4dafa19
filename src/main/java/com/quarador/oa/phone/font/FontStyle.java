/*
 * Chooses a title and button Typeface from the font type stored in Global. Type 2 loads the song
 * face from an asset the first time and caches it for this instance. Type 1 goes through the kaiTi
 * getter, and 0 or any other value gives null.
 */
package com.quarador.oa.phone.font;

import android.content.Context;
import android.graphics.Typeface;

import com.quarador.android.Global;

/**
 * 字体样式的获取类
 */
public class FontStyle {
	private Typeface songTi;
	private Typeface kaiTi;
	private Context context;

	public FontStyle(Context context) {
		super();
		this.context = context;
	}

	public Typeface getKaiTiSytleInstance() {
		return kaiTi;
	}

	public Typeface getTypeface() {
		Typeface tf = null;

		final int fonttype = Global.getInstance().getFontType();
		switch (fonttype) {
		case 0:
			break;
		case 1:
			tf = getKaiTiSytleInstance();
			break;
		case 2:
			tf = getSongTiSytleInstance();
			break;
		}
		return tf;
	}

	public Typeface getSongTiSytleInstance() {
		if (songTi == null) {
			songTi = Typeface.createFromAsset(context.getAssets(), "fonts/ZHONGSONG.TTF");
		}
		return songTi;
	}

}
