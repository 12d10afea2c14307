/*
 * Replacement for the FileLogger library's FL, which no registry here serves. While enabled, each
 * line at or above minLevel goes with its time and level into the hour's log file under dir,
 * keeping at most maxFileCount files. Before init, or while disabled, lines are dropped.
 */
package com.bosphere.filelogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class FL {
    public static final int V = 0;
    public static final int D = 1;
    public static final int I = 2;
    public static final int W = 3;
    public static final int E = 4;
    private static final String LEVELS = "VDIWE";

    private static FLConfig config;
    private static boolean enabled;

    public static synchronized void init(FLConfig flConfig) {
        config = flConfig;
    }

    public static synchronized void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void v(String tag, String msg) {
        log(V, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(D, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(I, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(W, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(E, tag, msg);
    }

    private static synchronized void log(int level, String tag, String msg) {
        if (config == null || !enabled || level < config.minLevel) {
            return;
        }
        if (config.logger != null) {
            config.logger.log(level, tag, msg);
        }
        if (!config.logToFile) {
            return;
        }
        Date now = new Date();
        File file = new File(config.dir,
                new SimpleDateFormat("yyyyMMdd_HH", Locale.US).format(now) + ".log");
        if (!file.exists()) {
            config.dir.mkdirs();
            removeOldFiles();
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + LEVELS.charAt(level) + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            android.util.Log.e(tag, "FL write failed", e);
        }
    }

    /**
     * Makes room for one more file: the oldest go first (names sort by time).
     */
    private static void removeOldFiles() {
        File[] files = config.dir.listFiles();
        if (config.retentionPolicy != FLConfig.RETENTION_FILE_COUNT || files == null) {
            return;
        }
        Arrays.sort(files);
        for (int i = 0; i <= files.length - config.maxFileCount; i++) {
            files[i].delete();
        }
    }
}
