/*
 * Writes log messages to one file by two paths. The *Once methods pass the path to
 * IOUtil.writeToFileSingleLine, which opens and closes the file on each call. The other methods
 * write to a BufferedWriter that exists only between start and stop, so their lines reach disk
 * when the buffer fills or stop flushes it. The static sDebug switch gates every method except d,
 * and all writing methods are synchronized on the instance.
 */
package com.duanqu.qupai.logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileLogger {

    /**
     * Shared by every FileLogger; RecordLoggerManager also passes its value to native code.
     */
    public static boolean sDebug = false;
    private final String mLogFilePath;
    private final File mLogFile;
    /**
     * Null until start succeeds, and IOUtil skips a null writer, so stream-level messages sent
     * before start are dropped.
     */
    private BufferedWriter mBufferedWriter;

    /**
     * Only creates the file and any missing parent directories. The path must have a parent
     * directory, and an IOException here is printed and then ignored.
     */
    public FileLogger(String filePath) {
        this.mLogFilePath = filePath;
        mLogFile = new File(mLogFilePath);
        if (!mLogFile.exists()) {
            try {
                File parentFile = new File(mLogFile.getParent());
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                mLogFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void dOnce(String message) {
        if (sDebug) {
            IOUtil.writeToFileSingleLine(this.mLogFilePath, LoggerFormat.formatDebug(message));
        }
    }

    public synchronized void iOnce(String message) {
        if (sDebug) {
            IOUtil.writeToFileSingleLine(this.mLogFilePath, LoggerFormat.formatInfo(message));
        }
    }

    public synchronized void eOnce(String message) {
        if (sDebug) {
            IOUtil.writeToFileSingleLine(this.mLogFilePath, LoggerFormat.formatError(message));
        }
    }

    public synchronized void vOnce(String message) {
        if (sDebug) {
            IOUtil.writeToFileSingleLine(this.mLogFilePath, LoggerFormat.formatVerbose(message));
        }
    }

    public synchronized void wOnce(String message) {
        if (sDebug) {
            IOUtil.writeToFileSingleLine(this.mLogFilePath, LoggerFormat.formatWarning(message));
        }
    }

    /**
     * Writes whether or not sDebug is set.
     */
    public synchronized void d(String message) {
        IOUtil.writeToStreamSingleLine(mBufferedWriter, LoggerFormat.formatDebug(message));

    }

    public synchronized void i(String message) {
        if (sDebug) {
            IOUtil.writeToStreamSingleLine(mBufferedWriter, LoggerFormat.formatInfo(message));
        }
    }

    public synchronized void e(String message) {
        if (sDebug) {
            IOUtil.writeToStreamSingleLine(mBufferedWriter, LoggerFormat.formatError(message));
        }
    }

    public synchronized void v(String message) {
        if (sDebug) {
            IOUtil.writeToStreamSingleLine(mBufferedWriter, LoggerFormat.formatVerbose(message));
        }
    }

    public synchronized void w(String message) {
        if (sDebug) {
            IOUtil.writeToStreamSingleLine(mBufferedWriter, LoggerFormat.formatWarning(message));
        }
    }

    public synchronized void start() {
        try {
            // Opening a FileWriter without append means every start begins with an empty file.
            this.mBufferedWriter = new BufferedWriter(new FileWriter(mLogFilePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void stop() {
        if (mBufferedWriter != null) {
            try {
                // Flushing before close makes sure buffered lines reach the file.
                mBufferedWriter.flush();
                mBufferedWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
