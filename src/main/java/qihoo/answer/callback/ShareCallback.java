package qihoo.answer.callback;

/**
 * 分享结果回调
 */

public interface ShareCallback {

    //分享成功
    public void onShareSuccess();
    //分享失败
    public void onShareFailed();
    //分享取消
    public void onShareCancel();

}
