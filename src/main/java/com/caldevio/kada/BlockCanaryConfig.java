package com.caldevio.kada;

import android.content.Context;

import com.a.a.a.a.a;
import com.a.a.a.b;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * The size values below come from g(), and the one that throws is a(File).
 */
public class BlockCanaryConfig extends b {
    @Override
    public String c() {
        return "unknown";
    }

    @Override
    public String d() {
        return "uid";
    }

    @Override
    public String e() {
        return "unknown";
    }

    @Override
    public int f() {
        return -1;
    }

    @Override
    public int g() {
        return 1000;
    }

    @Override
    public int h() {
        // Returns g() so the two values always stay equal.
        return g();
    }

    @Override
    public String i() {
        return "/blockcanary/";
    }

    @Override
    public boolean j() {
        return true;
    }

    @Override
    public boolean a(File[] blockLogFiles, File targetFile) {
        return false;
    }

    @Override
    public void a(File blockLogFile) {
        // Calling this always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<String> k() {
        return null;
    }

    @Override
    public boolean l() {
        return false;
    }

    /**
     * A new one-entry list is built on every call.
     */
    @Override
    public List<String> m() {
        List<String> whiteList = new LinkedList<>();
        whiteList.add("org.chromium");
        return whiteList;
    }

    @Override
    public boolean n() {
        return true;
    }

    @Override
    public void a(Context context, a okhttpListener) {
    }
}
