/*
 * Keeps a lasting map from each sandboxed job's identity (vuid, package name, job id) to a
 * host-side config that holds the host job id ("realId"), the job's class name and its extras, and
 * stores it as a marshalled Parcel in a config file. The Context constructor creates the map, gets
 * the JobScheduler and loads the saved file. Each change to the map is written back while the
 * map's own lock is held. Pending-job queries read every host job, keep those aimed at the proxy
 * service, cancel any that have no config, and rewrite each kept job's id and service into the
 * guest's values. Unrelated helpers cache a .vdex file's bytes, name launch modes and write a
 * properties file that forces the system WebView.
 */
package com.melvabex.sandbox.core.hook.oem;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Pair;

import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.c.proxy.ProviderProxy;
import com.melvabex.sandbox.s.service.AltJobManager;
import com.melvabex.sandbox.utilities.Configuration;
import com.melvabex.sandbox.utilities.MachineUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

@TargetApi(21)
public final class PendingJobStore {
    /**
     * Resolved through LocalPackageService.getConfigPath by both loadJobs and saveJobs, so the two
     * always read and write the same file.
     */
    private static final String JOBS_CONFIG_FILE = "jobs.ini";
    private static final int VERSION = 1;
    private static final String VDEX_TAG = "VdexProvider";
    private Context context;
    private String className;
    private Intent intent;
    private JobScheduler jobScheduler;
    /**
     * Keyed by the guest's job identity; the map object is also the lock for every read and write
     * of it, including the scans in the pending-job queries.
     */
    private Map<AltJobManager.JobId, AltJobManager.JobConfig> jobConfigs;
    private byte[] vdexBytes;
    private boolean vdexLoaded;
    private File vdexFile;
    /**
     * The next host job id to hand out. It starts at 1 and, after loading, is one more than the
     * largest stored realId, e.g. stored realIds 1 and 4 give 5.
     */
    private int nextRealId;
    private int launchMode;
    private List<ProviderProxy> providers;
    private int taskId;
    private int userId;

    public PendingJobStore() {
    }

    /**
     * Fills only these task fields and an empty provider list; the job and vdex fields keep their
     * default values.
     */
    private PendingJobStore(int taskId, int userId, String componentClassName, int launchMode, Intent raw) {
        this.taskId = taskId;
        this.userId = userId;
        this.className = componentClassName;
        this.launchMode = launchMode;
        this.intent = raw;
        this.providers = new ArrayList();
    }

    /**
     * jobConfigs must exist before loadJobs runs, because loading puts entries into it;
     * "jobscheduler" is the value of Context.JOB_SCHEDULER_SERVICE.
     */
    private PendingJobStore(Context context) {
        this.context = context;
        this.nextRealId = 1;
        this.jobConfigs = new HashMap<>();
        this.jobScheduler = (JobScheduler) this.context.getSystemService("jobscheduler");
        loadJobs();
    }

    /**
     * Builds the sibling .vdex path by dropping only the last extension: "/x/base.odex" becomes
     * "/x/base.vdex", "a.b.odex" becomes "a.b.vdex", and a name with no dot such as "classes"
     * becomes "classes.vdex".
     */
    private PendingJobStore(File file) {
        this.vdexBytes = null;
        this.vdexLoaded = false;
        File parentFile = file.getAbsoluteFile().getParentFile();
        String name = file.getName();
        int idx = name.lastIndexOf('.');
        String baseName = idx != -1 ? name.substring(0, idx) : name;
        this.vdexFile = new File(parentFile, baseName + ".vdex");
    }

    /**
     * Takes the ActivityInfo launch mode constants; any other value gives "Unknown".
     */
    private static String launchModeName(int mode) {
        switch (mode) {
            case ActivityInfo.LAUNCH_MULTIPLE:
                return "Standard";
            case ActivityInfo.LAUNCH_SINGLE_TOP:
                return "SingleTop";
            case ActivityInfo.LAUNCH_SINGLE_TASK:
                return "SingleTask";
            case ActivityInfo.LAUNCH_SINGLE_INSTANCE:
                return "SingleInstance";
            default:
                return "Unknown";
        }
    }

    // Reads the .vdex file once (Android O and later) and caches its bytes.
    private byte[] loadVdexBytes() {
        // vdexLoaded is set even when the version check, the existence check or the read fails, so
        // a null result is cached and the file is not tried again.
        if (!this.vdexLoaded) {
            if (MachineUtils.isAndroid_O() && this.vdexFile.exists()) {
                FileInputStream stream = null;
                FileChannel channel = null;
                try {
                    stream = new FileInputStream(this.vdexFile);
                    channel = stream.getChannel();
                    // Maps the whole file read-only and copies it into a heap array, so the cached
                    // bytes do not depend on the channel after it is closed.
                    MappedByteBuffer mappedByteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                    this.vdexBytes = new byte[mappedByteBuffer.remaining()];
                    mappedByteBuffer.get(this.vdexBytes, 0, this.vdexBytes.length);
                } catch (Exception e) {
                } finally {
                    // The channel and the stream are each closed on their own, and an error while
                    // closing is ignored, so one failed close does not skip the other.
                    if (channel != null) {
                        try {
                            channel.close();
                        } catch (Exception e) {
                        }
                    }
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            this.vdexLoaded = true;
        }
        return this.vdexBytes;
    }

    /**
     * Returns the host id to schedule under. An existing entry keeps its realId and only has its
     * class name and extras replaced, so scheduling the same guest job again reuses one host id.
     * Every call rewrites the whole file.
     */
    private int putJobConfig(int vuid, String packageName, int jobId, String className, PersistableBundle extras) {
        int intValue;
        synchronized (this.jobConfigs) {
            AltJobManager.JobId jobIdObj = new AltJobManager.JobId(vuid, packageName, jobId);
            AltJobManager.JobConfig jobConfig = this.jobConfigs.get(jobIdObj);
            if (jobConfig == null) {
                jobConfig = new AltJobManager.JobConfig(this.nextRealId, className, extras);
                // The counter moves only when a new identity is added, so updates leave gaps in no
                // sequence.
                this.nextRealId++;
                this.jobConfigs.put(jobIdObj, jobConfig);
            } else {
                jobConfig.className = className;
                jobConfig.extras = extras;
            }
            saveJobs();
            intValue = jobConfig.realId;
        }
        return intValue;
    }

    /**
     * Returns the removed entry's realId so the caller can cancel that host job, or -1 when the
     * identity is unknown; the file is rewritten only when an entry was removed.
     */
    private int removeJob(int vuid, String packageName, int jobId) {
        int intValue;
        synchronized (this.jobConfigs) {
            AltJobManager.JobId jobIdObj = new AltJobManager.JobId(vuid, packageName, jobId);
            AltJobManager.JobConfig jobConfig = this.jobConfigs.remove(jobIdObj);
            if (jobConfig == null) {
                intValue = -1;
            } else {
                saveJobs();
                intValue = jobConfig.realId;
            }
        }
        return intValue;
    }

    /**
     * Filters the scheduler's own returned list in place and returns it; a null list from the
     * scheduler is returned as null.
     */
    private List<JobInfo> filterPendingJobs(int vuid, String packageName) {
        List<JobInfo> jobs = this.jobScheduler.getAllPendingJobs();
        if (jobs != null) {
            synchronized (this.jobConfigs) {
                int i = 0;
                while (i < jobs.size()) {
                    JobInfo jobInfo = jobs.get(i);
                    // Entries whose service is not the proxy class are dropped from the result
                    // without a config lookup.
                    if (!jobInfo.getService().getClassName().equals(Configuration.JOB_PROXY_CLASSNAME)) {
                        // Decrementing before the loop's i++ keeps the index on the element that
                        // slid into this slot after the removal.
                        jobs.remove(i--);
                    } else {
                        Pair<AltJobManager.JobId, AltJobManager.JobConfig> jobConfigPair = findConfigByRealId(jobInfo.getId());
                        if (jobConfigPair == null) {
                            // A proxy job with no matching config is cancelled on the host as a
                            // side effect of listing, so orphans are cleared on later queries.
                            this.jobScheduler.cancel(jobInfo.getId());
                            jobs.remove(i--);
                        } else if (jobConfigPair.first.vuid != vuid || !jobConfigPair.first.packageName.equals(packageName)) {
                            jobs.remove(i--);
                        } else {
                            // Rewrites the host job so the caller sees its own job id and a
                            // component in its own package instead of the realId and the proxy
                            // class.
                            com.melvabex.sandbox.r.android.app.job.JobInfo.jobId.set(jobInfo, jobConfigPair.first.jobId);
                            com.melvabex.sandbox.r.android.app.job.JobInfo.service.set(jobInfo, new ComponentName(jobConfigPair.first.packageName, jobConfigPair.second.className));
                        }
                    }
                    i++;
                }
            }
        }
        return jobs;
    }

    /**
     * Linear scan over all entries, returning the first with this realId or null. The lock is
     * reentrant, so the callers already holding it do not block.
     */
    private Pair<AltJobManager.JobId, AltJobManager.JobConfig> findConfigByRealId(int realId) {
        synchronized (this.jobConfigs) {
            for (Map.Entry<AltJobManager.JobId, AltJobManager.JobConfig> entry : this.jobConfigs.entrySet()) {
                if (entry.getValue().realId == realId) {
                    return new Pair<>(entry.getKey(), entry.getValue());
                }
            }
            return null;
        }
    }

    /**
     * Works like filterPendingJobs but stops at the first match, so only orphans met before the
     * match are cancelled. Returns null both when nothing matches and when the scheduler returns
     * null.
     */
    private JobInfo findPendingJob(int vuid, String packageName, int jobId) {
        List<JobInfo> jobs = this.jobScheduler.getAllPendingJobs();
        if (jobs != null) {
            synchronized (this.jobConfigs) {
                int i = 0;
                while (i < jobs.size()) {
                    JobInfo jobInfo = jobs.get(i);
                    if (!jobInfo.getService().getClassName().equals(Configuration.JOB_PROXY_CLASSNAME)) {
                        jobs.remove(i--);
                    } else {
                        Pair<AltJobManager.JobId, AltJobManager.JobConfig> jobConfigPair = findConfigByRealId(jobInfo.getId());
                        if (jobConfigPair == null) {
                            this.jobScheduler.cancel(jobInfo.getId());
                            jobs.remove(i--);
                        } else if (jobConfigPair.first.vuid == vuid && jobConfigPair.first.packageName.equals(packageName) && jobConfigPair.first.jobId == jobId) {
                            com.melvabex.sandbox.r.android.app.job.JobInfo.jobId.set(jobInfo, jobConfigPair.first.jobId);
                            com.melvabex.sandbox.r.android.app.job.JobInfo.service.set(jobInfo, new ComponentName(jobConfigPair.first.packageName, jobConfigPair.second.className));
                            return jobInfo;
                        }
                    }
                    i++;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Drops every config for this vuid and package and cancels its host job by realId;
     * TextUtils.equals treats two nulls as equal. The file is saved once, and only if at least one
     * entry was removed.
     */
    private void cancelJobs(int vuid, String packageName) {
        synchronized (this.jobConfigs) {
            Iterator<Map.Entry<AltJobManager.JobId, AltJobManager.JobConfig>> iterator = this.jobConfigs.entrySet().iterator();
            boolean removed = false;
            while (iterator.hasNext()) {
                Map.Entry<AltJobManager.JobId, AltJobManager.JobConfig> entry = iterator.next();
                AltJobManager.JobId jobId = entry.getKey();
                if (jobId.vuid == vuid && TextUtils.equals(packageName, jobId.packageName)) {
                    iterator.remove();
                    this.jobScheduler.cancel(entry.getValue().realId);
                    removed = true;
                }
            }
            if (removed) {
                saveJobs();
            }
        }
    }

    /**
     * Expected layout, as saveJobs writes it: an int format number, an int count, then count pairs
     * of JobId and JobConfig. A missing file leaves the map empty and nextRealId at 1.
     */
    private void loadJobs() {
        File file = LocalPackageService.getConfigPath(JOBS_CONFIG_FILE);
        if (file.exists()) {
            Parcel parcel = Parcel.obtain();
            try {
                try {
                    FileInputStream fis = new FileInputStream(file);
                    // The whole file is read in one call; a short read abandons loading and leaves
                    // the map empty.
                    byte[] bytes = new byte[(int) file.length()];
                    int read = fis.read(bytes);
                    fis.close();
                    if (read != bytes.length) {
                        parcel.recycle();
                        return;
                    }
                    parcel.unmarshall(bytes, 0, bytes.length);
                    parcel.setDataPosition(0);
                    int storedVersion = parcel.readInt();
                    int jobsNum = parcel.readInt();
                    for (int i = 0; i < jobsNum; i++) {
                        AltJobManager.JobId jobId = new AltJobManager.JobId(parcel);
                        AltJobManager.JobConfig jobConfig = new AltJobManager.JobConfig(parcel);
                        this.jobConfigs.put(jobId, jobConfig);
                        // Keeps new ids above every stored one, e.g. nextRealId 1 with stored
                        // realIds 3 then 2 ends at 4.
                        this.nextRealId = Math.max(this.nextRealId, jobConfig.realId + 1);
                    }
                    parcel.recycle();
                } catch (Exception e) {
                    // A parse error is printed, and entries already put before it stay in the map.
                    e.printStackTrace();
                    parcel.recycle();
                }
            } catch (Throwable th) {
                parcel.recycle();
                throw th;
            }
        }
    }

    /**
     * Drops only the last extension: "jobs.ini" gives "jobs", "a.b.c" gives "a.b", and "README"
     * stays as is.
     */
    private static String stripExtension(String name) {
        int idx = name.lastIndexOf('.');
        return idx != -1 ? name.substring(0, idx) : name;
    }

    /**
     * All shown callers call this inside the jobConfigs lock. It writes a new Parcel of the full
     * map over the file each time instead of appending.
     */
    private void saveJobs() {
        File file = LocalPackageService.getConfigPath(JOBS_CONFIG_FILE);
        Parcel parcel = Parcel.obtain();
        try {
            try {
                // The first int is the format number that loadJobs reads back before the count.
                parcel.writeInt(1);
                parcel.writeInt(this.jobConfigs.size());
                for (Map.Entry<AltJobManager.JobId, AltJobManager.JobConfig> entry : this.jobConfigs.entrySet()) {
                    entry.getKey().writeToParcel(parcel, 0);
                    entry.getValue().writeToParcel(parcel, 0);
                }
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(parcel.marshall());
                fos.close();
                parcel.recycle();
            } catch (Exception e) {
                e.printStackTrace();
                parcel.recycle();
            }
        } catch (Throwable th) {
            parcel.recycle();
            throw th;
        }
    }

    private void dumpState(StringBuffer buf) {
        if (buf == null) {
            for (int i = 0; i < this.providers.size(); i++) {
                ProviderProxy provider = this.providers.get(i);
            }
        }
    }

    // Makes TBS use the system WebView.
    private static void forceSystemWebview(Context ctx) {
        // getDir creates or opens a private app directory for "tbs"; the nested "core_private"
        // folder is created if it is missing.
        File coreDir = new File(ctx.getDir("tbs", Context.MODE_PRIVATE), "core_private");
        if (!coreDir.exists()) {
            coreDir.mkdirs();
        }
        File confPath = new File(coreDir, "debug.conf");
        Properties props = new Properties();
        try {
            // Existing properties are loaded first so other keys survive the rewrite; a missing or
            // unreadable file is ignored and the write starts from an empty set.
            FileInputStream fileInputStream = new FileInputStream(confPath);
            props.load(fileInputStream);
            fileInputStream.close();
        } catch (Exception e) {
        }
        // Only these two keys are set, each to "true"; all other loaded keys are stored back
        // unchanged.
        props.setProperty("setting_forceUseSystemWebview", Boolean.toString(true));
        props.setProperty("result_systemWebviewForceUsed", Boolean.toString(true));
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(confPath);
            props.store(fileOutputStream, null);
            fileOutputStream.close();
        } catch (Exception e2) {
        }
    }

    /**
     * Same rewrite as forceSystemWebview, but done only when the context's package name equals
     * this literal; for any other package nothing is written.
     */
    private static void forceSystemWebviewForWeChat(Context ctx) {
        if ("com.tencent.mm".equals(ctx.getPackageName())) {
            File coreDir = new File(ctx.getDir("tbs", Context.MODE_PRIVATE), "core_private");
            if (!coreDir.exists()) {
                coreDir.mkdirs();
            }
            File confPath = new File(coreDir, "debug.conf");
            Properties props = new Properties();
            try {
                FileInputStream fileInputStream = new FileInputStream(confPath);
                props.load(fileInputStream);
                fileInputStream.close();
            } catch (Exception e) {
            }
            props.setProperty("setting_forceUseSystemWebview", Boolean.toString(true));
            props.setProperty("result_systemWebviewForceUsed", Boolean.toString(true));
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(confPath);
                props.store(fileOutputStream, null);
                fileOutputStream.close();
            } catch (Exception e2) {
            }
        }
    }
}
