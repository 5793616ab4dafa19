/*
 * Wraps the Universal Image Loader singleton and builds its defaults lazily. getInstance keeps the
 * Context from its first call. Each display fills in a missing configuration and options,
 * initialises the loader, then hands the URI and view to it. Values given through setConfig or
 * setOptions take the place of the defaults.
 */
package com.chat.utils;

import android.content.Context;
import android.widget.ImageView;

import com.chat.main.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class ImageLoaderUtils {

	private Context context;
	private static ImageLoaderUtils instance;
	private ImageLoaderConfiguration config;
	private DisplayImageOptions options;
	
	private ImageLoaderUtils(Context context){
		this.context=context;
	}
	
	public static ImageLoaderUtils getInstance(Context context){
		// Not synchronized; Contexts passed in later calls are ignored, so the first one stays
		// referenced.
		if(instance==null){
			instance=new ImageLoaderUtils(context);
		}
		return instance;
	}
	
	public void setConfig(ImageLoaderConfiguration config) {
		this.config = config;
	}
	
	public void setOptions(DisplayImageOptions options) {
		this.options = options;
	}
	
	public void display(String uri, ImageView imageView) {
		if(config==null)
			config = initDefaultConig();
		// Runs before every display so the loader is configured before its first image request.
		ImageLoader.getInstance().init(config);
		if(options==null)
			options = initDefaultOptions();
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}
	
	public void display(String uri, ImageView imageView,ImageLoadingListener imageLoadingListener) {
		if(config==null)
			config = initDefaultConig();
		ImageLoader.getInstance().init(config);
		if(options==null)
			options = initDefaultOptions();
		ImageLoader.getInstance().displayImage(uri, imageView, options,imageLoadingListener);
	}
	
	/*
	 * 默认配置
	 */
	private ImageLoaderConfiguration initDefaultConig() {
		String mPath = CommonUtils.getCacheFilePath(null);
		// Only the parent of the timestamped cache path is used, which is the chatdemo/cache
		// folder on external storage, created here if missing.
		File dir = new File(mPath).getParentFile();
		if(!dir.exists())
			dir.mkdirs();
		// Three loader threads, weakly held in-memory images, and an unbounded disk cache that
		// names files by the URI's hash code.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	    .threadPoolSize(3)
	    .threadPriority(3)
	    .denyCacheImageMultipleSizesInMemory()
	    .memoryCache(new WeakMemoryCache())
	    .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
	    .diskCache(new UnlimitedDiskCache(dir))
	    .build();
		return config;
	}

	/*
	 * 默认显示选项
	 */
	private DisplayImageOptions initDefaultOptions() {
		// An empty URI or a failed load shows the download placeholder; images skip the memory
		// cache, are cached on disk, and are stretched to the view's exact size.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.pic_download)
		.showImageOnFail(R.drawable.pic_download)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
		return options;
	}
	
}
