/*
 * Reads an app's label straight from its package file, using reflection to build a fresh
 * AssetManager pointed at the APK and a Resources object around it. init looks up the three
 * reflective handles once. getAppLabel then creates an AssetManager, adds the package path,
 * resolves labelRes through a new Resources that borrows the current display metrics and
 * configuration, and closes the AssetManager. A reflective lookup that fails leaves its handle
 * null, and getAppLabel then returns null.
 */
package com.qihoo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppLabelReader {

	/**
	 * Created eagerly as the one shared instance; init fills the reflective handles on it.
	 */
	private static AppLabelReader instance = new AppLabelReader();
	Constructor assetManagerCtor = null;
	Constructor resourcesCtor = null;
	Method addAssetPathMethod = null;
	/**
	 * Set before the lookups run, so a second init call does nothing even if some lookups failed
	 * and left their handles null.
	 */
	private boolean initialized = false;

	public static AppLabelReader getInstance(){
		return instance;
	}

	public void init(Context context){
		if(context == null || initialized){
			return;
		}
		initialized = true;
		findAssetManagerCtor();
		findResourcesCtor(context);
		findAddAssetPathMethod();
	}

	public String getAppLabel(PackageInfo info) {
		if(!initialized){
			// Initialises lazily with the holder's context when the caller never called init.
			init(AppContextHolder.getContext());
		}

		// A labelRes of 0 means the package declares no label resource, so there is nothing to
		// resolve.
		if(info == null || info.applicationInfo.labelRes == 0){
			return null;
		}

		String text = null;
		AssetManager assetManager = (AssetManager) createAssetManager();
		if(assetManager == null){
			return text;
		}
		boolean bCurProcess = false;
		if(info.applicationInfo.uid == android.os.Process.myUid()){
			bCurProcess = true;
		}
		// For the calling app's own uid the private sourceDir is used; for any other uid,
		// publicSourceDir.
		String path = (bCurProcess ? info.applicationInfo.sourceDir : info.applicationInfo.publicSourceDir);
		int retVal = addAssetPath(assetManager, path);
		// A result of 0 covers both a path that could not be added and a missing method handle;
		// the AssetManager is still closed before returning.
		if(retVal == 0){
			assetManager.close();
			return text;
		}
		int labelResId = info.applicationInfo.labelRes;
		Context context = AppContextHolder.getContext();
		text = getLabelText(context, assetManager, labelResId);
		assetManager.close();
		return text;
	}

	private void findAssetManagerCtor(){
		if (assetManagerCtor == null) {
			try {
				Class<?> assetManagerClz = Class.forName("android.content.res.AssetManager");
				assetManagerCtor = assetManagerClz.getConstructor();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	private void findResourcesCtor(Context context){
		if(resourcesCtor == null && context != null){
			try {
				Class<?> assetManagerClz = Class.forName("android.content.res.AssetManager");
				Class<?> displayMetricsClz = context.getResources().getDisplayMetrics().getClass();
				Class<?> configurationClz = context.getResources().getConfiguration().getClass();
				// The constructor is looked up with the runtime classes of the context's own
				// metrics and configuration objects, so those exact types must match.
				resourcesCtor = Resources.class.getConstructor(new Class[]{assetManagerClz, displayMetricsClz, configurationClz});
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private void findAddAssetPathMethod(){
		if(addAssetPathMethod == null){
			String methodName = "addAssetPath";
			Class<?>[] paramsType = new Class<?>[] { String.class };
			try {
				Class<?> findMethodClz = Class.forName("android.content.res.AssetManager");
				addAssetPathMethod = findMethodClz.getDeclaredMethod(methodName, paramsType);
				// addAssetPath is fetched with getDeclaredMethod and made accessible before invoke
				// is used.
				addAssetPathMethod.setAccessible(true);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	private Object createAssetManager(){
		Object assetManager = null;
		if(assetManagerCtor != null){
			try {
				assetManager = assetManagerCtor.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
				assetManager = null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				assetManager = null;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				assetManager = null;
			}
		}
		return assetManager;
	}

	private int addAssetPath(AssetManager assetManager, String path){
		int retVal = 0;
		if(addAssetPathMethod != null){
			try {
				retVal = (Integer)addAssetPathMethod.invoke(assetManager, path);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				retVal = 0;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				retVal = 0;
			}
		}
		return retVal;
	}

	private String getLabelText(Context context, AssetManager assetManager, int labelResId){
		String text = null;
		if(resourcesCtor != null){
			Resources resources = context.getResources();
			Resources newResources = null;
			try {
				newResources = (Resources)resourcesCtor.newInstance(assetManager, resources.getDisplayMetrics(), resources.getConfiguration());
				// getText can throw when the id is absent from this package's resources; the final
				// catch-all turns that into null as well.
				text = newResources.getText(labelResId).toString();
			} catch (InstantiationException e) {
				e.printStackTrace();
				text = null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				text = null;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				text = null;
			}catch(Exception e){
				e.printStackTrace();
				text = null;
			}
		}
		return text;
	}
}
