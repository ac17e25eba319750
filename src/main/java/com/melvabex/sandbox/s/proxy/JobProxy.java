package com.melvabex.sandbox.s.proxy;

import android.app.job.IJobService;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Pair;
import android.util.SparseArray;

import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.AltJobManager;

import java.lang.reflect.Field;

/**
 * The JobService every virtual app's job is scheduled under. It maps the real job id back to the
 * app's job and runs the app's own JobService, bound in the sandbox, with the app's job id.
 */
public class JobProxy extends JobService {
    private final SparseArray<JobSession> sessions = new SparseArray<>();

    @Override
    public boolean onStartJob(JobParameters params) {
        AltActivityManager activityManager = AltActivityManager.getInstance(this);
        Pair<AltJobManager.JobId, AltJobManager.JobConfig> job = activityManager.getJobId(params.getJobId());
        if (job == null) {
            return false;
        }
        JobSession session = new JobSession(copyWithJobId(params, job.first.jobId));
        Intent intent = new Intent().setComponent(new ComponentName(job.first.packageName, job.second.className));
        if (!activityManager.bindServiceAsUser(job.first.vuid, intent, session, BIND_AUTO_CREATE)) {
            return false;
        }
        synchronized (sessions) {
            sessions.put(params.getJobId(), session);
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        JobSession session;
        synchronized (sessions) {
            session = sessions.get(params.getJobId());
            sessions.remove(params.getJobId());
        }
        if (session != null) {
            session.stop();
            getApplicationContext().unbindService(session);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        synchronized (sessions) {
            for (int i = 0; i < sessions.size(); i++) {
                getApplicationContext().unbindService(sessions.valueAt(i));
            }
            sessions.clear();
        }
        super.onDestroy();
    }

    /** The app sees its own job id; the system callback binder stays, so jobFinished reaches the real job. */
    private static JobParameters copyWithJobId(JobParameters params, int jobId) {
        Parcel parcel = Parcel.obtain();
        try {
            params.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            JobParameters copy = JobParameters.CREATOR.createFromParcel(parcel);
            Field field = JobParameters.class.getDeclaredField("jobId");
            field.setAccessible(true);
            field.setInt(copy, jobId);
            return copy;
        } catch (Exception e) {
            return params;
        } finally {
            parcel.recycle();
        }
    }

    static final class JobSession implements ServiceConnection {
        private final JobParameters params;
        private IJobService jobService;

        JobSession(JobParameters params) {
            this.params = params;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            jobService = IJobService.Stub.asInterface(service);
            try {
                jobService.startJob(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            jobService = null;
        }

        void stop() {
            if (jobService != null) {
                try {
                    jobService.stopJob(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
