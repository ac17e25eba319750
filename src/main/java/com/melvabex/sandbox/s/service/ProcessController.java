/*
 * Tracks sandboxed processes in groups keyed by a pid and a process name, and runs a local socket
 * server through which processes register children and send signals only within their own group.
 * addProcess fills two maps kept in step, pidsByKey from group to pids and keysByPid from pid to
 * group, while handleRegister adds children to pidsByKey alone, which is why findKey falls back to
 * a scan. ControlThread, started by the constructor, reads one 12-byte request per connection and
 * answers signal requests with a 4-byte native-order int. Both maps are only touched while holding
 * the pidsByKey monitor.
 */
package com.melvabex.sandbox.s.service;

import android.content.Context;
import android.net.Credentials;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.util.SparseArray;

import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.utilities.Configuration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ProcessController {
    private static final int REQUEST_REGISTER = 0;
    private static final int REQUEST_SIGNAL = 1;
    /**
     * Once keysByPid holds more than this many pids, adding or registering probes every tracked
     * pid and drops the dead ones.
     */
    private static final int MAX_PROCESSES = 50;
    private static final int ROOT_PID = 1;
    private Context context;
    private ControlThread controlThread;
    private Map<ProcessKey, Set<Integer>> pidsByKey;
    private SparseArray<ProcessKey> keysByPid;

    public ProcessController() {
        this.pidsByKey = new HashMap<>();
        this.keysByPid = new SparseArray<>();
        this.controlThread = new ControlThread();
        this.controlThread.start();
    }

    /**
     * A pid added again under another key is moved in keysByPid but also stays in the earlier
     * group's set.
     */
    public final void addProcess(int keyPid, int pid, String processName) {
        synchronized (this.pidsByKey) {
            ProcessKey key = new ProcessKey(keyPid, processName);
            Set<Integer> pids = this.pidsByKey.get(key);
            if (pids == null) {
                pids = new HashSet<>();
                this.pidsByKey.put(key, pids);
            }
            pids.add(pid);
            this.keysByPid.put(pid, key);
            if (this.keysByPid.size() > MAX_PROCESSES) {
                this.pruneDeadProcesses();
            }
        }
    }

    private void pruneDeadProcesses() {
        // removeAt shifts later entries down one slot, so --i makes the loop read the same index
        // again.
        for (int i = 0; i < this.keysByPid.size(); ++i) {
            int pid = this.keysByPid.keyAt(i);
            ProcessKey key = this.keysByPid.valueAt(i);
            // signal 0 only probes whether the process still exists
            if (NativeUtils.nativeSendSignal(pid, 0) != 0) {
                // Any nonzero result counts as gone. Only pids present in keysByPid are probed
                // here, so children known only through pidsByKey are never pruned.
                Set<Integer> pids = this.pidsByKey.get(key);
                if (pids != null) {
                    pids.remove(pid);
                    if (pids.size() == 0) {
                        this.pidsByKey.remove(key);
                    }
                }
                this.keysByPid.removeAt(i);
                --i;
            }
        }
    }

    /**
     * Adds request2.signal to the set of the group that request2.pid belongs to, when request2.pid
     * is that process's parent. keysByPid is left as is, so that value is found only through the
     * scan in findKey. Returning null means no reply is written.
     */
    private byte[] handleRegister(Request2 request2) {
        synchronized (this.pidsByKey) {
            ProcessKey key = this.keysByPid.get(request2.pid);
            // A child that exited before this runs reads -1 from parentPid and is not added.
            if (key != null && parentPid(request2.signal) == request2.pid) {
                Set<Integer> pids = this.pidsByKey.get(key);
                if (pids != null) {
                    pids.add(request2.signal);
                }
            }
            if (this.keysByPid.size() > MAX_PROCESSES) {
                this.pruneDeadProcesses();
            }
            return null;
        }
    }

    /**
     * The PPid line of /proc/pid/status, or -1 when the process is gone or the file can't be read.
     */
    private static int parentPid(int pid) {
        try {
            for (String line : Files.readAllLines(new File("/proc/" + pid + "/status").toPath())) {
                if (line.startsWith("PPid:")) {
                    // For a line such as "PPid: 812" the split gives ["PPid:", "812"], so 812 is
                    // returned; a malformed number falls into the RuntimeException catch.
                    return Integer.parseInt(line.split("\\s+")[1]);
                }
            }
        } catch (IOException | RuntimeException e) {
        }
        return -1;
    }

    /**
     * Looks in keysByPid first, then scans every group's set; if a pid sits in several sets, which
     * key is returned depends on HashMap iteration order.
     */
    private ProcessKey findKey(int pid) {
        ProcessKey key = this.keysByPid.get(pid);
        if (key != null) {
            return key;
        }
        for (Map.Entry<ProcessKey, Set<Integer>> entry : this.pidsByKey.entrySet()) {
            if (entry.getValue().contains(pid)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private byte[] handleSignal(Request2 request2) {
        int n;
        // pid -1 asks to signal every other tracked member of the caller's group. Each pid in
        // keysByPid with the caller's key, except pid 1 and the caller, is removed from both maps
        // and then signalled. A caller with no key sends nothing, and the reply is 0 either way.
        if (request2.pid == -1) {
            synchronized (this.pidsByKey) {
                ProcessKey key = this.keysByPid.get(request2.credentials.getPid());
                if (key != null) {
                    int m = 0;
                    while (m < this.keysByPid.size()) {
                        int pid = this.keysByPid.keyAt(m);
                        ProcessKey otherKey = this.keysByPid.valueAt(m);
                        if (pid == ROOT_PID || pid == request2.credentials.getPid() || !key.equals(otherKey)) {
                            ++m;
                            continue;
                        }
                        Set<Integer> pids = this.pidsByKey.get(otherKey);
                        if (pids != null) {
                            pids.remove(pid);
                            if (pids.size() == 0) {
                                this.pidsByKey.remove(otherKey);
                            }
                        }
                        // There is no ++m after removeAt, since the next entry has moved into slot
                        // m.
                        this.keysByPid.removeAt(m);
                        NativeUtils.nativeSendSignal(pid, request2.signal);
                    }
                }
            }
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.order(ByteOrder.nativeOrder());
            byteBuffer.putInt(0);
            return byteBuffer.array();
        }
        ByteBuffer byteBuffer2;
        // A positive pid is used as given, 0 means the caller itself, and any other negative value
        // is negated, so -812 targets pid 812.
        if (request2.pid > 0) {
            n = request2.pid;
        } else {
            n = request2.pid == 0 ? request2.credentials.getPid() : -request2.pid;
        }
        synchronized (this.pidsByKey) {
            int callerPid = request2.credentials.getPid();
            ProcessKey callerKey = this.findKey(callerPid);
            ProcessKey targetKey = this.findKey(n);
            // A caller with no group may signal only itself, and a target with no group is refused
            // unless it is the caller.
            boolean sameGroup = n == callerPid || (callerKey != null && callerKey.equals(targetKey));
            // The controller's own process is refused even when the request comes from itself; a
            // refusal replies 1 without sending anything.
            if (n == android.os.Process.myPid() || !sameGroup) {
                byteBuffer2 = ByteBuffer.allocate(4);
                byteBuffer2.order(ByteOrder.nativeOrder());
                byteBuffer2.putInt(1);
                return byteBuffer2.array();
            }
        }
        byteBuffer2 = ByteBuffer.allocate(4);
        byteBuffer2.order(ByteOrder.nativeOrder());
        // The signal is sent outside the lock, and the reply carries nativeSendSignal's return
        // value.
        byteBuffer2.putInt(NativeUtils.nativeSendSignal(n, request2.signal));
        return byteBuffer2.array();
    }

    public final class ControlThread extends Thread {
        private ProcessController outer;
        private LocalServerSocket serverSocket;
        private boolean running;

        public ControlThread() {
            super();
            this.running = true;
            this.outer = ProcessController.this;
            this.setName("sandbox_process_controller");
        }

        @Override
        public final void run() {
            super.run();
            try {
                // If binding fails, running is cleared, the loop is skipped and the thread ends
                // with no retry.
                serverSocket = new LocalServerSocket(Configuration.HOST_ROOT_PATH + ":process");
            } catch (Exception e) {
                e.printStackTrace();
                this.running = false;
            }
            while (running) {
                try {
                    LocalSocket accept = serverSocket.accept();
                    InputStream inputStream = accept.getInputStream();
                    byte[] array = new byte[12];
                    // A single read must return all 12 bytes (type, pid, signal); a shorter read
                    // closes the connection with no reply.
                    if (inputStream.read(array) == 12) {
                        ByteBuffer byteBuffer = ByteBuffer.wrap(array);
                        byteBuffer.order(ByteOrder.nativeOrder());
                        Request2 request2 = new Request2();
                        request2.type = byteBuffer.getInt();
                        request2.pid = byteBuffer.getInt();
                        request2.signal = byteBuffer.getInt();
                        // The caller's pid comes from the socket's peer credentials, not from the
                        // request bytes.
                        request2.credentials = accept.getPeerCredentials();
                        array = null;
                        // handleRegister returns null, so only signal requests get a reply;
                        // unknown types get none.
                        if (request2.type == REQUEST_REGISTER) {
                            array = outer.handleRegister(request2);
                        } else if (request2.type == REQUEST_SIGNAL) {
                            array = outer.handleSignal(request2);
                        }
                        if (array != null) {
                            OutputStream outputStream = accept.getOutputStream();
                            outputStream.write(array);
                            outputStream.close();
                        }
                    }
                    inputStream.close();
                    accept.close();
                } catch (Exception e2) {
                    // An exception is printed and the loop goes on to accept the next connection.
                    e2.printStackTrace();
                }
            }
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }

        private void shutdown() {
            // Clears running so the loop stops after its current pass, and closes the server
            // socket while ignoring errors.
            running = false;
            try {
                serverSocket.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Groups compare by both pid and name. processName must not be null, because equals and
     * hashCode call its methods. Pid 10 with name hash h hashes to 310 + h.
     */
    final static class ProcessKey {
        private int pid;
        private String processName;

        public ProcessKey(int pid, String processName) {
            this.pid = pid;
            this.processName = processName;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || this.getClass() != o.getClass()) {
                return false;
            }
            ProcessKey processKey = (ProcessKey)o;
            return this.pid == processKey.pid && this.processName.equals(processKey.processName);
        }

        @Override
        public final int hashCode() {
            return 31 * this.pid + this.processName.hashCode();
        }
    }

    /**
     * Filled from the 12 request bytes in the order type, pid, signal; for a register request,
     * signal holds the child pid.
     */
    final static class Request2 {
        public int type;
        public int pid;
        public int signal;
        public Credentials credentials;

        private Request2() {
        }
    }
}
