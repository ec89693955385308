package com.qihoo.appstore.install;

/**
 * 对外的安装代理，持有真正执行安装的核心
 */
public class OutInstallProxy {
    private static final OutInstallProxy instance = new OutInstallProxy();

    private InstallCoreInterface coreRunner;

    public static OutInstallProxy getInstance() {
        return instance;
    }

    public void setCoreRunner(InstallCoreInterface coreRunner) {
        this.coreRunner = coreRunner;
    }
}
