/*
 * Runs one message loop that owns every download task. Public calls from any thread wrap their
 * arguments in a TaskParam and enqueue it on msgQueue; the TaskLoop thread launched by start()
 * takes each one, routes it by type range to a task, HTTP, P2P or core handler, and calls the
 * matching DownloadTask callback. tasks, nextTaskId and trackerAgent are read and written only
 * from that loop thread. Task creation and queries block the caller on a per-message semaphore
 * until the loop fills in result and any output array or TaskInfo; every other call returns at
 * once. Between messages the loop ticks every task about every 100 ms, and after an
 * OutOfMemoryError it restarts the tasks once with smaller cache settings.
 */
package com.qihoo.pdown.taskmgr;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class TaskManager {
	/**
	 * started lets start() launch the loop thread at most once per instance; running is the loop's
	 * exit condition and is checked once per iteration.
	 */
	private boolean started = false;
	private boolean running = true;
	/**
	 * Ids are handed out from 1 upward and never reused, so a create result of 0 can only mean
	 * failure.
	 */
	private int nextTaskId = 1;
	/**
	 * This must stay above msgQueue: Java runs field initializers in textual order, so the buffer
	 * is sized with 1024 here, but would be built with 0 if the two lines were swapped.
	 */
	private int queueCapacity = 1024;
	final com.qihoo.pdown.uitls.DataBuffer msgQueue = new com.qihoo.pdown.uitls.DataBuffer(queueCapacity);
	/**
	 * Owned by the loop thread: every add, remove, lookup and iteration happens inside handlers or
	 * the timer tick, never in the public methods.
	 */
	private List<DownloadTask> tasks = new ArrayList<DownloadTask>();
	private CTrackerAgent trackerAgent = null;

	/**
	 * The difference between the two counters is the bytes still waiting in the queue. queued
	 * grows when a block is enqueued and processed grows when the loop handles it; volatile lets
	 * other threads read current values without locking.
	 */
	private volatile long queuedBytes = 0; // 入队数据量
	private volatile long processedBytes = 0; // 已处理数据量

	/**
	 * Called from producer threads, possibly several at once, so the read-modify-write of the long
	 * is synchronized.
	 */
	private synchronized void addQueuedBytes(int len) {
		queuedBytes += len;
	}

	/**
	 * Only the block handlers call this, and they run on the loop thread, so there is a single
	 * writer.
	 */
	private void addProcessedBytes(int len) {
		processedBytes += len;
	}

	public long getQueuedBytes() {
		return queuedBytes;
	}

	public long getProcessedBytes() {
		return processedBytes;
	}

	/**
	 * Example: 256 pending messages with capacity 1024 give 256*100/1024 = 25 percent. Also keeps
	 * the largest queue size seen in Config.maxQueueSize as a high-water mark.
	 */
	public int getQueueUsage() throws InterruptedException {
		int cnt = msgQueue.size();
		if (cnt > com.qihoo.pdown.uitls.Config.maxQueueSize) {
			com.qihoo.pdown.uitls.Config.maxQueueSize = cnt;
		}
		return cnt * 100 / queueCapacity;
	}

	/**
	 * The shorthand overloads fill the unused fields of the full sendMsg with zeros and nulls.
	 * This one carries only a task id and one int, which lands in TaskParam.index.
	 */
	private int sendMsg(int taskid, int msgtype, boolean bwait, int msgsize) {
		return sendMsg(taskid, msgtype, bwait, msgsize,
				0, null, null, null, null, 0, 0, 0, 0, null, null);
	}

	/**
	 * Adds two longs that become startTime and endTime; onHttpData uses this overload to carry its
	 * byte count in startTime.
	 */
	private int sendMsg(int taskid, int msgtype, boolean bwait, int msgsize,
			long starttime, long endtime) {
		return sendMsg(taskid, msgtype, bwait, msgsize, 0, null, null, null, null,
				starttime, endtime, 0, 0, null, null);
	}

	/**
	 * Adds a URL and a path. Task creation uses them as given; option setting puts the key in url
	 * and the value in fileName.
	 */
	private int sendMsg(int taskid, int msgtype, boolean bwait, int msgsize,
			String url, String path) {
		return sendMsg(taskid, msgtype, bwait, msgsize, 0, null, url, path, null, 0,
				0, 0, 0, null, null);
	}

	/**
	 * The TaskParam fields do not match the parameter names: msgsize goes to index, errcode to
	 * offset, names to urls, rtinfo to query and speed to elapsed. Example: onHttpBlockData(7, 3,
	 * 4096, 1024, buf) yields taskId 7, index 3, size 1024, startTime 4096 and data buf, and
	 * handleHttpBlockData reads exactly those back.
	 */
	private int sendMsg(int taskid, int msgtype, boolean bwait, int msgsize,
			int size, byte data[], String url, String path, TaskInfo rtinfo,
			long starttime, long endtime, long speed, int errcode,
			String names[], Object extra) {
		TaskParam param = new TaskParam();
		param.taskId = taskid;
		param.index = msgsize;
		param.type = msgtype;
		param.size = size;
		param.data = data;
		param.url = url;
		param.fileName = path;
		param.extra = extra;
		param.offset = errcode;
		param.urls = names;
		param.sync = bwait;
		param.query = rtinfo;
		param.startTime = starttime;
		param.endTime = endtime;
		param.elapsed = speed;
		// Only synchronous messages get a semaphore; the handler releases it after filling result,
		// so async messages never touch done.
		if (bwait == true) {
			param.done = new Semaphore(0, true);
		}

		try {
			// 这些消息插到队列前面优先处理
			if (msgtype == MsgType.QUERY_TASK_INFO || msgtype == MsgType.RENAME_DONE
					|| msgtype == MsgType.DELETE_TASK
					|| msgtype == MsgType.STOP_TASK || msgtype == MsgType.QUERY_STATUS_TEXT
					|| msgtype == MsgType.QUERY_STATUS_INFO) {
				// Each priority message goes ahead of those already waiting, so among several
				// still queued the one enqueued last is served first.
				msgQueue.putFirst(param);
			} else {
				msgQueue.put(param);
			}
			if (bwait) {
				// Waits up to Config.timeout seconds for the loop's release, and the outcome of
				// the wait is not checked. On timeout the caller gets whatever result holds at
				// that moment, and the loop may still fill it in later.
				param.done.tryAcquire(com.qihoo.pdown.uitls.Config.timeout * 1000,
						TimeUnit.MILLISECONDS);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the calling thread can still see it; the method then
			// returns the current result.
			Thread.currentThread().interrupt();
			if (com.qihoo.pdown.uitls.Config.debug) {
				StringWriter stringWriter = new StringWriter();
				e.printStackTrace(new PrintWriter(stringWriter));
				com.qihoo.pdown.uitls.Logger.log("sendmsg exception "
						+ stringWriter.toString());
			}
		}

		// The loop thread writes result before it releases done. The release/acquire pair makes
		// that write visible to the caller when the wait succeeds.
		return param.result;
	}

	/**
	 * Routing relies on MsgType grouping its constants in ascending ranges. Types below HTTP_BEGIN
	 * are task commands, then come HTTP events and P2P events, and everything from CORE_BEGIN up
	 * is a core or disk event.
	 */
	private void dispatch(TaskParam msg) {
		if (msg.type < MsgType.HTTP_BEGIN) {
			handleTaskMsg(msg);
		} else if (msg.type < MsgType.P2P_BEGIN) {
			handleHttpMsg(msg);
		} else if (msg.type < MsgType.CORE_BEGIN) {
			handleP2PMsg(msg);
		} else {
			handleCoreMsg(msg);
		}
	}

	/**
	 * Task commands come from the public API. Handlers that answer a caller write to msg.result;
	 * the booleans they return are dropped here.
	 */
	private void handleTaskMsg(TaskParam msg) {
		if (msg.type == MsgType.CREATE_TASK)
			handleCreateTask(msg);
		else if (msg.type == MsgType.START_TASK)
			handleStartTask(msg);
		else if (msg.type == MsgType.STOP_TASK)
			handleStopTask(msg);
		else if (msg.type == MsgType.TASK_NOOP)
			handleNoop(msg);
		else if (msg.type == MsgType.DELETE_TASK)
			handleDeleteTask(msg);
		else if (msg.type == MsgType.QUERY_TASK_INFO)
			handleQueryTaskInfo(msg);
		else if (msg.type == MsgType.QUERY_STATUS_TEXT)
			handleQueryStatusText(msg);
		else if (msg.type == MsgType.QUERY_STATUS_INFO)
			handleQueryStatusInfo(msg);
		else if (msg.type == MsgType.TASK_RESERVED_1
				|| msg.type == MsgType.TASK_RESERVED_2
				|| msg.type == MsgType.TASK_RESERVED_3
				|| msg.type == MsgType.TASK_RESERVED_4
				|| msg.type == MsgType.TASK_RESERVED_5
				|| msg.type == MsgType.TASK_RESERVED_6
				|| msg.type == MsgType.TASK_RESERVED_7)
			;
		else if (msg.type == MsgType.SET_OPTION_STRING)
			handleSetOptionString(msg);
		else if (msg.type == MsgType.SET_OPTION_INT)
			handleSetOptionInt(msg);
		else if (msg.type == MsgType.UPDATE_TASK)
			handleUpdateTask(msg);
		else if (msg.type == MsgType.RELEASE_ALL) {
			// Unlike the other commands, RELEASE_ALL is handled inline by releaseAll.
			releaseAll();
		}

		// A synchronous caller still reads result and the output fields, so its param is only
		// released. An async param is cleared of its buffers and strings so it no longer holds
		// them. If a handler throws, neither branch runs: the exception reaches TaskLoop's catch,
		// and a synchronous caller waits until its timeout.
		if (msg.sync)
			msg.done.release();
		else {
			msg.data = null;
			msg.url = null;
			msg.fileName = null;
			msg.urls = null;
			msg.query = null;
		}
	}

	/**
	 * HTTP transport events follow the same pattern as handleTaskMsg; reserved types fall through
	 * to the release-or-clear step untouched.
	 */
	private void handleHttpMsg(TaskParam msg) {
		if (msg.type == MsgType.HTTP_START)
			handleHttpStart(msg);
		else if (msg.type == MsgType.META_HTTP_START)
			handleMetaHttpStart(msg);
		else if (msg.type == MsgType.HTTP_CONNECT_STATUS)
			handleConnectStatus(msg);
		else if (msg.type == MsgType.HTTP_DATA)
			handleHttpData(msg);
		else if (msg.type == MsgType.HTTP_BLOCK_DATA)
			handleHttpBlockData(msg);
		else if (msg.type == MsgType.HTTP_ERROR)
			handleHttpError(msg);
		else if (msg.type == MsgType.HTTP_ABORT)
			handleHttpAbort(msg);
		else if (msg.type == MsgType.HTTP_RESERVED_1)
			;
		else if (msg.type == MsgType.HTTP_RESERVED_2)
			;
		else if (msg.type == MsgType.HTTP_RESERVED_3)
			;
		else if (msg.type == MsgType.HTTP_STATUS)
			handleHttpStatus(msg);
		if (msg.sync)
			msg.done.release();
		else {
			msg.data = null;
			msg.url = null;
			msg.fileName = null;
			msg.urls = null;
			msg.query = null;
		}
	}

	/**
	 * P2P events follow the same pattern; TRACKER_UPDATE is handled inline.
	 */
	private void handleP2PMsg(TaskParam msg) {
		if (msg.type == MsgType.P2P_BITFIELD)
			handleP2PBitfield(msg);
		else if (msg.type == MsgType.P2P_BITFIELD_BY_HASH)
			handleP2PBitfieldByHash(msg);
		else if (msg.type == MsgType.P2P_MESSAGE)
			handleP2PMessage(msg);
		else if (msg.type == MsgType.P2P_HAVE_DATA)
			handleP2PHaveData(msg);
		else if (msg.type == MsgType.P2P_CANCEL)
			handleP2PCancel(msg);
		else if (msg.type == MsgType.P2P_INTERESTED)
			handleP2PInterested(msg);
		else if (msg.type == MsgType.P2P_UNCHOKE)
			handleP2PUnchoke(msg);
		else if (msg.type == MsgType.P2P_SEND_BITFIELD)
			handleSendP2PBitfield(msg);
		else if (msg.type == MsgType.P2P_BLOCK)
			handleP2PBlock(msg);
		else if (msg.type == MsgType.P2P_REQUEST)
			handleP2PRequest(msg);
		else if (msg.type == MsgType.P2P_META_FILE)
			handleP2PMetaFile(msg);
		else if (msg.type == MsgType.P2P_BITFIELD_REQ)
			handleP2PBitfieldReq(msg);
		else if (msg.type == MsgType.P2P_HAVE)
			handleP2PHave(msg);
		else if (msg.type == MsgType.P2P_ERROR)
			handleP2PError(msg);
		else if (msg.type == MsgType.P2P_RELEASE)
			handleP2PRelease(msg);
		else if (msg.type == MsgType.P2P_RELOGIN)
			handleP2PRelogin(msg);
		else if (msg.type == MsgType.TRACKER_UPDATE) {
			// The tracker agent is fetched from Engine on the first TRACKER_UPDATE and cached;
			// every later update asks it to connect again.
			if (this.trackerAgent == null) {
				trackerAgent = Engine.getTrackerAgent();
			}
			trackerAgent.connect();
		}
		if (msg.sync)
			msg.done.release();
		else {
			msg.data = null;
			msg.url = null;
			msg.fileName = null;
			msg.urls = null;
			msg.query = null;
		}
	}

	/**
	 * Core events from disk and file work; each is forwarded to its task by id.
	 */
	private void handleCoreMsg(TaskParam msg) {
		if (msg.type == MsgType.TASK_ERROR)
			handleTaskError(msg);
		else if (msg.type == MsgType.FILE_ERROR)
			handleFileError(msg);
		else if (msg.type == MsgType.DISK_CHECK_OPS)
			handleDiskCheckOps(msg);
		else if (msg.type == MsgType.DISK_CHECK_STATUS)
			handleDiskCheckStatus(msg);
		else if (msg.type == MsgType.UNHANDLED_DATA)
			handleUnhandledData(msg);
		else if (msg.type == MsgType.RENAME_DONE)
			handleRenameDone(msg);
		else if (msg.type == MsgType.HASH_CHECK_DONE)
			handleHashCheckDone(msg);
		else if (msg.type == MsgType.CORE_RESERVED)
			;

		if (msg.sync)
			msg.done.release();
		else {
			msg.data = null;
			msg.url = null;
			msg.fileName = null;
			msg.urls = null;
			msg.query = null;
		}
	}

	// 内部接口 /////////////////////////////////////////////////////////////////////////////////
	private boolean handleCreateTask(TaskParam msg) {
		// Creation needs both a URL and a path; if either is null the result is 0.
		if (msg.url != null && msg.fileName != null) {
			// Paths must be unique. Example: create(a, /x) gives 1, create(b, /y) gives 2, then
			// create(c, /x) gives 0 and nextTaskId stays 3.
			DownloadTask task = findTaskByPath(msg.fileName);
			if (task != null) {
				msg.result = 0;
				return false;
			} else {
				msg.result = nextTaskId;
				task = newTask();
				task.init(nextTaskId, msg.url, msg.fileName);
				nextTaskId++;
				// Config.taskCount is raised here and lowered by handleDeleteTask.
				com.qihoo.pdown.uitls.Config.taskCount++;

				return true;
			}
		} else {
			msg.result = 0;
			return false;
		}
	}

	/**
	 * Sets no result; startTask is asynchronous and never reads one.
	 */
	private boolean handleStartTask(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			return task.start();
		} else {
			return false;
		}
	}

	private boolean handleStopTask(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			return task.stop();
		} else {
			return false;
		}
	}

	private boolean handleNoop(TaskParam msg) {
		return false;
	}

	private boolean handleDeleteTask(TaskParam msg) {
		try {
			DownloadTask task = findTask(msg.taskId);
			if (task != null) {
				// index carries the flag from deleteTask: 1 when the caller passed bdeletespf as
				// true, 0 otherwise. It is turned back into a boolean here.
				task.deleteTask(msg.index > 0 ? true : false);
				// If either call throws, the catch returns false and the task stays in the list
				// and in the count.
				task.release();
				tasks.remove(task);
				com.qihoo.pdown.uitls.Config.taskCount--;
				return true;
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	private boolean handleQueryTaskInfo(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			// result is set to 1 before filling, so getTaskInfo reports success whenever the task
			// exists, whatever fillTaskInfo returns.
			msg.result = 1;
			return task.fillTaskInfo(msg.query);
		} else {
			msg.result = 0;
			return false;
		}
	}

	private boolean handleUpdateTask(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			// Only url, fileName and urls are passed on.
			task.setParam(msg.url, msg.fileName, msg.urls);
		}
		return false;
	}

	private boolean handleQueryStatusText(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			// Writes into the caller's array, which must be non-null with at least one slot. The
			// caller gets the task's error code back, not a found flag.
			msg.urls[0] = task.buildStatusText();
			msg.result = task.getErrorCode();
			return true;
		} else {
			msg.result = 0;
			return false;
		}
	}

	private boolean handleQueryStatusInfo(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			msg.result = task.getErrorCode();
			// Same contract as handleQueryStatusText, but with the report text.
			msg.urls[0] = task.getReportText();
			return true;
		} else {
			msg.result = 0;
			return false;
		}
	}

	/**
	 * Deletes each task with the flag set to false, releases it, then empties the list. An
	 * exception stops the loop and is swallowed, and the list is then not cleared; true is
	 * returned in every case.
	 */
	private boolean releaseAll() {
		try {
			for (int i = 0; i < tasks.size(); i++) {
				DownloadTask task = tasks.get(i);
				if (task != null) {
					task.deleteTask(false);
					task.release();
				}
			}
			tasks.clear();
		} catch (Exception e) {
		}

		return true;
	}

	private boolean handleSetOptionString(TaskParam msg) {
		try {

			// A null key or a non-numeric value throws, and the catch turns that into false with
			// nothing changed. Unknown keys are ignored but still count as success.
			if (msg.url.equals("timeout")) {
				// timeout is in seconds; sendMsg multiplies it by 1000 for its wait.
				com.qihoo.pdown.uitls.Config.timeout = Integer.parseInt(msg.fileName);
			} else if (msg.url.equals("nat_model")) {
				// nat_model sets natModel and networkType to the same number.
				com.qihoo.pdown.uitls.Config.natModel = com.qihoo.pdown.uitls.Config.networkType = Integer
						.parseInt(msg.fileName);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private boolean handleSetOptionInt(TaskParam msg) {
		// The int value arrives in index. There is no catch here, so a null key throws out to
		// TaskLoop's handler.
		if (msg.url.equals("timeout")) {
			com.qihoo.pdown.uitls.Config.timeout = msg.index;
		} else if (msg.url.equals("nat_model")) {
			com.qihoo.pdown.uitls.Config.natModel = com.qihoo.pdown.uitls.Config.networkType = msg.index;
		}

		return true;
	}

	// HTTP模块
	private boolean handleHttpStart(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			// offset holds the error code from onHttpStart, and urls is the caller's list.
			return task.onDnsResult(msg.url, msg.urls, msg.offset);
		} else {
			return false;
		}
	}

	private boolean handleMetaHttpStart(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			return task.onMetaDnsResult(msg.url, msg.urls, msg.offset);
		} else {
			return false;
		}
	}

	private boolean handleConnectStatus(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			return task.onHttpConnect(msg.index);
		} else {
			return false;
		}
	}

	private boolean handleHttpData(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			// startTime holds the size argument of onHttpData, narrowed back to int.
			return task.onHttpResponse(msg.index, (int) msg.startTime);
		} else {
			return false;
		}
	}

	private boolean handleHttpBlockData(TaskParam msg) {
		// Counted before the lookup, so bytes for a task that is gone still move from queued to
		// processed.
		addProcessedBytes(msg.size);
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			return task.onHttpData(msg.index, msg.startTime, msg.size,
					msg.data);
		} else {
			return false;
		}
	}

	private boolean handleHttpError(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			// startTime carries the size argument of onHttpError.
			return task.onHttpError(msg.index, (int) msg.startTime);
		} else {
			return false;
		}
	}

	private boolean handleHttpAbort(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			return task.onHttpRelease(msg.index);
		} else {
			return false;
		}
	}

	private boolean handleHttpStatus(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			return task.onHttpStatus(msg.index, (int) msg.startTime);
		} else {
			return false;
		}
	}

	// P2P模块
	private boolean handleP2PBitfield(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			// startTime, endTime and elapsed carry source_index, target_index and block_size from
			// onP2PBitfield and are narrowed back to int.
			task.onTrackerResponse(msg.size, msg.data, (int) msg.startTime,
					(int) msg.endTime, (int) msg.elapsed);
		}
		return false;
	}

	private boolean handleP2PBitfieldByHash(TaskParam msg) {
		// fileName holds the info hash to match. true is returned whenever a matching P2P task id
		// is found.
		int taskid = findP2PTaskByUrl(msg.fileName, msg.fileName.length());
		if (taskid != -1) {
			DownloadTask task = findTask(taskid);
			if (task != null) {
				task.onTrackerResponse(msg.size, msg.data, 0, 0, 0);
			}
			return true;
		}
		return false;
	}

	private boolean handleIgnored(TaskParam msg) {
		return false;
	}

	private boolean handleP2PMessage(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			// A message addressed to a known task hands the peer connection, carried in extra,
			// straight to that task.
			return task.onIncomingConn((PeerConnection) msg.extra);
		} else {
			if (msg.taskId != -1) {
				handleIgnored(msg);
			}
			if (msg.fileName == null) {
				handleIgnored(msg);
			}
			// The sender carries the info hash of the handshake in data.
			int taskid = findP2PTaskByUrl(com.qihoo.pdown.uitls.Config.toHex(msg.data), msg.size);
			// onP2PMessage always sends taskId 0 while ids start at 1, so its messages always take
			// this path. -1 means no P2P task has this info hash, and the connection is then
			// handed to no task.
			if (taskid == -1) {
				return handleIgnored(msg);
			}
			// The id was just read from the list on this same thread, so the lookup succeeds.
			return findTask(taskid).onIncomingConn((PeerConnection) msg.extra);
		}
	}

	private boolean handleP2PHaveData(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			return task.onP2pBitfield(msg.index, msg.size, msg.data);
		}
		return false;
	}

	private boolean handleP2PCancel(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			return task.onP2pCancel(msg.index, (int) msg.startTime,
					(int) msg.endTime, (int) msg.elapsed);
		}
		return false;
	}

	private boolean handleP2PInterested(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			task.onP2pInterested(msg.index);
			return false;
		} else {
			return false;
		}
	}

	private boolean handleP2PUnchoke(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			task.onP2pUnchoke(msg.index);
			return false;
		} else {
			return false;
		}
	}

	private boolean handleSendP2PBitfield(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			task.onP2pConnect(msg.index);
			return false;
		} else {
			return false;
		}
	}

	private boolean handleP2PBlock(TaskParam msg) {
		// Same counter bookkeeping as handleHttpBlockData. startTime and endTime carry the long
		// origin_index and filter_size from onP2PBlock and are narrowed to int here.
		addProcessedBytes(msg.size);
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			return task.onP2pData(msg.index, (int) msg.startTime,
					(int) msg.endTime, msg.size, msg.data);
		} else {
			return false;
		}
	}

	private boolean handleP2PRequest(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			// startTime, endTime and elapsed carry start_pos, end_pos and count from onP2PRequest.
			return task.onP2pDataReq(msg.index, (int) msg.startTime,
					(int) msg.endTime, (int) msg.elapsed);
		} else {
			return false;
		}
	}

	private boolean handleP2PMetaFile(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			task.onP2pMetaFile(msg.index, msg.size, msg.data);
		}
		return false;
	}

	private boolean handleP2PBitfieldReq(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			return task.onP2pMetaReq(msg.index);
		} else {
			return false;
		}
	}

	private boolean handleP2PHave(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			return task.onP2pHave(msg.index, (int) msg.startTime);
		} else {
			return false;
		}
	}

	private boolean handleP2PError(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			return task.onP2pError(msg.index, (int) msg.startTime);
		} else {
			return false;
		}
	}

	private boolean handleP2PRelease(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			return task.onP2pRelease(msg.index);
		} else {
			return false;
		}
	}

	private boolean handleP2PRelogin(TaskParam msg) {
		for (int i = 0; i < tasks.size(); i++) {
			DownloadTask psk = tasks.get(i);
			// Only tasks with bit 1 of their download mode set are told to log in again, the same
			// test findP2PTaskByUrl uses.
			if ((psk.getDownloadMode() & 1) != 0) {
				psk.onP2pRelogin();
			}
		}

		return false;
	}

	// 核心逻辑
	private boolean handleTaskError(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			// startTime and endTime carry origin_index and read_size from onTaskError.
			return task.onDiskOpenResult((int) msg.startTime, (int) msg.endTime);
		} else {
			return false;
		}
	}

	private boolean handleFileError(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			return task.onDiskWriteResult(msg.index, (int) msg.startTime,
					(int) msg.endTime);
		} else {
			return false;
		}
	}

	private boolean handleDiskCheckOps(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			return task.onDiskCheck(msg.index, (int) msg.startTime,
					(int) msg.endTime);
		} else {
			return false;
		}
	}

	public boolean handleDiskCheckStatus(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			// startTime carries origin_index from onDiskCheckStatus.
			return task.onDiskCheckStatus((int) msg.startTime);
		} else {
			return false;
		}
	}

	private boolean handleUnhandledData(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			// The long startTime is passed unnarrowed as a position, while endTime and elapsed are
			// narrowed to int.
			task.onDiskRead(msg.index, msg.startTime, msg.size, msg.data,
					(int) msg.endTime, (int) msg.elapsed);
		}

		return false;
	}

	private boolean handleRenameDone(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			task.onRename((int) msg.startTime, (int) msg.endTime);
		}

		return false;
	}

	private boolean handleHashCheckDone(TaskParam msg) {
		DownloadTask task = findTask(msg.taskId);
		if (task != null) {
			task.onFileHash((int) msg.startTime, (int) msg.endTime);
		}

		return false;
	}

	// 对象管理 /////////////////////////////////////////////////////////////////////////////////
	private DownloadTask newTask() {
		// The new task joins the list uninitialised; handleCreateTask calls init on it right
		// after.
		DownloadTask task = new DownloadTask();
		tasks.add(task);
		return task;
	}

	private DownloadTask findTaskByPath(String path) {
		for (int i = 0; i < tasks.size(); i++) {
			DownloadTask task = tasks.get(i);
			// Paths compare by exact string equality, so two spellings of the same file count as
			// different tasks.
			if (task.getFilePath().equals(path)) {
				return task;
			}
		}
		return null;
	}

	/**
	 * Linear scan. It returns null when no id matches, and every handler then skips the message.
	 */
	private DownloadTask findTask(int taskid) {
		for (int i = 0; i < tasks.size(); i++) {
			DownloadTask task = tasks.get(i);
			if (taskid == task.getTaskId()) {
				return task;
			}
		}
		return null;
	}

	private int findP2PTaskByUrl(String host, int remote) {
		for (int i = 0; i < tasks.size(); i++) {
			DownloadTask task = tasks.get(i);
			// Only tasks with bit 1 set in their download mode are candidates, and the match is on
			// the exact info hash.
			if ((task.getDownloadMode() & 1) == 0) {
				continue;
			}

			String url = task.getInfoHash();
			if (url != null) {
				if (url.equals(host)) {
					return task.getTaskId();
				}
			}
		}
		// -1 means no P2P task has that hash; valid ids start at 1.
		return -1;
	}

	// 定时处理任务; 内存不足后重启各任务
	private void onTimer(long now) throws InterruptedException {
		for (int i = 0; i < tasks.size(); i++) {
			DownloadTask p2p = tasks.get(i);
			// While oomState is 1, each task is restarted instead of ticked.
			if (com.qihoo.pdown.uitls.Config.oomState == 1) {
				p2p.restart();
			} else {
				p2p.onTimer(now);
			}

		}
		// Moving to 2 makes the restart happen only once. TaskLoop sets 1 again only when the
		// state is 0, and nothing here returns it to 0.
		if (com.qihoo.pdown.uitls.Config.oomState == 1)
			com.qihoo.pdown.uitls.Config.oomState = 2;
	}

	class TaskLoop implements Runnable {
		@Override
		public void run() {
			// lastTimer marks the last timer tick, not the last message.
			long lastTimer = System.currentTimeMillis();
			long nowTime;
			while (running) {
				try {
					TaskParam msg = null;

					// Short polls keep timer ticks flowing while tasks exist. With no tasks the
					// loop blocks on the queue far longer, 600000 per poll against 100.
					if (tasks.size() > 0) {
						msg = (TaskParam) msgQueue.poll(100);
					} else {
						msg = (TaskParam) msgQueue.poll(60 * 10000);
					}

					if (msg != null) {
						dispatch(msg);
					}

					// Refreshed once per iteration, whether or not a message arrived.
					com.qihoo.pdown.uitls.Config.queueUsage = getQueueUsage();

					nowTime = System.currentTimeMillis();
					// A tick runs once more than 100 ms have passed, or at once if the clock has
					// gone backwards, so a clock change cannot stall ticks.
					if (nowTime - lastTimer > 100 || nowTime < lastTimer) {
						// A gap over 3000 ms since the last tick is blamed on the message just
						// handled and recorded. Once a QUERY_TASK_INFO is on record, the record no
						// longer changes.
						if ((nowTime - lastTimer > 3000)
								&& (com.qihoo.pdown.uitls.Config.slowMsgType != MsgType.QUERY_TASK_INFO)) {
							if (msg != null) {
								com.qihoo.pdown.uitls.Config.slowMsgElapsed = nowTime
										- lastTimer;
								com.qihoo.pdown.uitls.Config.slowMsgType = msg.type;
							}
						}

						onTimer(nowTime);
						// Reset after the tick, so the time a slow tick takes counts toward the
						// next gap.
						lastTimer = nowTime;
					}
				} catch (final Exception e) {
					// Any exception from a handler or a tick is logged in debug mode, and the loop
					// moves on to the next message.
					if (com.qihoo.pdown.uitls.Config.debug) {
						StringWriter stringWriter = new StringWriter();
						e.printStackTrace(new PrintWriter(stringWriter));
						com.qihoo.pdown.uitls.Logger.log("TaskMgr run exception!" + stringWriter.toString());
					}
				}catch(OutOfMemoryError oom){
					// 内存不足: 标记重启并降低缓存设置
					if (com.qihoo.pdown.uitls.Config.oomState == 0) {
						// Only the first OutOfMemoryError while oomState is 0 takes effect. The
						// next timer tick restarts all tasks and moves the state to 2.
						com.qihoo.pdown.uitls.Config.oomState = 1;
						com.qihoo.pdown.uitls.Config.oomTime = System.currentTimeMillis();
						com.qihoo.pdown.uitls.Config.lowMemoryCacheSize = 1024 * 1024 * 3;
						com.qihoo.pdown.uitls.Config.lowMemoryBlockCount = 512;
					}
				}
			}
		}
	}

	// 初始化
	public int start() {
		// Calls after the first do nothing and still return 0.
		if (started == false) {
			started = true;

			com.qihoo.pdown.uitls.Config.stopped = false;

			// Submitting one task to a cached pool gives the loop its own thread; the pool
			// reference is not kept.
			ExecutorService threadPool = Executors.newCachedThreadPool();
			threadPool.submit(new TaskLoop());
		}

		return 0;
	}

	public int createTask(String remote_url, String local_path) {
		// Blocks until the loop answers and returns the new id. It returns 0 for a null argument
		// or a duplicate path; on timeout it returns whatever result holds then.
		return sendMsg(0, MsgType.CREATE_TASK, true, 0, remote_url, local_path);
	}

	public boolean setOption(String key, String value) {
		// Fire and forget: true is returned before the option is applied, even if parsing later
		// fails.
		sendMsg(0, MsgType.SET_OPTION_STRING, false, 0, key, value);
		return true;
	}

	public boolean setOption(String key, int value) {
		// The int value goes in the msgsize slot, that is TaskParam.index.
		sendMsg(0, MsgType.SET_OPTION_INT, false, value, key, null);
		return true;
	}

	public boolean updateTask(int taskid, String url, String path, long size) {
		// size is passed in the starttime slot.
		sendMsg(taskid, MsgType.UPDATE_TASK, false, 0, 0, null, url, path, null, size, 0, 0, 0, null,
				null);
		return true;
	}

	public boolean startTask(int taskid) {
		sendMsg(taskid, MsgType.START_TASK, false, 0);
		return true;
	}

	public boolean stopTask(int taskid) {
		sendMsg(taskid, MsgType.STOP_TASK, false, 0);
		return true;
	}

	public boolean deleteTask(int taskid, boolean bdeletespf) {
		int deletespf = bdeletespf == true ? 1 : 0;
		// The flag travels as 1 or 0 in index, where handleDeleteTask tests index > 0.
		sendMsg(taskid, MsgType.DELETE_TASK, false, deletespf);
		return true;
	}

	public boolean getTaskInfo(int taskid, TaskInfo rtinfo) {
		int ret = sendMsg(taskid, MsgType.QUERY_TASK_INFO, true, 0, 0, null, null, null, rtinfo, 0, 0, 0,
				0, null, null);
		// true only when the loop answered in time and found the task, which sets result to 1.
		return ret > 0;
	}

	public int getStatusText(int taskid, String[] names) {
		// names[0] receives the status text. The return is the task's error code, or 0 for an
		// unknown task.
		return sendMsg(taskid, MsgType.QUERY_STATUS_TEXT, true, 0, 0, null, null, null, null, 0, 0, 0, 0,
				names, null);
	}

	public int getStatusInfo(int taskid, String[] names) {
		return sendMsg(taskid, MsgType.QUERY_STATUS_INFO, true, 0, 0, null, null, null, null, 0, 0, 0, 0,
				names, null);
	}

	public boolean onHttpStart(int taskid, String remote_url, int error_code,
			String[] urls) {
		// error_code is placed in both the starttime and errcode slots; the handler reads it from
		// offset.
		sendMsg(taskid, MsgType.HTTP_START, false, 0, 0, null, remote_url, null, null, error_code, 0,
				0, error_code, urls, null);
		return true;
	}

	public boolean onMetaHttpStart(int taskid, String remote_url, int error_code,
			String[] urls) {
		sendMsg(taskid, MsgType.META_HTTP_START, false, 0, 0, null, remote_url, null, null, error_code, 0,
				0, error_code, urls, null);
		return true;
	}

	public boolean onConnectStatus(int taskid, int start_pos) {
		sendMsg(taskid, MsgType.HTTP_CONNECT_STATUS, false, start_pos);
		return true;
	}

	public boolean onHttpData(int taskid, int index, int size) {
		// size travels in startTime through the two-long overload.
		sendMsg(taskid, MsgType.HTTP_DATA, false, index, size, 0);
		return true;
	}

	public boolean onHttpBlockData(int taskid, int index, long start_pos, int size,
			byte[] data) {
		// Counted before enqueueing, so a block is never counted as processed before it is counted
		// as queued.
		addQueuedBytes(size);
		sendMsg(taskid, MsgType.HTTP_BLOCK_DATA, false, index, size, data, null, null, null, start_pos, 0,
				0, 0, null, null);
		return true;
	}

	public boolean onHttpError(int taskid, int index, int size) {
		sendMsg(taskid, MsgType.HTTP_ERROR, false, index, 0, null, null, null, null, size, 0, 0, 0,
				null, null);
		return true;
	}

	public boolean onHttpAbort(int taskid, int index, int size) {
		sendMsg(taskid, MsgType.HTTP_ABORT, false, index);
		return true;
	}

	public boolean onHttpStatus(int taskid, int index, int size) {
		sendMsg(taskid, MsgType.HTTP_STATUS, false, index, 0, null, null, null, null, size, 0, 0, 0,
				null, null);
		return true;
	}

	public boolean onP2PBitfield(int taskid, int source_index, int target_index,
			int block_size, int size, byte[] data) {
		// source_index, target_index and block_size ride in the startTime, endTime and elapsed
		// slots.
		sendMsg(taskid, MsgType.P2P_BITFIELD, false, 0, size, data, null, null, null,
				source_index, target_index, block_size, 0, null, null);
		return true;
	}

	public boolean onP2PMessage(byte[] data, PeerConnection extra) {
		// data must be non-null; its length becomes size. Task id 0 makes handleP2PMessage match
		// by info hash.
		sendMsg(0, MsgType.P2P_MESSAGE, false, 0, data.length, data, null, null, null, 0, 0, 0, 0,
				null, extra);
		return true;
	}

	public boolean onP2PHaveData(int taskid, int index, int size, byte[] data) {
		sendMsg(taskid, MsgType.P2P_HAVE_DATA, false, index, size, data, null, null, null, 0, 0, 0, 0,
				null, null);
		return true;
	}

	public boolean onP2PCancel(int taskid, int index, int block_count, int next_index,
			int tail_size) {
		sendMsg(taskid, MsgType.P2P_CANCEL, false, index, 0, null, null, null, null, block_count,
				next_index, tail_size, 0, null, null);
		return true;
	}

	public boolean onP2PInterested(int taskid, int index) {
		sendMsg(taskid, MsgType.P2P_INTERESTED, false, index);
		return true;
	}

	public boolean onP2PUnchoke(int taskid, int index) {
		sendMsg(taskid, MsgType.P2P_UNCHOKE, false, index);
		return true;
	}

	public boolean sendP2PBitfield(int taskid, int index) {
		sendMsg(taskid, MsgType.P2P_SEND_BITFIELD, false, index);
		return true;
	}

	public boolean onP2PBlock(int taskid, int index, long origin_index,
			long filter_size, int size, byte[] data) {
		// Same ordering as onHttpBlockData: queued bytes are counted before the message is
		// enqueued.
		addQueuedBytes(size);
		sendMsg(taskid, MsgType.P2P_BLOCK, false, index, size, data, null, null, null, origin_index,
				filter_size, 0, 0, null, null);
		return true;
	}

	public boolean onP2PRequest(int taskid, int index, int start_pos, int end_pos,
			int count) {
		sendMsg(taskid, MsgType.P2P_REQUEST, false, index, 0, null, null, null, null, start_pos,
				end_pos, count, 0, null, null);
		return true;
	}

	public boolean onP2PMetaFile(int taskid, int index, int size, byte[] data) {
		sendMsg(taskid, MsgType.P2P_META_FILE, false, index, size, data, null, null, null, 0, 0, 0, 0,
				null, null);
		return true;
	}

	public boolean onP2PHave(int taskid, int index, int start_pos) {
		sendMsg(taskid, MsgType.P2P_HAVE, false, index, 0, null, null, null, null, start_pos, 0, 0,
				0, null, null);
		return true;
	}

	public boolean onP2PError(int taskid, int index, int error_code) {
		sendMsg(taskid, MsgType.P2P_ERROR, false, index, 0, null, null, null, null, error_code, 0, 0,
				0, null, null);
		return true;
	}

	public boolean onP2PRelease(int taskid, int index) {
		sendMsg(taskid, MsgType.P2P_RELEASE, false, index, 0, null, null, null, null, 0, 0, 0,
				0, null, null);
		return true;
	}

	public boolean updateTracker() {
		// Carries no payload; the loop reacts by connecting the tracker agent.
		sendMsg(0, MsgType.TRACKER_UPDATE, false, 0, 0, null, null, null, null, 0, 0, 0,
				0, null, null);
		return true;
	}

	public boolean onTaskError(int taskid, int origin_index, int read_size) {
		// For this and the disk and file events below, origin_index and read_size ride in
		// startTime and endTime.
		sendMsg(taskid, MsgType.TASK_ERROR, false, 0, 0, null, null, null, null, origin_index,
				read_size, 0, 0, null, null);
		return true;
	}

	public boolean onFileError(int taskid, int index, int origin_index, int read_size) {
		sendMsg(taskid, MsgType.FILE_ERROR, false, index, 0, null, null, null, null, origin_index,
				read_size, 0, 0, null, null);
		return true;
	}

	public boolean onDiskCheckOps(int taskid, int index, int origin_index, int read_size) {
		sendMsg(taskid, MsgType.DISK_CHECK_OPS, false, index, 0, null, null, null, null, origin_index,
				read_size, 0, 0, null, null);
		return true;
	}

	public boolean onDiskCheckStatus(int taskid, int origin_index) {
		sendMsg(taskid, MsgType.DISK_CHECK_STATUS, false, 0, 0, null, null, null, null, origin_index, 0,
				0, 0, null, null);
		return true;
	}

	public boolean onRenameDone(int taskid, int origin_index, int read_size) {
		// RENAME_DONE is a priority type, so it jumps ahead of queued data messages.
		sendMsg(taskid, MsgType.RENAME_DONE, false, 0, 0, null, null, null, null, origin_index,
				read_size, 0, 0, null, null);
		return true;
	}

	public boolean onHashCheckDone(int taskid, int origin_index, int read_size) {
		sendMsg(taskid, MsgType.HASH_CHECK_DONE, false, 0, 0, null, null, null, null, origin_index,
				read_size, 0, 0, null, null);
		return true;
	}
}
