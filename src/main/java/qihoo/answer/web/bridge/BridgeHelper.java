package qihoo.answer.web.bridge;

import com.qihoo360.appstore.aidl.WrapperRegistry;
import com.qihoo360.replugin.RePlugin;

import qihoo.answer.bridge.WrapperRegistrar;

/**
 * 注册宿主对插件提供的Binder接口
 */
public class BridgeHelper {

    /**
     * 注册全部接口，并把WrapperRegistry交给插件框架，插件按名称查询时由它返回对应的Binder
     */
    public static void init() {
        WrapperRegistrar.registerAll();
        RePlugin.registerHostBinder(WrapperRegistry.getInstance());
    }
}
