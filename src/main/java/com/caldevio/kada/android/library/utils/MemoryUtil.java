/*
 * Reads device-wide memory from /proc/meminfo through a reflective call to
 * android.os.Process.readProcLines, and reads per-process and runtime heap figures from
 * ActivityManager, Debug and Runtime. getMemInfo returns four values in megabytes: total, free,
 * buffers and cached. The string helpers add slots 1 to 3 together as available memory and pair
 * that sum with slot 0. The PSS, private-dirty and heap methods return arrays in kilobytes; the
 * heap methods get there by shifting byte counts right by 10. No state is kept between calls.
 */
package com.caldevio.kada.android.library.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Debug;

import java.lang.reflect.Method;

/**
 * 内存工具类
 */
public class MemoryUtil {

    /**
     * 转化可用及总内存为字符串
     * @param meminfo 内存数组(getMemInfo)
     * @return 格式如"102M/2048M"
     */
    public static String trans2FreeAndTotalMem(long[] meminfo) {
        // Needs an array of at least four entries. For example, {2048, 50, 12, 40} gives
        // "102M/2048M".
        return Long.toString(meminfo[1]+ meminfo[2] + meminfo[3]) +"M/" + Long.toString(meminfo[0]) + "M";
    }

    /**
     * Gives the same text as trans2FreeAndTotalMem on a fresh reading, so a failed reading shows
     * as "0M/0M".
     */
    public static String getFreeAndTotalMem() {
        long[] meminfo = getMemInfo();
        return Long.toString(meminfo[1]+ meminfo[2] + meminfo[3]) +"M/" + Long.toString(meminfo[0]) + "M";
    }

    public static String getFreeMem() {
        long[] meminfo = getMemInfo();
        return Long.toString(meminfo[1]+ meminfo[2] + meminfo[3])+"M";
    }

    public static String getTotalMem() {
        long[] meminfo = getMemInfo();
        return Long.toString(meminfo[0]) + "M";
    }

    /**
     * 获取 /proc/meminfo
     * &#64;return 内存信息:0=total,1=free,2=buffers,3=cachd
     */
    public static long[] getMemInfo() {
        // The slots stay zero if any reflective step fails, so callers get zeros instead of an
        // exception.
        long[] memInfo = new long[4];

        try {
            Class<?> processClazz = Class.forName("android.os.Process");
            // String file, String[] fields, long[] outSizes
            Method readProcLines = processClazz.getMethod("readProcLines",
                    String.class, String[].class, long[].class);

            String fFile = new String("/proc/meminfo");
            String[] fFormat = { "MemTotal:", "MemFree:", "Buffers:", "Cached:" };
            // 返回值单位为KB
            long[] fSizes = new long[fFormat.length];
            fSizes[0] = 30;
            fSizes[1] = -30;

            Object[] fArgs = new Object[3];
            fArgs[0] = fFile;
            fArgs[1] = fFormat;
            fArgs[2] = fSizes;

            if (null != readProcLines) {
                // The receiver is null because the method is static. The results are read back
                // from fSizes, the array passed in, in the same order as fFormat.
                readProcLines.invoke(null, fArgs);
                for (int i = 0; i < fSizes.length; i++) {
                    // Integer division truncates, so 2097152 KB becomes 2048 M and anything under
                    // 1024 KB becomes 0.
                    memInfo[i] = fSizes[i] / 1024;// 换算成M
                }
            }

        } catch (Exception exc) {
            // Catches class or method lookup failures and invocation errors alike, and returns
            // whatever memInfo holds at that point.
            exc.printStackTrace();
        }
        return memInfo;
    }

    /**
     * 三个值 index0=native,1=dalvik,2=total
     */
    public static long[] getPSS(Application app, int pid) {
        long[] memInfos = new long[3];
        // A negative pid returns all zeros without querying ActivityManager.
        if (pid >= 0) {
            ActivityManager actManager = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
            Debug.MemoryInfo[] memInfo = actManager.getProcessMemoryInfo(new int[] { pid });
            memInfos[0] = memInfo[0].nativePss;// 返回该进程的 nativePss(native allocations)的大小,以千字节为单位
            memInfos[1] = memInfo[0].dalvikPss;// 返回该进程的 dalvikPss(dalvik allocations) 的大小,以千字节为单位
            memInfos[2] = memInfo[0].getTotalPss();
        } else {
            memInfos[0] = 0;
            memInfos[1] = 0;
            memInfos[2] = 0;
        }
        return memInfos;
    }

    /**
     * pid的私有脏页大小，三个值 index0=native,1=dalvik,2=total
     */
    public static long[] getPrivDirty(Application app, int pid) {
        // Unlike getPSS, there is no pid check here; the query always runs and its first result is
        // read.
        long[] memInfos = new long[3];
        ActivityManager actManager = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        Debug.MemoryInfo[] memInfo = actManager.getProcessMemoryInfo(new int[] { pid });
        memInfos[0] = memInfo[0].nativePrivateDirty;// 返回私有dirty(native allocations)页的大小,以千字节为单位
        memInfos[1] = memInfo[0].dalvikPrivateDirty;// 返回私有dirty(dalvik allocations)页的大小,以千字节为单位
        memInfos[2] = memInfo[0].getTotalPrivateDirty();
        return memInfos;
    }

    /**
     * 获取JVM内存信息
     */
    public static long[] getVM() {
        // Subtraction binds tighter than >>, so used memory is (total - free) >> 10. For example,
        // 8388608 - 3145728 bytes gives 5120 KB. There are five slots: used, total, native
        // allocated, native heap size and global alloc size.
        return new long[] { Runtime.getRuntime().totalMemory()
                - Runtime.getRuntime().freeMemory()
                >> 10,// 已使用的内存
                Runtime.getRuntime().totalMemory() >> 10,// 应用程序 在该Java虚拟机中的内存总量
                Debug.getNativeHeapAllocatedSize() >> 10,// 已分配的Native内存
                Debug.getNativeHeapSize() >> 10, Debug.getGlobalAllocSize() >> 10, };

    }

    /**
     * 获取Dalvik内存信息
     */
    public static long[] getHeapDalvik() {
        // The order here is the reverse of getVM: total first, then used.
        return new long[] {
                Runtime.getRuntime().totalMemory() >> 10,// 应用程序 在该Java虚拟机中的内存总量
                Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()
                        >> 10,// 已使用的内存

        };
    }

    /**
     * 获取native内存信息
     */
    public static long[] getHeapNative() {
        // Heap size comes first, then allocated, both in KB.
        return new long[] {
                Debug.getNativeHeapSize() >> 10,// Native堆大小
                Debug.getNativeHeapAllocatedSize() >> 10,// 已分配的Native内存

        };
    }
}
