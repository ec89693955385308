/*
 * Contract for turning a data JSONObject into a value of type T.
 */
package com.qihoo.usershare.user.bean;

import org.json.JSONObject;

public interface IParser<T>{
    T parse(JSONObject dataObj);
}
