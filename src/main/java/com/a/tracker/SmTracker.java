package com.a.tracker;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.sm.upload.UploadScheduler;
import com.sm.upload.Uploader;
import com.sm.storage.Storage;
import com.a.logging.Logger;

import java.io.IOException;
import java.util.Date;

/**
 * Process-wide static tracker. init must return 0 before track does anything; calls before that
 * are dropped.
 */
public class SmTracker {
	
	/**
	 * Starts at 1 and only 0 lets track run. Any other value is the last code init returned.
	 */
	private static volatile int initState = 1;
	
	private static SmConfig config = null;
	
	private static Storage storage = null;
	
	private static String appKey = null;
	
	private static HandlerThread recvThread = null;
	
	private static Handler recvHandler = null;
	
	private static LocalDb localDb = null;
	
    private static UploadScheduler uploadScheduler = null;

    private static Uploader uploader = null;
    
    private static int rtStateOk = 0;

    private static int rtStateFail = 1;

    private static int rtState = rtStateOk;

    private static int dbStateOk = 0;

    private static int dbStateFail = 1;

    private static int dbState = dbStateOk;
    
    /**
     * Set once and never cleared, so a failed init cannot be retried; later calls return 13.
     */
    private static boolean initialized = false;

	
	public static int init(TrackConfig trackConfig, Context context) {
		try {
			return initSafe(trackConfig, context);
		} catch (Throwable e) {
			Logger.logError(e);
			// Any throwable during init leaves state 15, which also blocks track.
			return initState = 15;
		}
	}
	
	public static void track(String entry) {
		try {
			sendUnsafe(entry);
		} catch (Throwable e) {
			Logger.logError(e);
		}
	}
	
	/**
	 * Upload and the local fallback both run on the recv thread, not the caller's.
	 */
	private static void sendUnsafe(final String entry) {
		if(initState != 0) {
			Logger.debug("SmTracker", "unsafeTrack() initState=" + initState);
			return;
		}
		
		if(config == null) {
			Logger.debug("SmTracker", "unsafeTrack() mSmConf = null");
			return;
		}
		
		new Date().getTime();
		
		Runnable command = new Runnable() {

			@Override
			public void run() {
				Logger.debug("SmTracker", "track run() mRtState=" + rtState + " mDbState=" + dbState);
				
				boolean uploadErr = false;
				
				// Single pass. While the uploader is in the failed state, the return skips both
				// upload and local storage, so the entry is lost.
				do {
					if(rtStateOk != rtState) {
						Logger.debug("SmTracker", "mRtState=" + rtState);
						return;
					}
					
					try {
						ResponseChecker.check(uploader.upload(entry.getBytes("utf-8"), null));
						// True only when check returns without throwing; false routes the entry to
						// the local db.
						uploadErr = true;
					} catch (Exception e) {
						Logger.logError(e);
						uploadErr = false;
					}
					
					Logger.debug("SmTracker", "uploadSuccess=" + uploadErr);
				} while(false);
				
				// The entry is stored only after a failed upload, and only if the db opened.
				if(!uploadErr && dbStateOk == dbState) {
					try {
						saveEntry(entry);
					} catch (Exception e) {
						Logger.info("SmTracker", "write db error");
					}
				}
			}
			
		};
		
		// A null handler or a rejected post drops the entry.
		if(recvHandler != null && !recvHandler.post(command)) {
			Logger.debug("SmTracker", "post runnable error");
		}
	}
	
	private static void saveEntry(String value) throws IOException {
		// A full db drops the entry without any error.
		if(localDb.isFull()) {
			return;
		}
		
		LocalDb.DbEntry entry = new LocalDb.DbEntry();
		entry.value = value;
		entry.app = "sm";
		entry.module = "sm";
		entry.group = "sm";
		entry.category = "sm";
		entry.tag = "sm";
		localDb.insert(entry);
		Logger.debug("SmTracker", "write entry " + value);
	}
	
	
	private static int initSafe(TrackConfig trackConfig, Context context) {
		Logger.debug("SmTracker", "insafeInit()");
		
		// check only init once
		if(initialized) {
			return 13;
		}
		
		synchronized(SmTracker.class) {
			if(initialized) {
				return 13;
			} 
			
			// Set before checkParams, so invalid parameters still use up the single init.
			initialized = true;
		}
		
		int paramState = checkParams(trackConfig, context);
		if(0 != paramState) {
			return initState = paramState;
		}
		
		recvThread = new HandlerThread("recv thread");
		recvThread.setDaemon(true);
		recvThread.start();
		recvHandler = new Handler(recvThread.getLooper());
		
		config = new SmConfig();
		config.setStartTime("" + new Date().getTime());
		config.setContext(context);
		config.setTrackConfig(trackConfig);
		
		try {
			uploader = new Uploader();
			uploader.init(config);
		} catch (Exception e) {
			rtState = rtStateFail;
		}
		
		try {
			initLocalDb();
		} catch (Exception e) {
			dbState = dbStateFail;
		}
		
		// Set after the uploader and db are built. Their failures only set rtState or dbState,
		// and init still returns 0.
		initState = 0;
		
		Runnable initUploadRnnbl = new Runnable() {
			@Override
			public void run() {
				try {
                    initUploadScheduler();
                    startUpload();
				} catch (Throwable e) {
					Logger.logError(e);
				}
			}
		};
		// Scheduler setup runs on the recv thread; if it throws, startUpload is skipped.
		recvHandler.post(initUploadRnnbl);
		return initState;
	}
	
	/**
	 * Validates the config; returns 0 if it can be used, otherwise an error code.
	 */
	private static int checkParams(TrackConfig trackConfig, Context context) {
		if(context == null) {
			return 12;
		}
		
		if(trackConfig == null) {
			return 14;
		}
		
        // Codes: 12 null context, 14 null config, 6 protocol not 0 or 1, 7 null or empty URL, 8
        // scheme mismatch, 10 missing extra.
        boolean ok = (1 == trackConfig.getProtocol()) || (trackConfig.getProtocol() == 0);
		if(!ok) {
			return 6;
		}
		
		if(trackConfig.getUrl() == null || TextUtils.equals(trackConfig.getUrl(), "")) {
			return 7;
		}
		
		ok = true;
		if(1 == trackConfig.getProtocol() && !trackConfig.getUrl().startsWith("http://")) {
			ok =  false;
		} else if(trackConfig.getProtocol() == 0 && !trackConfig.getUrl().startsWith("https://")) {
			ok = false;
		}
		
		if(!ok)  {
			return 8;
		}
		
		if(trackConfig.getProtocol() == 0) {
			if(trackConfig.getExtra() == null) {
				return 10;
			}
		}
		
		return 0;
	}

	private static void initLocalDb() throws IOException {
		// localDb is assigned before open, so a failed open leaves it non-null; dbState guards its
		// use.
		localDb = new LocalDb(config.getDbPath(), config.getDbName());
		localDb.open();
	}
	
    private static void initUploadScheduler() throws IOException {
        uploadScheduler = new UploadScheduler();
        boolean ok = uploadScheduler.init(config, localDb);
        // Thrown so the posted runnable skips startUpload.
        if (!ok) {
            throw new IOException("fail to init upload scheduler");
        }
    }
    
    private static void startUpload() {
        // Posted to the same handler, so start runs only after the init runnable returns.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (uploadScheduler != null) {
                    uploadScheduler.start();
                } else {
                    Logger.debug("SmTracker", "mUploadScheduler is null");
                }
            }
        };

        if (recvHandler != null) {
            boolean ok = recvHandler.post(r);
            if (!ok) {
                Logger.debug("SmTracker", "put upload scheduler start runnable fail");
            }
        } else {
            Logger.debug("SmTracker", "put upload scheduler start runnable. recv handler is empty.");
        }
    }

}
