package com.qihoo.answer.sdk.export;

import android.content.Context;

public interface IInviteCodeReceiver {
    void onInviteCodeReceive(Context context, String id, String code);
}
