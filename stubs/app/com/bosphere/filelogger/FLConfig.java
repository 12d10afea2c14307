/*
 * Replacement for the FileLogger library's FLConfig, which no registry here serves: the settings
 * that MainApplication passes to FL.init.
 */
package com.bosphere.filelogger;

import android.content.Context;

import java.io.File;

public class FLConfig {
    /**
     * Also receives each line that FL writes.
     */
    public interface Logger {
        void log(int level, String tag, String msg);
    }

    /**
     * retentionPolicy value that keeps at most maxFileCount log files; any other keeps them all.
     */
    public static final int RETENTION_FILE_COUNT = 1;

    final int minLevel;
    final boolean logToFile;
    final Logger logger;
    final File dir;
    final int retentionPolicy;
    final int maxFileCount;

    private FLConfig(Builder builder) {
        minLevel = builder.minLevel;
        logToFile = builder.logToFile;
        logger = builder.logger;
        dir = builder.dir != null ? builder.dir : new File(builder.context.getFilesDir(), "log");
        retentionPolicy = builder.retentionPolicy;
        maxFileCount = builder.maxFileCount;
    }

    public static class Builder {
        private final Context context;
        private int minLevel;
        private boolean logToFile;
        private Logger logger;
        private File dir;
        private int retentionPolicy;
        private int maxFileCount;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder minLevel(int minLevel) {
            this.minLevel = minLevel;
            return this;
        }

        public Builder logToFile(boolean logToFile) {
            this.logToFile = logToFile;
            return this;
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder dir(File dir) {
            this.dir = dir;
            return this;
        }

        public Builder retentionPolicy(int retentionPolicy) {
            this.retentionPolicy = retentionPolicy;
            return this;
        }

        public Builder maxFileCount(int maxFileCount) {
            this.maxFileCount = maxFileCount;
            return this;
        }

        public FLConfig build() {
            return new FLConfig(this);
        }
    }
}
