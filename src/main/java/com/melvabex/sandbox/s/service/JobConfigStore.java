/*
 * Persists the mapping from a virtual job (vuid, package and the app's job id) to a real
 * JobScheduler id, together with the app's service class name and extras. It also translates the
 * host's pending jobs back into the app's view. Configs live in a HashMap guarded by synchronizing
 * on the map itself, and the whole map is rewritten to jobs.ini after every change. The
 * constructor loads that file and moves nextRealId past every stored realId. Pending-job queries
 * keep only proxy-service jobs, cancel proxy jobs that have no stored config, and rewrite matching
 * JobInfo objects in place.
 */
package com.melvabex.sandbox.s.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Pair;

import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.s.service.AltJobManager.JobConfig;
import com.melvabex.sandbox.s.service.AltJobManager.JobId;
import com.melvabex.sandbox.utilities.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 内部使用的JobScheduler任务配置存储
 */
@TargetApi(21)
public final class JobConfigStore {
    /**
     * Written as the first int of the file; loadConfig reads it back but does not branch on its
     * value.
     */
    private final static int CONFIG_VERSION = 1;
    private static final String configFileName = "jobs.ini";

    private Context context;
    /**
     * Next real id to hand out. It starts at 1 and stays greater than every realId loaded or
     * assigned.
     */
    private int nextRealId;
    private Map<JobId, JobConfig> jobConfigs;
    private JobScheduler jobScheduler;

    private void loadConfig() {
        File configFile = LocalPackageService.getConfigPath(configFileName);
        if (configFile.exists()) {
            Parcel parcel = Parcel.obtain();
            try {
                FileInputStream inputStream = new FileInputStream(configFile);
                // Reads the whole file with a single read call. If fewer bytes come back, the load
                // ends with the map left empty, and the finally block still recycles the parcel.
                byte[] bytes = new byte[(int) configFile.length()];
                int read = inputStream.read(bytes);
                inputStream.close();
                if (read != bytes.length) {
                    return;
                }

                // unmarshall leaves the position at the end of the data, so it is reset to 0
                // before reading.
                parcel.unmarshall(bytes, 0, bytes.length);
                parcel.setDataPosition(0);

                // File layout: version int, entry count, then that many JobId and JobConfig pairs,
                // in the same order saveConfig writes them.
                int version = parcel.readInt();

                int size = parcel.readInt();
                for (int i = 0; i < size; ++i) {
                    JobId jobId = new JobId(parcel);
                    JobConfig jobConfig = new JobConfig(parcel);

                    jobConfigs.put(jobId, jobConfig);

                    // For example, stored realIds 3 and 7 leave nextRealId at 8, so new jobs never
                    // reuse an id already in the file.
                    nextRealId = Math.max(nextRealId, jobConfig.realId + 1);
                }
            } catch (Exception ex) {
                // A parse error only gets printed and ends the load; entries read before the error
                // stay in the map.
                ex.printStackTrace();
            } finally {
                parcel.recycle();
            }
        }
    }

    private JobConfigStore(Context context) {
        this.context = context;
        nextRealId = 1;
        jobConfigs = new HashMap<>();
        jobScheduler = (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        loadConfig();
    }

    /**
     * Rewrites the whole file from the current map while the callers hold the jobConfigs lock. A
     * failed write only gets printed, and the in-memory map stays as it is.
     */
    private void saveConfig() {
        File configFile = LocalPackageService.getConfigPath(configFileName);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInt(CONFIG_VERSION);
            parcel.writeInt(jobConfigs.size());
            for (Map.Entry<JobId, JobConfig> entry : jobConfigs.entrySet()) {
                entry.getKey().writeToParcel(parcel, 0);
                entry.getValue().writeToParcel(parcel, 0);
            }

            FileOutputStream outputStream = new FileOutputStream(configFile);
            outputStream.write(parcel.marshall());
            outputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Returns the removed job's real id, or -1 when no such job exists. The file is rewritten only
     * when something was removed.
     */
    public final int removeJob(int vuid, String packageName, int jobId) {
        synchronized (jobConfigs) {
            JobId targetJobId = new JobId(vuid, packageName, jobId);
            JobConfig jobConfig = jobConfigs.remove(targetJobId);
            if (jobConfig != null) {
                saveConfig();
                return jobConfig.realId;
            } else {
                return -1;
            }
        }
    }

    /**
     * An existing entry keeps its realId and takes only the new class name and extras, so
     * scheduling the same app job id again reuses the same real id. For example, the first put of
     * job 5 with nextRealId 8 returns 8, and a second put returns 8 again. The file is rewritten
     * in both cases.
     */
    public final int putJob(int vuid, String packageName, int jobId, String className, PersistableBundle extras) {
        synchronized (jobConfigs) {
            JobId targetJobId = new JobId(vuid, packageName, jobId);
            JobConfig jobConfig = jobConfigs.get(targetJobId);
            if (jobConfig == null) {
                jobConfig = new JobConfig(nextRealId++, className, extras);
                jobConfigs.put(targetJobId, jobConfig);
            } else {
                jobConfig.className = className;
                jobConfig.extras = extras;
            }

            saveConfig();

            return jobConfig.realId;
        }
    }

    /**
     * Linear scan that returns the first config with this realId, or null. The lock is reentrant,
     * so the pending-job methods can call this while holding it.
     */
    public final Pair<JobId, JobConfig> findJobByRealId(int realId) {
        synchronized (jobConfigs) {
            for (Map.Entry<JobId, JobConfig> entry : jobConfigs.entrySet()) {
                JobConfig jobConfig = entry.getValue();
                if (jobConfig.realId == realId) {
                    return new Pair<JobId, JobConfig>(entry.getKey(), entry.getValue());
                }
            }

            return null;
        }
    }

    /**
     * Drops every config for this package in this vuid and cancels each one's real job in
     * JobScheduler. The file is saved once at the end, and only if something matched.
     */
    public final void cancelJobsForPackage(int vuid, String packageName) {
        synchronized (jobConfigs) {
            boolean persist = false;
            Iterator<Map.Entry<JobId, JobConfig>> jobIterator = jobConfigs.entrySet().iterator();
            while (jobIterator.hasNext()) {
                Map.Entry<JobId, JobConfig> entry = jobIterator.next();
                JobId jobId = entry.getKey();
                if (jobId.vuid == vuid && TextUtils.equals(packageName, jobId.packageName)) {
                    jobIterator.remove();
                    jobScheduler.cancel(entry.getValue().realId);
                    persist = true;
                }
            }

            if (persist) {
                saveConfig();
            }
        }
    }

    /**
     * Jobs whose service class is JOB_PROXY_CLASSNAME are looked up by realId, and those with
     * no stored config are cancelled in the system. All other jobs are dropped from the list.
     * Returns null when nothing matches.
     */
    public final JobInfo getPendingJobInfo(int vuid, String packageName, int jobId) {
        List<JobInfo> jobInfos = jobScheduler.getAllPendingJobs();
        if (jobInfos != null) {
            synchronized (jobConfigs) {
                // Items are removed while indexing forward, so i steps back after each removal to
                // revisit the same slot. For example, removing index 2 of 5 moves the old index 3
                // into slot 2.
                for (int i = 0; i < jobInfos.size(); ++i) {
                    JobInfo jobInfo = jobInfos.get(i);
                    if (jobInfo.getService().getClassName().equals(Configuration.JOB_PROXY_CLASSNAME)) {
                        // 系统中存在但配置中没有记录的任务，直接取消
                        Pair<JobId, JobConfig> idConfigPair = findJobByRealId(jobInfo.getId());
                        if (idConfigPair == null) {
                            jobScheduler.cancel(jobInfo.getId());
                            // Remove from the list we'll return
                            jobInfos.remove(i--);
                            continue;
                        }

                        // The first proxy job matching vuid, package and app job id is returned.
                        // Proxy jobs passed over before it stay in the list but are not returned.
                        if (idConfigPair.first.vuid == vuid
                                && idConfigPair.first.packageName.equals(packageName)
                                && idConfigPair.first.jobId == jobId) {
                            // The system JobInfo is changed in place to carry the app's own job id
                            // and a component made of the app package and its stored service
                            // class.
                            com.melvabex.sandbox.r.android.app.job.JobInfo.jobId.set(jobInfo, idConfigPair.first.jobId);
                            com.melvabex.sandbox.r.android.app.job.JobInfo.service.set(jobInfo, new ComponentName(idConfigPair.first.packageName, idConfigPair.second.className));

                            return jobInfo;
                        }
                    } else {
                        // Remove from the list we'll return
                        jobInfos.remove(i--);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the host's pending list cut down to this vuid and package, with each remaining entry
     * rewritten to the app's job id and service. Stale proxy jobs met along the way are cancelled.
     * If JobScheduler returns null, null is returned.
     */
    public final List<JobInfo> getPendingJobs(int vuid, String packageName) {
        List<JobInfo> jobInfos = jobScheduler.getAllPendingJobs();
        if (jobInfos != null) {
            synchronized (jobConfigs) {
                for (int i = 0; i < jobInfos.size(); ++i) {
                    JobInfo jobInfo = jobInfos.get(i);
                    if (jobInfo.getService().getClassName().equals(Configuration.JOB_PROXY_CLASSNAME)) {
                        // 系统中存在但配置中没有记录的任务，直接取消
                        Pair<JobId, JobConfig> idConfigPair = findJobByRealId(jobInfo.getId());
                        if (idConfigPair == null) {
                            jobScheduler.cancel(jobInfo.getId());
                            // Remove from the list we'll return
                            jobInfos.remove(i--);
                            continue;
                        }

                        // Proxy jobs of other vuids or packages are removed from the returned list
                        // only; they stay scheduled in the system.
                        if (idConfigPair.first.vuid == vuid && idConfigPair.first.packageName.equals(packageName)) {
                            com.melvabex.sandbox.r.android.app.job.JobInfo.jobId.set(jobInfo, idConfigPair.first.jobId);
                            com.melvabex.sandbox.r.android.app.job.JobInfo.service.set(jobInfo, new ComponentName(idConfigPair.first.packageName, idConfigPair.second.className));
                        } else {
                            // Remove from the list we'll return
                            jobInfos.remove(i--);
                        }
                    } else {
                        // Remove from the list we'll return
                        jobInfos.remove(i--);
                    }
                }
            }
        }

        return jobInfos;
    }
}
