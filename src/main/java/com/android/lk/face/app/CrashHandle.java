/*
 * Records uncaught exceptions. init installs this singleton as the default handler and keeps the
 * previous one. Each crash writes its stack trace to a timestamped UTF-8 file in a "crash" folder
 * under the files directory, and then the previous handler runs. sendPreviousReportsToServer later
 * logs and deletes those files. init must come first, because the folder is built from the stored
 * context.
 */
package com.android.lk.face.app;

import android.content.Context;

import com.android.ralvovan.lib.util.FileUtils;
import com.android.ralvovan.lib.util.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃处理：未捕获的异常写入crash目录下的报告文件，再交给系统默认处理
 */
public class CrashHandle implements Thread.UncaughtExceptionHandler {
    private static CrashHandle mInstance;
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandle() {
    }

    public static CrashHandle getInstance() {
        if (mInstance == null) {
            mInstance = new CrashHandle();
        }
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
        // Saved before it is replaced, so crashes still reach the earlier handler after the report
        // is written.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        File dir = getReportDir();
        // mkdirs returns false when the folder already exists, and that result is not needed.
        dir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, "crash_" + System.currentTimeMillis() + ".txt"));
            out.write(writer.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A failed write still reaches this point, so the earlier handler still gets the
        // exception.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 上报之前保存的崩溃报告：应用没有报告接口地址，报告写入日志后删除
     */
    public void sendPreviousReportsToServer() {
        File[] reports = getReportDir().listFiles();
        // The result is null when the folder does not exist, for example before any crash has
        // happened.
        if (reports == null) {
            return;
        }
        for (File report : reports) {
            // readFile throws a RuntimeException on an I/O error, which ends the loop and leaves
            // the remaining files in place.
            Logs.e(FileUtils.readFile(report.getAbsolutePath(), "UTF-8").toString());
            report.delete();
        }
    }

    private File getReportDir() {
        return new File(mContext.getFilesDir(), "crash");
    }
}
