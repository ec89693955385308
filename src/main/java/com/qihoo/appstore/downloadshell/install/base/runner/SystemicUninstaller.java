/*
 * Uninstalls a package without user interaction when possible, and falls back to the system
 * uninstall screen otherwise. uninstall first calls the hidden PackageManager.deletePackage
 * through reflection and blocks until its observer callback arrives, then re-queries
 * PackageManager. If the package is still present, it runs the shell command pm uninstall and
 * re-queries again. Only when both attempts leave the package installed does it hand off to
 * ApkUtils2.startUninstall. readStream and copyStream collect the pm process output so it can be
 * logged.
 */
package com.qihoo.appstore.downloadshell.install.base.runner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;

import com.qihoo.appstore.downloadshell.install.base.DeleteObserverFactory;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.Logger;
import com.qihoo.utils.ToastUtils;
import com.qihoo.utils.UiThread;
import com.qihoo.utils.reflect.ReflectUtils;
import com.qihoo.utils.reflect.hidden.pm.PackageDeleteObserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通过系统隐藏接口或 pm 命令卸载应用
 */

public class SystemicUninstaller extends UninstallerBase {

    /**
     * Returns 0 when the package ends up absent, including when it was not installed to begin
     * with, and returns 1 when the interactive uninstall was started instead. Success is judged
     * only by re-querying PackageManager, never by the callback status code or the pm output.
     */
    @Override
    public int uninstall(final Context context, PackageInfo packageInfo, Bundle params) {

        int ret = 0;
        PackageManager pm = context.getPackageManager();

        if (!isPackageInstalled(pm, packageInfo.packageName)) {
            return 0;
        }
        // The label is read before deletion so the success toast can still name the app.
        final String appLabel = pm.getApplicationLabel(packageInfo.applicationInfo).toString();

        Logger.debug("SystemicUninstaller","start SystemicUninstaller:"+packageInfo.packageName);
        // The returned status is ignored; this call is used only for its side effect, and it can
        // block for up to 30 seconds.
        deletePackageSync(context, packageInfo.packageName);
        boolean isInstalled = isPackageInstalled(pm, packageInfo.packageName);
        Logger.error("SystemicUninstaller",String.format("SystemicInstaller result: %s %s", packageInfo.packageName,String.valueOf(!isInstalled)));
        if (isInstalled) {
            String pmMsg = runPmUninstall(packageInfo.packageName);
            Logger.debug("SystemicUninstaller","exec pm:"+ pmMsg);
            isInstalled = isPackageInstalled(pm, packageInfo.packageName);
            Logger.error("SystemicUninstaller",String.format("SystemicInstaller result2: %s %s", packageInfo.packageName,String.valueOf(!isInstalled)));
        }
        if (!isInstalled) {
            ret = 0;
            // The toast is posted to UiThread.handler, so it is shown from that handler's thread
            // instead of the thread running this blocking call.
            UiThread.handler.post(new Runnable() {
                public void run() {
                    ToastUtils.showToast(context, appLabel  + "卸载成功！");
                }
            });
        } else {
            ApkUtils2.startUninstall(context, packageInfo.packageName);
            ret = 1;
        }
        return ret;
    }

    /**
     * Runs pm uninstall as a child process, waits for it to exit and returns its standard output
     * as text. On IOException or interruption it returns the empty string, and the process is
     * destroyed in every case.
     */
    private String runPmUninstall(String pname) {
        String msg  = "";
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"pm", "uninstall", pname});
            process.waitFor();
            msg = new String(readStream(process.getInputStream()));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return msg;
    }


    /**
     * Sizes the buffer from input.available(), which is only an estimate; the buffer grows if more
     * bytes arrive.
     */
    public static byte[] readStream(InputStream input) throws IOException {
        return readStream(input, input.available());
    }

    /**
     * Reads the stream to its end. When the byte count equals expectedSize exactly, the backing
     * array is returned without a copy: with expectedSize 120 and 120 bytes read, no copy is made.
     * With 130 bytes the buffer has grown beyond 130, so toByteArray copies. With expectedSize 0
     * and an empty stream, the empty backing array itself is returned.
     */
    public static byte[] readStream(InputStream input, int expectedSize) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(expectedSize) {

            @Override
            public byte[] toByteArray() {
                // 缓冲区恰好写满时直接返回，避免再拷贝一次
                if (count == buf.length) {
                    return buf;
                }
                return super.toByteArray();
            }

        };
        copyStream(input, bytes);
        return bytes.toByteArray();
    }

    /**
     * Copies in 4096-byte chunks until read returns -1 and returns the total byte count; neither
     * stream is closed here.
     */
    public static long copyStream(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[4096];
        long count = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * getPackageInfo with flags 0 throws NameNotFoundException for an absent package, and that
     * exception is mapped to false.
     */
    private boolean isPackageInstalled(PackageManager pm, String packageName) {
        try {
            return pm.getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Calls the hidden ApplicationPackageManager.deletePackage(String, IPackageDeleteObserver,
     * int) through reflection and waits for the observer's onPackageDeleted callback. Returns the
     * callback's return code, or statusCauseFailed when the callback did not arrive within 30
     * seconds or the reflection or invocation threw.
     */
    private int deletePackageSync(Context context, String packageName){
        int statusCauseFailed = 2000;
        int mRet = statusCauseFailed;
        PackageManager pm = context.getPackageManager();
        // The latch and the AtomicInteger let the callback, which may run on another thread, hand
        // its code back to this waiting thread.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicInteger result = new AtomicInteger(mRet);

        try {

            Class<?>[] types = new Class<?>[]{String.class, Class.forName("android.content.pm.IPackageDeleteObserver"), int.class};
            final Method deleteApplicationInfoMethod = ReflectUtils.getMethod("android.app.ApplicationPackageManager",
                    "deletePackage", types);
            deleteApplicationInfoMethod.setAccessible(true);

            // No delete flags are set.
            int deleteFlag = 0;

            final Object[] params = new Object[3];
            params[0] = packageName;

            params[1] = DeleteObserverFactory.create(new PackageDeleteObserver() {

                @Override
                public void onPackageDeleted(String pkgName, int returnCode) throws RemoteException {
                    result.set(returnCode);
                    latch.countDown();
                }

            });
            params[2] = deleteFlag;
            deleteApplicationInfoMethod.invoke(pm, params);


            // The boolean from await is not checked, so on timeout the result still holds
            // statusCauseFailed.
            latch.await(30, TimeUnit.SECONDS);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result.get();
    }
}
