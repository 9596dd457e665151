/*
 * Reads runtime diagnostics from the JVM thread management bean: the bytes allocated by the
 * current thread, and snapshots of threads turned into plain records of name, state, stack frames
 * and held locks. allThreads asks the bean for every live thread and converts each ThreadInfo
 * through LThreadInfo.build. A second build variant takes a Thread with its stack trace instead.
 * On a record, trim relies on lastFrameForAny, which calls lastFrameFor once per name, to cut the
 * stack before the deepest matching frame.
 */
package it.garlevan.tpf.common.debug;

import com.sun.management.ThreadMXBean;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugTools {
    final static Logger logger = LoggerFactory.getLogger(DebugTools.class);

    private DebugTools() {}

    public static class ThreadStats {
        public long threadAllocatedBytes = 0;
    }
    /**
     * The cast to the com.sun.management bean is what gives access to getThreadAllocatedBytes; any
     * exception from that read is logged and the field keeps its default of 0.
     */
    public static ThreadStats getCurrentThreadInfo() {
        com.sun.management.ThreadMXBean bean = (ThreadMXBean) java.lang.management.ManagementFactory.getThreadMXBean();
        ThreadStats ti = new ThreadStats();
        long threadId = java.lang.Thread.currentThread().threadId();
        // quanta ram ha allocato il thread
        try {
            ti.threadAllocatedBytes = bean.getThreadAllocatedBytes(threadId);
        } catch (Exception e) {
            DebugTools.logger.warn("Cannot read getThreadAllocatedBytes()", e);
        }
        return ti;
    }


    public static class LThreadInfo {
        public String name = "";
        public String state = "";
        public List<String> stackTrace = new ArrayList<String>();
        public List<String> locks = new ArrayList<String>();

        public static LThreadInfo build(ThreadInfo ti) {
            LThreadInfo out = new LThreadInfo();
            out.name = ti.getThreadName();
            // The state joins thread state, lock owner name and lock name with slashes; the last
            // two print as "null" when the thread is not waiting on a lock.
            out.state = ti.getThreadState().toString() + "/" + ti.getLockOwnerName() + "/" + ti.getLockName();
            StackTraceElement[] st = ti.getStackTrace();
            for (StackTraceElement ste : st) {
                String s = ste.toString();
                out.stackTrace.add(s);
            }
            // Monitors get an "M:" prefix and synchronizers an "S:" prefix so both kinds can share
            // one list; they are filled only when the bean was asked for them, as allThreads does.
            for (MonitorInfo i : ti.getLockedMonitors()) {
                out.locks.add("M:" + i.toString());
            }
            for (LockInfo i : ti.getLockedSynchronizers()) {
                out.locks.add("S:" + i.toString());
            }
            return out;
        }

        /**
         * This variant has no lock data, so locks stays empty, and the thread id is appended to
         * the name.
         */
        public static LThreadInfo build(java.lang.Thread t, StackTraceElement[] stackTrace) {
            LThreadInfo out = new LThreadInfo();
            out.name = t.getName() + "/" + t.threadId();
            out.state = t.getState().toString();
            for (StackTraceElement ste : stackTrace) {
                String s = ste.toString();
                out.stackTrace.add(s);
            }
            return out;
        }


        @Override
        public String toString() {
            return "LThreadInfo{" +
                "name='" + name + '\'' +
                ", state='" + state + '\'' +
                ", stackTrace=" + stackTrace +
                ", locks=" + locks +
                '}';
        }

        /**
         * Scans the whole list and returns the highest index whose frame text contains frameName,
         * or -1; for frames ["a.X.run", "b.Y.call", "a.X.run"] and "X" it returns 2.
         */
        public int lastFrameFor(String frameName) {
            int out = -1;
            for (int i = 0; i < stackTrace.size(); i++) {
                String frame = stackTrace.get(i);
                if (frame.contains(frameName)) {
                    out = i;
                }
            }

            return out;
        }

        /**
         * Takes the largest lastFrameFor result over all names, so it returns -1 when no name is
         * given or none matches.
         */
        public int lastFrameForAny(String... ignoredFrames) {
            int out = -1;
            for (String frame : ignoredFrames) {
                int i = lastFrameFor(frame);
                if (i>out) {
                    out = i;
                }
            }
            return out;
        }

        /**
         * With last = 3 the copy keeps frames 0 to 2, leaving out the matching frame itself; a
         * match at 0 or no match gives an empty stack. The locks list and the subList view stay
         * backed by this record's lists, so changes show in both.
         */
        public LThreadInfo trim(String... ignoredFrames) {
            int last = lastFrameForAny(ignoredFrames);
            LThreadInfo out = new LThreadInfo();
            out.name = this.name;
            out.state = this.state;
            out.locks = this.locks;
            out.stackTrace = (last>-1) ? stackTrace.subList(0, last) : Collections.emptyList();
            return out;
        }

    }



    /**
     * Passing true twice requests locked monitors and synchronizers; entries for threads that
     * ended after getAllThreadIds come back null and are skipped.
     */
    public static List<LThreadInfo> allThreads() {
        ThreadMXBean bean = (ThreadMXBean) java.lang.management.ManagementFactory.getThreadMXBean();
        ThreadInfo[] stInfo = bean.getThreadInfo(bean.getAllThreadIds(), true, true);
        List<LThreadInfo> out = new ArrayList<LThreadInfo>();
        for (ThreadInfo st : stInfo) {
            if (st == null) {
                continue;
            }
            LThreadInfo l = LThreadInfo.build(st);
            out.add(l);
        }
        return out;
    }
}
