/*
 * Process-wide crash handler, created lazily as a singleton. init keeps the context, starts
 * MQCrashService and installs itself as the default uncaught exception handler. On any uncaught
 * exception, it logs the thread and stack trace, appends a timestamped block to the log file from
 * MQUtils.getMQLogFile, and then kills the process.
 */
package com.garririx.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

class MQCrash implements Thread.UncaughtExceptionHandler {
    private static MQCrash instance;

    /**
     * Static and set only by init, which must run before a crash can be written to the log file.
     */
    private static Context mContext;

    public static synchronized MQCrash getInstance() {
        if (instance == null) {
            instance = new MQCrash();
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        mContext = context;
        mContext.startService(new Intent(mContext, MQCrashService.class));
        // Replaces any earlier default handler without keeping it, so that handler is never
        // called.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

	@Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.d("MQLib", "--------------------");
        Log.d("MQLib", "name: " + t.getName());
        Log.d("MQLib", "id: " + t.getId());
        Log.d("MQLib", "exception: " + e);

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        printWriter.close();
        String data = writer.toString();
        Log.d("MQLib", "exception: " + data);
        Log.d("MQLib", "--------------------");

        try {

            // "yyy" still prints the full year, because SimpleDateFormat shortens the year only
            // for exactly two letters.
            SimpleDateFormat formatter = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
            String date = formatter.format(new Date());

            String logfile = MQUtils.getMQLogFile(mContext);
            // "rw" creates the file if it is missing, and seeking to its length makes every write
            // an append.
            RandomAccessFile file = new RandomAccessFile(logfile, "rw");
            long pos = file.length();
            file.seek(pos);// 移到文件尾部，进行追加数据
            file.writeBytes(date);
            file.writeBytes("\n--------------------\n");
            file.writeBytes(data);
            file.writeBytes("--------------------\n");
            file.close();

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Runs whatever happened to the file write, so the process always ends after an uncaught
        // exception.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
