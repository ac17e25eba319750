/*
 * Completes the package and class names of launcher badge updates and reports them, and separately
 * finds and caches the bytes of a .vdex file stored beside a dex file. Each nested badger builds a
 * BadgerModel from ContentValues keys and passes it to notifyBadge. notifyBadge completes the
 * names and reports them, with the badge count and AltClientImpl.getVuid(), to
 * LocalActivityService. The vdex path is fixed at construction from the dex file's name, and
 * loadVdexBytes reads that file at most once, caching the bytes and the fact that a read was
 * tried.
 */
package com.melvabex.sandbox.badger;

import android.content.ContentValues;

import com.melvabex.sandbox.activity.LocalActivityService;
import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.utilities.MachineUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class BadgerCore {
    private static final String VDEX_PROVIDER_NAME = "VdexProvider";
    /**
     * Sibling of the dex file with the same stem and a .vdex extension; the no-argument
     * constructor leaves it null.
     */
    private File vdexFile;
    private byte[] vdexBytes;
    /**
     * Set by the first loadVdexBytes call whether or not bytes were read, so a missing or
     * unreadable file is never read again.
     */
    private boolean loaded;

    public BadgerCore(){
        this.vdexBytes = null;
        this.loaded = false;
    }

    public BadgerCore(File origDexFile) {
        this.vdexBytes = null;
        this.loaded = false;

        File abspath = origDexFile.getAbsoluteFile();
        File parent = abspath.getParentFile();
        String stem = stripExtension(origDexFile.getName());
        // Example: /data/app/base.apk gives /data/app/base.vdex; the absolute form is taken first
        // so a bare relative name still has a parent directory.
        this.vdexFile = new File(parent, stem + ".vdex");
    }

    private static String stripExtension(String filename) {
        int dotIndex = filename.lastIndexOf('.');
        // Only the last dot counts: "a.b.dex" becomes "a.b", and a name with no dot comes back
        // unchanged.
        return dotIndex != -1 ? filename.substring(0, dotIndex) : filename;
    }

    static void notifyBadge(BadgerModel badgerModel){
        String packageName = badgerModel.getPackageName();
        String className = badgerModel.getClassName();
        // A class name starting with a dot is relative to the package, e.g. package "pkg" with
        // class ".Main" becomes "pkg.Main".
        if (packageName != null && className != null && className.length() > 0 && className.charAt(0) == '.'){
            badgerModel.setClassName(packageName + className);
        } else if ((packageName == null || packageName.length() <= 0) && className != null) {
            // Without a package, the class name may carry it as "package/class".
            int sep = className.indexOf('/');
            // Needs at least one character after the slash: "pkg/.Main" gives package "pkg" and
            // class "pkg.Main", while "pkg/" or a name with no slash is left as it is.
            if (sep >= 0 && sep + 1 < className.length()) {
                String realPn = className.substring(0, sep);
                String realCn = className.substring(sep + 1);
                if (realCn.length() > 0 && realCn.charAt(0) == '.')
                    realCn = realPn + realCn;
                badgerModel.setPackageName(realPn);
                badgerModel.setClassName(realCn);
            }
        }

        // Reports whatever names result, so a name that could not be completed, or a null one, is
        // still passed on.
        LocalActivityService.getInstance().reportBadgerPackage(AltClientImpl.getVuid(), badgerModel.getPackageName(), badgerModel.getClassName(), badgerModel.getBadgerCount());

    }

    /**
     * Same name completion as notifyBadge, but returns without reporting anything.
     */
    private static void normalizeBadge(BadgerModel badgerModel){
        String packageName = badgerModel.getPackageName();
        String className = badgerModel.getClassName();
        if (packageName != null && className != null && className.length() > 0 && className.charAt(0) == '.'){
            badgerModel.setClassName(packageName + className);
        } else if ((packageName == null || packageName.length() <= 0) && className != null) {
            int sep = className.indexOf('/');
            if (sep < 0 || sep + 1 >= className.length())
                return;
            String realPn = className.substring(0, sep);
            String realCn = className.substring(sep + 1);
            if (realCn.length() > 0 && realCn.charAt(0) == '.')
                realCn = realPn + realCn;
            badgerModel.setPackageName(realPn);
            badgerModel.setClassName(realCn);
        }

    }

    public static final class PackageBadger implements IShortcutProviderBadger{

        @Override
        public void updateBadgerInfo(ContentValues value) {
            if (value != null){
                BadgerModel badgerModel = new BadgerModel();

                badgerModel.setPackageName(value.getAsString("package"));
                badgerModel.setClassName(value.getAsString("class"));
                badgerModel.setBadgerCount(value.getAsInteger("badgecount"));

                BadgerCore.notifyBadge(badgerModel);
            }

        }

    }

    public static final class ComponentBadger implements IShortcutProviderBadger{

        @Override
        public void updateBadgerInfo(ContentValues value) {
            if (value != null){
                BadgerModel badgerModel = new BadgerModel();

                badgerModel.setPackageName(value.getAsString("package"));
                badgerModel.setClassName(value.getAsString("class"));
                badgerModel.setBadgerCount(value.getAsInteger("badgecount"));

                BadgerCore.notifyBadge(badgerModel);
            }
        }
    }

    public static final class TagBadger implements IShortcutProviderBadger{

        @Override
        public void updateBadgerInfo(ContentValues value) {
            if (value != null){
                BadgerModel badgerModel = new BadgerModel();

                // Only the tag is stored, as the class name, with no package, so notifyBadge can
                // find a package only in a tag of the form "package/class".
                badgerModel.setClassName(value.getAsString("tag"));
                badgerModel.setBadgerCount(value.getAsInteger("count"));

                BadgerCore.notifyBadge(badgerModel);
            }
        }
    }

    /**
     * Returns null when isAndroid_O() is false, when the file is absent, or when reading fails;
     * later calls return the cached result without opening the file again.
     */
    public final byte[] loadVdexBytes() {
        if (!loaded){

            if (MachineUtils.isAndroid_O() && this.vdexFile.exists()){
                FileInputStream fileInputStream = null;
                FileChannel channel = null;
                try {
                    fileInputStream = new FileInputStream(this.vdexFile);
                    channel = fileInputStream.getChannel();
                    MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                    // The whole file is mapped read-only and copied into a heap array sized from
                    // the buffer's remaining bytes, which here is the full file length.
                    this.vdexBytes = new byte[buffer.remaining()];
                    buffer.get(this.vdexBytes, 0, this.vdexBytes.length);
                } catch (Exception e) {
                } finally {
                    // Channel and stream are closed in separate try blocks, so a failure closing
                    // one still lets the other close.
                    if (channel != null) {
                        try {
                            channel.close();
                        } catch (Exception e) {
                            // Do nothing
                        }
                    }
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (Exception e) {
                            // Do nothing
                        }
                    }
                }

            }

            loaded = true;
        }
        return vdexBytes;
    }

}
