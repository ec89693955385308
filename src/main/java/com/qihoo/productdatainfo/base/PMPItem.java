package com.qihoo.productdatainfo.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad data of a resource placed by the ad platform: the ad's ids and, per event, the tracking
 * urls to call. The event tracks are kept in the server's "event_track" form, an array of
 * {"event": name, "urls": [url, ...]}.
 */
public class PMPItem implements Parcelable {
    public static final String EVENT_DOWNLOAD_START = "download_start";
    public static final String EVENT_DOWNLOAD_COMPLETE = "download_complete";
    public static final String EVENT_INSTALL = "install";

    public String adId = "";
    public String adSpaceId = "";
    public String advHash = "";
    private final Map<String, List<String>> eventTracks = new LinkedHashMap<String, List<String>>();

    public PMPItem() {
    }

    /**
     * Returns true when at least one event with urls was read.
     */
    public boolean parseEventTrack(JSONArray eventTrack) {
        if (eventTrack == null) {
            return false;
        }
        eventTracks.clear();
        for (int i = 0; i < eventTrack.length(); i++) {
            JSONObject item = eventTrack.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String event = item.optString("event");
            JSONArray urls = item.optJSONArray("urls");
            if (TextUtils.isEmpty(event) || urls == null) {
                continue;
            }
            List<String> list = new ArrayList<String>();
            for (int j = 0; j < urls.length(); j++) {
                String url = urls.optString(j);
                if (!TextUtils.isEmpty(url)) {
                    list.add(url);
                }
            }
            if (!list.isEmpty()) {
                eventTracks.put(event, list);
            }
        }
        return !eventTracks.isEmpty();
    }

    public String toJsonString() {
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<String, List<String>> entry : eventTracks.entrySet()) {
                JSONObject item = new JSONObject();
                item.put("event", entry.getKey());
                item.put("urls", new JSONArray(entry.getValue()));
                array.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * The tracking urls of one event; null when the ad has none for it.
     */
    public List<String> getStatUrls(String event) {
        return eventTracks.get(event);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adId);
        dest.writeString(adSpaceId);
        dest.writeString(advHash);
        dest.writeString(toJsonString());
    }

    public static final Creator<PMPItem> CREATOR = new Creator<PMPItem>() {
        @Override
        public PMPItem createFromParcel(Parcel in) {
            PMPItem item = new PMPItem();
            item.adId = in.readString();
            item.adSpaceId = in.readString();
            item.advHash = in.readString();
            try {
                item.parseEventTrack(new JSONArray(in.readString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public PMPItem[] newArray(int size) {
            return new PMPItem[size];
        }
    };
}
