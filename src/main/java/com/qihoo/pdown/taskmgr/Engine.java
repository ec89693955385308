/*
 * Keeps process-wide single instances of the download engine's managers and puts a task API in
 * front of the task manager. Each static getter creates its manager under the class lock when it
 * is still null, starting or initializing the ones that need it. init builds any missing managers
 * in a fixed order, links the tracker to the task manager, and sets the log path, debug flags and
 * logger level. The task methods return 0 or false until init has succeeded and taskMgr exists.
 * Most of them catch task-manager exceptions and log those only in debug mode.
 */
package com.qihoo.pdown.taskmgr;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

import com.qihoo.pdown.uitls.CidManager;
import com.qihoo.pdown.uitls.Config;
import com.qihoo.pdown.uitls.Logger;

public class Engine
{
	/**
	 * Managers are static and shared by all Engine objects, while initialized belongs to each
	 * instance; getInstance hands out one shared Engine.
	 */
	private static Engine instance = null;
	private static TaskManager taskMgr = null;
	private static DiskMsgMgr diskMgr = null;
	private static AsyncNetwork networkMgr = null;
	private static CTrackerAgent trackerAgent = null;
	private static UtpManager utpMgr = null;
	private static CidManager cidMgr = null;
	private static ProxyManager proxyMgr = null;
	/**
	 * Incremented by every init call, including calls after initialization.
	 */
	private static int callCount = 0;
	
	/**
	 * Set only at the end of a successful init; every task method checks it.
	 */
	private boolean initialized;
	
	public Engine()
	{
		initialized = false;
	}
	
	/**
	 * Synchronized so concurrent callers get one ProxyManager. A manager created here is not
	 * started; only init calls start(ctx), and only on one it creates itself.
	 */
	public synchronized static ProxyManager getProxyMgr() 
	{
		ProxyManager mgr = null;
		try 
		{
			mgr = proxyMgr;
			if (mgr == null) 
			{
				mgr = new ProxyManager();
				proxyMgr = mgr;
			}
		}
		catch (Exception e) 
		{
			if(Config.debugMode)
			{
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Logger.error("Engine getProxyMgrInstance exception!" + errors.toString());
			}
		}
		return mgr;
	}

	/**
	 * Creates the agent without calling start or taskMgr.updateTracker; init does both, but only
	 * for an agent it creates itself.
	 */
	public synchronized static CTrackerAgent getTrackerAgent() 
	{
		CTrackerAgent agent = null;
		try 
		{
			agent = trackerAgent;
			if (agent == null) 
			{
				agent = new CTrackerAgent();
				trackerAgent = agent;
			}
		}
		catch (Exception e) 
		{
			if(Config.debugMode)
			{
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Logger.error("Engine getTrackerInstance exception!" + errors.toString());
			}
		}
		return agent;
	}

	/**
	 * init does not create this manager; only this getter does, and it does no further setup.
	 */
	public synchronized static UtpManager getUtpMgr()
	{
		UtpManager mgr = null;
		try 
		{
			mgr = utpMgr;
			if (mgr == null) 
			{
				mgr = new UtpManager();
				utpMgr = mgr;
			}
		} 
		catch (Exception e) 
		{
			if(Config.debugMode)
			{
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Logger.error("Engine theUTP exception!" + errors.toString());
			}
		}
		return mgr;
	}

	/**
	 * A constructor exception leaves instance null and returns null, so the next call tries again.
	 */
	public synchronized static Engine getInstance()
	{
		Engine eng = null;
		try 
		{
			eng = instance;
			if (eng == null) 
			{
				eng = new Engine();
				instance = eng;
			}
		} 
		catch (Exception e) 
		{
			if(Config.debugMode)
			{
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Logger.error("Engine getEngineInstance exception!" + errors.toString());
			}
		}
		return eng;
	}

	/**
	 * If start throws, the manager is already stored and is returned unstarted; later calls reuse
	 * it without starting it again.
	 */
	public synchronized static TaskManager getTaskMgr()
	{
		TaskManager mgr = null;
		try 
		{
			mgr = taskMgr;
			if (mgr == null) 
			{
				mgr = new TaskManager();
				taskMgr = mgr;
				mgr.start();
			}
		}
		catch (Exception e) 
		{
			if(Config.debugMode)
			{
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Logger.error("Engine getTaskMgrInstance exception!" + errors.toString());
			}
		}
		return mgr;
	}

	/**
	 * start launches the disk loop thread, so messages sent to the returned manager get handled.
	 */
	public synchronized static DiskMsgMgr getDiskMgr()
	{
		DiskMsgMgr mgr = null;
		try 
		{
			mgr = diskMgr;
			if (mgr == null) 
			{
				mgr = new DiskMsgMgr();
				diskMgr = mgr;
				mgr.start();
			}
		} 
		catch (Exception e) 
		{
			if(Config.debugMode)
			{
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Logger.error("Engine getDiskMgrInstance exception!" + errors.toString());
			}
		}
		return mgr;
	}

	/**
	 * Calls init once on creation; an exception from init leaves the stored manager in place.
	 */
	public synchronized static AsyncNetwork getNetworkMgr()
	{
		AsyncNetwork mgr = null;
		try 
		{
			mgr = networkMgr;
			if (mgr == null) 
			{
				mgr = new AsyncNetwork();
				networkMgr = mgr;
				mgr.init();
			}
		}
		catch (Exception e) 
		{
			if(Config.debugMode)
			{
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Logger.error("Engine getNetworkMgrInstance exception!" + errors.toString());
			}
		}
		return mgr;
	}

	/**
	 * Created without further setup; init does not touch this manager.
	 */
	public synchronized static CidManager getCidMgr() 
	{
		CidManager cid = null;
		try 
		{
			cid = cidMgr;
			if (cid == null) 
			{
				cid = new CidManager();
				cidMgr = cid;
			}
		}
		catch (Exception e) 
		{
			if(Config.debugMode)
			{
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Logger.error("Engine getCIDInstance exception!" + errors.toString());
			}
		}
		return cid;
	}

	/**
	 * Config.source and callCount change on every call, even after initialization. Each manager is
	 * created only if still null, so one made earlier by a getter is reused without being started
	 * again here. Returns false when an exception leaves initialized false.
	 */
	public boolean init(String strPath, boolean debugMode, String Source, Object ctx)
	{
		Config.source = Source;
		callCount++;
		if(initialized)
			return true;
		try 
		{
			// The task manager is built first because the tracker step below calls
			// taskMgr.updateTracker.
			if(taskMgr == null)
			{
				taskMgr = new TaskManager();
				taskMgr.start();
			}
			if(diskMgr == null)
			{
				diskMgr = new DiskMsgMgr();
				diskMgr.start();
			}
			if(networkMgr == null)
			{
				networkMgr = new AsyncNetwork();
				networkMgr.init();
			}
			// updateTracker runs only when the tracker is created here, not when getTrackerAgent
			// made it earlier.
			if(trackerAgent == null)
			{
				trackerAgent = new CTrackerAgent();
				trackerAgent.start();
				taskMgr.updateTracker();
			}
			if (proxyMgr == null) 
			{
				proxyMgr = new ProxyManager();
				proxyMgr.start(ctx);
			}
			// An empty path leaves Config.logPath as it was. A null path throws here, and the
			// catch makes init return false, leaving the managers already created in place.
			if (strPath.length() > 0) 
			{
				// A trailing backslash or slash is kept as the separator: "D:\dl\" becomes
				// "D:\dl\Log.txt" and "/data/dl" becomes "/data/dl/Log.txt".
				boolean pathseparator_win = strPath.endsWith("\\");
				boolean pathseparator_linux = pathseparator_win ? pathseparator_win
						: strPath.endsWith("/");
				if (pathseparator_linux) 
				{
					Config.logPath = strPath + "Log.txt";
				} 
				else
					Config.logPath = strPath + "/Log.txt";
			}
			// All five debug and log flags take the same value; the logger level is then FINE with
			// debug or OFF without.
			Config.debugMode = Config.debug = Config.debugEnabled = Config.debugLog = Config.logEnabled = debugMode;
			if (debugMode)
			{
				Logger.init(Config.logPath, Level.FINE);
			} 
			else
				Logger.init(Config.logPath, Level.OFF);
			initialized = true;
		}
		catch (Exception e) 
		{
			if(Config.debugMode)
			{
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Logger.error("Engine Init exception!" + errors.toString());
			}
		}
		// Runs after a failed init too, as long as debug mode was already on.
		if (Config.debugMode) 
			Logger.debug("PdownVersion:" + Config.version);
		return initialized;
	}
	
	/**
	 * Returns 0 before init or when the task manager throws; otherwise it returns whatever
	 * taskMgr.createTask gives back.
	 */
	public int createTask(String url, String path)
	{
		int result = 0;
		if(taskMgr == null)
			return result;
		if(initialized)
		{
			try 
			{
				result = taskMgr.createTask(url, path);
			}
			catch (Exception e) 
			{
				if(Config.debugMode)
				{
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					Logger.error("Engine CreateTask exception!" + errors.toString());
				}
			}
		}
		return result;
	}
	
	public boolean startTask(int taskid)
	{
		boolean result = false;
		if(taskMgr == null)
			return false;
		if(initialized)
		{
			result = false;
			try
			{
				result = taskMgr.startTask(taskid);
			}
			catch (Exception e) 
			{
				if(Config.debugMode)
				{
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					Logger.error("Engine StartTask exception!" + errors.toString());
				}
			}
		}
		return result;
	}
	
	/**
	 * In debug mode the start is logged before the readiness checks, but the elapsed time only
	 * after a real call.
	 */
	public boolean stopTask(int taskid)
	{
		boolean result = false;
		long begin = System.currentTimeMillis();
		if (Config.debugMode) 
			Logger.debug("TaskID:[" + taskid + "] StopTask start");
		if(taskMgr == null)
			return false;
		if(initialized)
		{
			result = false;
			try 
			{
				result = taskMgr.stopTask(taskid);
			} 
			catch (Exception e) 
			{
				if(Config.debugMode)
				{
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					Logger.error("Engine StartTask exception!" + errors.toString());
				}
			}
			if (Config.debugMode) 
				Logger.debug("TaskID:[" + taskid + "] StopTask end tick:" + (System.currentTimeMillis() - begin));
		}
		return result;
	}
	
    /**
     * The boolean is passed unchanged to taskMgr.deleteTask.
     */
    public boolean deleteTask(int taskid, boolean deleteTask)
    {
		boolean result = false;
		long begin = System.currentTimeMillis();
		if (Config.debugMode) 
			Logger.debug("TaskID:[" + taskid + "] DeleteTask start");
		if(taskMgr == null)
			return false;
		if(initialized)
		{
			result = false;
			try
			{
				result = taskMgr.deleteTask(taskid, deleteTask);
			}
			catch (Exception e) 
			{
				if(Config.debugMode)
				{
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					Logger.error("Engine DeleteTask exception!" + errors.toString());
				}
			}
			if (Config.debugMode) 
				Logger.debug("TaskID:[" + taskid + "] DeleteTask end tick:" + (System.currentTimeMillis() - begin));
		}
		return result;
    }
    
    /**
     * On success the task manager fills the caller's query object.
     */
    public boolean queryTask(int taskid, TaskInfo query)
    {
    	boolean result = false;
    	if(taskMgr == null)
    		return result;
    	if(initialized)
    	{
    		result = false;
    		try
    		{
    			result = taskMgr.getTaskInfo(taskid, query);
    		}
        	catch (Exception e) 
        	{
				if(Config.debugMode)
				{
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					Logger.error("Engine QueryTask exception!" + errors.toString());
				}
			}
    	}
    	return result;
    }
    
    /**
     * Both log methods fill the caller's array; this one uses getStatusInfo and getLogInfo uses
     * getStatusText, and both return 0 before init.
     */
    public int getLocalLogInfo(int taskid, String[] logdata)
    {
    	int result = 0;
		long begin = System.currentTimeMillis();
		if (Config.debugMode) 
			Logger.debug("TaskID:[" + taskid + "] GetLocalLogInfo start");
    	if(taskMgr == null)
    		return result;
    	if(initialized)
    	{
    		try
    		{
    			result = taskMgr.getStatusInfo(taskid, logdata);
    		}
    		catch (Exception e) 
        	{
				if(Config.debugMode)
				{
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					Logger.error("Engine GetLocalLogInfo exception!" + errors.toString());
				}
			}
			if (Config.debugMode) 
				Logger.debug("TaskID:[" + taskid + "] GetLocalLogInfo end tick:" + (System.currentTimeMillis() - begin));
    	}
    	return result;
    }
    
    public int getLogInfo(int taskid, String[] logdata)
    {
    	int result = 0;
		long begin = System.currentTimeMillis();
		if (Config.debugMode) 
			Logger.debug("TaskID:[" + taskid + "] GetLogInfo start");
    	if(taskMgr == null)
    		return result;
    	if(initialized)
    	{
    		try 
    		{
    			result = taskMgr.getStatusText(taskid, logdata);
			}
    		catch (Exception e) 
        	{
				if(Config.debugMode)
				{
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					Logger.error("Engine GetLogInfo exception!" + errors.toString());
				}
			}
			if (Config.debugMode) 
				Logger.debug("TaskID:[" + taskid + "] GetLogInfo end tick:" + (System.currentTimeMillis() - begin));
    	}
    	return result;
    }
    
    /**
     * Unlike the methods above, this has no try block, so exceptions from updateTask reach the
     * caller. The last argument is always 0.
     */
    public boolean addUrl(int taskid, String id, String Url)
    {
    	boolean result = false;
    	if(taskMgr == null)
    		return result;
    	if(!initialized)
    		return result;
    	if(id == null || Url == null)
    		return result;
    	result = taskMgr.updateTask(taskid, id, Url, 0);
    	return result;
    }
    
    /**
     * Passes both strings to the String overload of taskMgr.setOption.
     */
    public boolean setFileName(String taskname, String filename)
    {
    	boolean result = false;
    	if(taskMgr == null)
    		return result;
    	if(!initialized)
    		return result;
    	if(taskname == null || filename == null)
    		return result;
    	result = taskMgr.setOption(taskname, filename);
    	return result;
    }
    
    /**
     * Like addUrl, this does not catch exceptions from the task manager.
     */
    public boolean setTaskOption(String option, int value)
    {
    	boolean result = false;
    	if(taskMgr == null)
    		return result;
    	if(!initialized)
    		return result;
    	if(option == null)
    		return result;
    	result = taskMgr.setOption(option, value);
    	return result;
    }
}
