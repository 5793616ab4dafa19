package com.quarador.android.widget;

/**
 * One cell of LImageLoaderView's grid: a picture's path (or "pictures_camera" for the camera
 * cell) and whether it is checked.
 */
public class LImageLoaderData
{
	private String _filePath = null;
	private boolean _checked = false;

	public LImageLoaderData(String filePath, boolean checked)
	{
		_filePath = filePath;
		_checked = checked;
	}

	public String getFilePath()
	{
		return _filePath;
	}

	public boolean isChecked()
	{
		return _checked;
	}

	public void setChecked(boolean checked)
	{
		_checked = checked;
	}
}
