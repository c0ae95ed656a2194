// Stand-in for the Volley fork's com.android.volley.cache.DiskLruBasedCache (not served): a Cache of
// one file per key in a directory, trimmed to a size limit by dropping the least recently used files.
package com.android.volley.cache;

import com.android.volley.Cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskLruBasedCache implements Cache {
    private static final int DEFAULT_DISK_USAGE_BYTES = 10 * 1024 * 1024;

    private final File mRootDirectory;
    private final long mMaxBytes;
    /** File name -> size, least recently used first; null until initialized. */
    private LinkedHashMap<String, Long> mFiles;
    private long mTotalBytes;

    public DiskLruBasedCache(File rootDirectory) {
        mRootDirectory = rootDirectory;
        mMaxBytes = DEFAULT_DISK_USAGE_BYTES;
    }

    @Override
    public synchronized void initialize() {
        if (mFiles != null) {
            return;
        }
        mFiles = new LinkedHashMap<String, Long>(16, .75f, true);
        mTotalBytes = 0;
        mRootDirectory.mkdirs();
        File[] files = mRootDirectory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            mFiles.put(file.getName(), file.length());
            mTotalBytes += file.length();
        }
    }

    /** Forgets the index; the next use reads the directory again. */
    public synchronized void close() {
        mFiles = null;
    }

    @Override
    public synchronized Entry get(String key) {
        initialize();
        String name = fileName(key);
        if (!mFiles.containsKey(name)) {
            return null;
        }
        File file = new File(mRootDirectory, name);
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            try {
                if (!key.equals(in.readUTF())) {
                    return null;
                }
                Entry entry = new Entry();
                entry.etag = in.readUTF();
                entry.serverDate = in.readLong();
                entry.ttl = in.readLong();
                int headerCount = in.readInt();
                Map<String, String> headers = new HashMap<String, String>();
                for (int i = 0; i < headerCount; i++) {
                    headers.put(in.readUTF(), in.readUTF());
                }
                entry.responseHeaders = headers;
                entry.data = new byte[in.readInt()];
                in.readFully(entry.data);
                file.setLastModified(System.currentTimeMillis());
                return entry;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            remove(name, file);
            return null;
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        initialize();
        String name = fileName(key);
        File file = new File(mRootDirectory, name);
        File tmp = new File(mRootDirectory, name + ".tmp");
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
            try {
                out.writeUTF(key);
                out.writeUTF(entry.etag == null ? "" : entry.etag);
                out.writeLong(entry.serverDate);
                out.writeLong(entry.ttl);
                out.writeInt(entry.responseHeaders.size());
                for (Map.Entry<String, String> header : entry.responseHeaders.entrySet()) {
                    out.writeUTF(header.getKey());
                    out.writeUTF(header.getValue());
                }
                out.writeInt(entry.data.length);
                out.write(entry.data);
            } finally {
                out.close();
            }
            remove(name, file);
            if (!tmp.renameTo(file)) {
                tmp.delete();
                return;
            }
            mFiles.put(name, file.length());
            mTotalBytes += file.length();
            trim();
        } catch (IOException e) {
            tmp.delete();
        }
    }

    @Override
    public synchronized void clear() {
        initialize();
        for (String name : mFiles.keySet()) {
            new File(mRootDirectory, name).delete();
        }
        mFiles.clear();
        mTotalBytes = 0;
    }

    private void trim() {
        Iterator<Map.Entry<String, Long>> it = mFiles.entrySet().iterator();
        while (mTotalBytes > mMaxBytes && it.hasNext()) {
            Map.Entry<String, Long> oldest = it.next();
            new File(mRootDirectory, oldest.getKey()).delete();
            mTotalBytes -= oldest.getValue();
            it.remove();
        }
    }

    private void remove(String name, File file) {
        Long size = mFiles.remove(name);
        if (size != null) {
            mTotalBytes -= size;
        }
        file.delete();
    }

    private static String fileName(String key) {
        int firstHalf = key.substring(0, key.length() / 2).hashCode();
        return String.valueOf(firstHalf) + String.valueOf(key.substring(key.length() / 2).hashCode());
    }
}
