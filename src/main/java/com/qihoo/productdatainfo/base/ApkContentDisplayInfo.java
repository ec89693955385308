/*
 * Holds one content item shown next to an app. parse fills it from server JSON, and getJsonString
 * turns it back into a JSON string. It is Serializable but jsonObject is transient, so after Java
 * serialization only jsonString survives, and getJsonString then returns that stored text.
 */
package com.qihoo.productdatainfo.base;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkContentDisplayInfo implements Serializable {
	public transient JSONObject jsonObject;
	public String jsonString;

	public int contentType = -1;
	public String searchQuery = null;
	public String strImage;
	public String strTitle;
	public String strURL;
	public String strDesc;
	public String strLiveId;
	public String strLiveUid;
    public int nLiveType;

	public transient boolean hasStatShow = false;
	
	/**
	 * Fills this object from json and returns it; a null json returns this unchanged. When
	 * content_type is 1 the result is null, but this object still keeps the JSON, its string and
	 * contentType.
	 */
	public ApkContentDisplayInfo parse(JSONObject json) {
        ApkContentDisplayInfo contentInfo = this;
        if (json != null) {
            this.jsonObject = json;
            this.jsonString = json.toString();
            this.contentType = json.optInt("content_type");
            if (contentType == 1) {
                contentInfo = null;
            } else {
            	contentInfo.strImage = json.optString("image_url");
            	contentInfo.strTitle = json.optString("title");
            	contentInfo.strURL = json.optString("jump_url");
            	contentInfo.strDesc = json.optString("des");
            	contentInfo.strLiveId = json.optString("live_id");
            	contentInfo.nLiveType = json.optInt("live_type",0);
            	contentInfo.strLiveUid = json.optString("live_uid");
            }
        }
        return contentInfo;
	}

    /**
     * Returns jsonString whenever it is non-empty, so after parse it returns the original text and
     * later field edits are not reflected. Otherwise it writes the fields into jsonObject,
     * changing it in place, and caches the text. With no jsonObject, or on a JSONException, it
     * returns an empty string.
     */
    public String getJsonString() {
		if (!TextUtils.isEmpty(jsonString))
			return jsonString;

		if (jsonObject != null) {
			try {
				jsonObject.put("content_type", this.contentType);
				jsonObject.put("image_url", this.strImage);
				jsonObject.put("title", this.strTitle);
				jsonObject.put("jump_url", this.strURL);
				jsonObject.put("des", this.strDesc);
				jsonObject.put("live_id", this.strLiveId);
                jsonObject.put("live_type", this.nLiveType);
				jsonObject.put("live_uid", this.strLiveUid);
				jsonString = jsonObject.toString();
				return jsonString;
			} catch (JSONException e) {
			}
		}
		return "";
	}
}
