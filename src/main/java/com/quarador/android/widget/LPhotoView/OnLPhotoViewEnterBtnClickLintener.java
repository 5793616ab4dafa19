package com.quarador.android.widget.LPhotoView;

import java.util.List;

/**
 * LPhotoView's confirm button: hands over the chosen pictures.
 */
public interface OnLPhotoViewEnterBtnClickLintener
{
	public void OnLPhotoViewEnterBtnClick(List<ImageBean> list);
}
