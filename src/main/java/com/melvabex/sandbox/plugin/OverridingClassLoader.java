package com.melvabex.sandbox.plugin;

import android.annotation.SuppressLint;

import com.lantevik.plugin.ClassLoaderCallback;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public final class OverridingClassLoader extends ClassLoader {
    private Map<ClassLoader, ClassLoaderCallback> callbacks = new HashMap<ClassLoader, ClassLoaderCallback>();
    private List<File> nativeLibraryDirs = new ArrayList<File>();

    public OverridingClassLoader() {
        super(ClassLoader.getSystemClassLoader());
        addLibraryPaths(System.getProperty("java.library.path"));
    }

    private OverridingClassLoader(ClassLoader parent) {
        super(parent);
        addLibraryPaths(System.getProperty("java.library.path"));
    }

    private void removeCallback(ClassLoader classLoader) {
        synchronized (callbacks) {
            callbacks.remove(classLoader);
        }
    }

    private void addLibraryPaths(String paths) {
        if (paths != null) {
            String[] array = paths.split(":");
            for (String path : array) {
                File file = new File(path);
                if (file.isDirectory()) {
                    nativeLibraryDirs.add(file);
                }
            }
        }
    }

    @Override
    protected final Class<?> findClass(String className) throws ClassNotFoundException {
        synchronized (callbacks) {
            for (Map.Entry<ClassLoader, ClassLoaderCallback> e : callbacks.entrySet()) {
                if (e.getValue().shouldOverrideClass(className)) {
                    try {
                        Class<?> clazz = e.getKey().loadClass(className);
                        if (clazz != null)
                            return clazz;
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        throw new ClassNotFoundException(className + " in loader " + this);
    }

    @Override
    protected final String findLibrary(String libraryName) {
        String fileName = System.mapLibraryName(libraryName);
        for (File directory : nativeLibraryDirs) {
            File libFile = new File(directory, fileName);
            if (libFile.exists() && libFile.canRead())
                return libFile.getPath();
        }
        return null;
    }

    @Override
    protected final URL findResource(String name) {
        synchronized (callbacks) {
            for (Map.Entry<ClassLoader, ClassLoaderCallback> entry : callbacks.entrySet()) {
                if (!entry.getValue().shouldOverrideResource(name))
                    continue;
                try {
                    URL url = entry.getKey().getResource(name);
                    if (url != null) {
                        return url;
                    }
                } catch (Exception ignored) {

                }
            }
            return null;
        }
    }

    public final void registerCallback(ClassLoader caller, ClassLoaderCallback callback) {
        synchronized (callbacks) {
            callbacks.put(caller, callback);
        }
    }

}
