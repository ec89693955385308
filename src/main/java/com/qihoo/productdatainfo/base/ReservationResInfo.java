package com.qihoo.productdatainfo.base;

/**
 * An app the user reserved before release; the reservation data follows its download task.
 */
public class ReservationResInfo extends ApkResInfo {
    public boolean downloadFromPush;
    public String pushId = "";
    public String toid = "";
    public String option = "";
    public int isReserve;
    public int isCount;
    public int isZeroFlowShow;
    public String moreZeroflowUrl = "";
}
