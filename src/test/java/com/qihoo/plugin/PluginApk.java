package com.qihoo.plugin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Builds a plugin APK for the tests with aapt (the build's own tool): a manifest naming the
 * package and version, which is all the plugin framework stand-in reads.
 */
public final class PluginApk {

    public static byte[] build(File dir, String packageName, int versionCode) throws IOException, InterruptedException {
        File manifest = new File(dir, "AndroidManifest.xml");
        try (FileWriter out = new FileWriter(manifest)) {
            out.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + packageName
                    + "\" android:versionCode=\"" + versionCode + "\"><application/></manifest>");
        }
        File apk = new File(dir, packageName + "-" + versionCode + ".apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .redirectErrorStream(true).start();
        if (aapt.waitFor() != 0) {
            throw new IOException("aapt failed: " + new String(aapt.getInputStream().readAllBytes()));
        }
        return Files.readAllBytes(apk.toPath());
    }
}
