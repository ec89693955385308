/*
 * Holds one recorded install for InstallHijackStat and defines its serialized form through custom
 * writeObject and readObject, which handle the same fields in the same order.
 * formattedLastStartInstallTime and pkgParts are not written. After reading,
 * formattedLastStartInstallTime stays null and pkgParts is rebuilt from resPackageName.
 */
package com.qihoo.appstore.downloadshell.install.stat;

import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * InstallHijackStat 的缓存项
 */
public class InstallHijackStatItem implements Serializable {

    public String serverId;
    public String resPackageName;
    public int versionCode;
    public String signMd5;
    public String fileMd5;
    public long lastStartInstallTime;
    public String formattedLastStartInstallTime;
    public String curPage;
    public String prePage;

    /**
     * Dot-separated segments of resPackageName, used for similarity matching; null when
     * resPackageName is empty.
     */
    public List<String> pkgParts;

    /**
     * The write order must match readObject exactly. A change to it makes existing cache files
     * unreadable, and loadItemsFromFile then deletes them and starts with an empty map.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.writeObject(serverId);
        out.writeObject(resPackageName);
        out.writeInt(versionCode);
        out.writeObject(signMd5);
        out.writeObject(fileMd5);
        out.writeLong(lastStartInstallTime);
        out.writeObject(curPage);
        out.writeObject(prePage);
    }
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.serverId = (String) in.readObject();
        this.resPackageName = (String) in.readObject();
        this.versionCode = in.readInt();
        this.signMd5 = (String) in.readObject();
        this.fileMd5 = (String) in.readObject();
        this.lastStartInstallTime = in.readLong();
        this.curPage = (String) in.readObject();
        this.prePage = (String) in.readObject();

        if (!TextUtils.isEmpty(resPackageName)){
            pkgParts = Arrays.asList(resPackageName.split("\\."));
        }
    }

}
