/*
 * Maps each sandboxed app's job key (vuid, package, job id) to a host job id and config, keeps
 * that table in a map, and persists it to jobs.ini as a marshalled Parcel. Put, remove and cancel
 * change the map under a lock on jobConfigs and then rewrite the whole file. The Context
 * constructor loads the file first, so new host ids continue above the stored ones. The
 * pending-job lookups read the host JobScheduler's jobs, keep proxy-service jobs, map them back to
 * the app's id and service, and cancel unmapped ones. A File-built instance lazily reads a sibling
 * .vdex file into memory.
 */
package com.melvabex.sandbox.activity;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Pair;

import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.AltJobManager;
import com.melvabex.sandbox.s.service.DeviceIdentity;
import com.melvabex.sandbox.utilities.Configuration;
import com.melvabex.sandbox.utilities.MachineUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class PersistentJobManager implements LocalServiceManager.BinderAdapter {

    /**
     * Written as the first int of jobs.ini; loadConfig reads it back but does not compare it.
     */
    private static final int FORMAT_VERSION = 1;
    private static final String CONFIG_FILE = "jobs.ini";
    private LocalServiceManager serviceManager;
    private static final String LOG_TAG = "VdexProvider";

    private Context context;
    /**
     * Next host job id to hand out; starts at 1 and is raised by loadConfig past every stored
     * realId so new ids don't collide with persisted ones.
     */
    private int nextRealId;

    /**
     * Keyed by the app's own job identity; also the monitor that every method here locks before
     * touching the map or nextRealId.
     */
    private Map<AltJobManager.JobId, AltJobManager.JobConfig> jobConfigs;
    private JobScheduler jobScheduler;
    private DeviceIdentity jobService;
    private IBinder remoteBinder;
    private boolean initialized;

    private int counter;

    private IBinder binder;

    public AltActivityManager.ProcessRecord record;
    public ComponentName component;
    public String className;
    public int userId;

    private static BroadcastReceiver createReceiverStub() {
        return new StubReceiver();
    }

    private static Service createServiceStub() {
        return new StubService();
    }

    public PersistentJobManager() {
    }

    private PersistentJobManager(Context context) {
        this.context = context;
        nextRealId = 1;
        jobConfigs = new HashMap<>();
        jobScheduler = (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Runs before the instance is used, so nextRealId already sits above every persisted
        // realId.
        loadConfig();
    }

    private PersistentJobManager(IBinder binder) {
        this.binder = binder;
    }

    private PersistentJobManager(AltActivityManager.ProcessRecord record, ComponentName component, String className, int userId) {
        this.record = record;
        this.component = component;
        this.className = className;
        this.userId = userId;
    }

    /**
     * Derives the sibling vdex path by replacing the last extension, e.g.
     * "/d/base.apk" becomes "/d/base.vdex"; a name without a dot just gets ".vdex" appended.
     */
    private PersistentJobManager(File file) {
        File parentFile = file.getAbsoluteFile().getParentFile();
        String name = file.getName();
        int dotIndex = name.lastIndexOf('.');
        if (dotIndex != -1) {
            name = name.substring(0, dotIndex);
        }

        this.vdexFile = new File(parentFile, name + ".vdex");
    }


    /**
     * Returns the realId of the removed mapping, or -1 when the key had none; the file is
     * rewritten only when something was actually removed.
     */
    private int removeJobConfig(int vuid, String appPackage, int jobId) {
        synchronized (jobConfigs) {
            AltJobManager.JobId id = new AltJobManager.JobId(vuid, appPackage, jobId);
            AltJobManager.JobConfig config = jobConfigs.remove(id);
            if (config != null) {
                saveConfig();
                return config.realId;
            } else {
                return -1;
            }
        }
    }

    /**
     * A new key gets a fresh realId, e.g. with nextRealId at 5 it gets 5 and the counter moves to
     * 6; an existing key keeps its realId and only its service class name and extras are replaced.
     * The file is rewritten in both cases.
     */
    private int putJobConfig(int vuid, String appPackage, int jobId, String jobServiceName, PersistableBundle persistableBundle) {
        synchronized (jobConfigs) {
            AltJobManager.JobId id = new AltJobManager.JobId(vuid, appPackage, jobId);
            AltJobManager.JobConfig config = jobConfigs.get(id);
            if (config == null) {
                config = new AltJobManager.JobConfig(nextRealId++, jobServiceName, persistableBundle);
                jobConfigs.put(id, config);
            } else {
                config.className = jobServiceName;
                config.extras = persistableBundle;
            }
            saveConfig();
            return config.realId;
        }
    }

    /**
     * Linear scan returning the first mapping with that realId, or null. The pending-job methods
     * call it while already holding the jobConfigs lock, which is fine because Java monitors are
     * re-entrant.
     */
    private Pair<AltJobManager.JobId, AltJobManager.JobConfig> findJobByRealId(int realId) {
        synchronized (jobConfigs) {
            for (Map.Entry<AltJobManager.JobId, AltJobManager.JobConfig> entry : jobConfigs.entrySet()) {
                if (entry.getValue().realId == realId) {
                    return new Pair<>(entry.getKey(), entry.getValue());
                }
            }
            return null;
        }
    }

    /**
     * Cuts at the last dot anywhere in the string, e.g. "/d/base.apk" gives "/d/base"; a string
     * with no dot comes back unchanged.
     */
    private static String stripExtension(String path) {
        int index = path.lastIndexOf('.');
        return index != -1 ? path.substring(0, index) : path;
    }

    /**
     * Uses Iterator.remove so entries can be dropped while walking the map; each match is also
     * cancelled at the host by its realId, and the file is saved once at the end only if anything
     * matched.
     */
    private void cancelJobsFor(int vuid, String packageName) {
        synchronized (jobConfigs) {
            boolean dirty = false;
            Iterator<Map.Entry<AltJobManager.JobId, AltJobManager.JobConfig>> iterator = jobConfigs.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<AltJobManager.JobId, AltJobManager.JobConfig> entry = iterator.next();
                AltJobManager.JobId key = entry.getKey();
                if (key.vuid == vuid && TextUtils.equals(packageName, key.packageName)) {
                    iterator.remove();
                    jobScheduler.cancel(entry.getValue().realId);
                    dirty = true;
                }
            }
            if (dirty) {
                saveConfig();
            }
        }
    }

    /**
     * Walks the host pending jobs: jobs of other services are skipped, jobs with no mapping are
     * cancelled, and the first job matching all three key parts is returned.
     */
    private JobInfo findPendingJob(int vuid, String packageName, int jobId) {
        // The returned list is edited in place while being scanned.
        List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
        if (pendingJobs == null) {
            return null;
        }
        synchronized (jobConfigs) {
            for (int i = 0; i < pendingJobs.size(); i++) {
                JobInfo origin = pendingJobs.get(i);
                String serviceName = origin.getService().getClassName();
                if (!serviceName.equals(Configuration.JOB_PROXY_CLASSNAME)) {
                    // Decrementing i after a removal keeps the index on the element that shifted
                    // into slot i; without it the next job would be skipped.
                    pendingJobs.remove(i--);
                } else {
                    Pair<AltJobManager.JobId, AltJobManager.JobConfig> pair = findJobByRealId(origin.getId());
                    if (pair == null) {
                        // A proxy job with no mapping is cancelled at the host and dropped.
                        jobScheduler.cancel(origin.getId());
                        pendingJobs.remove(i--);
                    } else {
                        if (pair.first.vuid == vuid && pair.first.packageName.equals(packageName) && pair.first.jobId == jobId) {
                            // Rewrites the host JobInfo so the caller sees the app's own job id
                            // and service component instead of the host realId and the proxy
                            // class.
                            com.melvabex.sandbox.r.android.app.job.JobInfo.jobId.set(origin, pair.first.jobId);
                            com.melvabex.sandbox.r.android.app.job.JobInfo.service.set(origin, new ComponentName(pair.first.packageName, pair.second.className));
                            return origin;
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Same walk as findPendingJob, but keeps every job of that vuid and package, each rewritten to
     * its app id and service. Returns null only when the host returns null; otherwise the list may
     * be empty.
     */
    private List<JobInfo> filterPendingJobs(int vuid, String packageName) {
        List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
        if (pendingJobs == null) {
            return null;
        }
        synchronized (jobConfigs) {
            for (int i = 0; i < pendingJobs.size(); i++) {
                JobInfo origin = pendingJobs.get(i);
                String serviceName = origin.getService().getClassName();
                if (!serviceName.equals(Configuration.JOB_PROXY_CLASSNAME)) {
                    pendingJobs.remove(i--);
                } else {
                    Pair<AltJobManager.JobId, AltJobManager.JobConfig> pair = findJobByRealId(origin.getId());
                    if (pair == null) {
                        jobScheduler.cancel(origin.getId());
                        pendingJobs.remove(i--);
                    } else if (pair.first.vuid != vuid || !pair.first.packageName.equals(packageName)) {
                        pendingJobs.remove(i--);
                    } else {
                        com.melvabex.sandbox.r.android.app.job.JobInfo.jobId.set(origin, pair.first.jobId);
                        com.melvabex.sandbox.r.android.app.job.JobInfo.service.set(origin, new ComponentName(pair.first.packageName, pair.second.className));
                    }
                }
            }
            return pendingJobs;
        }
    }

    /**
     * Reads the whole file through a read-only mapping into cachedVdex, only when
     * MachineUtils.isAndroid_O() holds and the file exists. Any exception leaves cachedVdex null,
     * and vdexLoaded is set either way, so a failed read is never retried.
     */
    private void loadVdex() {
        if (MachineUtils.isAndroid_O() && vdexFile.exists()) {
            FileInputStream stream = null;
            FileChannel channel = null;
            try {
                stream = new FileInputStream(vdexFile);
                channel = stream.getChannel();

                MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
                cachedVdex = new byte[buffer.remaining()];
                buffer.get(cachedVdex, 0, cachedVdex.length);
            } catch (Exception e) {
            } finally {
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (Exception ignored) {
                        ;
                    }
                }

                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                        ;
                    }
                }

            }
        }

        vdexLoaded = true;
    }

    /**
     * The first call triggers the load; later calls return the cached array, which may be null.
     */
    private byte[] loadVdexBytes() {
        if (!this.vdexLoaded) {
            this.loadVdex();
        }

        return this.cachedVdex;
    }

    /**
     * Null until a load succeeds.
     */
    private byte[] cachedVdex;

    private boolean vdexLoaded;

    /**
     * Set only by the File constructor.
     */
    private File vdexFile;

    /**
     * Expects an int version, an int count, then count pairs of JobId and JobConfig in that order,
     * matching saveConfig. If the file is missing, or a single read does not fill the buffer, the
     * map stays empty.
     */
    private void loadConfig() {
        File file = LocalPackageService.getConfigPath(CONFIG_FILE);
        if (file.exists()) {
            Parcel p = Parcel.obtain();
            try {
                FileInputStream fs = new FileInputStream(file);
                byte[] bytes = new byte[(int) file.length()];
                int readLen = fs.read(bytes);
                fs.close();
                if (readLen == bytes.length) {
                    p.unmarshall(bytes, 0, bytes.length);
                    p.setDataPosition(0);

                    int version = p.readInt();
                    int size = p.readInt();
                    for (int i = 0; i < size; i++) {
                        AltJobManager.JobId jobId = new AltJobManager.JobId(p);
                        AltJobManager.JobConfig config = new AltJobManager.JobConfig(p);
                        jobConfigs.put(jobId, config);
                        // E.g. stored realIds 3 and 7 leave nextRealId at 8.
                        nextRealId = Math.max(nextRealId, config.realId + 1);
                    }
                }
            } catch (Exception e) {
                // Errors are only printed; entries read before the failure stay in the map.
                e.printStackTrace();
            } finally {
                // The Parcel goes back to the pool on every path.
                p.recycle();
            }
        }
    }


    /**
     * Rebuilds the whole file from the current map; callers hold the jobConfigs lock. On failure
     * the error is printed and the map is left as it is.
     */
    private void saveConfig() {
        File file = LocalPackageService.getConfigPath(CONFIG_FILE);
        Parcel p = Parcel.obtain();
        try {
            p.writeInt(FORMAT_VERSION);
            p.writeInt(jobConfigs.size());
            for (Map.Entry<AltJobManager.JobId, AltJobManager.JobConfig> entry : jobConfigs.entrySet()) {
                entry.getKey().writeToParcel(p, 0);
                entry.getValue().writeToParcel(p, 0);
            }
            // Opening without append truncates the old file before the new bytes are written.
            FileOutputStream fs = new FileOutputStream(file);
            fs.write(p.marshall());
            fs.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            p.recycle();
        }
    }


    /**
     * Returns the binder passed to the IBinder constructor; it is null for instances built by any
     * other constructor.
     */
    @Override
    public final IBinder getBinder(Context context, ClassLoader classLoader, IBinder originBinder) {
        return binder;
    }

}
