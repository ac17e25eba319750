/*
 * Serves two roles. Static helpers load packages_cache.ini into a CacheState and serialize cache
 * maps for CacheWriter; the file is accepted only when the stored ROM string and file version
 * match. An instance built with a Context keeps a table from (vuid, package, job id) to a real
 * JobScheduler id and class name, and rewrites jobs.ini after each change. The pending-job queries
 * keep only scheduler jobs that run through the proxy class and rewrite them so callers see their
 * own ids. All access to the job table synchronizes on jobConfigs.
 */
package com.melvabex.sandbox.s.parser;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Pair;

import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.hook.ActivityRecord;
import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.AltJobManager;
import com.melvabex.sandbox.utilities.Configuration;
import com.melvabex.sandbox.utilities.SharedPreferencesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 功能：
 * 包缓存管理者
 * Job 包缓存管理者
 * <p/>
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CacheStore {

	/**************************************************************************
	 * 变量定义
	 **************************************************************************/

	private static int cacheFileVersion = 5;

	/**
	 * CacheWriter hard-codes this same file name.
	 */
	private static final String PACKAGES_CACHE_FILE = "packages_cache.ini";
	private static final String JOBS_CACHE_FILE = "jobs.ini";
	private static final int jobsFileVersion = 1;

	/**************************************************************************
	 * 私有变量
	 **************************************************************************/
	private boolean dirty;
	private Context context;
	private JobScheduler jobScheduler;
	private Map<AltJobManager.JobId, AltJobManager.JobConfig> jobConfigs;
	/**
	 * Next id handed to JobScheduler. It starts at 1 and loadJobs raises it above every stored
	 * realId.
	 */
	private int nextRealId;

	private int version;
	private IBinder binder;
	private ActivityRecord configLoader;

	/**************************************************************************
	 * 公开变量
	 **************************************************************************/
	public AltActivityManager.ProcessRecord owner;
	public ComponentName component;
	public String tag;
	public int userId;

	public CacheStore() {
	}

	private CacheStore(Context context) {
		this.context = context;
		this.nextRealId = 1;
		this.jobConfigs = new HashMap<AltJobManager.JobId, AltJobManager.JobConfig>();
		this.jobScheduler = (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

		loadJobs();
	}

	private CacheStore(AltActivityManager.ProcessRecord owner, ComponentName component, String tag, int userId) {
		this.owner = owner;
		this.component = component;
		this.tag = tag;
		this.userId = userId;
	}

	/**
	 * 加载apk 的缓存信息
	 */
	protected static CacheState loadPackageCache() {
		// Returns an empty state on a ROM or version mismatch, a missing file or a short read.
		// After a parse exception it keeps any entries read before the failure.
		CacheState state = new CacheState();
		String rominfo = SharedPreferencesHelper.getInstance().getString("romInfo");
		boolean isCacheValid = TextUtils.equals(getRomInfo(), rominfo) && SharedPreferencesHelper.getInstance().getInt("pkgCacheFileVer") == cacheFileVersion;

		if (isCacheValid) {
			File file = LocalPackageService.getConfigPath(PACKAGES_CACHE_FILE);
			if (file.exists()) {
				Parcel parcel = Parcel.obtain();
				try {
					FileInputStream stream = new FileInputStream(file);
					// Reads the whole file with one read call and discards it when fewer bytes
					// arrive.
					byte[] bytes = new byte[(int) file.length()];
					int len = stream.read(bytes);
					stream.close();

					if (len != bytes.length) {
						return state;
					}

					parcel.unmarshall(bytes, 0, bytes.length);
					parcel.setDataPosition(0);

					int oldPhoneCount, pluginCount;
					int notNullFlag;

					// Layout: a count, then for each entry a 0/1 flag followed by the parceled
					// cache when the flag is 1. The phone section comes first, then the plugin
					// section, which mirrors the order CacheWriter writes them.
					oldPhoneCount = parcel.readInt();
					int i = 0;
					while (i < oldPhoneCount) {
						notNullFlag = parcel.readInt();
						if (notNullFlag == 1) {
							AltPackageParserCache cache = AltPackageParserCache.CREATOR.createFromParcel(parcel);
							// Keys are rebuilt from cache.packageName, because writeCacheMap
							// stores only the values.
							state.phoneApps.put(cache.packageName, cache);
						}
						i++;
					}

					pluginCount = parcel.readInt();
					i = 0;
					while (i < pluginCount) {
						notNullFlag = parcel.readInt();
						if (notNullFlag == 1) {
							AltPackageParserCache cache = AltPackageParserCache.CREATOR.createFromParcel(parcel);
							state.pluginApps.put(cache.packageName, cache);
						}
						i++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					parcel.recycle();
				}
			}
		}

		return state;
	}

	/**
	 * Writes the value count, then a 0/1 flag and the parceled value for each entry; null values
	 * keep only the flag.
	 */
	static void writeCacheMap(Parcel parcel, HashMap<String, AltPackageParserCache> map) {
		Collection<AltPackageParserCache> vs = map.values();
		parcel.writeInt(vs.size());
		for (AltPackageParserCache v : vs) {
			if (v == null) {
				parcel.writeInt(0);
			} else {
				parcel.writeInt(1);
				v.writeToParcel(parcel, 0);
			}
		}
	}

	private static void startCacheWriter(CacheState state) {
		new CacheWriter(state).start();
	}

	private static boolean isCacheValid() {
		String rominfo = SharedPreferencesHelper.getInstance().getString("romInfo");
		return TextUtils.equals(getRomInfo(), rominfo) && SharedPreferencesHelper.getInstance().getInt("pkgCacheFileVer") == cacheFileVersion;
	}


	/**
	 * Joins the release string and the SDK level with an underscore, for example "8.1.0_27". When
	 * either changes, the saved package cache no longer validates.
	 */
	static String getRomInfo() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(Build.VERSION.RELEASE);
		buffer.append("_");
		buffer.append(Build.VERSION.SDK_INT);
		return buffer.toString();
	}

	/**
	 * 加载记录的 Job
	 */
	private void loadJobs() {
		// Layout: a version int, a count, then JobId and JobConfig pairs read in the order
		// saveJobs writes them.
		File file = LocalPackageService.getConfigPath(JOBS_CACHE_FILE);
		if (file.exists()) {
			Parcel parcel = Parcel.obtain();
			try {
				FileInputStream stream = new FileInputStream(file);
				byte[] bytes = new byte[(int) file.length()];
				int len = stream.read(bytes);
				stream.close();

				if (len != bytes.length) {
					return;
				}

				parcel.unmarshall(bytes, 0, bytes.length);
				parcel.setDataPosition(0);
				int version = parcel.readInt();
				if (version != jobsFileVersion) {
				}

				int count = parcel.readInt();
				int i = 0;
				while (i < count) {
					AltJobManager.JobId key = new AltJobManager.JobId(parcel);
					AltJobManager.JobConfig val = new AltJobManager.JobConfig(parcel);
					jobConfigs.put(key, val);
					// Example: stored realIds 3 and 7 leave nextRealId at 8.
					nextRealId = Math.max(nextRealId, val.realId + 1);
					i++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				parcel.recycle();
			}
		}
	}

	/**
	 * 保存 Job 记录
	 */
	private void saveJobs() {
		// Rewrites the whole file from the table. Callers invoke it while holding the jobConfigs
		// lock.
		File file = LocalPackageService.getConfigPath(JOBS_CACHE_FILE);
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeInt(jobsFileVersion);
			parcel.writeInt(jobConfigs.size());
			Iterator<Map.Entry<AltJobManager.JobId, AltJobManager.JobConfig>> iterator = jobConfigs.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<AltJobManager.JobId, AltJobManager.JobConfig> entry = iterator.next();
				entry.getKey().writeToParcel(parcel, 0);
				entry.getValue().writeToParcel(parcel, 0);
			}

			FileOutputStream stream = new FileOutputStream(file);
			stream.write(parcel.marshall());
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * Returns the removed entry's realId, or -1 when no entry matched; the file is rewritten only
	 * after a removal.
	 */
	public int removeJob(int vuid, String packageName, int jobId) {
		synchronized (jobConfigs) {
			AltJobManager.JobId jobIdKey = new AltJobManager.JobId(vuid, packageName, jobId);
			AltJobManager.JobConfig config = jobConfigs.remove(jobIdKey);
			int realId = -1;
			if (config != null) {
				saveJobs();
				realId = config.realId;
			}
			return realId;
		}
	}

	/**
	 * An existing key keeps its realId and only has its class and extras replaced. A new key takes
	 * nextRealId: with nextRealId at 8, the job gets 8 and the counter moves to 9. The file is
	 * saved on every call.
	 */
	public int putJob(int vuid, String packageName, int jobId, String clsName, PersistableBundle extra) {
		synchronized (jobConfigs) {
			AltJobManager.JobId jobIdKey = new AltJobManager.JobId(vuid, packageName, jobId);
			AltJobManager.JobConfig config = jobConfigs.get(jobIdKey);

			if (config == null) {
				config = new AltJobManager.JobConfig(nextRealId++, clsName, extra);
				jobConfigs.put(jobIdKey, config);
			} else {
				config.className = clsName;
				config.extras = extra;
			}

			saveJobs();
			return config.realId;
		}
	}

	//前面的函数为增删改查
	public Pair<AltJobManager.JobId, AltJobManager.JobConfig> findJobByRealId(int realId) {
		// A linear scan over the table. The getPending methods call it while already holding this
		// same lock, which Java allows because monitors are reentrant.
		synchronized (jobConfigs) {
			Iterator<Map.Entry<AltJobManager.JobId, AltJobManager.JobConfig>> iterator = jobConfigs.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry<AltJobManager.JobId, AltJobManager.JobConfig> entry = iterator.next();
				if (entry.getValue().realId == realId) {
					// 包名，Job Id，具体配置
					return new Pair<AltJobManager.JobId, AltJobManager.JobConfig>(entry.getKey(), entry.getValue());
				}
			}
		}
		return null;
	}

	/**
	 * 取消 Job
	 *
	 * @param vuid        用户ID
	 * @param packageName 包名
	 */
	public void cancelJobs(int vuid, String packageName) {
		// Removes every entry for this vuid and package, cancels each realId with the scheduler,
		// and saves only when something was removed.
		boolean dirty = false;
		synchronized (jobConfigs) {
			Iterator<Map.Entry<AltJobManager.JobId, AltJobManager.JobConfig>> iterator = jobConfigs.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<AltJobManager.JobId, AltJobManager.JobConfig> entry = iterator.next();
				AltJobManager.JobId job = entry.getKey();
				if (job.vuid == vuid && TextUtils.equals(packageName, job.packageName)) {
					iterator.remove();
					jobScheduler.cancel(entry.getValue().realId);
					dirty = true;
				}
			}

			if (dirty) {
				saveJobs();
			}
		}
	}

	// 获取到 Job的配置信息
	public JobInfo getPendingJobInfo(int vuid, String packageName, int jobId) {

		// Jobs of other services are skipped and jobs without a table entry are cancelled. A match has
		// its id and service rewritten in place, so the caller sees its own job id and class.
		List<JobInfo> infos = jobScheduler.getAllPendingJobs();
		// A null list from the scheduler returns null.
		if (infos != null) {
			synchronized (jobConfigs) {
				int i = 0;
				while (i < infos.size()) {
					JobInfo info = infos.get(i);
					if (!info.getService().getClassName().equals(Configuration.JOB_PROXY_CLASSNAME)) {
						// remove(i--) followed by i++ keeps the index on the element that shifted
						// into the freed slot. Example: removing index 2 sets i to 1, and i++
						// makes it 2, which now holds the former index 3.
						infos.remove(i--);
					} else {
						// 格式化
						Pair<AltJobManager.JobId, AltJobManager.JobConfig> entry = findJobByRealId(info.getId());
						if (entry == null) {
							jobScheduler.cancel(info.getId());
							infos.remove(i--);
							//移除任务
						} else if (entry.first.vuid == vuid && entry.first.packageName.equals(packageName) && entry.first.jobId == jobId) {
							com.melvabex.sandbox.r.android.app.job.JobInfo.jobId.set(info, entry.first.jobId);
							com.melvabex.sandbox.r.android.app.job.JobInfo.service.set(info, new ComponentName(entry.first.packageName, entry.second.className));
							return info;
						}
					}
					i++;
				}
			}
		}

		return null;
	}

	// 筛选出包名与 数据userid一致的 Job 列表信息
	public List<JobInfo> getPendingJobs(int vuid, String packageName) {
		// The returned list keeps only proxy jobs owned by this vuid and package, each rewritten
		// to the caller's id and class. Proxy jobs with no table entry are also cancelled with the
		// scheduler; other owners' jobs are only dropped from the list.
		List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
		if (jobs != null) {
			synchronized (jobConfigs) {
				int i = 0;
				while (i < jobs.size()) {
					JobInfo job = jobs.get(i);
					if (!job.getService().getClassName().equals(Configuration.JOB_PROXY_CLASSNAME)) {
						jobs.remove(i--);
					} else {
						// 格式化
						Pair<AltJobManager.JobId, AltJobManager.JobConfig> entry = findJobByRealId(job.getId());
						if (entry == null) {
							jobScheduler.cancel(job.getId());
							jobs.remove(i--);
							//移除任务
						} else if (entry.first.vuid == vuid && entry.first.packageName.equals(packageName)) {
							com.melvabex.sandbox.r.android.app.job.JobInfo.jobId.set(job, entry.first.jobId);
							com.melvabex.sandbox.r.android.app.job.JobInfo.service.set(job, new ComponentName(entry.first.packageName, entry.second.className));
						} else {
							jobs.remove(i--);
						}
					}
					i++;
				}
			}
		}

		return jobs;
	}

	/**
	 * Only phoneApps and pluginApps are loaded and written. allApps is the merged view that
	 * AltPackageParserCacheManager maintains.
	 */
	public static final class CacheState {
		HashMap<String, AltPackageParserCache> phoneApps = new HashMap<String, AltPackageParserCache>();
		HashMap<String, AltPackageParserCache> pluginApps = new HashMap<String, AltPackageParserCache>();
		HashMap<String, AltPackageParserCache> allApps = new HashMap<String, AltPackageParserCache>();
	}

	public void dump() {
		if (component != null) {
		}
		if (owner != null) {
		}

		if (tag != null) {
		}

		if (userId != 0) {
		}


		if (dirty) {
		}
	}
}
