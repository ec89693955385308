/*
 * Runs one download through the shared P2P engine on a worker thread; start must be called before
 * run to initialize the engine and bind the task and listener. run creates or reuses an engine
 * task and then polls it in downloadImpl, reacting in turn to the sniffed server response, the
 * finish state, network changes, cancel and pause control, and progress. Each pass can issue
 * stopTask and loop again until the engine reports the stop. runTask maps the in-loop states to
 * final ones, and the finally block in run reports exit, releases the shared active-task count and
 * deletes the engine task. task, stats and finalStatus are shared by all these steps.
 */
package com.qihoo.p2p;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qihoo.download.DownloadListener2;
import com.qihoo.download.base.DownloadInfoBase;
import com.qihoo.pdown.taskmgr.DownloadTask;
import com.qihoo.pdown.taskmgr.TaskInfo;
import com.qihoo.utils.FileLogger;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.net.NetworkUtils;
import com.qihoo.utils.TimeUtils;
import com.qihoo.utils.thread.ThreadUtils;

public class P2pDownloadThread implements Runnable {
  private static final FileLogger LOG = new FileLogger(Logger.getLogDir(), "downloadLog_p2p", true);

  /**
   * Value of task.getControl() that makes the loop set 187 and stop the engine task; runTask later
   * turns 187 into 490.
   */
  private static final int DOWNLOAD_CONTROL_EXIT = 2;
  /**
   * Value that makes the loop set 196, which runTask turns into 193; while it holds, waitForTask
   * waits only 500 ms.
   */
  private static final int DOWNLOAD_CONTROL_PAUSE = 3;

  private final Context context;
  /**
   * Per-thread limiter; its taskSeq holds the activeTasks value at the last maxconnect update.
   */
  private final TaskLimiter connLimiter = new TaskLimiter();
  private DownloadInfoBase task = null;
  private DownloadListener2 listener = null;

  /**
   * Private monitor used only by waitForTask; nothing in this class notifies it, so the waits act
   * as 500 or 1000 ms pauses.
   */
  private final byte[] lock = new byte[0];
  /**
   * p2pDownloadLen at the time the engine task was created; handleProgress adds taskInfo.offset to
   * this baseline.
   */
  private long p2pBytes = 0;
  /**
   * A nonzero status from listener.onCurrentNetworkChanged; runTask copies it into downloadStatus
   * unless the status is 200.
   */
  private int finalStatus = 0;
  /**
   * Count of failed queryTask calls since the engine task was created; it is never reset on a
   * successful query.
   */
  private int retryCount = 0;
  private final DownloadStats stats = new DownloadStats();

  /**
   * Makes onServerResponse run at most once per start call.
   */
  private boolean responseSent = false;
  /**
   * elapsedRealtime of the last listener network check, used to limit checks to one per second.
   */
  private long lastNetworkCheck;
  /**
   * Set once the listener accepts the server response; it picks the second argument of deleteTask
   * in deleteP2pTask.
   */
  private boolean keepTempFile = false;
  /**
   * Becomes true once savedPath or its .temp or .temp! variant has been seen on disk; runTask
   * resets it on each run.
   */
  private boolean tempFileFound = false;


  public P2pDownloadThread(Context context) {
    this.context = context;
  }


  /**
   * Must run before run. It initializes the shared engine if needed, binds this download and
   * clears the per-start flags. retryCount is not reset here but in initTask when a new engine
   * task is made.
   */
  public void start(DownloadInfoBase task, DownloadListener2 listener) {
    P2pEngine.init(context, Logger.getLogDir());
    connLimiter.setContext(context);
    this.task = task;
    this.listener = listener;
    responseSent = false;
    finalStatus = 0;
    keepTempFile = false;
    P2pEngine.engine.setFileName("timeout", "60");
  }


  /**
   * Any exception from runTask sets hacException, records status 491 with the exception text in
   * statusMessage, and is rethrown. The finally block always reports onExit, gives back the
   * activeTasks slot taken in runTask, and then deletes the engine task.
   */
  @Override
  public void run() {
    stats.hacException = 0;
    TaskInfo taskInfo = new TaskInfo();
    try {
      runTask(taskInfo);
    } catch (Exception e) {
      Logger.logException("P2pDownLoadThread", "p2pDownloadThread run() catch " + task.savedPath + " " + task.downloadStatus + " " + e.getMessage(), e);
      stats.hacException = 1;
      setFailure(491, e.toString());
      e.printStackTrace();
      throw e;
    } finally {
      // Checked only when nothing was thrown: a status still at 192, which handleProgress sets
      // while data flows, means the loop left without recording an outcome.
      if (0 == stats.hacException) {
        Logger.assertTrue((task.downloadStatus != 192), "downloadstat not right"
            + stats.statusMessage + " " + stats.errorInfo + " " + stats.stopReason + "times: " + task.times + " " + task.getControl() + " " + task.downloadUrl + " " + taskInfo.connectTimeout + " " + taskInfo.errorCode + " " + taskInfo.toString());
      }

      Logger.debug("P2pDownLoadThread", "p2pDownloadThread run() finally " + task.savedPath + " " + task.downloadStatus);

      // When the download did not end at 200 and the engine left a status message, a leftover 192
      // becomes 10499 before reporting.
      if (task.downloadStatus != 200 && TextUtils.isEmpty(stats.statusMessage) == false) {
        if (task.downloadStatus == 192) {
          task.downloadStatus = 10499;
        }

        // A message containing FStatus|1 is reported as a success even though the status is not
        // 200; the last argument is true here and false in checkDownloadFinishImpl.
        if (stats.statusMessage.contains("FStatus|1")) {
          listener.onDownloadSucceed(task, stats.statusMessage, stats.errorInfo, stats.toReportString(), true, false, stats.stopReason, true);
        }
      }

      listener.onExit(task, stats.statusMessage, stats.errorInfo, stats.toReportString(), true, stats.stopReason);

      // Matches the addAndGet in runTask; other threads read this counter for their connection
      // limits.
      TaskLimiter.activeTasks.decrementAndGet();
      // Runs after onExit, so the listener still sees the engine taskId.
      deleteP2pTask();
    }
  }


  private void runTask(TaskInfo taskInfo) {
    // Registers this download in the shared counter and remembers the value, so handleProgress can
    // notice when other downloads start or finish.
    connLimiter.taskSeq = TaskLimiter.activeTasks.addAndGet(1);
    stats.startTime = TimeUtils.now();
    tempFileFound = false;
    downloadImpl(taskInfo);

    // A network-change status recorded by isNetworkOk overrides any outcome other than success.
    if (task.downloadStatus != 200 && finalStatus != 0) {
      task.downloadStatus = finalStatus;
    }

    // Turns in-loop states into final ones: cancel 187 becomes 490 and pause 196 becomes 193; a
    // 190 that survives only trips an assertion.
    if (task.downloadStatus == 187) {
      task.downloadStatus = 490;
    } else if (task.downloadStatus == 196) {
      task.downloadStatus = 193;
    } else if (task.downloadStatus == 190) {
      Logger.assertTrue(false, "P2pDownLoadThread run() " + task.downloadStatus + " " + finalStatus);
    }
    Logger.assertTrue(task.downloadStatus != 192, "runImp starut not riht " + task.getTaskKey() + " " + task.currentBytes + " " + task.totalBytes);
  }


  /**
   * Main poll loop. Each pass waits and fills taskInfo, then checks in order the sniffed response,
   * the finish state, network change, cancel, pause and progress. The taskStopSet, taskCancelSet
   * and taskPauseSet flags ensure each kind of stop is requested at most once. The method returns
   * only on a terminal result from waitForTask or checkFinish, or when the engine task cannot be
   * created or started.
   */
  private void downloadImpl(TaskInfo taskInfo) {
    boolean serverResponsedAccepted = false;
    boolean canChange = true;
    boolean taskPauseSet = false;
    boolean taskCancelSet = false;
    boolean taskStopSet = false;
    boolean needWait = false;

    listener.onProgressChanged(task, task.totalBytes, task.currentBytes);
    // Passing false reuses an existing engine taskId, such as one kept after a pause, instead of
    // creating a new one.
    boolean isStart = initTask(false);

    if (!isStart) {
      Logger.error("P2pDownLoadThread", "downloadImp() initTask fail " + task.savedPath);
      return;
    }

    isStart = P2pEngine.engine.startTask(task.taskId);

    if (!isStart) {
      Logger.error("P2pDownLoadThread", "downloadImp() StartTask fail " + task.savedPath);
      return;
    }

    listener.onStartDownload(task);

    LOG.log("P2pDownLoadThread", "downloadImp begin " + task.getTaskKey());
    Logger.assertTrue(task.downloadUrl.startsWith("http://"), task.downloadUrl);

    // Set to 1 once savedPath has been taken from the engine, so it is adopted only once.
    int setSavePath = 0;
    while (true) {

      // 检查并等待任务
      int retCode = waitForTask(needWait, taskInfo);

      // -1 means the query failed but retries remain, so the loop polls again; 1 means there is no
      // valid taskId; 2 means retries are used up, so the engine's failure code is recorded before
      // returning.
      if (retCode == -1)
      {
        continue;
      }
      else {
        if (retCode > 0) {
          if (retCode == 2) {
            handleDownloadFailed2();
          }
          return;
        }
      }

      // Adopts the engine-reported file path the first time it is non-empty.
      if (setSavePath == 0 && !TextUtils.isEmpty(taskInfo.filePath)) {
        task.savedPath = taskInfo.filePath;
        setSavePath = 1;

        Logger.error("P2pDownLoadThread", "downloadImp() while savePath " + task.savedPath);
      }

      // 嗅探完成
      if (task.threePkg == false && responseSent == false && taskInfo.totalBytes > 0) {
        Logger.debug("P2pDownLoadThread", "downloadImp() while resSize: "
            + task.size + " serverSize: " + taskInfo.totalBytes + task.savedPath + " " + task.downloadUrl);
        // Asked only for tasks that are not threePkg, after the engine first reports a positive
        // total size; the length is also kept for the report.
        stats.serverResponseLength = taskInfo.totalBytes;
        serverResponsedAccepted = listener.onServerResponse(task, taskInfo.filePath, taskInfo.totalBytes);
        responseSent = true;

        // 从嗅探完成唯一得到是否穿越的地方
        if (serverResponsedAccepted) {
          Logger.debug("P2pDownLoadThread", "downloadImp() while http穿越 " + serverResponsedAccepted + " resSize: "
              + task.size + " serverSize: " + taskInfo.totalBytes + task.savedPath + " " + task.downloadUrl);
          // Makes deleteP2pTask pass true to deleteTask.
          keepTempFile = true;

          // Stops the engine task with reason 1 unless it is already stopped or another reason is
          // set. On the next pass checkFinish sees the stop and, because the response was
          // accepted, sets 189 and returns 1.
          if (taskStopSet == false && taskInfo.connectTimeout != DownloadTask.STATE_STOPPED
              && stats.stopReason == 0) {
            taskStopSet = P2pEngine.engine.stopTask(task.taskId);
            Logger.debug("P2pDownLoadThread", "downloadImp() P2pEngine.mEngine.StopTask A " + task.savedPath + " " + task.downloadUrl + "taskId " + taskInfo.status);
            stats.stopReason = 1;
            needWait = true;
            continue;
          }
        }
      }

      // 状态判断
      Logger.debug(
          "P2pDownLoadThread",
          "downloadImp() while checkDownloadFinish nStatus:  "
              + task.downloadStatus + " taskStatus: " + taskInfo.connectTimeout +
              " nFinishStatus: " + taskInfo.errorCode +
              " taskId: " + taskInfo.status);

      // checkFinish gives 0 while the engine still runs, 1 when the task stopped or failed, and 3
      // after success was reported to the listener.
      int finishStat = checkFinish(taskInfo, serverResponsedAccepted);
      if (1 == finishStat) {
        // On a poor network the stop is not final. The task is stopped with reason 3, marked 192
        // and reported, the old engine task is deleted, and a new one is created and started; the
        // loop then continues.
        if (NetworkUtils.isGoodNetwork(context) == false) {
          Logger.error("P2pDownLoadThread", "downloadImp() 2G 电话 begin "
              + taskInfo.connectTimeout + " " + taskInfo.errorCode);

          if (taskStopSet == false && taskInfo.connectTimeout != DownloadTask.STATE_STOPPED
              && stats.stopReason == 0) {
            Logger.debug("P2pDownLoadThread", "downloadImp() P2pEngine.mEngine.StopTask B " + task.savedPath + " " + task.downloadUrl + "taskId "
                + taskInfo.status);
            taskStopSet = P2pEngine.engine.stopTask(task.taskId);
            stats.stopReason = 3;
          }

          task.downloadStatus = 192;
          listener.onStatusChanged(task, false, true);
          NetworkUtils.handleBadNetwork(context);

          // initTask(true) deletes the engine task with false and creates a new one, which also
          // resets retryCount and the p2pBytes baseline.
          isStart = initTask(true);
          if (isStart) {
            P2pEngine.engine.startTask(task.taskId);
          }
          // Clears the stop markers so later conditions can stop the new engine task again.
          taskStopSet = false;
          stats.stopReason = 0;

          Logger.error("P2pDownLoadThread", "downloadImp() 2G 电话 网络不好 end " + taskInfo.connectTimeout + " " + taskInfo.errorCode);
          needWait = true;
          continue;
        } else {
          // On a good network the stop is final; the status stays as checkFinish set it, for
          // example 189 or the engine failure code.
          Logger.debug("P2pDownLoadThread", "downloadImp()  while return 201 退出下载  ");
          return;
        }
      } else if (3 == finishStat) {
        // Success was already reported to the listener inside checkDownloadFinishImpl.
        Logger.debug("P2pDownLoadThread", "downloadImp()  while break 202 下载成功");

        Logger.debug("P2pDownLoadThread",
            "downloadImp() end mStatus: " + task.downloadStatus +
                " FinalStatus: " + finalStatus + " " + stats.statusMessage);

        if (!TextUtils.isEmpty(stats.errorInfo)) {
          Logger.error("P2pDownLoadThread",
              "downloadImp() end errInfo：" + " mStatus: " + task.downloadStatus +
                  " FinalStatus: " + finalStatus + " " + stats.errorInfo);
        }
        LOG.log("P2pDownLoadThread", "downloadImp end " + task.getTaskKey());
        return;
      } else if (2 == finishStat) {
        Logger.debug("P2pDownLoadThread", "downloadImp()  while continue 203  重试 ");
        needWait = true;
        continue;
      }

      // 网络变化
      canChange = isNetworkOk();

      // isNetworkOk has already stored the listener's status in finalStatus. The task is stopped
      // with reason 4 so the next pass ends it, and runTask later copies finalStatus into
      // downloadStatus.
      if (!canChange) {
        Logger.error("P2pDownLoadThread", "downloadImp() while http 网络变化 "
            + taskInfo.connectTimeout + " " + taskInfo.errorCode);

        if (taskStopSet == false && taskInfo.connectTimeout != DownloadTask.STATE_STOPPED
            && stats.stopReason == 0) {
          Logger.debug("P2pDownLoadThread", "downloadImp() P2pEngine.mEngine.StopTask C " + task.savedPath + " " + task.downloadUrl + "taskId "
              + taskInfo.status);
          taskStopSet = P2pEngine.engine.stopTask(task.taskId);
          stats.stopReason = 4;
          needWait = true;

          continue;
        }
      }

      // cancel
      if (task.getControl() == DOWNLOAD_CONTROL_EXIT && taskCancelSet == false) {
        Logger.debug("P2pDownLoadThread", "downloadImp() while 处理取消 control = " + task.getControl());
        // Handled once: status 187 and reason 5. serverResponsedAccepted is cleared so the next
        // checkFinish goes through checkDownloadFinishImpl, which collects the log texts, instead
        // of taking the 189 path.
        task.setDownloadStatus(187);
        Logger.debug("P2pDownLoadThread", "downloadImp() P2pEngine.mEngine.StopTask D " + task.savedPath + " " + task.downloadUrl + "taskId " + taskInfo.status);
        taskCancelSet = P2pEngine.engine.stopTask(task.taskId);
        stats.stopReason = 5;
        serverResponsedAccepted = false;
        needWait = true;
        continue;
      }

      // pause
      if (task.getControl() == DOWNLOAD_CONTROL_PAUSE && taskPauseSet == false) {
        Logger.debug("P2pDownLoadThread", "downloadImp() while 处理暂停 control = " + task.getControl() + task.hashCode());
        // Same as cancel but with 196 and reason 6; runTask later turns 196 into 193, which lets
        // deleteP2pTask keep the engine task when bytes exist.
        task.setDownloadStatus(196);
        Logger.debug("P2pDownLoadThread", "downloadImp() P2pEngine.mEngine.StopTask F " + task.savedPath + " " + task.downloadUrl + "taskId " + taskInfo.status);
        taskPauseSet = P2pEngine.engine.stopTask(task.taskId);
        stats.stopReason = 6;
        serverResponsedAccepted = false;
        needWait = true;
        continue;
      }

      // Progress runs only while no stop is pending. A false result means a file seen earlier has
      // vanished, so the task gets 10497 and is stopped with reason 7.
      if (!taskCancelSet && !taskPauseSet && !taskStopSet && !handleProgress(taskInfo)) {
        Logger.debug("P2pDownLoadThread", "downloadImp() while 下载进度  ");
        task.downloadStatus = 10497;
        if (taskStopSet == false && taskInfo.connectTimeout != DownloadTask.STATE_STOPPED
            && stats.stopReason == 0) {
          Logger.debug("P2pDownLoadThread", "downloadImp() P2pEngine.mEngine.StopTask G " + task.savedPath + " " + task.downloadUrl + "taskId " + taskInfo.status);
          taskStopSet = P2pEngine.engine.stopTask(task.taskId);
          stats.stopReason = 7;
          needWait = true;
          continue;
        }
      }

      // From here on each pass waits 1000 ms unless paused; the first pass waited 500 ms.
      needWait = true;
    }
  }


  /**
   * With changeSavePath set, the current engine task is deleted first so a new one is made. When
   * taskId is -1, a task keyed by getTaskKey is created and configured; otherwise the existing
   * task is kept and only httpUrl is added if set. Returns false only when createTask gives 0.
   */
  private boolean initTask(boolean changeSavePath) {

    if (changeSavePath) {
      if (task.taskId > 0) {
        P2pEngine.engine.deleteTask(task.taskId, false);
        task.taskId = -1;
      }
    }

    Logger.debug("P2pDownLoadThread", "initTask begin ");

    if (task.taskId == -1) {
      // Baseline for the p2p length that handleProgress reports.
      p2pBytes = task.p2pDownloadLen;

      String savePath = task.getTaskKey();

      Logger.assertCondition(!TextUtils.isEmpty(savePath));


      Logger.debug("P2pDownLoadThread", "initTask savePath: "
          + ThreadUtils.getThreadInfo() + " " + task.size + " " + task.totalBytes + task.savedPath + " " + savePath);

      task.taskId = P2pEngine.engine.createTask(savePath, task.savedPath);

      Logger.debug("P2pDownLoadThread", "initTask end " + task.taskId + " " + savePath + " " + task.savedPath + " " + task.size + " " + task.totalBytes);
      if (task.taskId == 0) {
        return false;
      }

      Logger.debug("P2pDownLoadThread", "initTask end savePath: " + ThreadUtils.getThreadInfo() +
          " taskId: " + task.taskId + " " + task.size + " " + task.totalBytes + task.savedPath + " " + savePath);
      // Gives a fresh engine task its own budget of query failures in waitForTask.
      retryCount = 0;

      P2pEngine.engine.addUrl(task.taskId, "agent", listener.getUserAgent(task));
      // The limit depends on how many downloads are running, counted by the increment in runTask.
      P2pEngine.engine.addUrl(task.taskId, "maxconnect", connLimiter.getMaxConnections() + "");

      // The report's dlc carries the same limit that was sent to the engine.
      stats.downloadControl = connLimiter.getMaxConnections();
      // Set through setTaskOption without a taskId: 4 when NetState reports the network available,
      // otherwise 2.
      P2pEngine.engine.setTaskOption("nat_model", connLimiter.getConnectionCount());
      // "1" for threePkg tasks, "2" otherwise.
      P2pEngine.engine.addUrl(task.taskId, "tfw", connLimiter.getTfwFlag(task, listener));

      Logger.debug("P2pDownLoadThread", "InitTask tfw " + connLimiter.getTfwFlag(task, listener));
    }
    else {
      Logger.debug("P2pDownLoadThread", "initTask continue" + task.taskId);

      if (TextUtils.isEmpty(task.httpUrl) == false) {
        P2pEngine.engine.addUrl(task.taskId, "http", task.httpUrl);
      }
    }

    return true;
  }


  /**
   * Waits 1000 ms when needWait is set and the task is not paused, otherwise 500 ms, then fills
   * taskInfo through queryTask. Returns 0 on a good query. On failure it returns 1 if taskId is
   * not positive, -1 for the first eleven failures (retryCount 0 to 10), and 2 from the twelfth
   * failure on.
   */
  private int waitForTask(boolean needWait, TaskInfo taskInfo) {

    try {
      synchronized (lock) {
        if (needWait && task.getControl() != DOWNLOAD_CONTROL_PAUSE) {
          lock.wait(1000);
        } else {
          lock.wait(500);
        }
      }
    } catch (Exception ex) {
      Logger.debug("P2pDownLoadThread", "checkAndWaitTask 2 " + ex.toString());
    }

    if (!P2pEngine.engine.queryTask(task.taskId, taskInfo)) {

      if (task.taskId <= 0) {
        Logger.error("P2pDownLoadThread", "init_task_failed1_" + task.taskId);
        return 1;
      } else if (retryCount++ > 10) {
        Logger.error("P2pDownLoadThread", "init_task_failed2_" + task.taskId);
        return 2;
      } else {
        Logger.error("P2pDownLoadThread", "checkAndWaitTask Exception 1 ");
        return -1;
      }
    }

    return 0;
  }


  /**
   * Returns 0 while the engine reports STATUS_RUNNING and the task is not STATE_STOPPED. Otherwise
   * a non-threePkg task whose server response was accepted ends with 189 and result 1, and every
   * other case is settled by checkDownloadFinishImpl.
   */
  private int checkFinish(TaskInfo taskInfo, boolean serverResponsedAccepted) {
    int stat = 0;

    Logger.debug("P2pDownLoadThread", "checkDownloadFinish() status " + task.downloadStatus + " FinishStatus " + taskInfo.errorCode
        + " taskInfo.nStatus " + taskInfo.connectTimeout + " taskId: " + taskInfo.status);

    if (taskInfo.errorCode != DownloadTask.STATUS_RUNNING || taskInfo.connectTimeout == DownloadTask.STATE_STOPPED) {
      if (task.threePkg == false && serverResponsedAccepted == true) {
        task.downloadStatus = 189;
        stat = 1;
      } else {
        stat = checkDownloadFinishImpl(taskInfo);
      }
    }

    return stat;
  }


  /**
   * Always true while pausing or cancelling. Otherwise the listener is asked at most once per
   * second: with a last check at 5000, now 5800 returns true without asking and now 6200 asks. A
   * zero answer also clears any earlier finalStatus.
   */
  private boolean isNetworkOk() {
    if (task.getControl() == DOWNLOAD_CONTROL_PAUSE || task.getControl() == DOWNLOAD_CONTROL_EXIT) {
      return true;
    }

    long curTime = SystemClock.elapsedRealtime();
    if (curTime >= lastNetworkCheck && curTime - lastNetworkCheck <= 1000) {
      return true;
    }
    lastNetworkCheck = curTime;

    finalStatus = listener.onCurrentNetworkChanged(task);
    if (finalStatus != 0) {
      return false;
    }

    return true;
  }


  /**
   * Treats a .temp file whose size equals task.size as complete and renames it to savedPath. If
   * that fails, it tries names made from the path without extension plus a digit 0 to 9 and the
   * extension, and savedPath becomes the first name that works. Returns whether a rename worked.
   */
  private boolean tryRenameTempFile2() {
    boolean result = false;

    String tempFilePath = task.savedPath + ".temp";
    Logger.debug("P2pDownLoadThread", "tryRenameTempFile A" + tempFilePath);

    if (FileUtils.exists(tempFilePath)) {
      Logger.debug("P2pDownLoadThread", "tryRenameTempFile B" + tempFilePath);
      long fileSize = FileUtils.getFileSize(tempFilePath);
      if (fileSize == task.size) {
        Logger.debug("P2pDownLoadThread", "tryRenameTempFile C" + tempFilePath);
        result = FileUtils.rename(tempFilePath, task.savedPath);

        if (!result) {
          Logger.debug("P2pDownLoadThread", "tryRenameTempFile D" + tempFilePath);

          String prefix = FileUtils.getPathWithoutExtension(task.savedPath);
          String suffix = FileUtils.getExtension(task.savedPath);

          // Try numbered alternatives when the plain name cannot be used
          for (int i = 0; i < 10; i++) {
            String filename = prefix + i + "." + suffix;

            if (FileUtils.rename(tempFilePath, filename)) {
              task.savedPath = filename;
              // After a numbered rename, success is judged by whether the new file exists.
              result = FileUtils.exists(filename);
              Logger.debug("P2pDownLoadThread", "tryRenameTempFile OK" + tempFilePath + " " + filename);
              break;
            }
          }
        }
      }
    }

    Logger.error("P2pDownLoadThread", "tryRenameTempFile() " + result);
    return result;
  }


  /**
   * Called only after the engine has left the running state. A stopped task or pause/cancel
   * control collects both log texts and returns 1. STATUS_FINISHED reports success and returns 3.
   * Any other state still counts as success when the .temp file can be renamed into place;
   * otherwise the engine failure code is recorded and it returns 1.
   */
  private int checkDownloadFinishImpl(TaskInfo taskInfo) {
    int control = task.getControl();
    int result = 1;

    if (taskInfo.connectTimeout == DownloadTask.STATE_STOPPED ||
            control == DOWNLOAD_CONTROL_PAUSE || control == DOWNLOAD_CONTROL_EXIT)
    {
      fillErrorInfo();
      Logger.debug("P2pDownLoadThread", "checkDownloadFinishImp DOWNLOAD_CONTROL_EXIT 1");
    }
    else if (taskInfo.errorCode == DownloadTask.STATUS_FINISHED) {
      fillErrorMessage();
      Logger.debug("P2pDownLoadThread", "checkDownloadFinishImp DOWNLOAD_CONTROL_CONTINUE 1");
      listener.onDownloadSucceed(task, stats.statusMessage, stats.errorInfo, stats.toReportString(), true, true, stats.stopReason, false);
      result = 3;
    } else {
      boolean renameOk = tryRenameTempFile2();
      if (renameOk) {
        Logger.debug("P2pDownLoadThread", "checkDownloadFinishImp DOWNLOAD_CONTROL_EXIT 2");

        // A download still marked 192 is recorded as 10494 when it succeeds through the rename.
        if (task.downloadStatus == 192) {
          task.downloadStatus = 10494;
        }
        listener.onDownloadSucceed(task, stats.statusMessage, stats.errorInfo, stats.toReportString(), true, false, stats.stopReason, false);
        result = 3;
      } else {
        Logger.debug("P2pDownLoadThread", "checkDownloadFinishImp DOWNLOAD_CONTROL_CONTINUE 3");
        handleDownloadFailed2();
      }
    }

    return result;
  }


  /**
   * Copies the engine counters into the task and the listener. Returns false only when a file seen
   * earlier is gone after progress passed 10 percent and more than 10000 time units since start.
   * It also resends maxconnect when activeTasks has changed.
   */
  private boolean handleProgress(TaskInfo taskInfo) {
    task.currentBytes = taskInfo.downloadedBytes;
    task.p2pDownloadLen = p2pBytes + taskInfo.offset;

    listener.onProgressChanged(task, taskInfo.downloadedBytes, p2pBytes + taskInfo.offset);

    // 190 or 191 while data flows is promoted to 192; in debug builds the exception reaches run,
    // which records 491.
    if (task.downloadStatus == 190 || task.downloadStatus == 191) {
      task.setDownloadStatus(192);

      if ( Logger.isDebug() ) {
        throw new RuntimeException("p2p 下载 状态不一致，正在下载中，但是却是其他状态");
      }
    }

    boolean canChange = false;
    if (tempFileFound == false) {
      if (FileUtils.exists(task.savedPath) || FileUtils.exists(task.savedPath + ".temp") || FileUtils.exists(task.savedPath + ".temp!")) {
        tempFileFound = true;
      }
    }

    // For example, 30 of 200 bytes gives 15. With totalBytes 0 the float division gives Infinity,
    // cast to Integer.MAX_VALUE, or NaN, cast to 0.
    int progress = (int) (task.currentBytes * 100.0F / task.totalBytes);
    Logger.debug("P2pDownLoadThread", "P2P_RecvData "
        + tempFileFound + " " + progress + " " + task.currentBytes + " " + task.totalBytes + " " + task.taskId + " " + task.downloadUrl + " " + task.savedPath);

    // Files that existed before but vanished while downloading stop the task
    if (tempFileFound && progress > 10 && TimeUtils.now() - stats.startTime > 10000) {

      boolean exist = false;
      if (FileUtils.exists(task.savedPath) || FileUtils.exists(task.savedPath + ".temp") || FileUtils.exists(task.savedPath + ".temp!")) {
        exist = true;
      }

      if (exist == false) {
        Logger.debug("P2pDownLoadThread", "recvData stop " + tempFileFound + " " + progress);
        return canChange;
      }
    }

    Logger.debug("P2pDownLoadThread",
        "recvData currentBytes "
            + task.currentBytes + " I64FileLen " + taskInfo.totalBytes + " I64SpeedUpDataLen "
            + taskInfo.offset + " I64TotalDownloadLen " + taskInfo.downloadedBytes + " mP2PDownloadLen "
            + p2pBytes);

    // A changed count means another download started or ended, so the per-task limit is recomputed
    // and resent.
    if (connLimiter.taskSeq != TaskLimiter.activeTasks.get()) {
      connLimiter.taskSeq = TaskLimiter.activeTasks.get();
      P2pEngine.engine.addUrl(task.taskId, "maxconnect", connLimiter.getMaxConnections() + "");
    }

    canChange = true;
    return canChange;
  }


  /**
   * Fills statusMessage from getLogInfo and errorInfo from getLocalLogInfo through one-element
   * arrays. A fresh array is used for each call, so a call that writes nothing gives null instead
   * of the other text.
   */
  private void fillErrorInfo() {
    String msg[] = new String[1];

    P2pEngine.engine.getLogInfo(task.taskId, msg);
    stats.statusMessage = msg[0];

    msg = new String[1];
    P2pEngine.engine.getLocalLogInfo(task.taskId, msg);
    stats.errorInfo = msg[0];
  }

  /**
   * Only the status text is refreshed; errorInfo keeps its previous value.
   */
  private void fillErrorMessage() {
    String msg[] = new String[1];

    P2pEngine.engine.getLogInfo(task.taskId, msg);
    stats.statusMessage = msg[0];
  }


  /**
   * The exception text lands in statusMessage, which the finally block in run then checks for
   * FStatus|1.
   */
  private void setFailure(int errorCode, String errorInfo) {
    task.downloadStatus = errorCode;
    stats.statusMessage = errorInfo;
  }

  /**
   * Uses the negated return of getLogInfo as downloadStatus, so 12 becomes -12 and a return of 0
   * becomes -500.
   */
  private void handleDownloadFailed2() {
    String msg[] = new String[1];
    int retCode = P2pEngine.engine.getLogInfo(task.taskId, msg);
    retCode = retCode * -1;
    if (retCode == 0) {
      retCode = -500;
    }
    task.downloadStatus = retCode;

    stats.statusMessage = msg[0];


    Logger.debug("P2pDownLoadThread", "handleDownloadFailed() " + task.downloadStatus + " " + stats.statusMessage
        + " " + task.currentBytes + " " + task.totalBytes);

    msg = new String[1];
    P2pEngine.engine.getLocalLogInfo(task.taskId, msg);
    stats.errorInfo = msg[0];
  }


  /**
   * Deletes the engine task unless it is paused (193) with bytes already downloaded. Keeping
   * taskId lets a later initTask reuse the task instead of creating a new one.
   */
  private void deleteP2pTask() {
    boolean canDelete = false;
    if (task.taskId == -1) {
      return;
    }

    if (193 != task.downloadStatus || task.currentBytes == 0) {
      canDelete = true;
    }

    if (canDelete) {
      Logger.debug("P2pDownLoadThread", "deleteP2pTask " + task.taskId + " " + task.downloadUrl);

      if (keepTempFile) {
        P2pEngine.engine.deleteTask(task.taskId, true);
      } else {
        P2pEngine.engine.deleteTask(task.taskId, false);
      }
      task.taskId = -1;
    }
  }

}
