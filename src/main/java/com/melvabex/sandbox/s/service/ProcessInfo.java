package com.melvabex.sandbox.s.service;

/**
 * One running virtual process: its package, its process name and, when asked for, its total PSS
 * in kB.
 */
public class ProcessInfo {

    public String packageName;
    public String processName;
    public int memUsed;
}
