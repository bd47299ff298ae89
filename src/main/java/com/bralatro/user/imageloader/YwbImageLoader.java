/*
 * Configures the Universal Image Loader singleton and wraps its displayImage calls.
 * initImageLoader must run once, for example at startup, before any loadImage call, because each
 * instance only fetches ImageLoader.getInstance(). loadImage overloads either take caller-built
 * DisplayImageOptions or build them through initDisplayOptions. The built options scale EXACTLY,
 * cache in memory and on disc, and honor EXIF orientation. They show either one drawable for the
 * loading, empty-URI and failure states, or one loading drawable plus a shared drawable for empty
 * URI and failure.
 */
package com.bralatro.user.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.bralatro.user.util.FileUtils;

import java.io.File;

public class YwbImageLoader {
	private Context context;
	private ImageLoader imageLoader = null;

	public YwbImageLoader(Context mContext) {
		this.context = mContext;
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * 可以在MainActivity啊或者Application中调用，在调用所有的方法时首先需要初始化ImageLoader。
	 *
	 */
	public static void initImageLoader(Context context) {
		// Disc cache directory comes from FileUtils; its total size is capped below at 50 MB
		// (52,428,800 bytes).
		File cacheDir = new File(FileUtils.getImageCachePath());// 缓存文件
		// 使用这个配置的时候，内存缓存是强引用的方式
		ImageLoaderConfiguration.Builder mImgLoaderConfig = new ImageLoaderConfiguration.Builder(context);
		// NORM_PRIORITY is 5, so loader threads run at priority 4, below normal threads.
		mImgLoaderConfig.threadPriority(Thread.NORM_PRIORITY - 1);
		// 缓存处理队列的模式
		mImgLoaderConfig.tasksProcessingOrder(QueueProcessingType.LIFO);
		// 内存缓存的方式
		mImgLoaderConfig.memoryCache(new LruMemoryCache(1024 * 1024 * 2));
		// 线程池内加载的数量
		mImgLoaderConfig.threadPoolSize(5);
		// 内存相关
		mImgLoaderConfig.denyCacheImageMultipleSizesInMemory();
		// 磁盘文件相关
		mImgLoaderConfig.discCache(new TotalSizeLimitedDiscCache(cacheDir, 1024 * 1024 * 50));
		// 网络下载的相关配置
		mImgLoaderConfig.imageDownloader(new BaseImageDownloader(context, 8 * 1000, 20 * 1000));
		// 初始化
		ImageLoader.getInstance().init(mImgLoaderConfig.build());

	}

	/**
	 * When showImgOnLoading is false no placeholders are set, and only scaling, caching and EXIF
	 * handling are applied.
	 */
	public static DisplayImageOptions initDisplayOptions(boolean showImgOnLoading, int imageOnLoading, int imgOnFailOrURIEmpty) {
		DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();
		displayImageOptionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
		if (showImgOnLoading) {
			displayImageOptionsBuilder.showImageOnLoading(imageOnLoading);
			displayImageOptionsBuilder.showImageForEmptyUri(imgOnFailOrURIEmpty);
			displayImageOptionsBuilder.showImageOnFail(imgOnFailOrURIEmpty);
		}
		displayImageOptionsBuilder.cacheInMemory(true);// 内存缓存
		displayImageOptionsBuilder.cacheOnDisc(true);// sd卡缓存
		displayImageOptionsBuilder.considerExifParams(true);// 考虑图片EXIF方向信息
		return displayImageOptionsBuilder.build();
	}

	/**
	 * One drawable serves all three placeholder slots, e.g. a default avatar shown while loading,
	 * for an empty URI and on failure.
	 */
	public static DisplayImageOptions initDisplayOptions(boolean showImgOnLoading, int image) {
		DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();
		displayImageOptionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
		if (showImgOnLoading) {
			displayImageOptionsBuilder.showImageOnLoading(image);
			displayImageOptionsBuilder.showImageForEmptyUri(image);
			displayImageOptionsBuilder.showImageOnFail(image);
		}
		displayImageOptionsBuilder.cacheInMemory(true);// 内存缓存
		displayImageOptionsBuilder.cacheOnDisc(true);// sd卡缓存
		displayImageOptionsBuilder.considerExifParams(true);// 考虑图片EXIF方向信息
		return displayImageOptionsBuilder.build();
	}

	/**
	 * ImageAware overloads let targets other than a plain ImageView receive the bitmap.
	 */
	public void loadImage(String imageUri, ImageAware imageAware, DisplayImageOptions displayOptions) {
		imageLoader.displayImage(imageUri, imageAware, displayOptions);
	}

	public void loadImage(String imageUri, ImageAware imageAware, int defaultImg) {
		DisplayImageOptions displayOptions = initDisplayOptions(true, defaultImg);
		imageLoader.displayImage(imageUri, imageAware, displayOptions);
	}

	public void loadImage(String imageUri, ImageView imageView, DisplayImageOptions displayOptions) {
		imageLoader.displayImage(imageUri, imageView, displayOptions);
	}

	public void loadImage(String imageUri, ImageView imageView, int image) {
		DisplayImageOptions displayOptions = initDisplayOptions(true, image);
		imageLoader.displayImage(imageUri, imageView, displayOptions);
	}

	/**
	 * No options are passed, so the configuration's default display options apply.
	 */
	public void loadImage(String imageUri, ImageView imageView) {
		imageLoader.displayImage(imageUri, imageView);
	}

	/**
	 * listener receives the library's loading start, completion, failure and cancel callbacks.
	 */
	public void loadImage(String imageUri, ImageView imageView, int image, ImageLoadingListener listener) {
		DisplayImageOptions displayOptions = initDisplayOptions(true, image);
		imageLoader.displayImage(imageUri, imageView, displayOptions, listener);
	}

	/**
	 * Resource id 0 fills every placeholder slot when the flag is true.
	 */
	public void loadImage(String imageUri, ImageView imageView, boolean showImgOnFailOrURIEmpty) {
		DisplayImageOptions displayOptions = initDisplayOptions(showImgOnFailOrURIEmpty, 0);
		imageLoader.displayImage(imageUri, imageView, displayOptions);
	}

	/**
	 * Delegates to the three-argument initDisplayOptions so loading and failure/empty images can
	 * differ.
	 */
	public void loadImage(String imageUri, ImageView imageView, int imageOnLoading, int imgOnFailOrURIEmpty) {
		DisplayImageOptions displayOptions = initDisplayOptions(true, imageOnLoading, imgOnFailOrURIEmpty);
		imageLoader.displayImage(imageUri, imageView, displayOptions);
	}
}
