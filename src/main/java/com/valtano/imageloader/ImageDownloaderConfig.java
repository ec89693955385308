package com.valtano.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.qihoo.utils.AndroidUtilsCompat;
import com.qihoo.utils.DisplayUtil;
import com.qihoo.utils.Logger;
import com.valtano.imageloader.displayer.RoundedBitmapDisplayer;

import java.io.IOException;
import java.io.InputStream;

public class ImageDownloaderConfig {

	/**
	 * Assigned in init and given to the disc cache as its file-name generator; it stays null until
	 * init runs.
	 */
	public static FileNameGenerator sFileNameGenerator;

	public static void init(Context context) {
		sFileNameGenerator = new Md5FileNameGenerator();

		// The bitmap is set at once whatever its source, so images from the memory or disc cache
		// show without animation.
		mDisplayer = new BitmapDisplayer() {

			@Override
			public void display(Bitmap bitmap, ImageAware imageAware,
					LoadedFrom from) {
				imageAware.setImageBitmap(bitmap);

				ImageView view = (ImageView) imageAware.getWrappedView();
				// With no wrapped view the bitmap has still been set; only the animation is
				// skipped.
				if (view != null) {
					// fade in only images fetched from the network
					if (from == LoadedFrom.NETWORK) {
						// Fades from 10% to full opacity over 300 ms.
						AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
						aa.setDuration(300);
						aa.setInterpolator(new AccelerateDecelerateInterpolator());
						view.startAnimation(aa);
					}
				}
			}
		};

		// Any Throwable here is swallowed, so a failure leaves the ImageLoader singleton
		// unconfigured and nothing reports it.
		try {

			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheOnDisc(true);
			DisplayImageOptions options = builder.build();
			final ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// The value is in megabytes. For example, 64 gives 1024*1024*64/4 = 16,777,216 bytes
			// of memory cache. The int product stays in range for memory classes below 2048.
			final int memoryClass = activityManager.getMemoryClass();
			// a quarter of the app's memory class, in bytes
			final int memoryCacheSize = 1024 * 1024 * memoryClass / 4;

			ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(
					context);
			configBuilder.defaultDisplayImageOptions(options);

			// Network loads use 8 threads at one below normal priority, served first in, first
			// out.
			configBuilder
					.taskExecutor(DefaultConfigurationFactory
							.createExecutor(8, Thread.NORM_PRIORITY - 1,
									QueueProcessingType.FIFO));
			// Images already in the cache get their own 3-thread pool, so they don't wait behind
			// slow downloads in the 8-thread pool.
			configBuilder
					.taskExecutorForCachedImages(DefaultConfigurationFactory
							.createExecutor(3, Thread.NORM_PRIORITY - 1,
									QueueProcessingType.FIFO));
			// Keeps a single decoded size per URI in memory rather than one per target view size.
			configBuilder.denyCacheImageMultipleSizesInMemory();
			configBuilder.discCacheFileNameGenerator(sFileNameGenerator);
			// 32 MB disc cache limit.
			configBuilder.discCacheSize(32 * 1024 * 1024);
			configBuilder.memoryCacheSize(memoryCacheSize);
			ImageLoaderConfiguration config = configBuilder.build();
			ImageLoader.getInstance().init(config);
		} catch (Throwable e) {

		}
	}

	private static DisplayImageOptions options_default;
	/**
	 * ARGB colour for the ColorDrawable placeholders. It is read only when a preset is first
	 * built, so changing it later leaves cached presets as they were.
	 */
	public static int defaultColor = 0x99e8e8e8;

	/**
	 * On the first call it builds one ColorDrawable and uses it for loading, empty-URI and failure
	 * states.
	 */
	public static DisplayImageOptions getDefaultOptions(Context context) {
		if (options_default == null) {
			ColorDrawable defaultDrawable = new ColorDrawable(defaultColor);
			options_default = new DisplayImageOptions.Builder()
					.cloneFrom(OPTIONS_DEFAULT)
					.showImageOnLoading(defaultDrawable)
					.showImageForEmptyUri(defaultDrawable)
					.showImageOnFail(defaultDrawable).displayer(mDisplayer)
					.build();
		}
		return options_default;
	}

	private static BitmapDisplayer mDisplayer;

	private static DisplayImageOptions options_default_icon;

	/**
	 * Uses the bundled default icon drawable as every placeholder instead of a plain colour.
	 */
	public static DisplayImageOptions getDefaultIconOptions(Context context) {
		if (options_default_icon == null) {
			Drawable defaultDrawable = AndroidUtilsCompat.getDrawable(
					context.getResources(), R.drawable.common_default_icon_1);
			options_default_icon = new DisplayImageOptions.Builder()
					.cloneFrom(OPTIONS_DEFAULT)
					.showImageOnLoading(defaultDrawable)
					.showImageForEmptyUri(defaultDrawable)
					.showImageOnFail(defaultDrawable).displayer(mDisplayer)
					.build();
		}
		return options_default_icon;
	}

	private static DisplayImageOptions options_default_large_icon;

	/**
	 * Built the same way as getDefaultOptions, but kept in a separate field and object.
	 */
	public static DisplayImageOptions getDefaultLargeIconOptions(Context context) {
		if (options_default_large_icon == null) {
			ColorDrawable defaultDrawable = new ColorDrawable(defaultColor);
			options_default_large_icon = new DisplayImageOptions.Builder()
					.cloneFrom(OPTIONS_DEFAULT)
					.showImageOnLoading(defaultDrawable)
					.showImageForEmptyUri(defaultDrawable)
					.showImageOnFail(defaultDrawable).displayer(mDisplayer)
					.build();
		}
		return options_default_large_icon;
	}

	private static DisplayImageOptions options_default_large_picture;

	/**
	 * Has no loading placeholder and uses SimpleBitmapDisplayer, so network images appear without
	 * the fade.
	 */
	public static DisplayImageOptions getDefaultLargePictureOptions(
			Context context) {
		if (options_default_large_picture == null) {
			ColorDrawable defaultDrawable = new ColorDrawable(defaultColor);

			options_default_large_picture = new DisplayImageOptions.Builder()
					.cloneFrom(OPTIONS_DEFAULT).showImageForEmptyUri(defaultDrawable)
					.showImageOnFail(defaultDrawable)
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		return options_default_large_picture;
	}

	/**
	 * Shares its cache field with the one-argument overload, so whichever runs first fixes the
	 * result. For example, a first call with resId A followed by a call with B still returns the A
	 * options, and a call after the one-argument version ignores resId entirely.
	 */
	public static DisplayImageOptions getDefaultLargePictureOptions(
			Context context, int resId) {
		if (options_default_large_picture == null) {
			options_default_large_picture = new DisplayImageOptions.Builder()
					.cloneFrom(OPTIONS_DEFAULT).showImageOnLoading(resId)
					.showImageForEmptyUri(resId).showImageOnFail(resId)
					.displayer(new SimpleBitmapDisplayer()).build();
		}
		return options_default_large_picture;
	}

	private static DisplayImageOptions options_default_rounded;

	public static DisplayImageOptions getDefaultRounded(Context context) {
		if (options_default_rounded == null) {
			// A corner radius of 5 dp, converted to pixels for RoundedBitmapDisplayer.
			int round = DisplayUtil.dpToPx(5F);
			ColorDrawable defaultDrawable = new ColorDrawable(defaultColor);
			
			// This preset sets no empty-URI placeholder, unlike most of the others.
			options_default_rounded = new DisplayImageOptions.Builder()
					.cloneFrom(OPTIONS_DEFAULT)
					.showImageOnLoading(defaultDrawable)
					.showImageOnFail(defaultDrawable)
					.displayer(new RoundedBitmapDisplayer(round)).build();
		}
		return options_default_rounded;
	}

	private static DisplayImageOptions options_default_avatar_icon;

	public static DisplayImageOptions getDefaultAvatarIconOptions(Context context) {
		if (options_default_avatar_icon == null) {
			// Loads the avatar placeholder through Resources.getDrawable directly instead of
			// AndroidUtilsCompat.
			Drawable defaultDrawable = context.getResources().getDrawable(
					R.drawable.common_default_avatar);
			options_default_avatar_icon = new DisplayImageOptions.Builder()
					.cloneFrom(OPTIONS_DEFAULT)
					.showImageOnLoading(defaultDrawable)
					.showImageForEmptyUri(defaultDrawable)
					.showImageOnFail(defaultDrawable).displayer(mDisplayer)
					.build();
		}
		return options_default_avatar_icon;
	}

	/**
	 * The base every getter clones. As a static final it is built when the class loads, before any
	 * getter can run.
	 */
	public static final DisplayImageOptions OPTIONS_DEFAULT = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.build();

	/**
	 * Same cache settings as OPTIONS_DEFAULT, but a separate object.
	 */
	public static final DisplayImageOptions OPTIONS_SIMPLE = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.build();


	/**
	 * Loads app icons for package:// (installed apps) and apk:// (archive files) URIs.
	 */
	public static class QihooImageDownloader extends BaseImageDownloader {
		public static final String APK = "apk://";
		public static final String PACKAGE = "package://";
		public static final String DRAWABLE = "drawable://";

		public QihooImageDownloader(Context context) {
			super(context);
		}

		@Override
		protected InputStream getStreamFromOtherSource(String imageUri,
				Object extra) throws IOException {

			if (belongsTo(PACKAGE, imageUri)) {
				String packageName = corp(PACKAGE, imageUri);
				PackageManager manager = context.getPackageManager();
				ApplicationInfo info;
				try {
					info = manager.getApplicationInfo(packageName, 0);
				} catch (NameNotFoundException e) {
					if (Logger.isDebugEnabled()) {
						e.printStackTrace();
					}
					info = null;
				}

				if (info != null) {
					Resources res = null;
					try {
						res = manager.getResourcesForApplication(info);
					} catch (NameNotFoundException e) {
						if (Logger.isDebugEnabled()) {
							e.printStackTrace();
						}
					}
					if (res != null) {
						try {
							// info.icon is a resource id in the app's own resources. If it can't
							// be opened, for example when it is 0, NotFoundException sends the
							// request to the base class.
							return res.openRawResource(info.icon);
						} catch (NotFoundException e) {
							return super.getStreamFromOtherSource(imageUri,
									extra);
						}
					}
				}
			} else if (belongsTo(APK, imageUri)) {
				String apk = corp(APK, imageUri);
				PackageManager manager = context.getPackageManager();
				PackageInfo packageInfo = manager.getPackageArchiveInfo(apk, 0);
				if (packageInfo == null) {
					return super.getStreamFromOtherSource(imageUri, extra);
				}
				ApplicationInfo applicationInfo = packageInfo.applicationInfo;
				// Points both source dirs at the archive so getResourcesForApplication reads
				// resources from that file.
				applicationInfo.publicSourceDir = apk;
				applicationInfo.sourceDir = apk;

				Resources resources = null;
				try {
					resources = manager.getResourcesForApplication(applicationInfo);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}

				if (resources != null) {
					try {
						return resources.openRawResource(applicationInfo.icon);
					} catch (NotFoundException e) {
						return super.getStreamFromOtherSource(imageUri, extra);
					}
				}

			}

			// Reached when the package is unknown, its resources can't be loaded, or the URI
			// matches neither scheme.
			return super.getStreamFromOtherSource(imageUri, extra);
		}

		private boolean belongsTo(String scheme, String uri) {
			return uri.startsWith(scheme);
		}

		/**
		 * Drops the first scheme.length() characters; callers check belongsTo first, so the prefix
		 * is the scheme.
		 */
		private String corp(String scheme, String uri) {
			return uri.substring(scheme.length());
		}

	}

}
