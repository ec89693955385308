/*
 * Receives statistics requests from plugins over a remote method-name interface and forwards them
 * to the host's reporting helpers. invoke prepares the argument bundle and routes each known
 * method name to a handler; unknown or empty names return an empty Bundle. Reporting handlers pass
 * data to StatManager or AdStatReporter and return empty Bundles. getPageId, getPrePageId and
 * getM2 read values held by StatHelper and return them under KEY_RETURN_RESULT. onEnter and
 * onLeave store the StatHelper page values that those getters later read back.
 */
package qihoo.answer.bridge;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.appstore.downloadshell.compat.stat.AdStatReporter;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.productdatainfo.base.DJItem;
import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.QHStatAgent.SamplingPlan;
import com.qihoo.stat.StatManager;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.Logger;
import com.qihoo360.appstore.aidl.StatWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatStub extends StatWrapper.Stub {

    private static final String TAG = StatStub.class.getSimpleName();

    @Override
    public Bundle invoke(final String fun, final String requestFrom, final Bundle argus) throws RemoteException {

        // Checked before the switch, because switching on a null String would throw.
        if (TextUtils.isEmpty(fun) ) {
            return new Bundle();
        }

        // Applied once here so every handler reads its arguments after preparation. requestFrom is
        // passed on only to the two DJ reporters.
        BundleHelper.applyClassLoader(argus);

        Bundle defResult;
        switch (fun){
            case "METHOD_SEND_START_TYPE":
                defResult = handleStartType(argus);
                break;
            case "METHOD_SEND_PUSH_ID":
                defResult = savePushId(argus);
                break;
            case "METHOD_ON_EVENT":
                defResult = onEvent(argus);
                break;
            case "METHOD_ON_ENTER":
                defResult = onEnter(argus);
                break;
            case "METHOD_ON_LEAVE":
                defResult = onLeave(argus);
                break;
            case "METHOD_GET_PAGEID":
                defResult = getPageId();
                break;
            case "METHOD_GET_PRE_PAGEID":
                defResult = getPrePageId();
                break;
            case "METHOD_STAT_DJ_DOWNLOAD_CLICK":
                defResult = reportDjDownloadClick(argus, requestFrom);
                break;
            case "METHOD_STAT_DJ_PV":
                defResult = reportDjPv(argus, requestFrom);
                break;
            case "METHOD_STAT_MV_AD":
                defResult = reportMvAd(argus);
                break;
            case "METHOD_ON_RESUME":
                defResult = onResume(argus);
                break;
            case "METHOD_ON_PAUSE":
                defResult = onPause();
                break;
            case "METHOD_GET_M2":
                defResult = getM2();
                break;
            default:
                defResult = new Bundle();
                break;
        }
        return defResult;
    }

    /**
     * 保存推送id
     * @param argus
     * @return
     */
    private Bundle savePushId(Bundle argus) {
        if(argus != null) {
            // getInt yields 0 for a missing key, so only a positive id replaces the shared
            // StatHelper.pushId. Zero or negative values keep the previous id.
            int push = argus.getInt("KEY_PUSH_ID");
            if (push > 0) {
                StatHelper.pushId = push;
            }
        }
        return new Bundle();
    }

    /**
     * 启动类型的处理，目前不做处理
     * @param argus
     * @return
     */
    private Bundle handleStartType(Bundle argus) {
        return new Bundle();
    }

    /**
     * 插件事件点的统计上报
     * @param arugms
     * @return 空Bundle
     */
    public Bundle onEvent(Bundle arugms) {
        if (arugms != null) {
            String id = arugms.getString("KEY_ARGS_ID");
            Bundle params = arugms.getBundle("KEY_ARGS_BUNDLE");

            // A missing KEY_ARGS_ACC defaults to 1.
            int acc = arugms.getInt("KEY_ARGS_ACC", 1);

            if (!TextUtils.isEmpty(id)) {

                // These two calls must come before the map is built, because each one removes its
                // key from params; this keeps the level and sampling settings out of the event
                // parameters. Example: params {KEY_UPDATE_LEVEL: 2, page: "home"} gives level 2
                // and the map {page=home}.
                int updateLavel = getUpdateLevel(params);
                int savingPlan = getSamplingPlan(params);

                HashMap<String, String> map = new HashMap<>();
                if (params != null) {
                    // 将Bundle转成Map 作为统计参数上报
                    for (String key : params.keySet()) {
                        // Values are read with getString, so a non-string entry appears in the map
                        // with a null value.
                        map.put(key, params.getString(key));
                    }
                }
                // Events without an id were dropped above. Here, absent settings reach L5 and plan
                // B through their default of 1.
                DataUploadLevel dataUploadLevel = toUploadLevel(updateLavel);
                SamplingPlan plan = toSamplingPlan(savingPlan);
                //高级接口加入数据上报的频率和采样
                StatManager.eventWithLevel(AppContextHolder.getContext(), id, map, acc, null, dataUploadLevel, plan);
            }
        }
        return new Bundle();
    }

    /**
     * 插件打开页面的统计上报
     * @param arugms  PAGE_ID
     * @return  空Bundle
     */
    public Bundle onEnter(Bundle arugms) {
        if (arugms != null) {
            String pageId = arugms.getString("KEY_ARGS_PAGEID");
            if (!TextUtils.isEmpty(pageId)) {
                // pageStart is reported first, then the page id is stored so that getPageId can
                // return it later.
                StatManager.pageStart(AppContextHolder.getContext(), pageId);

                //保存当前页的pageId
                StatHelper.setSourceName(pageId);

                if (Logger.isDebug()) {
                    Logger.debug(TAG, "onEnter");
                }
            }
        }
        return new Bundle();
    }

    /**
     * 插件关闭页面的统计上报
     * @param arugms PAGE_ID & refer
     * @return 空Bundle
     */
    public Bundle onLeave(Bundle arugms) {
        if (arugms != null) {
            String pageId = arugms.getString("KEY_ARGS_PAGEID");
            // refer may be null; only the page id is required for the report.
            String refer = arugms.getString("KEY_ARGS_REFER");
            if (!TextUtils.isEmpty(pageId)) {
                StatManager.pageEnd(AppContextHolder.getContext(), pageId, refer);

                //保存当前页的refer
                StatHelper.setSourceRefer(pageId);
                if (Logger.isDebug()) {
                    Logger.debug(TAG, "onLeave");
                }
            }
        }
        return new Bundle();
    }

    /**
     * 获取当前页的pageId
     * @return pageId
     */
    public Bundle getPageId() {
        // Returns whatever StatHelper currently holds as the source name, which onEnter sets.
        Bundle pageIdBundle = new Bundle();
        //从主端保存的变量中获取值
        pageIdBundle.putString("KEY_RETURN_RESULT", StatHelper.getSourceName());
        return pageIdBundle;
    }

    /**
     * 获取当前页的refer
     * @return refer
     */
    public Bundle getPrePageId() {
        // Returns StatHelper's source refer, the value that onLeave last stored.
        Bundle refer = new Bundle();
        //从主端保存的变量中获取值
        refer.putString("KEY_RETURN_RESULT", StatHelper.getSourceRefer());
        return refer;
    }


    public Bundle reportDjDownloadClick(Bundle bundle, String requestFrom) {
        if (bundle != null) {
            // Unlike in reportDjPv, the item JSON and the timing values sit directly in the outer
            // bundle, not under KEY_ARGS_BUNDLE. Missing longs and a missing KEY_DJ_FROM read as
            // 0.
            String itemJsonString = bundle.getString("KEY_DJ_ITEM_STRING");
            try {
                // Any failure while parsing the item or sending the click is swallowed, and the
                // result is an empty Bundle either way.
                JSONObject jsonObject = new JSONObject(itemJsonString);
                AdStatReporter.sendClickRequest(new DJItem().parseFromJson(jsonObject), bundle.getLong("KEY_DJ_ST"), bundle.getLong("KEY_DJ_CT"), bundle.getLong("KEY_DJ_UT"), bundle.getInt("KEY_DJ_FROM"), requestFrom);
            } catch (Exception ignore) {
            }
        }
        return new Bundle();
    }

    public Bundle reportDjPv(Bundle bundle, String requestFrom) {
        if (bundle != null) {
            Bundle argusBundle = bundle.getBundle("KEY_ARGS_BUNDLE");
            if (argusBundle != null) {
                ArrayList<String> itemJsonString = argusBundle.getStringArrayList("KEY_DJ_ITEMS_STRING");
                // KEY_DJ_ST defaults to 0 when absent.
                long startTime = argusBundle.getLong("KEY_DJ_ST");
                if (itemJsonString != null && itemJsonString.size() > 0) {
                    List<DJItem> items = new ArrayList<>();
                    // Each entry is parsed on its own, so a malformed string is skipped without
                    // losing the others. Example: three strings with one invalid give two reported
                    // items.
                    for (String itemString : itemJsonString) {
                        DJItem item;
                        try {
                            JSONObject jsonObject = new JSONObject(itemString);
                            item = new DJItem().parseFromJson(jsonObject);
                            items.add(item);
                        } catch (JSONException ignore) {

                        }
                    }
                    // Nothing is sent when no entry could be parsed.
                    if (items.size() > 0) {
                        AdStatReporter.sendPvRequest(items, startTime, requestFrom);
                    }
                }
            }
        }
        return new Bundle();
    }

    public Bundle reportMvAd(Bundle bundle) {
        return new Bundle();
    }

    /**
     * 处理更新级别和采样率, 从Bundle中取出第一层的参数
     * @param arugms
     * @return
     */
    private int getUpdateLevel(Bundle arugms) {
        // Reads and removes KEY_UPDATE_LEVEL, defaulting to 1 when params or the key is missing.
        int def = 1;
        if (arugms != null) {
            def = arugms.getInt("KEY_UPDATE_LEVEL", 1);
            arugms.remove("KEY_UPDATE_LEVEL");
        }
        return def;
    }

    private int getSamplingPlan(Bundle arugms) {
        // Uses the same read-and-remove pattern for KEY_SAMPLING_PLAN, with a default of 1.
        int def = 1;
        if (arugms != null) {
            def = arugms.getInt("KEY_SAMPLING_PLAN", 1);
            arugms.remove("KEY_SAMPLING_PLAN");
        }
        return def;
    }

    private DataUploadLevel toUploadLevel(int level) {
        DataUploadLevel dataUploadLevel = null;
        // 0 maps to L1 and 2 maps to L9; 1 and any other value map to L5. For example, level 7
        // gives L5.
        switch (level) {
            case 0:
                dataUploadLevel = DataUploadLevel.L1;
                break;
            case 1:
                dataUploadLevel = DataUploadLevel.L5;
                break;
            case 2:
                dataUploadLevel = DataUploadLevel.L9;
                break;
            default:
                dataUploadLevel = DataUploadLevel.L5;
                break;
        }
        return dataUploadLevel;
    }

    private SamplingPlan toSamplingPlan(int plan) {
        SamplingPlan samplingPlan = null;
        // 0 maps to A; 1 and any other value map to B.
        switch (plan) {
            case 0:
                samplingPlan = SamplingPlan.A;
                break;
            case 1:
                samplingPlan = SamplingPlan.B;
                break;
            default:
                samplingPlan = SamplingPlan.B;
                break;
        }
        return samplingPlan;
    }

    /**
     * 统计Activity onResume()
     */
    private Bundle onResume(Bundle arugms) {

        if (arugms != null) {

            // resumeWithName is called only for a non-empty class name. The debug log below is
            // written in either case.
            String name = arugms.getString("KEY_CLASS_NAME");
            if (!TextUtils.isEmpty(name)) {
                StatManager.resumeWithName(AppContextHolder.getContext(), name);
            }

        }

        if (Logger.isDebug()) {
            Logger.debug(TAG, "onResume");
        }

        return new Bundle();
    }

    /**
     * 统计Activity onPause()
     */
    private Bundle onPause() {
        // Takes no arguments; the pause is reported against the application context.
        StatManager.onPause(AppContextHolder.getContext());
        if (Logger.isDebug()) {
            Logger.debug(TAG, "onPause");
        }
        return new Bundle();
    }

    /**
     * 获取m2
     * @return
     */
    private Bundle getM2() {
        Bundle argus = new Bundle();
        argus.putString("KEY_RETURN_RESULT", StatHelper.getM2());
        return argus;
    }
}
