/*
 * Loads a native library once, first by System.loadLibrary and, if that fails, from a copy kept in
 * the app-private "lib" directory, which CheckSafeTask.extractLibrary fills when the file is
 * absent. installLibrary tracks each library name in installStates, guarded by the SoLoader class
 * monitor: no entry, a per-name lock object, STATE_INSTALLING while a load runs, or
 * STATE_INSTALLED after success. Callers for one name serialize on that lock object. Progress and
 * errors go to a Tracer, which defaults to one that writes to Logcat.
 */
package com.nearme.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

public class SoLoader {

    /**
     * States are compared by identity, so only these exact objects count, never an equal string.
     */
    private static final Object STATE_INSTALLING = "install-ing";
    private static final Object STATE_INSTALLED = "install-succ";

    private static Map<String, Object> installStates;
    private static Tracer tracer;

    private static void deleteOldLibs(Context ct, String libName, String libVersion, boolean ignoreVersion) {
        File soFileParentDir = getLibDir(ct);
        File useSoFile = getLibFile(ct, libName, libVersion);

        // The prefix is the unversioned file name, e.g. "libfoo.so", so it matches "libfoo.so" and
        // every versioned "libfoo.so.N" copy.
        final String prefix = NativeLibUtil.getLibFileName(libName);
        File[] oldFileArr = soFileParentDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(prefix);
            }
        });
        // listFiles returns null when the directory cannot be read, and nothing is deleted then.
        if (oldFileArr == null) {
            return;
        }
        for (File oldFile : oldFileArr) {
            // With ignoreVersion false the file for the requested version survives; for example,
            // version 3 keeps "libfoo.so.3" and deletes "libfoo.so.2".
            if (ignoreVersion || !oldFile.getAbsolutePath().equals(useSoFile.getAbsolutePath())) {
                oldFile.delete();
            }
        }
    }

    private static File getLibDir(Context ct) {
        return ct.getDir("lib", Context.MODE_PRIVATE);
    }

    private static File getLibFile(Context ct, String libName, String libVersion) {
        String libFileName = NativeLibUtil.getLibFileName(libName);
        // An empty version gives the plain name; otherwise the version is appended after a dot.
        if (TextUtils.isEmpty(libVersion)) {
            return new File(getLibDir(ct), libFileName);
        }
        return new File(getLibDir(ct), libFileName + "." + libVersion);
    }

    public static boolean installLibrary(Context ct, String libName, String libVersion, Tracer tracer) {
        if (TextUtils.isEmpty(libName)) {
            throw new IllegalArgumentException("Trying to load null library");
        }
        if (installStates == null) {
            synchronized (SoLoader.class) {
                if (installStates == null) {
                    installStates = new HashMap<>();
                }
            }
        }
        if (tracer == null) {
            // This replaces the parameter, not the static field; getDefaultTracer creates the
            // static default only once.
            tracer = getDefaultTracer();
        }
        Object lock;
        synchronized (SoLoader.class) {
            Object state = installStates.get(libName);
            // STATE_INSTALLING means a load is running, either on this thread through a Tracer
            // callback or on another thread; either way the caller gets false rather than waiting.
            if (state == STATE_INSTALLING) {
                if (tracer != null) {
                    tracer.trace(1, "install " + libName + " deepLoop, cannot load the same library in ITracer callback!!");
                }
                return false;
            }
            if (state == STATE_INSTALLED) {
                return true;
            }
            if (state == null) {
                // The lock is stored in the map so that later callers for the same name find and
                // synchronize on this same object.
                lock = libName + "#lock";
                installStates.put(libName, lock);
            } else {
                lock = state;
            }
        }
        synchronized (lock) {
            synchronized (SoLoader.class) {
                // Another thread may have finished the install while this one waited on the lock.
                if (installStates.get(libName) == STATE_INSTALLED) {
                    return true;
                }
                installStates.put(libName, STATE_INSTALLING);
            }
            boolean isOk;
            try {
                isOk = loadWithFallback(ct, libName, libVersion, tracer);
            } finally {
                synchronized (SoLoader.class) {
                    installStates.put(libName, lock);
                }
            }
            if (isOk) {
                synchronized (SoLoader.class) {
                    installStates.put(libName, STATE_INSTALLED);
                }
                return true;
            }
            return false;
        }
    }

    private static boolean loadWithFallback(Context ct, String libName, String libVersion, Tracer tracer) {
        try {
            NativeLibUtil.loadLibrary(libName);
            return true;
        } catch (UnsatisfiedLinkError e1) {
            e1.printStackTrace();
            if (tracer != null) {
                tracer.trace(Tracer.LEVEL_ALERT, "Fail to load " + libName + " normally:" + e1.getMessage());
            }
        }
        //如果context为null，进行异常处理。
        if (ct == null) {
            if (tracer != null) {
                tracer.trace(Tracer.LEVEL_FATAL, "Fail to install " + libName + " to Workaround: Context is Null");
            }
            return false;
        }
        File libFile = getLibFile(ct, libName, libVersion);
        // Extraction runs only when the target file is missing, and stale copies of other versions
        // are removed first.
        if (!libFile.exists()) {
            deleteOldLibs(ct, libName, libVersion, false);
            try {
                CheckSafeTask.extractLibrary(ct, NativeLibUtil.getSupportedAbis(), NativeLibUtil.getLibFileName(libName), libFile, tracer);
            } catch (Throwable t) {
                t.printStackTrace();
                if (tracer != null) {
                    tracer.trace(Tracer.LEVEL_FATAL, "install " + libName + " to Workaround error:" + t.getMessage());
                }
            }
        }
        try {
            NativeLibUtil.loadLibraryPath(libFile.getAbsolutePath());
            if (tracer != null) {
                // LEVEL_SUCCESS equals LEVEL_ALERT, so the default tracer logs success as a
                // warning.
                tracer.trace(Tracer.LEVEL_SUCCESS, "install " + libName + " loadPath success");
            }
            return true;
        } catch (UnsatisfiedLinkError e2) {
            e2.printStackTrace();
            if (tracer != null) {
                tracer.trace(Tracer.LEVEL_FATAL, "install " + libName + " loadPath failed:" + e2.getMessage());
            }
            return false;
        }
    }

    private static Tracer getDefaultTracer() {
        if (tracer == null) {
            synchronized (SoLoader.class) {
                if (tracer == null) {
                    tracer = new Tracer() {
                        @Override
                        public void trace(int level, String content) {
                            // Levels outside the three named constants are not logged.
                            switch (level) {
                                case LEVEL_DEBUG: {
                                    Log.d("SoLoader", content);
                                    break;
                                }
                                case LEVEL_ALERT: {
                                    Log.w("SoLoader", content);
                                    break;
                                }
                                case LEVEL_FATAL: {
                                    Log.e("SoLoader", content);
                                    break;
                                }
                            }
                        }
                    };
                }
            }
        }
        return tracer;
    }

    public interface Tracer {
        public static final int LEVEL_DEBUG = 0;
        public static final int LEVEL_ALERT = 1;
        public static final int LEVEL_FATAL = 2;
        public static final int LEVEL_SUCCESS = LEVEL_ALERT;

        public void trace(int level, String content);
    }
}
