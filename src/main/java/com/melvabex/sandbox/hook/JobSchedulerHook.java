package com.melvabex.sandbox.hook;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ParceledListSlice;
import android.os.Build;
import android.os.IInterface;

import com.melvabex.sandbox.activity.LocalActivityService;
import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.utilities.Configuration;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;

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
            // it, not the app's own id. Other argument shapes are not touched. From API 34 a
            // namespace comes first, so the id is looked up by type.
            int i = ServiceHookHandler.indexOfInstance(objects, Integer.class, 0);
            if (i >= 0) {
                int id = (Integer) objects[i];
                objects[i] = LocalActivityService.getInstance().cancelJob(id);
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
            // system list is never consulted. The list is put in the shape the method returns:
            // ParceledListSlice from API 26, a map by namespace (null = default) from API 34.
            Object jobs = LocalActivityService.getInstance().getAllPendingJobs();
            if (jobs instanceof List && method.getReturnType() != List.class) {
                jobs = new ParceledListSlice<>((List<JobInfo>) jobs);
                if (method.getReturnType() == Map.class) {
                    jobs = Collections.singletonMap(null, jobs);
                }
            }
            setResult(jobs);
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
            int i = ServiceHookHandler.indexOfInstance(args, Integer.class, 0);
            if (i >= 0) {
                setResult(LocalActivityService.getInstance().getPendingJob(((Integer) args[i]).intValue()));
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
            int i = ServiceHookHandler.indexOfInstance(args, JobInfo.class, 0);
            if (i >= 0) {
                JobInfo info = (JobInfo) args[i];
                // Give the job a locally assigned id and route it through the proxy job service.
                int jobId = LocalActivityService.getInstance().scheduleJob(info);
                com.melvabex.sandbox.r.android.app.job.JobInfo.jobId.set(info, jobId);
                com.melvabex.sandbox.r.android.app.job.JobInfo.service.set(info,
                        new ComponentName(AltClientImpl.getHostedPackage(), Configuration.JOB_PROXY_CLASSNAME));
                // Returns false instead of the super result. A call without a JobInfo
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
                // Only the first String argument after the JobInfo is replaced (a namespace may
                // come first from API 34). Calls with no such argument pass unchanged.
                int i = ServiceHookHandler.indexOfInstance(args, String.class, ServiceHookHandler.indexOfInstance(args, JobInfo.class, 0) + 1);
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
        handlers.put("getAllPendingJobsInNamespace", new GetAllPendingJobsHook());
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
