/*
 * Displays image URIs into ImageViews through the Universal Image Loader singleton, building a
 * default loader configuration and default display options on first use. One instance is kept in a
 * static field and is created by the first getInstance call with that call's Context. Later
 * contexts are ignored. Each display call first fills in the configuration and options if they are
 * still null, then calls init with the configuration, then starts the display. Options are passed
 * with every display call, so setOptions affects each later display.
 */
package com.quarador.bjjt.util;

import android.content.Context;
import android.widget.ImageView;

import com.chat.main.R;
import com.chat.utils.CommonUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * <strong> 全局的加载图片内存管理类 </strong>
 * 
 */
public class ImageLoaderForSettingUtils
{
    private ImageLoaderConfiguration config;
    private static ImageLoaderForSettingUtils instance;
    private DisplayImageOptions options;

    /**
     * Held for as long as the single instance lives, and used only when building the default
     * configuration.
     */
    private Context context;

    private ImageLoaderForSettingUtils(Context context)
    {
        this.context = context;
    }

    public static ImageLoaderForSettingUtils getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ImageLoaderForSettingUtils(context);
        }
        return instance;
    }

    /**
     * Only a non-null value stops display from building the default configuration; the value is
     * passed to init on the next display.
     */
    public void setConfig(ImageLoaderConfiguration config)
    {
        this.config = config;
    }

    public void setOptions(DisplayImageOptions options)
    {
        this.options = options;
    }

    public void display(String uri, ImageView imageView)
    {
        if (config == null)
            config = initDefaultConig();
        // init runs on every display call, each time with the stored configuration object.
        ImageLoader.getInstance().init(config);
        if (options == null)
            options = initDefaultOptions();
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    public void display(String uri, ImageView imageView, ImageLoadingListener listener)
    {
        if (config == null)
            config = initDefaultConig();
        ImageLoader.getInstance().init(config);
        if (options == null)
            options = initDefaultOptions();
        // Same sequence as the two-argument form, but the listener receives the loading callbacks
        // for this one request.
        ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
    }

    private ImageLoaderConfiguration initDefaultConig()
    {
        // The cache directory is the parent of the path returned for a null argument, and it is
        // created if it does not exist yet.
        String cachePath = CommonUtils.getCacheFilePath(null);
        File cacheDir = new File(cachePath).getParentFile();
        if (!cacheDir.exists())
        {
            cacheDir.mkdirs();
        }
        // Three loader threads at priority 3. Only one decoded size of each image is kept in
        // memory, in a weak-reference memory cache. Disk files are named by hash code, and the
        // disk cache has no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3)
                .threadPriority(3).denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache()).diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .diskCache(new UnlimitedDiskCache(cacheDir)).build();
        return config;
    }

    private DisplayImageOptions initDefaultOptions()
    {
        // The same drawable is shown for an empty URI and for a failed load. Images are kept on
        // disk but not in memory and are stretched to fill the view exactly.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon07)
                .showImageOnFail(R.drawable.icon07).cacheInMemory(false).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        return options;
    }
}
