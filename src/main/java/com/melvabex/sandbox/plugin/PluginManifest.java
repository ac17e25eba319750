package com.melvabex.sandbox.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginManifest {
    private static String typeKey = "Type";
    private static String versionKey = "Version";
    private static String dependencyKey = "Dependency";
    private static String conflictKey = "Conflict";
    private static String targetKey = "Target";
    private static String authorKey = "Author";
    private static String descriptionKey = "Description";
    private static String labelKey = "Label";
    private static String signatureKey = "Signature";
    private static String rootKey = "Root";
    private static String sdkMinKey = "SDKMin";
    private static String sdkMaxKey = "SDKMax";
    private static String entryKey = "Entry";
    private static Comparator<int[]> versionRangeComparator =
            (lhs, rhs) -> lhs[0] - rhs[0];
    private String entryClass;
    private HashMap<String, List<int[]>> targetGames = new HashMap<String, List<int[]>>();
    private CharSequence author;
    private CharSequence description;
    private CharSequence label;
    private String type;
    private HashSet<String> dependencies = new HashSet<String>();
    private long timeStamp;
    private long size;
    public PackageInfo packageInfo;

    private PluginManifest() {

    }

    public PluginManifest(Context context, String apkPath) {
        this();
        PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
        pi.applicationInfo.sourceDir = apkPath;
        pi.applicationInfo.publicSourceDir = apkPath;
        loadFromPackageInfo(pi);
    }

    private void loadFromPackageInfo(PackageInfo info) {
        packageInfo = info;
        File file = new File(packageInfo.applicationInfo.sourceDir);
        timeStamp = file.lastModified();
        size = file.length();
        Bundle meta = packageInfo.applicationInfo.metaData;
        if (meta != null) {
            readEntryClass(meta);
            readDependencies(meta);
            readTargetGames(meta);
            readMetadata(meta);
        }
    }

    // 读取 Entry 的类名
    private void readEntryClass(Bundle meta) {
        entryClass = meta.getString(entryKey);
    }

    private void readDependencies(Bundle meta) {
        String depStr = meta.getString(dependencyKey);
        if (depStr != null) {
            String[] deps = depStr.split(",");
            if (deps != null) {
                for (int i = 0; i < deps.length; i++) {
                    dependencies.add(deps[i]);
                }
            }
        }
    }

    /**
     * 读取插件 <meta-data> 中以 Target 开头的内容，并将内容存到targetGames中
     */
    private void readTargetGames(Bundle meta) {
        Set<String> set = meta.keySet();
        for (String key : set) {
            if (!key.startsWith(targetKey))
                continue;

            String pkgName = meta.getString(key);
            Object verObj = meta.get(versionKey + key.substring(targetKey.length()));
            String vers = verObj == null ? null : verObj.toString();
            if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(vers))
                continue;

            List<int[]> verList = new ArrayList<int[]>();
            if (vers.equals("*")) {
                verList.add(new int[]{0, Integer.MAX_VALUE});
            } else {
                String[] verStrList = vers.split(",");
                if (verStrList == null || verStrList.length == 0)
                    continue;

                for (int i = 0; i < verStrList.length; i++) {
                    if (verStrList[i].contains("-")) {
                        String[] arr = verStrList[i].split("-");
                        verList.add(new int[]{Integer.parseInt(arr[0]), Integer.parseInt(arr[1])});
                    } else {
                        int v = Integer.parseInt(verStrList[i]);
                        verList.add(new int[]{v, v});
                    }
                }

                Collections.sort(verList, versionRangeComparator);
                if (verList.size() == 0)
                    continue;
            }
            targetGames.put(pkgName, verList);
        }
    }

    /**
     * 读取插件数据    AuthorKey 、DescriptionKey 、 TypeKey 、 LabelKey
     */
    private void readMetadata(Bundle meta) {
        author = meta.getString(authorKey);
        description = meta.getString(descriptionKey);
        type = meta.getString(typeKey);
        label = meta.getString(labelKey);
    }

    /**
     * 通配符匹配：'*' 匹配任意个字符，'.' 匹配任意单个字符
     */
    public static boolean matches(String patternString, String inputString) {
        inputString = inputString + '\0';
        patternString = patternString + '\0';
        int size = patternString.length();
        boolean states[] = new boolean[size + 1];
        boolean states2[];
        states[0] = true;
        for (int i = 0; i < inputString.length(); i++) {
            char input = inputString.charAt(i);
            states2 = new boolean[size + 1];
            for (int j = 0; j < size; j++) {
                char pattern = patternString.charAt(j);
                if (states[j] && pattern == '*') {
                    states[j + 1] = true;
                }
                if (states[j] && pattern == input) {
                    states2[j + 1] = true;
                }
                if (states[j] && pattern == '.') {
                    states2[j + 1] = true;
                }
                if (states[j] && pattern == '*') {
                    states2[j] = true;
                }
                if (states[j] && pattern == '*') {
                    states2[j + 1] = true;
                }
            }
            states = states2;
        }
        return states[size];
    }

    public boolean available(String pkgName, int vercode) {
        if (targetGames == null || targetGames.size() == 0)
            return false;

        for (Map.Entry<String, List<int[]>> entry : targetGames.entrySet()) {
            if (!matches(entry.getKey(), pkgName))
                continue;

            if (entry.getValue() == null || entry.getValue().size() == 0)
                continue;

            for (int[] versionRange : entry.getValue()) {
                if (vercode >= versionRange[0] && vercode <= versionRange[1]) {
                    return true;
                }
            }
        }
        return false;
    }


    public CharSequence getAuthor() {
        return author;
    }

    public CharSequence getDescription() {
        return description;
    }

    public String getEntryClass() {
        return entryClass;
    }

    public CharSequence getLabel() {
        return label;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public String getPackageName() {
        return packageInfo.packageName;
    }

    public long getSize() {
        return size;
    }

    public HashMap<String, List<int[]>> getTargetGames() {
        return targetGames;
    }

    public String getTargetPackageVers(String pkgName) {
        if (targetGames == null || targetGames.size() == 0)
            return "NoN";

        for (Map.Entry<String, List<int[]>> entry : targetGames.entrySet()) {
            if (!matches(entry.getKey(), pkgName))
                continue;

            if (entry.getValue() == null || entry.getValue().size() == 0)
                continue;
            String ret = "";
            for (int[] versionRange : entry.getValue()) {
                ret += versionRange[0] + "-" + versionRange[1] + "//";
            }
            return ret;
        }
        return "NoN";
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * 插件的类型
     */
    public String getType() {
        return type;
    }

    public int getVercode() {
        return packageInfo.versionCode;
    }

    public boolean hasDependency() {
        return dependencies.size() > 0;
    }

    public void removeDependency(String pkgName) {
        dependencies.remove(pkgName);
    }
}
