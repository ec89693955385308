/*
 * Collects one download's outcome data: start time, the server-reported length, engine status and
 * error text, connection limit, stop reason and an exception flag. toReportString turns the
 * numeric parts into an ampersand-joined key=value string that is passed to the listener
 * callbacks.
 */
package com.qihoo.p2p;

import com.qihoo.utils.TimeUtils;

class DownloadStats {
  public long startTime;
  public long serverResponseLength;
  public String statusMessage = "";
  public String errorInfo = "";

  private int netStatus1;
  private int netStatus2;
  private final long lul1Value = 0;
  private final long lul2Value = 0;
  public int downloadControl = 1;
  public int stopReason = 0;
  public int hacException = 0;


  public String toReportString() {
    StringBuilder builder = new StringBuilder();

    builder.append("n1=").append(netStatus1).append("&");
    builder.append("n2=").append(netStatus2).append("&");
    // tt is the time elapsed since startTime in TimeUtils.now units, so runTask must set startTime
    // first; for example, start 1000 and now 4500 give tt=3500.
    builder.append("tt=").append(TimeUtils.now() - startTime).append("&");

    builder.append("lul1=").append(lul1Value).append("&");
    builder.append("lul2=").append(lul2Value).append("&");
    builder.append("dlc=").append(downloadControl).append("&");
    builder.append("hacexception=").append(hacException).append("&");
    // The last pair has no trailing ampersand, so the string never ends with one.
    builder.append("serverResponseLength=").append(serverResponseLength);

    return builder.toString();
  }
}
