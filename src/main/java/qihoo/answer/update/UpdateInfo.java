/*
 * Holds one update offer parsed from the server's JSON and carries it between components as a
 * Parcelable. parseFromJson reads "errno" first and fills the offer fields from "data" and
 * "config" only when it equals 0; otherwise the object keeps its defaults apart from errorCode.
 * writeToParcel and CREATOR must handle fields in exactly the same order. toString produces a JSON
 * string whose key names differ from those parseFromJson reads, so its output cannot be fed back
 * into the parser.
 */
package qihoo.answer.update;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo implements Parcelable {
    public String versionName;          // 版本名称 
    public String downloadUrl;          // 下载地址
    public String message;              // 服务端提示语
    public int versionCode;             // 版本号
    /**
     * Parsed "errno"; 0 means the payload was read, -1 means the value was missing or not an
     * integer.
     */
    public int errorCode;
    public long sizeDiff;
    public String downloadUrlDiff;
    public String md5;
    public long size;
    public String laterButtonText;
    public String upgradeType;
    /**
     * Days between update prompts, read by UpdateManager.shouldShowDialog; stays 1 unless the
     * server's "config" sets it.
     */
    public int upgradeRate = 1;
    public String updateTimeFormat;
    public String logoUrl;
    public String manualLogoUrl;
    public String serverId;
    public String showInUpdate;
    /**
     * Not written to the parcel or to toString, so it is always 0 after unparceling.
     */
    public int reserved = 0;

    private static final String ERROR_NO = "errno";

    public UpdateInfo() {
        super();
    }

    public static UpdateInfo parseFromJson(JSONObject json) {
        UpdateInfo updateInfo = new UpdateInfo();

        // optString yields an empty string for a missing key, which parseInt rejects. Example:
        // "errno":"0" or numeric 0 gives 0, while an absent key gives -1.
        String errorCode = json.optString(ERROR_NO);
        try {
            updateInfo.errorCode = Integer.parseInt(errorCode);
        } catch (NumberFormatException e) {
            updateInfo.errorCode = -1;
        }

        // Only a successful response carries payload; any other code leaves size 0, which
        // UpdateManager.requestUpdate treats as no update.
        if (updateInfo.errorCode == 0) {
            JSONArray jsonUpdateInfo = json.optJSONArray("data");
            // Every element writes the same fields, so the last entry in "data" wins. A missing or
            // empty array leaves the defaults in place.
            for (int i = 0; (jsonUpdateInfo != null) && (i < jsonUpdateInfo.length()); i++) {
                JSONObject updateInfoNew = jsonUpdateInfo.optJSONObject(i);
                updateInfo.serverId = updateInfoNew.optString("id");
                updateInfo.versionName = updateInfoNew.optString("versionname");
                updateInfo.versionCode = updateInfoNew.optInt("versioncode");
                updateInfo.downloadUrl = updateInfoNew.optString("url");
                updateInfo.message = updateInfoNew.optString("message");

                updateInfo.downloadUrlDiff = updateInfoNew.optString("download_url_diff", "");
                updateInfo.sizeDiff = updateInfoNew.optLong("size_diff", 0);
                updateInfo.md5 = updateInfoNew.optString("md5", "");
                // In debug builds a missing md5 throws out of parseFromJson; otherwise md5 stays
                // an empty string.
                if (TextUtils.isEmpty(updateInfo.md5)) {
                    if (Logger.isDebug()) {
                        throw new RuntimeException();
                    }
                }
                updateInfo.size = updateInfoNew.optLong("size", 0);
                // Defaults are the strings "1" and "0", not numbers.
                updateInfo.laterButtonText = updateInfoNew.optString("later_button", "1");
                updateInfo.upgradeType = updateInfoNew.optString("upgrade_type", "0");
                updateInfo.updateTimeFormat = updateInfoNew.optString("update_time_format");
                updateInfo.showInUpdate = updateInfoNew.optString("show_in_update");
            }

            JSONObject jsonConfig = json.optJSONObject("config");
            if (jsonConfig != null) {
                // A "config" object without "upgrade_rate" also falls back to 1 day.
                updateInfo.upgradeRate = jsonConfig.optInt("upgrade_rate", 1);
            } else {
                updateInfo.upgradeRate = 1;
            }
        }
        return updateInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versionName);
        dest.writeString(downloadUrl);
        dest.writeString(message);
        dest.writeInt(versionCode);
        dest.writeInt(errorCode);
        dest.writeLong(sizeDiff);
        dest.writeString(downloadUrlDiff);
        dest.writeString(md5);
        dest.writeLong(size);
        dest.writeString(laterButtonText);
        dest.writeString(upgradeType);
        dest.writeInt(upgradeRate);
        dest.writeString(logoUrl);
        dest.writeString(manualLogoUrl);
        dest.writeString(serverId);
        dest.writeString(updateTimeFormat);
        dest.writeString(showInUpdate);
    }

    public static final Parcelable.Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }

        @Override
        public UpdateInfo createFromParcel(Parcel parcel) {
            UpdateInfo createFromParcel = new UpdateInfo();
            createFromParcel.versionName = parcel.readString();
            createFromParcel.downloadUrl = parcel.readString();
            createFromParcel.message = parcel.readString();
            createFromParcel.versionCode = parcel.readInt();
            createFromParcel.errorCode = parcel.readInt();
            createFromParcel.sizeDiff = parcel.readLong();
            createFromParcel.downloadUrlDiff = parcel.readString();
            createFromParcel.md5 = parcel.readString();
            createFromParcel.size = parcel.readLong();
            createFromParcel.laterButtonText = parcel.readString();
            createFromParcel.upgradeType = parcel.readString();
            createFromParcel.upgradeRate = parcel.readInt();
            createFromParcel.logoUrl = parcel.readString();
            createFromParcel.manualLogoUrl = parcel.readString();
            createFromParcel.serverId = parcel.readString();
            createFromParcel.updateTimeFormat = parcel.readString();
            createFromParcel.showInUpdate = parcel.readString();
            return createFromParcel;
        }
    };

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        String string = null;
        try {
            json.put("mVersionName", versionName);
            json.put("mDownUrl", downloadUrl);
            json.put("mMsg", message);
            json.put("mVersionCode", versionCode);
            json.put("errno", errorCode);
            json.put("size_diff", sizeDiff);
            json.put("download_url_diff", downloadUrlDiff);
            json.put("md5_o", md5);
            json.put("size", size);
            json.put("upgrade_later_button", laterButtonText);
            json.put("upgrade_type", upgradeType);
            json.put("upgrade_rate", upgradeRate);
            json.put("logo_url", logoUrl);
            json.put("manual_logo_url", manualLogoUrl);
            json.put("serverId", serverId);
            json.put("update_time_format", updateTimeFormat);
            string = json.toString();
        } catch (JSONException e) {
        }

        return string;
    }
}
