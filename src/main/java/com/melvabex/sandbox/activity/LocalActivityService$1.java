package com.melvabex.sandbox.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;

import com.melvabex.sandbox.r.android.app.ContextImpl;
import com.melvabex.sandbox.r.com.android.internal.R_ALT;

/**
 * 内部接口实现：监听Activity生命周期变化
 */
final class LocalActivityService$1 implements InstrumentationDelegate.ActivityCallback {
    private LocalActivityService service;

    LocalActivityService$1(LocalActivityService localActivityService) {
        this.service = localActivityService;
    }

    @Override
    public final void OnActivityAfterCreate(Activity activity, Bundle bundle) {
    }

    @Override
    public final void OnActivityAfterDestroy(Activity activity) {
    }

    @Override
    public final void OnActivityAfterNewIntent(Activity activity, Intent intent) {
    }

    /**
     * Undoes the registration made after resume, keyed by activityKey.
     * removeOnGlobalLayoutListener exists only from API 16, hence the older name below that.
     * Failures are swallowed.
     */
    @Override
    public final void OnActivityAfterPause(Activity activity) {
        try {
            ViewTreeObserver.OnGlobalLayoutListener remove = this.service.layoutListeners.remove(LocalActivityService.activityKey(activity));
            if (remove != null) {
                View decorView = activity.getWindow().getDecorView();
                if (Build.VERSION.SDK_INT < 16) {
                    decorView.getViewTreeObserver().removeGlobalOnLayoutListener(remove);
                } else {
                    decorView.getViewTreeObserver().removeOnGlobalLayoutListener(remove);
                }
            }
        } catch (Throwable th) {
        }
    }

    @Override
    public final void OnActivityAfterResume(Activity activity) {
        // Each resume adds a new listener. The removal after pause keeps at most one per activity
        // key.
        try {
            View decorView = activity.getWindow().getDecorView();
            activity.getComponentName();
            LocalActivityService$1$1 listener = new LocalActivityService$1$1(decorView);
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            this.service.layoutListeners.put(LocalActivityService.activityKey(activity), listener);
        } catch (Throwable th) {
        }
    }

    @Override
    public final void OnActivityAfterStart(Activity activity) {
    }

    @Override
    public final void OnActivityAfterStop(Activity activity) {
    }

    @Override
    public final void OnActivityCreate(Activity activity, Bundle bundle) {
        // Runs before the activity's own onCreate, so the theme set here applies before its
        // content view is inflated.
        Context baseContext = activity.getBaseContext();
        Context context = ContextImpl.getImpl.invoke(baseContext);
        LocalActivityService.fixContextPackage(context, activity.getPackageName());

        /// M： 设置Activity的Theme
        /// @{
        ActivityInfo activityInfo = com.melvabex.sandbox.r.android.app.Activity.mActivityInfo.get(activity);
        // Theme 0 means the record names none, so the default is kept.
        if (activityInfo != null && activityInfo.theme != 0) {
            activity.setTheme(activityInfo.theme);
        }
        // The styled attributes must be recycled after reading.
        TypedArray obtainStyledAttributes = activity.obtainStyledAttributes(R_ALT.styleable.Window.get());
        if (obtainStyledAttributes != null) {
            if (obtainStyledAttributes.getBoolean(R_ALT.styleable.Window_windowShowWallpaper.get(), false)) {
                activity.getWindow().setBackgroundDrawable(WallpaperManager.getInstance(activity).getDrawable());
            }
            obtainStyledAttributes.recycle();
        }
        /// @}

        if (!this.service.hasProxied) {
            // Done only while service.hasProxied is false.
            LocalActivityService.handleFirstActivityCreate(this.service);
            this.service.reportFirstActivity(activity.getComponentName());
        }

        /// M：保存Activity到环境表
        /// @{
        IBinder iBinder = com.melvabex.sandbox.r.android.app.Activity.mToken.get(activity);
        // Records are keyed by the activity token; an activity without a record is left untracked
        // here.
        LocalActivityService.ActivityRecord activityRecord = this.service.activityRecords.get(iBinder);
        if (activityRecord != null) {
            activityRecord.activity = activity;
        }
        /// @}

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent launchIntent = activity.getIntent();
            ApplicationInfo appInfo = context.getApplicationInfo();
            // A task icon is set only for the task root, and only on API 21+, where
            // TaskDescription exists.
            if (launchIntent != null && activity.isTaskRoot()) {
                // An icon that is not a BitmapDrawable throws ClassCastException here. The
                // delegate swallows it and the task description is skipped.
                Bitmap bitmap = ((BitmapDrawable) appInfo.loadIcon(activity.getPackageManager())).getBitmap();
                activity.setTaskDescription(new ActivityManager.TaskDescription(null, bitmap));
            }
        }
    }

    @Override
    public final void OnActivityDestroy(Activity activity) {
        IBinder iBinder = com.melvabex.sandbox.r.android.app.Activity.mToken.get(activity);
        // Runs before the base onDestroy, so the record is gone before the activity's own
        // onDestroy.
        if (iBinder != null) {
            this.service.activityRecords.remove(iBinder);

            this.service.reportActivityDestroy(iBinder);
        }
    }

    @Override
    public final void OnActivityNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public final void OnActivityPause(Activity activity) {
        this.service.reportActivityPause(activity.getComponentName());
    }

    @Override
    public final void OnActivityResume(Activity activity) {
        this.service.reportActivityResume(activity.getComponentName());
    }

    @Override
    public final void OnApplicationAfterCreate(Application application) {
    }

    @Override
    public final void OnApplicationCreate(Application application) {
    }

    @Override
    public final Activity OnNewActivity(String str, Intent intent) {
        return null;
    }
}
