package com.melvabex.sandbox.hook;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.melvabex.sandbox.activity.LocalActivityService;
import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.utilities.Configuration;

import java.lang.reflect.Method;

@TargetApi(value = 21)
public final class JobSchedulerHook extends ServiceHookHandler {
    private static String jobServiceName = "jobscheduler";

    protected JobSchedulerHook(Context context, IInterface iInterface) {
        super(context, iInterface, jobServiceName);
    }

    static final class CancelAllJobsHook extends MethodHook {
        private CancelAllJobsHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            // The local job records are cleared first, and the real cancelAll still goes through
            // afterwards.
            LocalActivityService.getInstance().cancelAllJobs();
            return super.beforeInvoke(receiver, method, args, hostContext);
        }
    }

    static final class CancelJobHook extends MethodHook {
        private CancelJobHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] objects, Context context) {
            // For an Integer id, the id sent on to the service is the one cancelJob returns for
            // it, not the app's own id. Other argument shapes are not touched.
            if (!(objects == null || objects.length <= 0 || !(objects[0] instanceof Integer))) {
                int id = (Integer) objects[0];
                objects[0] = LocalActivityService.getInstance().cancelJob(id);
            }
            return super.beforeInvoke(receiver, method, objects, context);
        }
    }

    static final class GetAllPendingJobsHook extends MethodHook {
        private GetAllPendingJobsHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            // Answered from LocalActivityService on every call, whatever the arguments, so the
            // system list is never consulted.
            setResult(LocalActivityService.getInstance().getAllPendingJobs());
            return true;
        }
    }

    static final class GetPendingJobHook extends MethodHook {
        private GetPendingJobHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            // Only an Integer id is answered locally. Any other argument shape falls back to the
            // default handling.
            if (args != null && args.length > 0 && (args[0] instanceof Integer)) {
                setResult(LocalActivityService.getInstance().getPendingJob(((Integer) args[0]).intValue()));
                return true;
            }
            return super.beforeInvoke(receiver, method, args, hostContext);
        }
    }

    static final class ScheduleJobHook extends MethodHook {
        private ScheduleJobHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            if (args != null && args.length > 0 && args[0] instanceof JobInfo) {
                JobInfo info = (JobInfo) args[0];
                // Give the job a locally assigned id and route it through the proxy job service.
                int jobId = LocalActivityService.getInstance().scheduleJob(info);
                com.melvabex.sandbox.r.android.app.job.JobInfo.jobId.set(info, jobId);
                com.melvabex.sandbox.r.android.app.job.JobInfo.service.set(info,
                        new ComponentName(AltClientImpl.getHostedPackage(), Configuration.JOB_PROXY_CLASSNAME));
                // Returns false instead of the super result. A call without a JobInfo first
                // argument takes the default path.
                return false;
            }
            return super.beforeInvoke(receiver, method, args, hostContext);
        }
    }

    class JobProxyHook extends MethodHook {
        private JobSchedulerHook owner;

        private JobProxyHook() {
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            if (args != null) {
                // Only the first String argument is replaced. Calls with no String argument pass
                // unchanged.
                int i = ServiceHookHandler.indexOfInstance(args, String.class, 0);
                if (i >= 0) {
                    args[i] = AltClientImpl.getHostedPackage();
                }
            }
            return super.beforeInvoke(receiver, method, args, hostContext);
        }
    }

    @Override
    protected final void installHandlers() {
        handlers.put("schedule", new ScheduleJobHook());
        handlers.put("cancel", new CancelJobHook());
        handlers.put("cancelAll", new CancelAllJobsHook());
        handlers.put("getAllPendingJobs", new GetAllPendingJobsHook());
        // scheduleAsPackage and getPendingJob are hooked from API 24, and enqueue from 26. Below
        // API 21 no hooks are installed at all.
        if (Build.VERSION.SDK_INT >= 24) {
            handlers.put("scheduleAsPackage", new JobProxyHook());
            handlers.put("getPendingJob", new GetPendingJobHook());
        }
        if (Build.VERSION.SDK_INT >= 26) {
            handlers.put("enqueue", new EnqueueJobHook());
        }
    }

    @Override
    protected final boolean shouldInstallHooks() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Adds nothing of its own, so enqueue gets the same first-String rewrite as scheduleAsPackage.
     */
    final class EnqueueJobHook extends JobProxyHook {
        private JobSchedulerHook owner;
    }
}
