package com.qihoo.answer.sdk.export;

public interface IShareResultInterface {
    void onShareResult(boolean result);
}
