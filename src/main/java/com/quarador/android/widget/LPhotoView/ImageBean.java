package com.quarador.android.widget.LPhotoView;

/**
 * One entry of LPhotoView's grid: type 0 a picture, 1 a folder (with its name and the count of
 * its entries), 2 the entry that goes up a folder; the path, and whether it is checked.
 */
public class ImageBean
{
	private int type = 0;
	private String path = null;
	private boolean isChecked = false;
	private int imageCounts = 0;
	private String folderName = null;

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public boolean isChecked()
	{
		return isChecked;
	}

	public void setIsChecked(boolean isChecked)
	{
		this.isChecked = isChecked;
	}

	public int getImageCounts()
	{
		return imageCounts;
	}

	public void setImageCounts(int imageCounts)
	{
		this.imageCounts = imageCounts;
	}

	public String getFolderName()
	{
		return folderName;
	}

	public void setFolderName(String folderName)
	{
		this.folderName = folderName;
	}
}
