/*
 * Wraps an existing Instrumentation, forwards calls to it, and lets registered listeners observe
 * some activity and application lifecycle steps. install builds a new wrapper around the given
 * base and, when a wrapper already exists, moves that wrapper's listener set into the new one. For
 * create, destroy, new intent, pause, resume and application create, listeners hear about the step
 * both before and after the base call; for start and stop they hear only afterwards.
 * newActivity(ClassLoader, String, Intent) lets a listener supply the activity instead of the
 * base. Listener iteration always runs under a lock on the shared set, and exceptions thrown by
 * listeners are discarded.
 */
package com.melvabex.sandbox.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Activity生命周期委托实现
 */
public final class InstrumentationDelegate extends Instrumentation {
	/**
	 * The most recently installed wrapper; it is null until install first runs. Being volatile, a
	 * thread that reads it directly still sees the latest install.
	 */
	private static volatile InstrumentationDelegate instance;

	/**
	 * 装载代理
	 */
	public synchronized static void install(
			Instrumentation paramInstrumentation) {
		// The new wrapper takes the previous wrapper's set object itself, so listeners added
		// earlier keep firing. Nulling the old field turns the old wrapper's addCallback,
		// removeCallback and notification loops into no-ops, while its forwarding to its own base
		// still works.
		InstrumentationDelegate delegate = new InstrumentationDelegate(
				paramInstrumentation);
		if (instance != null) {
			delegate.callbacks = instance.callbacks;
			instance.callbacks = null;
		}
		instance = delegate;
	}

	/**
	 * 获取代理实现
	 */
	public synchronized static InstrumentationDelegate getInstance() {
		// Returns null if install has never run, so callers must check before calling addCallback.
		return instance;
	}

	/**
	 * Receives every forwarded call; the lifecycle methods below call it between their listener
	 * phases.
	 */
	private Instrumentation baseInstrumentation;
	/**
	 * Shared listener set, owned by whichever wrapper is current; it is null once a newer install
	 * has taken it. As a HashSet it holds one entry per equal listener, and notification order is
	 * not defined.
	 */
	private HashSet<ActivityCallback> callbacks;

	private InstrumentationDelegate(Instrumentation paramInstrumentation) {
		baseInstrumentation = paramInstrumentation;
		callbacks = new HashSet<ActivityCallback>();
	}

	/**
	 * Locks the same set the notification loops lock, so a removal cannot interleave with an
	 * iteration on another thread.
	 */
	private void removeCallback(ActivityCallback callback) {
		if (callbacks != null)
			synchronized (callbacks) {
				callbacks.remove(callback);
			}
	}

	/**
	 * 添加监听
	 */
	public final void addCallback(ActivityCallback callback) {
		// Does nothing on a wrapper replaced by a later install, so listeners should be added
		// through getInstance() rather than a kept reference. Adding an equal listener twice
		// leaves a single entry.
		if (callbacks != null)
			synchronized (callbacks) {
				callbacks.add(callback);
			}
	}

	/**
	 * The monitor methods here and below pass straight through; listeners are not involved.
	 */
	@Override
	public final Instrumentation.ActivityMonitor addMonitor(
			IntentFilter paramIntentFilter, Instrumentation.ActivityResult paramActivityResult,
			boolean paramBoolean) {
		return baseInstrumentation.addMonitor(paramIntentFilter,
				paramActivityResult, paramBoolean);
	}

	@Override
	public final Instrumentation.ActivityMonitor addMonitor(
			String paramString, Instrumentation.ActivityResult paramActivityResult,
			boolean paramBoolean) {
		return baseInstrumentation.addMonitor(paramString, paramActivityResult,
				paramBoolean);
	}

	@Override
	public final void addMonitor(Instrumentation.ActivityMonitor paramActivityMonitor) {
		baseInstrumentation.addMonitor(paramActivityMonitor);
	}

	/**
	 * Order is: OnActivityCreate to every listener, then the base call, then OnActivityAfterCreate
	 * to every listener. The lock is released between phases, so a listener added during the base
	 * call receives only the after event.
	 */
	@Override
	public final void callActivityOnCreate(Activity paramActivity,
			Bundle paramBundle) {
		if (callbacks != null)
			synchronized (callbacks) {
				Iterator iterator = callbacks.iterator();
				while (iterator.hasNext()) {
					ActivityCallback callback = (ActivityCallback) iterator
							.next();
					// Each listener gets its own try, so an exception in one does not stop the
					// others or the lifecycle step; exceptions from the base call itself still
					// propagate.
					try {
						callback.OnActivityCreate(paramActivity,
								paramBundle);
					} catch (Exception ex) {
					}
				}
			}

		// The base call sits between the two phases, so before-listeners see the activity before
		// its own onCreate runs, and after-listeners see it afterwards.
		baseInstrumentation.callActivityOnCreate(paramActivity, paramBundle);
		// The field is checked again rather than reused, so if a newer install took the set
		// meanwhile, the after phase is skipped here.
		if (callbacks != null)
			synchronized (callbacks) {
				Iterator iterator = callbacks.iterator();
				while (iterator.hasNext()) {
					ActivityCallback callback = (ActivityCallback) iterator
							.next();
					try {
						callback.OnActivityAfterCreate(paramActivity,
								paramBundle);
					} catch (Exception ex) {
					}
				}
			}
	}

	/**
	 * Same before, base, after pattern as creation, using OnActivityDestroy and
	 * OnActivityAfterDestroy.
	 */
	@Override
	public final void callActivityOnDestroy(Activity paramActivity) {
		if (callbacks != null)
			synchronized (callbacks) {
				Iterator iterator = callbacks.iterator();
				while (iterator.hasNext()) {
					ActivityCallback callback = (ActivityCallback) iterator
							.next();
					try {
						callback.OnActivityDestroy(paramActivity);
					} catch (Exception ex) {
					}
				}
			}

		baseInstrumentation.callActivityOnDestroy(paramActivity);
		if (callbacks != null)
			synchronized (callbacks) {
				Iterator iterator = callbacks.iterator();
				while (iterator.hasNext()) {
					ActivityCallback callback = (ActivityCallback) iterator
							.next();
					try {
						callback.OnActivityAfterDestroy(paramActivity);
					} catch (Exception ex) {
					}
				}
			}
	}

	/**
	 * Same before, base, after pattern, passing the incoming intent to both listener phases.
	 */
	@Override
	public final void callActivityOnNewIntent(Activity paramActivity,
			Intent paramIntent) {
		if (callbacks != null)
			synchronized (callbacks) {
				Iterator iterator = callbacks.iterator();
				while (iterator.hasNext()) {
					ActivityCallback callback = (ActivityCallback) iterator
							.next();
					try {
						callback.OnActivityNewIntent(paramActivity,
								paramIntent);
					} catch (Exception ex) {
					}
				}
			}

		baseInstrumentation.callActivityOnNewIntent(paramActivity, paramIntent);
		if (callbacks != null)
			synchronized (callbacks) {
				Iterator iterator = callbacks.iterator();
				while (iterator.hasNext()) {
					ActivityCallback callback = (ActivityCallback) iterator
							.next();
					try {
						callback.OnActivityAfterNewIntent(paramActivity,
								paramIntent);
					} catch (Exception ex) {
					}
				}
			}
	}

	/**
	 * Same before, base, after pattern with the pause hooks.
	 */
	@Override
	public final void callActivityOnPause(Activity paramActivity) {
		if (callbacks != null)
			synchronized (callbacks) {
				Iterator iterator = callbacks.iterator();
				while (iterator.hasNext()) {
					ActivityCallback callback = (ActivityCallback) iterator
							.next();
					try {
						callback.OnActivityPause(paramActivity);
					} catch (Exception ex) {
					}
				}
			}

		baseInstrumentation.callActivityOnPause(paramActivity);
		if (callbacks != null)
			synchronized (callbacks) {
				Iterator iterator = callbacks.iterator();
				while (iterator.hasNext()) {
					ActivityCallback callback = (ActivityCallback) iterator
							.next();
					try {
						callback.OnActivityAfterPause(paramActivity);
					} catch (Exception ex) {
					}
				}
			}
	}

	/**
	 * Post-create, restart, restore, save and user-leaving are forwarded without notifying
	 * listeners, because the listener interface has no hooks for them.
	 */
	@Override
	public final void callActivityOnPostCreate(Activity paramActivity,
			Bundle paramBundle) {
		baseInstrumentation.callActivityOnPostCreate(paramActivity, paramBundle);
	}

	@Override
	public final void callActivityOnRestart(Activity paramActivity) {
		baseInstrumentation.callActivityOnRestart(paramActivity);
	}

	@Override
	public final void callActivityOnRestoreInstanceState(
			Activity paramActivity, Bundle paramBundle) {
		baseInstrumentation.callActivityOnRestoreInstanceState(paramActivity,
				paramBundle);
	}

	/**
	 * Same before, base, after pattern with the resume hooks.
	 */
	@Override
	public final void callActivityOnResume(Activity paramActivity) {
		if (callbacks != null)
			synchronized (callbacks) {
				Iterator iterator = callbacks.iterator();
				while (iterator.hasNext()) {
					ActivityCallback callback = (ActivityCallback) iterator
							.next();
					try {
						callback.OnActivityResume(paramActivity);
					} catch (Exception ex) {
					}
				}
			}

		baseInstrumentation.callActivityOnResume(paramActivity);
		if (callbacks != null)
			synchronized (callbacks) {
				Iterator iterator = callbacks.iterator();
				while (iterator.hasNext()) {
					ActivityCallback callback = (ActivityCallback) iterator
							.next();
					try {
						callback.OnActivityAfterResume(paramActivity);
					} catch (Exception ex) {
					}
				}
			}
	}

	@Override
	public final void callActivityOnSaveInstanceState(Activity paramActivity,
			Bundle paramBundle) {
		baseInstrumentation.callActivityOnSaveInstanceState(paramActivity,
				paramBundle);
	}

	/**
	 * Only an after phase exists for start, because the listener interface has no pre-start hook.
	 */
	@Override
	public final void callActivityOnStart(Activity paramActivity) {
		baseInstrumentation.callActivityOnStart(paramActivity);
		if (callbacks != null)
			synchronized (callbacks) {
				Iterator iterator = callbacks.iterator();
				while (iterator.hasNext()) {
					ActivityCallback callback = (ActivityCallback) iterator
							.next();
					try {
						callback.OnActivityAfterStart(paramActivity);
					} catch (Exception ex) {
					}
				}
			}
	}

	/**
	 * As with start, listeners are told only after the base stop call returns.
	 */
	@Override
	public final void callActivityOnStop(Activity paramActivity) {
		baseInstrumentation.callActivityOnStop(paramActivity);
		if (callbacks != null)
			synchronized (callbacks) {
				Iterator iterator = callbacks.iterator();
				while (iterator.hasNext()) {
					ActivityCallback callback = (ActivityCallback) iterator
							.next();
					try {
						callback.OnActivityAfterStop(paramActivity);
					} catch (Exception ex) {
					}
				}
			}
	}

	@Override
	public final void callActivityOnUserLeaving(Activity paramActivity) {
		baseInstrumentation.callActivityOnUserLeaving(paramActivity);
	}

	/**
	 * Application creation follows the same two-phase pattern, with OnApplicationCreate before the
	 * base call and OnApplicationAfterCreate after it.
	 */
	@Override
	public final void callApplicationOnCreate(Application paramApplication) {
		if (callbacks != null)
			synchronized (callbacks) {
				Iterator iterator = callbacks.iterator();
				while (iterator.hasNext()) {
					ActivityCallback callback = (ActivityCallback) iterator
							.next();
					try {
						callback.OnApplicationCreate(paramApplication);
					} catch (Exception ex) {
					}
				}
			}

		baseInstrumentation.callApplicationOnCreate(paramApplication);
		if (callbacks != null)
			synchronized (callbacks) {
				Iterator iterator = callbacks.iterator();
				while (iterator.hasNext()) {
					ActivityCallback callback = (ActivityCallback) iterator
							.next();
					try {
						callback.OnApplicationAfterCreate(paramApplication);
					} catch (Exception ex) {
					}
				}
			}
	}

	/**
	 * Status, profiling, context and menu methods from here on delegate unchanged to the base.
	 */
	@Override
	public final boolean checkMonitorHit(
			Instrumentation.ActivityMonitor paramActivityMonitor, int paramInt) {
		return baseInstrumentation.checkMonitorHit(paramActivityMonitor, paramInt);
	}

	@Override
	public final void endPerformanceSnapshot() {
		baseInstrumentation.endPerformanceSnapshot();
	}

	@Override
	public final void finish(int paramInt, Bundle paramBundle) {
		baseInstrumentation.finish(paramInt, paramBundle);
	}

	@Override
	public final Bundle getAllocCounts() {
		return baseInstrumentation.getAllocCounts();
	}

	@Override
	public final Bundle getBinderCounts() {
		return baseInstrumentation.getBinderCounts();
	}

	@Override
	public final ComponentName getComponentName() {
		return baseInstrumentation.getComponentName();
	}

	@Override
	public final Context getContext() {
		return baseInstrumentation.getContext();
	}

	@Override
	public final Context getTargetContext() {
		return baseInstrumentation.getTargetContext();
	}

	@Override
	public final boolean invokeContextMenuAction(Activity paramActivity,
			int paramInt1, int paramInt2) {
		return baseInstrumentation.invokeContextMenuAction(paramActivity,
				paramInt1, paramInt2);
	}

	@Override
	public final boolean invokeMenuActionSync(Activity paramActivity,
			int paramInt1, int paramInt2) {
		return baseInstrumentation.invokeMenuActionSync(paramActivity,
				paramInt1, paramInt2);
	}

	@Override
	public final boolean isProfiling() {
		return baseInstrumentation.isProfiling();
	}

	/**
	 * This overload is not offered to listeners; only the ClassLoader overload below can be
	 * intercepted.
	 */
	@Override
	public final Activity newActivity(Class<?> paramClass,
			Context paramContext, IBinder paramIBinder,
			Application paramApplication, Intent paramIntent,
			ActivityInfo paramActivityInfo, CharSequence paramCharSequence,
			Activity paramActivity, String paramString, Object paramObject)
			throws InstantiationException, IllegalAccessException {
		return baseInstrumentation.newActivity(paramClass, paramContext,
				paramIBinder, paramApplication, paramIntent, paramActivityInfo,
				paramCharSequence, paramActivity, paramString, paramObject);
	}

	/**
	 * Example: with listener A returning null and listener B returning activity X, the result is X
	 * and the base is never called. If every listener returns null or throws, the base creates the
	 * activity from the class loader.
	 */
	@Override
	public final Activity newActivity(ClassLoader paramClassLoader,
			String paramString, Intent paramIntent)
			throws InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		if (callbacks != null)
			synchronized (callbacks) {
				Iterator iterator = callbacks.iterator();
				while (iterator.hasNext()) {
					ActivityCallback callback = (ActivityCallback) iterator
							.next();
					try {
						// The first non-null result wins, and the return exits the synchronized
						// block and releases the lock. Because set order is undefined, when two
						// listeners both return activities, which one is used is not fixed.
						Activity temp = callback.OnNewActivity(paramString,
								paramIntent);
						if (temp != null)
							return temp;
					} catch (Exception ex) {
					}
				}
			}

		// The class loader reaches only the base; listeners see just the class name and intent.
		return baseInstrumentation.newActivity(paramClassLoader, paramString,
				paramIntent);
	}

	@Override
	public final Application newApplication(ClassLoader paramClassLoader,
			String paramString, Context paramContext)
			throws InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		// Application instantiation always goes to the base with no listener involvement, unlike
		// activity instantiation.
		Application localApplication = baseInstrumentation.newApplication(
				paramClassLoader, paramString, paramContext);
		return localApplication;
	}

	@Override
	public final void onCreate(Bundle paramBundle) {
		baseInstrumentation.onCreate(paramBundle);
	}

	@Override
	public final void onDestroy() {
		baseInstrumentation.onDestroy();
	}

	@Override
	public final boolean onException(Object paramObject,
			Throwable paramThrowable) {
		// Prints the trace to standard error first, then lets the base decide whether the
		// exception counts as handled.
		paramThrowable.printStackTrace();
		return baseInstrumentation.onException(paramObject, paramThrowable);
	}

	@Override
	public final void onStart() {
		baseInstrumentation.onStart();
	}

	@Override
	public final void removeMonitor(Instrumentation.ActivityMonitor paramActivityMonitor) {
		baseInstrumentation.removeMonitor(paramActivityMonitor);
	}

	@Override
	public final void runOnMainSync(Runnable paramRunnable) {
		baseInstrumentation.runOnMainSync(paramRunnable);
	}

	/**
	 * Key, pointer, trackball and string injection and the idle and sync helpers below simply
	 * delegate to the base.
	 */
	@Override
	public final void sendCharacterSync(int paramInt) {
		baseInstrumentation.sendCharacterSync(paramInt);
	}

	@Override
	public final void sendKeyDownUpSync(int paramInt) {
		baseInstrumentation.sendKeyDownUpSync(paramInt);
	}

	@Override
	public final void sendKeySync(KeyEvent paramKeyEvent) {
		baseInstrumentation.sendKeySync(paramKeyEvent);
	}

	@Override
	public final void sendPointerSync(MotionEvent paramMotionEvent) {
		baseInstrumentation.sendPointerSync(paramMotionEvent);
	}

	@Override
	public final void sendStatus(int paramInt, Bundle paramBundle) {
		baseInstrumentation.sendStatus(paramInt, paramBundle);
	}

	@Override
	public final void sendStringSync(String paramString) {
		baseInstrumentation.sendStringSync(paramString);
	}

	@Override
	public final void sendTrackballEventSync(MotionEvent paramMotionEvent) {
		baseInstrumentation.sendTrackballEventSync(paramMotionEvent);
	}

	@Override
	public final void setAutomaticPerformanceSnapshots() {
		baseInstrumentation.setAutomaticPerformanceSnapshots();
	}

	@Override
	public final void setInTouchMode(boolean paramBoolean) {
		baseInstrumentation.setInTouchMode(paramBoolean);
	}

	@Override
	public final void start() {
		baseInstrumentation.start();
	}

	@Override
	public final Activity startActivitySync(Intent paramIntent) {
		return baseInstrumentation.startActivitySync(paramIntent);
	}

	@Override
	public final void startAllocCounting() {
		baseInstrumentation.startAllocCounting();
	}

	@Override
	public final void startPerformanceSnapshot() {
		baseInstrumentation.startPerformanceSnapshot();
	}

	@Override
	public final void startProfiling() {
		baseInstrumentation.startProfiling();
	}

	@Override
	public final void stopAllocCounting() {
		baseInstrumentation.stopAllocCounting();
	}

	@Override
	public final void stopProfiling() {
		baseInstrumentation.stopProfiling();
	}

	@Override
	public final void waitForIdle(Runnable paramRunnable) {
		baseInstrumentation.waitForIdle(paramRunnable);
	}

	@Override
	public final void waitForIdleSync() {
		baseInstrumentation.waitForIdleSync();
	}

	@Override
	public final Activity waitForMonitor(Instrumentation.ActivityMonitor paramActivityMonitor) {
		return baseInstrumentation.waitForMonitor(paramActivityMonitor);
	}

	@Override
	public final Activity waitForMonitorWithTimeout(
			Instrumentation.ActivityMonitor paramActivityMonitor, long paramLong) {
		return baseInstrumentation.waitForMonitorWithTimeout(paramActivityMonitor,
				paramLong);
	}

	/**
	 * No-op listener: it never reacts and never supplies an activity. Because the class and all
	 * its methods are final, it cannot be extended to override individual hooks.
	 */
	public final static class ActivityCallbackAdapter implements ActivityCallback {
		@Override
		public final void OnActivityAfterCreate(Activity paramActivity,
				Bundle paramBundle) {
		}

		@Override
		public final void OnActivityAfterDestroy(Activity paramActivity) {
		}

		@Override
		public final void OnActivityAfterNewIntent(Activity paramActivity,
				Intent paramIntent) {
		}

		@Override
		public final void OnActivityAfterPause(Activity paramActivity) {
		}

		@Override
		public final void OnActivityAfterResume(Activity paramActivity) {
		}

		@Override
		public final void OnActivityAfterStart(Activity paramActivity) {
		}

		@Override
		public final void OnActivityAfterStop(Activity paramActivity) {
		}

		@Override
		public final void OnActivityCreate(Activity paramActivity,
				Bundle paramBundle) {
		}

		@Override
		public final void OnActivityDestroy(Activity paramActivity) {
		}

		@Override
		public final void OnActivityNewIntent(Activity paramActivity,
				Intent paramIntent) {
		}

		@Override
		public final void OnActivityPause(Activity paramActivity) {
		}

		@Override
		public final void OnActivityResume(Activity paramActivity) {
		}

		@Override
		public final void OnApplicationAfterCreate(Application paramApplication) {
		}

		@Override
		public final void OnApplicationCreate(Application paramApplication) {
		}

		@Override
		public final Activity OnNewActivity(String paramString,
				Intent paramIntent) {
			// Returning null makes newActivity move on to the next listener and, failing those, to
			// the base.
			return null;
		}
	}

	/**
	 * 监听
	 */
	public interface ActivityCallback {
		/**
		 * Called after the base create call returns, so the activity's own onCreate has already
		 * run with this bundle.
		 */
		void OnActivityAfterCreate(Activity activityImpl, Bundle savedInstanceState);

		/**
		 * Called after the base destroy call returns.
		 */
		void OnActivityAfterDestroy(Activity activityImpl);

		/**
		 * Called after the base new-intent call has delivered the intent to the activity.
		 */
		void OnActivityAfterNewIntent(Activity activityImpl, Intent intent);

		void OnActivityAfterPause(Activity activityImpl);

		void OnActivityAfterResume(Activity activityImpl);

		/**
		 * Called after the base start call; start has no matching before hook.
		 */
		void OnActivityAfterStart(Activity activityImpl);

		/**
		 * Called after the base stop call; stop has no matching before hook.
		 */
		void OnActivityAfterStop(Activity activityImpl);

		/**
		 * Called before the base create call, so the activity's own onCreate has not run yet.
		 */
		void OnActivityCreate(Activity activityImpl, Bundle savedInstanceState);

		/**
		 * Called before the base destroy call, while the activity has not yet been torn down.
		 */
		void OnActivityDestroy(Activity activityImpl);

		void OnActivityNewIntent(Activity activityImpl, Intent intent);

		/**
		 * Called before the base pause call; OnActivityAfterPause follows it.
		 */
		void OnActivityPause(Activity activityImpl);

		void OnActivityResume(Activity activityImpl);

		/**
		 * Called after the base application-create call returns.
		 */
		void OnApplicationAfterCreate(Application paramApplication);

		/**
		 * Called before the base application-create call.
		 */
		void OnApplicationCreate(Application paramApplication);

		/**
		 * Return a non-null activity to replace the base's instantiation, or null to defer.
		 * activityName is the class name string passed to newActivity, and exceptions thrown here
		 * count as deferring.
		 */
		Activity OnNewActivity(String activityName, Intent intent);
	}
}
