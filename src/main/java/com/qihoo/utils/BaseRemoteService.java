/*
 * Base for clients of a bound service that queue work until the connection is up. postRunnable
 * runs a task at once when the subclass reports isConnected; otherwise it starts binding and
 * queues the task. When the system calls onServiceConnected, the subclass's onConnected runs
 * first, then the queued tasks drain in order, then the bind thread's latch is released. The
 * binding flag keeps at most one bind thread alive, and destroy2 unbinds only when no bind is in
 * flight.
 */
package com.qihoo.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.qihoo.utils.crash.CrashReporter;
import com.qihoo.utils.thread.NamedThreadFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseRemoteService{
	protected ServiceConnectionImp serviceConnection = null;
	private static String TAG = "DownloadService_BaseRemoteService";
	/**
	 * True while a bind thread runs; getAndSet lets only one caller start it, and that thread's
	 * finally clears it.
	 */
	private final AtomicBoolean binding = new AtomicBoolean(false);
	/**
	 * Tasks posted while disconnected; every access holds the list's own monitor.
	 */
	private final List<Runnable> pendingRunnables = new ArrayList<Runnable>();

	protected void afterBind() {
		if (Logger.isDebug()) {
			Logger.debug(TAG, "afterBindSucess mPendingRunnables.size(): " + pendingRunnables.size());
			for (int i = 0; i < pendingRunnables.size(); i++) {
				Logger.debug(TAG, "afterBindSucess " + pendingRunnables.get(i) + " " + pendingRunnables.get(i).toString());
			}
		}

		runPendingTasks();
	}

	protected void bindService2(final Context context, final Intent intent) {
		Logger.debug(TAG, "bindService() " + serviceConnection + " isBinding:" + binding.get());
		bindServiceImp2(context, intent, BaseRemoteService.this);
	}

	/**
	 * Binds on a background thread, trying up to 11 times and waiting up to
	 * one second per attempt for the connection.
	 */
	private void bindServiceImp2(final Context context, final Intent intent, final BaseRemoteService owner) {
		if (!binding.getAndSet(true)) {
			// A new connection with a fresh latch is made for each bind series, replacing any
			// earlier one.
			serviceConnection = new ServiceConnectionImp(owner);
			NamedThreadFactory.newThread(TAG + "-bindServiceImp", new Runnable() {
				@Override
				public void run() {
					Logger.debug(TAG, "bindServiceImp() begin " + serviceConnection + " isBinding:" + binding.get());
					try {
						int retryTime = 0;
						// retryTime is incremented after the comparison, so values 0 through 10
						// pass: 11 attempts, after which the thread ends even if still
						// unconnected.
						while (retryTime++ <= 10) {
							Logger.debug(TAG, "bindServiceImp() retryTime: " + retryTime + " " + serviceConnection);
							try {
								if (serviceConnection == null) {
									return;
								}

								// Each retry calls bindService again with the same connection
								// object.
								context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
								try {
									Logger.debug(TAG, "bindServiceImp before wait " + retryTime);
									// Waits at most one second; success is then judged by
									// isConnected rather than by whether the latch was released.
									serviceConnection.latch.await(1, TimeUnit.SECONDS);
									Logger.debug(TAG, "bindServiceImp after wait " + retryTime);
								} catch (InterruptedException e) {
									if (Logger.isDebug()) {
										e.printStackTrace();
									}
								} catch (NullPointerException e) {
									CrashReporter.getInstance().report((Throwable) e, "bindServiceImp_1");
								}

								if (!isConnected()) {
									continue;
								} else {
									break;
								}
							} catch (IllegalArgumentException e) {
								CrashReporter.getInstance().report((Throwable) e, ",bindServiceImp_2" + intent.toString() + " " + serviceConnection);
							} catch (SecurityException e) {
								if (Logger.isDebug()) {
									e.printStackTrace();
								}
							} catch (RuntimeException e) {
								// sometimes bindService will throw exceptions like "Failure from system"
								if (e.getMessage() != null && e.getMessage().equals("Failure from system")) {
									CrashReporter.getInstance().report((Throwable) e, ",bindServiceImp_3" + intent.toString() + " " + serviceConnection);
								} else {
									// Any other runtime exception ends the thread, and the finally
									// still clears the binding flag.
									throw e;
								}
							}
						}
					} finally {
						binding.set(false);
						Logger.debug(TAG, "bindServiceImp() end " + serviceConnection);
					}
				}
			}).start();
		}
	}

	public class ServiceConnectionImp implements ServiceConnection {
		/**
		 * Only a weak reference; the subclass keeps what it needs in onConnected.
		 */
		public WeakReference<IBinder> binderRef;
		public final CountDownLatch latch;
		public BaseRemoteService owner;

		public ServiceConnectionImp(BaseRemoteService owner) {
			Logger.debug(TAG, "ServiceConnectionImp " + this);
			latch = new CountDownLatch(1);
			this.owner = owner;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binderRef = new WeakReference<IBinder>(service);
			try {
				owner.onConnected(name, service);
				BaseRemoteService.this.afterBind();
			} finally {
				// Counted down in finally so the waiting bind thread is released even when
				// onConnected or a queued task throws.
				latch.countDown();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	public void postRunnable(final Context context, final Runnable runnable) {
		Logger.debug(TAG, "postPendingRunnable mServiceConnection:" + serviceConnection);

		if (isConnected()) {
			Logger.debug(TAG, "postPendingRunnable 1 run ");
			runnable.run();
		} else {
			synchronized (pendingRunnables) {
				// Checked again under the lock so a connection that completes between the first
				// check and here runs the task instead of queueing it.
				if (isConnected()) {
					Logger.debug(TAG, "postPendingRunnable 2 run");
					runnable.run();
				} else {
					// When a bind is already in flight this starts nothing new; the task is still
					// queued for that bind's drain.
					bindService2(context, buildIntent(context));
					Logger.debug(TAG, "postPendingRunnable pending " + pendingRunnables);
					pendingRunnables.add(runnable);
				}
			}
		}
	}

	public boolean destroy2(final Context context) {
		Logger.debug(TAG, "destroy() begin isBinding: " + binding + " " + serviceConnection);

		boolean ret = false;
		// Returns false without unbinding while a bind thread runs or when not connected.
		if (!binding.get() && isConnected()) {
			Logger.debug(TAG, "destroy isBinding: A " + context + "  " + serviceConnection);
			if (context != null && serviceConnection != null) {
				try {
					Logger.debug(TAG, "destroy unbindService() " + serviceConnection);

					context.unbindService(serviceConnection);
					Logger.debug(TAG, "destroy sucess " + serviceConnection);
					this.serviceConnection = null;
					ret = true;
				} catch (IllegalArgumentException e) {
					Logger.warn(TAG, "destroy isBinding: error " + context, e);
					if (Logger.isDebug()) {
						// Debug builds rethrow the failure; otherwise it is only logged and false
						// is returned.
						throw e;
					}
				}
			}
		}

		if (Logger.isDebug()) {
			Logger.debug(TAG, "destroy isBinding: end " + context + " " + serviceConnection + " ");
		}
		return ret;
	}

	private void runPendingTasks(){
		synchronized (pendingRunnables) {
			// Tasks run on the thread delivering onServiceConnected while the list lock is held,
			// so a postRunnable from another thread that needs the lock waits until the drain
			// ends.
			for (Runnable pendingR : pendingRunnables) {
				Logger.debug(TAG, "runPendingTasks " + pendingR + pendingRunnables.size());
				pendingR.run();
			}
			// Reached only if every task returned; a throwing task leaves the whole list in place
			// and the exception goes up to onServiceConnected.
			pendingRunnables.clear();
		}
	}

	/**
	 * 实现类在连接成功调用
	 */
	protected abstract void onConnected(ComponentName comp, IBinder binder);
	protected abstract Intent buildIntent(Context ctx);
	protected abstract boolean isConnected();
}
