package com.qihoo.answer.sdk.export;

import java.util.Map;

/**
 * Login result from the host: either the account fields (qid, q, t, name, avatar) for the bind
 * URL, or ready-made bind URL parameters.
 */
public abstract class ILoginResultInterface {
    public abstract void onResult(boolean result, String qid, String q, String t, String name, String avatar);

    public abstract void onResult(boolean result, Map<String, String> params);
}
