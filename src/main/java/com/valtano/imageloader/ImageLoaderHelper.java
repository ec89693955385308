package com.valtano.imageloader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.DisplayUtil;
import com.qihoo.utils.Logger;
import com.valtano.imageloader.displayer.RoundedBitmapDisplayer;
import com.valtano.imageloader.processor.BlurBitmapProcessor;

public class ImageLoaderHelper {

    /*
     * 加载图片
     */
    public static Bitmap loadImageSync(String uri, ImageSize targetImageSize){
        // Runs on the caller's thread and blocks until the loader has produced a bitmap scaled for
        // targetImageSize, so it should not be called from the UI thread.
        return ImageLoader.getInstance().loadImageSync(uri, targetImageSize);
    }

    /**
     * 同步读取包名图标
     */
    public static Bitmap loadImageSyncByPkgName(String pkgName) {
        String apkUri = "package://" + pkgName;

        Bitmap bmp = loadImageFromDiskCache(apkUri);
        // The loader's result comes first; the PackageManager path below runs only when the loader
        // gives back null.
        if (bmp != null) {
            return bmp;
        }

        // If no application context is held, getPackageBitmap skips the lookup and the method
        // returns null.
        Context appContext = AppContextHolder.getContext();

        bmp = getPackageBitmap(pkgName,appContext);

        return bmp;
    }

    /**
     * 同步加载图片
     */
    private static Bitmap loadImageFromDiskCache(String imgUri) {
        return ImageLoader.getInstance().loadImageSync(imgUri);
    }

    /**
     * 用本地文件设置ImageView的图片
     */
    public static void setImageByLocalFile(ImageView imageview, String path) {
        ImageLoader.getInstance().displayImage("file:///" + path, imageview, getDefaultOption());
    }

    /**
     * 用Drawable的图片文件设置ImageView的图片
     */
    public static void setImageByDrawable(ImageView imageview, int drawableRes) {
        ImageLoader.getInstance().displayImage(
                "drawable://" + drawableRes, imageview, getDefaultOption());
    }

    /**
     * Options and listener come from the caller unchanged; setDrawableByAvatar passes null for the
     * listener.
     */
    public static void setImageByDrawableWithOpt(ImageView imageview, int drawableRes, DisplayImageOptions options, ImageLoadingListener imageLoadingListener) {
        ImageLoader.getInstance().displayImage(
                "drawable://" + drawableRes, imageview, options, imageLoadingListener);
    }



    /**
     * 通过包名设置图标
     */
    public static void setImageByPackage(ImageView imageview, String pkgName) {
        // Package icons use the icon option set rather than the general defaults.
        ImageLoader.getInstance().displayImage("package://" + pkgName, imageview,
                getDefaultIconOption());
    }

    /**
     * 通过APK设置图标
     */
    public static void setImageByApk(ImageView imageview, String pkgName) {
        ImageLoader.getInstance().displayImage("apk://" + pkgName, imageview,
                getDefaultIconOption());
    }

    /**
     * avatarPath is passed with no scheme prefix added, unlike the file and drawable methods
     * above.
     */
    public static void setImageByAvatar(ImageView imageview, String avatarPath) {
        ImageLoader.getInstance().displayImage(avatarPath, imageview,
                getDefaultIconOption());
    }

    public static void setDrawableByAvatar(ImageView imageview, int avatarRes)
    {
        // Shows a drawable resource through the avatar icon options, with no listener.
        setImageByDrawableWithOpt(imageview, avatarRes, getDefaultAvatarIconOptions(), null);
    }

    /**
     * 通过URL设置图片
     */
    public static void setImageByUrl(ImageView imageview, String imageUrl) {
        ImageLoader.getInstance().displayImage(imageUrl, imageview, getDefaultOption());
    }

    /**
     * 通过URL设置图片,占位图
     */
    public static void setImageByUrlByLoadingPic(ImageView imageview, String imageUrl, int pic) {
        // Clones OPTIONS_DEFAULT and uses the one resource pic for three cases: while loading,
        // when the URI is empty and when loading fails.
        DisplayImageOptions opt = new DisplayImageOptions.Builder().cloneFrom(
                ImageDownloaderConfig.OPTIONS_DEFAULT).showImageOnLoading(pic)
                .showImageForEmptyUri(pic).showImageOnFail(pic).build();

        // Routes through this class's three-argument displayImage, which hands the options
        // straight to the loader.
        displayImage(imageUrl, imageview, opt);
    }

    /**
     * 通过URL设置图片
     */
    public static void setImageByUrl(ImageView imageview, String imageUrl,
                                     ImageLoadingListener imageLoadingListener) {
        // Same default options as the two-argument setImageByUrl; the listener receives the
        // loader's callbacks for this request.
        ImageLoader.getInstance().displayImage(imageUrl, imageview, getDefaultOption(),
                imageLoadingListener);
    }

    /**
     * 通过URL设置图片
     */
    public static void displayImage(String uri, ImageView imageAware, DisplayImageOptions options){
        ImageLoader.getInstance().displayImage(uri, imageAware, options);
    }

    public static void displayImage(String uri, ImageView imageAware, DisplayImageOptions options, boolean forceLoad){

    }

    /**
     * 通过URL异步设置图片
     */
    public static void setLargeImageByUrl(ImageView imageview, String imageUrl) {
        // Large-picture options from ImageDownloaderConfig, built for the current application
        // context.
        ImageLoader.getInstance().displayImage(imageUrl, imageview,
                getDefaultLargePictureOptions());
    }

    /**
     * 通过URL异步设置图片
     */
    public static void setLargeImageByUrl(ImageView imageview, String imageUrl, int drawableIdWhenNotLoaded) {
        // ImageDownloaderConfig builds the large-picture options itself, around the given
        // placeholder resource.
        ImageLoader.getInstance().displayImage(imageUrl, imageview,
                ImageDownloaderConfig.getDefaultLargePictureOptions(AppContextHolder.getContext(), drawableIdWhenNotLoaded));
    }


    /**
     * 通过URL异步设置图片，同时给这图片做圆角处理
     */
    public static void setLargeImageRoundByUrl(ImageView imageview, String imageUrl, int drawableIdWhenNotLoaded, int cornerRadius) {
        ImageLoader.getInstance().displayImage(imageUrl, imageview,
                getDefaultLargePictureOptions());

        // One resource serves as the loading, empty-URI and failure image, and the displayer
        // rounds corners with cornerRadius passed through DisplayUtil.dipToPx.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(
                ImageDownloaderConfig.OPTIONS_DEFAULT).showImageOnLoading(drawableIdWhenNotLoaded)
                .showImageForEmptyUri(drawableIdWhenNotLoaded).showImageOnFail(drawableIdWhenNotLoaded)
                .displayer(new RoundedBitmapDisplayer(DisplayUtil.dipToPx(AppContextHolder.getContext(), cornerRadius)))
                .build();

        ImageLoader.getInstance().displayImage(imageUrl, imageview,
                options);
    }

    /**
     * 通过URL异步设置图片，获得结果的时候回调
     */
    public static void setLargeImageByUrl(ImageView imageview, String imageUrl, int drawableIdWhenNotLoaded, ImageLoadingListener imageLoadingListener) {
        ImageLoader.getInstance().displayImage(imageUrl, imageview,
                getDefaultLargePictureOptions());
        // Options for the request that carries the listener: the placeholder resource for all
        // three states, and a SimpleBitmapDisplayer in place of any displayer in OPTIONS_DEFAULT.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(
                ImageDownloaderConfig.OPTIONS_DEFAULT).showImageOnLoading(drawableIdWhenNotLoaded)
                .showImageForEmptyUri(drawableIdWhenNotLoaded).showImageOnFail(drawableIdWhenNotLoaded)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        ImageLoader.getInstance().displayImage(imageUrl, imageview, options,
                imageLoadingListener);
    }

    /**
     * 通过URL设置图片
     */
    public static void setImageByRounded(ImageView imageview, String imageUrl) {
        // Rounded options come from ImageDownloaderConfig with its own corner radius.
        ImageLoader.getInstance().displayImage(imageUrl, imageview, getDefaultRounded());
    }

    /**
     * 通过URL设置图片
     */
    public static void setImageByRounded(ImageView imageview, String imageUrl, int cornerRadius) {
        // cornerRadius goes to the displayer unconverted, while the four-argument overload passes
        // it through DisplayUtil.dipToPx first.
        ImageLoader.getInstance().displayImage(imageUrl, imageview, getDefaultRounded(cornerRadius));
    }

    public static void setImageByRounded(ImageView imageview, String imageUrl, int cornerRadius, int drawableWhenNotLoadedId) {

        // Starts from the rounded defaults, then sets the placeholders and replaces their
        // displayer with one whose radius has been through DisplayUtil.dipToPx.
        DisplayImageOptions opt = new DisplayImageOptions.Builder().cloneFrom(
                getDefaultRounded()).showImageOnLoading(drawableWhenNotLoadedId)
                .showImageForEmptyUri(drawableWhenNotLoadedId).showImageOnFail(drawableWhenNotLoadedId)
                .displayer(new RoundedBitmapDisplayer(DisplayUtil.dipToPx(AppContextHolder.getContext(), cornerRadius))).build();

        ImageLoader.getInstance().displayImage(imageUrl, imageview, opt);
    }

    /**
     * 通过URL设置图片
     */
    public static void displayImage(String uri, ImageView imageAware, ImageLoadingListener listener){
        // Without options, the loader falls back to the default options in its configuration.
        ImageLoader.getInstance().displayImage(uri, imageAware, listener);
    }

    /**
     * 通过URL设置图片
     */
    public static void displayImage(String uri, ImageView imageAware, DisplayImageOptions options, ImageLoadingListener listener){
        ImageLoader.getInstance().displayImage(uri, imageAware, options, listener);
    }

    public static void cancelDisplayTask(ImageView imageAware) {
        // Stops any pending load for this view, so a finished request no longer writes into it,
        // such as a recycled list row.
        ImageLoader.getInstance().cancelDisplayTask(imageAware);
    }

    /**
     * 通过URL设置图片模糊效果
     */
    public static void setBlurImageByUrl(ImageView imageview, String imageUrl){
        // Displays with the blur option set built by getBlurOption.
        ImageLoader.getInstance().displayImage(imageUrl, imageview, getBlurOption());
    }

    private static DisplayImageOptions getDefaultOption() {
        // Each options getter reads the current application context on every call instead of
        // keeping a copy.
        return ImageDownloaderConfig.getDefaultOptions(AppContextHolder.getContext());
    }

    private static DisplayImageOptions getDefaultIconOption() {
        return ImageDownloaderConfig.getDefaultIconOptions(AppContextHolder.getContext());
    }

    private static DisplayImageOptions getDefaultLargePictureOptions() {
        return ImageDownloaderConfig.getDefaultLargePictureOptions(AppContextHolder.getContext());
    }

    private static DisplayImageOptions getDefaultRounded(){
        return ImageDownloaderConfig.getDefaultRounded(AppContextHolder.getContext());
    }

    public static DisplayImageOptions getDefaultRounded(int cornerRadius){
        // cloneFrom keeps every other rounded-default setting and swaps only the displayer, so a
        // radius of 10 gives 10-pixel corners.
        return new DisplayImageOptions.Builder().cloneFrom(getDefaultRounded()).displayer(new RoundedBitmapDisplayer(cornerRadius)).build();
    }

    private static DisplayImageOptions getDefaultAvatarIconOptions() {
        return ImageDownloaderConfig.getDefaultAvatarIconOptions(AppContextHolder.getContext());
    }

    private static DisplayImageOptions getBlurOption(){
        // The blur goes in as a pre-processor, so the loader applies it to the decoded bitmap
        // before the displayer shows it.
        return new DisplayImageOptions.Builder().cloneFrom(ImageDownloaderConfig.OPTIONS_DEFAULT).preProcessor(new BlurBitmapProcessor(0.0F)).build();
    }

    private static Bitmap getPackageBitmap(String pkgName, Context context) {
        // Both stay null unless every step below succeeds, and null is what the caller gets for
        // any failure.
        ApplicationInfo srcAppInfo = null;
        Bitmap aInitBmp = null;
        if (context != null) {

            try {
                // Flags of 0 ask for plain application info; an unknown package throws
                // NameNotFoundException, which leaves srcAppInfo null.
                srcAppInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                if (Logger.isDebug())
                    e.printStackTrace();
                srcAppInfo = null;
            } catch (RuntimeException e) {
            }

            if (srcAppInfo != null) {
                Drawable dr = context.getPackageManager().getApplicationIcon(srcAppInfo);
                if (dr != null) {
                    // Only bitmap icons can be returned, so any other drawable is either unwrapped
                    // or dropped.
                    if (!(dr instanceof BitmapDrawable)) {
                        if (dr instanceof StateListDrawable) {
                            StateListDrawable statedrawable = (StateListDrawable) dr;
                            // A StateListDrawable is usable only when its current state's drawable
                            // is a BitmapDrawable.
                            Drawable dr1 = statedrawable.getCurrent();
                            if (dr1 instanceof BitmapDrawable) {
                                dr = dr1;
                            } else {
                                dr = null;
                            }

                        } else {
                            dr = null;
                        }
                    }

                    // The returned bitmap is the one the icon drawable holds, not a copy made
                    // here.
                    aInitBmp = (dr != null) ? (((BitmapDrawable) dr).getBitmap()) : (null);
                }
            }
        }
        return aInitBmp;
    }


}
