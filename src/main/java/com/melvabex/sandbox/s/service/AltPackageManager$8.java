package com.melvabex.sandbox.s.service;

import java.io.File;
import java.io.FileFilter;
import java.util.Map;

final class AppDirFilter implements FileFilter {
    private Map<String, ?> exclude;

    AppDirFilter(Map<String, ?> exclude) {
        this.exclude = exclude;
    }

    @Override
    public boolean accept(File file) {
        // Accepts directories whose name is not a key in exclude. The map's values are never
        // looked at.
        return file.isDirectory() && !exclude.containsKey(file.getName());
    }
}
