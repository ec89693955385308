/*
 * Moves file-writing requests from caller threads onto one background disk thread through a
 * message queue. Public senders build a DiskMsg via sendMsg; create, path, finish and pause-all
 * messages are offered as urgent, the rest as normal. The loop thread polls the queue and
 * dispatches each message by type to the DiskFile with the matching task id. It then gives every
 * file a turn at its pending blocks and ticks all files about every 100 ms. Messages are only
 * handled once start has launched the loop, and only writeTask blocks for a reply.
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

import com.qihoo.pdown.uitls.Config;
import com.qihoo.pdown.uitls.DataBuffer;
import com.qihoo.pdown.uitls.Logger;

public class DiskMsgMgr
{
	/**
	 * Set by the first start call so later calls do not submit a second loop.
	 */
	private boolean started;
	/**
	 * The disk loop keeps running while this is true; the constructor sets it true.
	 */
	private boolean running;
	/**
	 * Open files known to the disk thread. The task handlers that read or change this list run
	 * from the loop thread, and createTask keeps task ids unique.
	 */
	private List<DiskFile> tasks;
	/**
	 * Shared between caller threads, which offer messages, and the loop thread, which polls them.
	 */
	final DataBuffer msgQueue;
	/**
	 * Queue size figure passed to the DataBuffer and used as the divisor in getProgress.
	 */
	private int bufferSize;
	/**
	 * Message type codes that handleMsg switches on; IDLE and NONE are accepted but do nothing.
	 */
	private static int CREATE   = 0;
	private static int IDLE     = 1;
	private static int NONE     = 2;
	private static int WRITE_DATA   = 3;
	private static int WRITE_AT     = 4;
	private static int SET_TOTAL   = 5;
	private static int FINISH   = 6;
	private static int SET_BLOCK   = 7;
	private static int SET_URL     = 8;
	private static int CLOSE     = 9;
	private static int SET_PATH  = 10;
	private static int SET_NAME  = 11;
	private static int PAUSE_ALL = 12;
	
	/**
	 * Running total of bytes handed to sendPiece; getProgress reports it minus bytesDropped.
	 */
	public static volatile long bytesSent;
	/**
	 * Bytes from WRITE_AT messages whose task was no longer in the list when the message was
	 * handled.
	 */
	public static volatile long bytesDropped;
	
	/**
	 * Body of the single disk thread: wait for a message, handle it, let files work on pending
	 * blocks, refresh queue statistics, and tick files about every 100 ms.
	 */
	class DiskMsgLoop implements Runnable 
	{
		@Override
		public void run()
		{
			long pretick = System.currentTimeMillis();
			long now = 0;
			int timeout = 0;
			boolean doWork = false;
			DiskMsg msg = null;
			while(running)
			{
				try
				{
					// If the last dispatch reported pending work, poll without waiting so block
					// work goes on. Otherwise wait 100 ms while any task exists, or 1000*60*10 =
					// 600000 ms (ten minutes) when there are none.
					if(doWork)
						timeout = 0;
					else
					{
						int len = tasks.size();
						timeout = (len > 0) ? (100) : (1000 * 60 * 10);
					}
					msg = (DiskMsg)msgQueue.poll(timeout);//无新消息，则直接超时等待
					if(msg != null)
						handleMsg(msg);
					// Each file may process up to 10 pending blocks per pass; a true result makes
					// the next poll return at once.
					doWork = dispatchToTasks(10);
					Config.queueUsagePercent = (int)getProgress();
					now = System.currentTimeMillis();
					// Ticks when more than 100 ms have passed or the clock went backwards (now <
					// pretick), so a clock jump does not stop ticks. onTick receives the previous
					// tick time, not now.
					if(now - pretick > 100 || now < pretick)
					{
						onTick(pretick);
						pretick = now;
					}
				}
				catch(Exception ex)
				{
					if(Config.debugMode)
					{
						StringWriter errors = new StringWriter();
						ex.printStackTrace(new PrintWriter(errors));
						Logger.error("DiskMsg run exception!" + errors.toString());
					}
				} 
				catch (OutOfMemoryError e) 
				{
					// Only the first OutOfMemoryError lowers limits (memoryLimit 3*1024*1024 =
					// 3145728, fallbackBufferSize 512). After that, memoryState is 1 and later
					// errors change nothing.
					if (Config.memoryState == 0) 
					{
						Config.memoryState = 1;
						Config.memoryTime = System.currentTimeMillis();
						Config.memoryLimit = 3 * 1024 * 1024;
						Config.fallbackBufferSize = 512;
					}
				}
			}
		}
	}
	
    /**
     * Uses |= rather than ||, so every file gets its turn even after an earlier one has reported
     * pending work.
     */
    private boolean dispatchToTasks(int maxsize)
    {
    	boolean result = false;
        int i = 0;
        int n = tasks.size();
        for(i = 0; i < n; ++i)
            result |= tasks.get(i).hashPendingBlocks(maxsize);
        return result;
    }
    
	/**
	 * With copy false the message keeps the caller's array, so the caller must not reuse it until
	 * the disk thread has handled the message. Every sender here passes copy false. Waiting
	 * messages block up to Config.timeout; a timeout returns -1.
	 */
	private int sendMsg(int taskid, int type, boolean done, int arg,
			long offset, byte[] data, int len, String path,
			boolean absoluteTime, boolean copy)
	{
		DiskMsg msg = new DiskMsg();
		msg.taskId = taskid;
		msg.type = type;
		msg.waitForResult = done;
		msg.arg = arg;
		msg.resumable = absoluteTime;
		// With copy set, only the first len bytes are copied, so data must hold at least len
		// bytes.
		if(!copy)
			msg.data = data;
		else
		{
			msg.data = new byte[len];
			System.arraycopy(data, 0, msg.data, 0, len);
		}
		msg.offset = offset;
		msg.length = len;
		msg.path = path;
		// Only waiting messages get a semaphore, which handleMsg releases after the handler has
		// set result.
		if(msg.waitForResult)
			msg.done = new Semaphore(0, true);
		try
		{
			if(type == SET_PATH || type == PAUSE_ALL || type == CREATE || type == FINISH)
				msgQueue.offerUrgent(msg);
			else
				msgQueue.offer(msg);
			// On timeout the sender sees -1, but the message stays queued and may still be handled
			// later. Non-waiting messages normally return the default result 0.
			if(msg.waitForResult && !msg.done.tryAcquire(Config.timeout * 1000, TimeUnit.MILLISECONDS))
				msg.result = -1;
		}
		catch(InterruptedException ex)
		{
			Thread.currentThread().interrupt();
			msg.result = -1;
			if(Config.debugMode)
			{
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				Logger.error("sendmsg exception " + errors.toString());
			}
		}
		return msg.result;
	}
	
	/**
	 * Runs on the loop thread; the handlers' boolean returns are ignored here.
	 */
	private void handleMsg(DiskMsg msg)
	{
		if(msg.type == CREATE)
			createTask(msg);
		else if(msg.type == IDLE || msg.type == NONE)
		{

		}
		else if(msg.type == WRITE_DATA)
			writeData(msg);
		else if(msg.type == WRITE_AT)
			writeAt(msg);
		else if(msg.type == SET_TOTAL)
			setTotal(msg);
		else if(msg.type == FINISH)
			finishTask(msg);
		else if(msg.type == SET_BLOCK)
			setBlock(msg);
		else if(msg.type == SET_URL)
			setUrlMsg(msg);
		else if(msg.type == CLOSE)
			closeTask(msg);
		else if(msg.type == SET_PATH)
			setPathMsg(msg);
		else if(msg.type == PAUSE_ALL)
			pauseAll(msg);
		//信号量处理
		if(msg.waitForResult)
			msg.done.release();
		else
		{
			// Drops the payload and path so the message holds no buffer after handling. Waiting
			// messages keep theirs, since the sender still holds the message.
			msg.data = null;
			msg.path = null;
		}
	}
	
	private void onTick(long tick) throws Exception
	{
		int i = 0;
		int n = tasks.size();
		for(i = 0; i < n; ++i)
			tasks.get(i).tick(tick);
	}
	
	/**
	 * Linear search by task id; returns null when no file matches.
	 */
	private DiskFile findTask(int taskid)
	{
		DiskFile t;
		int i = 0;
		int n = tasks.size();
		for(i = 0; i < n; ++i)
		{
			t = tasks.get(i);
			if(t.getTaskId() == taskid)
				return t;
		}
		return null;
	}
	
    private void addTask(DiskFile task)
    {
        tasks.add(task);
    }
    
    /**
     * Closes the file before removing it, and stops at the first match.
     */
    private void removeTask(int taskid, boolean arg)
    {
        DiskFile task;
        int i = 0;
        for(i = 0; i < tasks.size(); ++i)
        {
            task = tasks.get(i);
            if(task.getTaskId() == taskid)
            {
                task.close(arg);
                tasks.remove(i);
                break;
            }
        }
    }
    
    /**
     * A duplicate id keeps the existing task; the new message's offset, data and path are ignored.
     * A file that fails to open sets the message's result to -1. Always returns true.
     */
    private boolean createTask(DiskMsg msg)
    {
        DiskFile task;
        do
        {
            task = findTask(msg.taskId);
            if(task != null)
                break;
            // msg.arg > 0 carries writeTask's fileCreate flag, and msg.resumable carries its
            // resumable flag.
            task = new DiskFile(msg.taskId, (msg.offset), msg.data, msg.arg > 0, msg.resumable);
            if(!task.open(msg.path, (msg.offset)))
                msg.result = -1;
            // The file is added even when open fails, so a later CREATE with the same id keeps
            // this file.
            addTask(task);
        }
        while(false);
        return true;
    }
    
    private boolean writeData(DiskMsg msg)
    {
        DiskFile task = findTask(msg.taskId);
        if(task != null)
        	task.setFileHash(msg.data, msg.length);
        return false;
    }
    
    private boolean writeAt(DiskMsg msg)
    {
        // A piece for an unknown task is not written and its length is added to bytesDropped.
        DiskFile task = findTask(msg.taskId);
        if(task != null)
        	task.queueWrite((msg.offset), msg.data, msg.length);
        else
            bytesDropped += msg.length;
        return true;
    }
    
    private boolean setBlock(DiskMsg msg)
    {
        DiskFile task = findTask(msg.taskId);
        // arg holds the block count, offset the value passed as blksizeLow, and length the
        // dioBufLen from setBlockInfo.
        if(task != null)
            task.acceptRange(msg.arg, (msg.offset), msg.length);
        return true;
    }
    
    private boolean setTotal(DiskMsg msg)
    {
        DiskFile task = findTask(msg.taskId);
        if(task != null)
            task.hasBlock(msg.arg);
        return true;
    }
    
    private boolean finishTask(DiskMsg msg)
    {
        DiskFile task = findTask(msg.taskId);
        if(task != null)
        	task.reportRetryStatus();
        return true;
    }
    
    private boolean closeTask(DiskMsg msg)
    {
    	// msg.arg is 1 when setPaused was called with paused true. The file is closed and removed
    	// from the list.
    	if(findTask(msg.taskId) != null)
        {
            removeTask(msg.taskId, msg.arg > 0);
        }
        return false;
    }
    
    private boolean setPathMsg(DiskMsg msg)
    {
    	DiskFile task = findTask(msg.taskId);
    	// A SET_PATH message hands the new path to the file's finish method.
    	if(task != null)
    		task.finish(msg.path);
    	return true;
    }
    
    private boolean setUrlMsg(DiskMsg msg)
    {
    	DiskFile task = findTask(msg.taskId);
    	// A SET_URL message passes its string to beginHashCheck.
    	if(task != null)
    		task.beginHashCheck(msg.path);
        return false;
    }
    
    private boolean pauseAll(DiskMsg msg)
    {
    	int i = 0;
    	int n = tasks.size();
        // Closes every file but, unlike CLOSE, leaves them all in the list.
        for(i = 0; i < n; ++i)
        	tasks.get(i).close(msg.arg > 0);
    	return true;
    }

	/**
	 * Each first call builds a new cached thread pool and submits one DiskMsgLoop to it.
	 */
	public boolean start()
	{
		if(started == false)
		{
			started = true;
			ExecutorService executor = Executors.newCachedThreadPool();
			executor.submit(new DiskMsgLoop());
		}
		return true;
	}
	
	public DiskMsgMgr()
	{
		this.started = false;
		this.running = true;
    	tasks    = new ArrayList<DiskFile>();
		bufferSize = 1024;
		msgQueue = new DataBuffer(bufferSize);
	}
	
	/**
	 * The only sender that waits. It returns true only when the file opened (or already existed)
	 * and the reply came within Config.timeout seconds.
	 */
	public boolean writeTask(int taskid, String strPath, long llStart, 
		byte[] data, int len, boolean fileCreate, boolean resumable)
	{
		int result = sendMsg(taskid, CREATE, true, fileCreate ? 1 : 0, llStart, data, len, strPath, resumable, false);
		return  result == 0;
	}
	
	/**
	 * Queues a WRITE_DATA message carrying the buffer for the task.
	 */
	public boolean sendData(int writeFd, byte[] dioBuf, int bufLen)
	{
		int result = sendMsg(writeFd, WRITE_DATA, false, 0, 0, dioBuf, bufLen, null, false, false);
		return result == 0;
	}
	
	/**
	 * Queues a piece of downloaded data at the given offset for the disk thread.
	 */
	public boolean sendPiece(int writeFd, long llBlockID,
		byte[] dioBuf, int len)
	{
		// Takes the class lock because += on a volatile long is not atomic when several callers
		// send at once.
		synchronized(DiskMsgMgr.class)
		{
			bytesSent += len;
		}
		int result = sendMsg(writeFd, WRITE_AT, false, 0, llBlockID, dioBuf, len, null, false, false);
		return result == 0;
	}
	
	public boolean setBlockInfo(int taskid, int blocks, 
		long blksizeLow, int dioBufLen)
	{
		// The block count travels in arg, the block size in offset, and the buffer length in
		// length.
		int result = sendMsg(taskid, SET_BLOCK, false, blocks, blksizeLow, null, dioBufLen, null, false, false);
		return result == 0;
	}
	
	public boolean setPaused(int taskid, boolean paused)
	{
		// CLOSE makes the disk thread close the file and drop it from its list.
		int result = sendMsg(taskid, CLOSE, false, paused ? 1 : 0, 0, null, 0, null, false, false);
		return result == 0;
	}
	
	public boolean finish(int taskid)
	{
		// Sent urgent, so it is handled ahead of pieces still waiting in the normal queue.
		int result = sendMsg(taskid, FINISH, false, 0, 0, null, 0, null, false, false);
		return result == 0;
	}
	
	public boolean setPath(int taskid, String path)
	{
		// Sent urgent, ahead of queued writes; the disk thread passes the path to the file's
		// finish method.
		int result = sendMsg(taskid, SET_PATH, false, 0, 0, null, 0, path, false, false);
		return result == 0;
	}
	
	public boolean setUrl(int taskid, String path)
	{
		int result = sendMsg(taskid, SET_URL, false, 0, 0, null, 0, path, false, false);
		return result == 0;
	}
    
    //更新统计数据，返回消息队列占用的百分比
    public int getProgress() throws InterruptedException
    {
    	// currentSpeed here is the cumulative bytes sent minus bytes dropped, not a per-second
    	// figure; peakSpeed keeps the highest value seen.
    	Config.currentSpeed = bytesSent - bytesDropped;
    	if(Config.currentSpeed > Config.peakSpeed)
    		Config.peakSpeed = Config.currentSpeed;
    	int size = msgQueue.size();
    	if(size > Config.peakQueueUsage)
    		Config.peakQueueUsage = size;
		// Integer percentage of bufferSize; for example, 512 queued messages with bufferSize 1024
		// gives 512*100/1024 = 50.
		return size * 100 / bufferSize;
    }
    
    public long getBytesSent()
    {
    	return bytesSent;
    }
    
    public long getBytesDropped()
    {
    	return bytesDropped;
    }
};
