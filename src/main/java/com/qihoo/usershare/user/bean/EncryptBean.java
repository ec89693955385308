/*
 * Turns a server reply of the form {errno, errmsg, time, consume, md5, data} into a BaseBean
 * subclass. Both methods run the same steps, except that parseStringNoDecrypt first parses its
 * String into a JSONObject.
 */
package com.qihoo.usershare.user.bean;

import com.qihoo.utils.DataCodec;

import org.json.JSONObject;

public class EncryptBean<T> {

    /**
     * If a data object is present, its JSON text is handed to DataCodec.decode and also kept in
     * the bean's data field. Without one, a blank instance comes from cls.newInstance(), which
     * needs an accessible no-arg constructor. The envelope fields are then copied with opt
     * defaults, so a missing errno reads as 0 and a missing errmsg as an empty string. Any
     * exception is printed and gives a null result.
     */
    public static <T extends BaseBean> T parseJson(JSONObject json, Class<? extends T> cls) {

        BaseBean t = null;

        try {
            JSONObject dataJson = json.optJSONObject("data");

            if (dataJson != null) {
                String data = String.valueOf(dataJson);
                t = DataCodec.decode(cls, data);
                t.data = data;
            }

            if (t == null) {
                t = cls.newInstance();
            }

            t.errno = json.optInt("errno");
            t.errmsg = json.optString("errmsg");
            t.time = json.optLong("time");
            t.consume = json.optInt("consume");
            t.md5 = json.optString("md5");
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        }

        return (T) t;
    }

    public static <T extends BaseBean> T parseStringNoDecrypt(String str, Class<? extends T> cls) {
        BaseBean t = null;

        try {
            // Malformed text throws here, and the method then returns null.
            JSONObject json = new JSONObject(str);

            JSONObject dataJson = json.optJSONObject("data");

            if (dataJson != null) {
                String data = String.valueOf(dataJson);
                t = DataCodec.decode(cls, data);
                t.data = data;
            }

            if (t == null) {
                t = cls.newInstance();
            }

            t.errno = json.optInt("errno");
            t.errmsg = json.optString("errmsg");
            t.time = json.optLong("time");
            t.consume = json.optInt("consume");
            t.md5 = json.optString("md5");
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        }

        return (T) t;
    }

}
