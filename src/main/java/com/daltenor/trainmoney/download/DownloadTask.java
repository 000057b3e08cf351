/*
 * Downloads one URL into a temp file under saveDir through successive HTTP Range requests,
 * resuming from the temp file's current length, and reports progress through a DownloadListener2.
 * Callers configure it with the chained setters, then either call start() and block until it ends,
 * or run it as a Runnable on a worker thread. start() checks for a finished file, fetches the
 * total length if none was given, then calls download() up to maxRetries times. download() appends
 * each block to the temp file and copies the result to fileName once downloadedBytes reaches
 * totalSize. cancel() may be called from another thread, and reset() restores the defaults so the
 * same object can run again.
 */
package com.daltenor.trainmoney.download;

import android.os.SystemClock;
import android.text.TextUtils;

import com.daltenor.trainmoney.util.FileHelper;

import app.bridge.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask implements Runnable {
    private static final String TAG = "DownTask";

    /** 每次读取的缓冲大小 */
    private static final int BUFFER_SIZE = 8192;

    /** 默认的最大尝试次数（含首次尝试） */
    private static final int MAX_RETRY = 3;

    /** 进度通知的时间间隔，单位毫秒 */
    private static final int PROGRESS_INTERVAL_MS = 50;

    /** 默认分块大小，约 10 MiB */
    private static final long DEFAULT_BLOCK_SIZE = 10485760L;

    /** 允许的最小分块大小，约 5 MiB */
    private static final long MIN_BLOCK_SIZE = 5242880L;

    /** 默认的保存目录 */
    private static final String DEFAULT_DIR = "/sdcard/";

    private String url;
    /**
     * Expected length in bytes; zero or less makes start() ask the server for it, and download()
     * finishes once downloadedBytes equals it.
     */
    private long totalSize;

    private String fileName;
    /**
     * Name of the partial file inside saveDir that every block is appended to; the temp path is
     * always saveDir + tempName, so it must be set before start().
     */
    private String tempName;
    private String remark;
    /**
     * Joined to file names by plain string concatenation, so it must end with a path separator, as
     * the default does.
     */
    private String saveDir;
    /**
     * Bytes already in the temp file; seeded from its length in start() and advanced on each read,
     * so it is both the resume offset and the value passed to onProgress.
     */
    private long downloadedBytes;

    /**
     * Bounds of the current Range request, recomputed from downloadedBytes at the start of each
     * block.
     */
    private long rangeStart;
    private long rangeEnd;
    private long blockSize;

    private boolean running;
    /**
     * Written by cancel() from another thread and polled once per buffer in download(), hence
     * volatile.
     */
    private volatile boolean cancelled;

    /**
     * Counts attempts including the first; a value below 1 skips the download loop entirely and
     * start() returns false unless the byte counts already match.
     */
    private int maxRetries;

    private DownloadListener2 listener;
    private HashMap<String, String> headers;

    /**
     * Caller-owned tags keyed by int, only stored and returned, so listener code can tell tasks
     * apart.
     */
    private HashMap<Integer, Object> extras;

    public DownloadTask() {
        extras = new HashMap<>();
        blockSize = DEFAULT_BLOCK_SIZE;
        maxRetries = MAX_RETRY;
        saveDir = DEFAULT_DIR;
    }

    /** 请求是否正在执行执行 */
    public boolean isRunning() {
        return running;
    }

    public DownloadTask setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadTask setTempName(String name) {
        this.tempName = name;
        return this;
    }

    public DownloadTask setSaveDir(String dir) {
        this.saveDir = dir;
        return this;
    }

    public DownloadTask setFileName(String name) {
        this.fileName = name;
        return this;
    }

    public DownloadTask setTotalSize(long size) {
        this.totalSize = size;
        return this;
    }

    /**
     * 设置最大尝试次数
     *
     * @param max 尝试次数，含首次尝试
     */
    public DownloadTask setMaxRetries(int max) {
        this.maxRetries = max;
        return this;
    }

    /**
     * 设置额外信息，方便在回调中识别对应
     *
     * @param key   该额外信息对应的key值
     * @param value 额外需要携带的信息
     */
    public DownloadTask putExtra(int key, Object value) {
        extras.put(key, value);
        return this;
    }

    /**
     * @param key 该额外信息对应的key值
     * @return 对应的key值的信息
     */
    public Object getExtra(int key) {
        return extras.get(key);
    }

    /**
     * 设置下载监听回调
     *
     * @param listener DownloadListener2
     * @return DownloadTask
     */
    public DownloadTask setListener(DownloadListener2 listener) {
        this.listener = listener;
        return this;
    }

    /**
     * @return 下载监听回调
     */
    public DownloadListener2 getListener() {
        return listener;
    }

    /**
     * 设置请求下载时所携带的headers
     */
    public DownloadTask setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * 设置下载分块大小，不能小于 5M，否则保持原值
     *
     * @param size 分块大小
     */
    public void setBlockSize(long size) {
        // Smaller values are ignored: setBlockSize(1048576) leaves the block size at its previous
        // value.
        if (size >= MIN_BLOCK_SIZE) {
            this.blockSize = size;
        }
    }

    /**
     * 阻塞等待文件下载完毕
     *
     * @return 文件下载标志,如果成功,总是返回true,如果按下Cancel键,总是返回false
     */
    public boolean start() {
        // The directory is created first so that the temp file can later be opened for append
        // inside it.
        File file = new File(saveDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        // A finished file with the target name counts as done, and completion is reported without
        // any network request.
        if (!TextUtils.isEmpty(fileName) && new File(saveDir + fileName).exists()) {
            notifyListener(DownloadCode.STATE_FINISH, 0, "");
            return true;
        }

        File tempFile = new File(saveDir + tempName);
        long localLen = 0;
        if (tempFile.exists()) {
            localLen = tempFile.length();
        }

        // Resume shortcut using the caller-supplied totalSize: a temp file already of that length
        // is copied to the final name and reported finished.
        if (localLen > 0 && localLen == totalSize) {
            //下载完成
            if (!TextUtils.isEmpty(fileName)) {
                writeFile(saveDir + fileName);
            }
            notifyListener(DownloadCode.STATE_FINISH, 0, "");
            return true;
        }
        // Unknown length: the server is asked up to five times through fetchLengthWithRetry.
        if (totalSize <= 0) {
            //尝试多次获取
            totalSize = fetchLengthWithRetry(url);
        }
        if (totalSize <= 0) {
            // The length is still unknown, so no range can be built; the task fails before onStart
            // is called.
            notifyListener(DownloadCode.STATE_ERROR, 11, "");
            return false;
        }

        // Same check as above, repeated because totalSize may only now be known from the server.
        if (totalSize > 0 && totalSize == localLen) {
            if (!TextUtils.isEmpty(fileName)) {
                writeFile(saveDir + fileName);
            }
            notifyListener(DownloadCode.STATE_FINISH, 0, "");
            return true;
        }
        // Resume from the temp file's length; a 4000000-byte temp file makes the first Range start
        // at 4000000.
        downloadedBytes = localLen;
        // Without a final name the temp file itself is the result, so getFilePath() then points at
        // it.
        if (TextUtils.isEmpty(fileName)) {
            fileName = tempName;
        }

        running = true;
        notifyListener(DownloadCode.STATE_START, 0, "");
        // Cleared here, so a cancel() made before start() has no effect on this run.
        cancelled = false;
        int retry = 0;
        // Each pass is one attempt. A DownloadException waits 1.2 s and retries until maxRetries
        // is used up, then reports onError with the exception's code; with the default of 3, two
        // failures followed by a success still finish normally.
        while (retry < maxRetries && !cancelled) {
            try {
                retry++;
                // download() returns true on completion or cancellation; a false return still
                // counts as an attempt and loops again without the pause.
                if (download()) {
                    break;
                }
            } catch (DownloadException exception) {
                //如果下载失败,未达到尝试上限则等待后重试,否则通知错误
                if (retry < maxRetries) {
                    SystemClock.sleep(1200);
                    continue;
                } else {
                    notifyListener(DownloadCode.STATE_ERROR, exception.getCode(), exception.getMessage());
                }
                break;
            }
        }
        // Both flags are cleared on every way out of the loop, so the task can be started again.
        running = false;
        cancelled = false;
        // Success is judged only by the byte count, so a cancelled run returns false although no
        // onError is raised for it.
        if (downloadedBytes != totalSize) {
            return false;
        }
        return true;
    }

    @Override
    public void run() {
        start();
    }

    /**
     * 取消下载操作
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * 重置任务以支持重新执行
     */
    public void reset() {
        fileName = null;
        saveDir = DEFAULT_DIR;
        blockSize = DEFAULT_BLOCK_SIZE;
        maxRetries = MAX_RETRY;
        tempName = null;
        remark = null;
        downloadedBytes = 0;
        totalSize = 0;
    }

    /**
     * Built by concatenation, so before fileName is set or defaulted by start() the path ends in
     * "null".
     */
    public String getFilePath() {
        return saveDir + fileName;
    }

    /**
     * 按分块依次下载文件
     *
     * @return 是否下载完毕或已取消
     */
    private boolean download() throws DownloadException {
        // One iteration per Range block; each block starts from downloadedBytes, so bytes written
        // by an earlier failed attempt are not requested again.
        while (downloadedBytes < totalSize) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url).get();
                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        requestBuilder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
                rangeStart = downloadedBytes;
                long lastUpdateTime = 0;
                // Caps the block at blockSize or at the end of the file: totalSize 25000000 from
                // rangeStart 0 with the default 10485760 gives rangeEnd 10485760, and once
                // totalSize - rangeStart is blockSize or less, rangeEnd is totalSize.
                if (totalSize - rangeStart - blockSize > 0) {
                    rangeEnd = rangeStart + blockSize;
                } else {
                    rangeEnd = totalSize;
                }
                requestBuilder.addHeader("Range", "bytes=" + rangeStart + "-" + rangeEnd);//设置分段下载的头信息。 Range:做分段数据请求用的。
                Response res = HttpClient.execute(requestBuilder.build());
                // A non-successful response becomes a DownloadException with the HTTP status code
                // and message, which start() treats like any other failed attempt.
                if (res == null || !res.isSuccessful()) {
                    res.close();
                    throw new DownloadException(res.code(), res.message());
                }
                byte[] buffer = new byte[BUFFER_SIZE];
                inputStream = res.body().byteStream();
                // Opened in append mode so each block and each resumed run extends the existing
                // temp file.
                fileOutputStream = new FileOutputStream(new File(saveDir + tempName), true);
                int byteRead;
                while ((byteRead = inputStream.read(buffer)) > 0) {
                    // Checked after a read but before writing, so the buffer just read is dropped;
                    // returning true also stops start()'s retry loop.
                    if (cancelled) {
                        return true;
                    }
                    fileOutputStream.write(buffer, 0, byteRead);
                    downloadedBytes = downloadedBytes + byteRead;
                    long currentTime = System.currentTimeMillis();
                    // lastUpdateTime starts at 0 for every block, so the first read of each
                    // block always reports progress. After that, reports come at most once per 50
                    // ms.
                    if (currentTime - lastUpdateTime >= PROGRESS_INTERVAL_MS) {
                        notifyListener(DownloadCode.STATE_PROGRESS, 0, null);
                        lastUpdateTime = currentTime;
                    }
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
                // Completion is detected only at the end of a block; the extra progress call lets
                // the listener see current equal to total even when the last read was throttled.
                if (downloadedBytes == totalSize) {
                    writeFile(saveDir + fileName);
                    notifyListener(DownloadCode.STATE_PROGRESS, 0, null);
                    notifyListener(DownloadCode.STATE_FINISH, 0, "");
                    return true;
                }
            } catch (DownloadException e) {
                // DownloadException is rethrown first so the catch-all below does not rewrap it;
                // the host and URL cases come before IOException because both are its subclasses.
                throw e;
            } catch (UnknownHostException e) {
                throw new DownloadException(DownloadCode.ERROR_UNKNOWN_HOST, e.getMessage());
            } catch (MalformedURLException e) {
                throw new DownloadException(DownloadCode.ERROR_MALFORMED_URL, e.getMessage());
            } catch (IOException e) {
                throw new DownloadException(DownloadCode.ERROR_IO, e.getMessage());
            } catch (IllegalArgumentException e) {
                throw new DownloadException(DownloadCode.ERROR_ILLEGAL_ARGUMENT, e.getMessage());
            } catch (Exception e) {
                throw new DownloadException(DownloadCode.ERROR_GENERIC, e.getMessage());
            } finally {
                // Closes the streams on every exit, including the cancel return and thrown errors;
                // on the normal path these are second closes after the explicit ones above.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        // Reached only when the loop condition fails without the equality check having matched,
        // such as downloadedBytes already at or beyond totalSize on entry.
        return false;
    }

    /**
     * Maps a state code to one listener callback; code and message are used only for STATE_ERROR,
     * and progress reads the current fields rather than arguments.
     */
    private void notifyListener(int state, int code, String message) {
        if (listener == null) {
            return;
        }
        switch (state) {
            case DownloadCode.STATE_START:
                listener.onStart(this);
                break;

            case DownloadCode.STATE_ERROR:
                listener.onError(this, code, message);
                break;

            case DownloadCode.STATE_PROGRESS:
                listener.onProgress(this, totalSize, downloadedBytes);
                break;

            case DownloadCode.STATE_FINISH:
                listener.onComplete(this);
                break;
        }
    }

    /**
     * Calls fetchLength up to five times with no delay and returns the first positive length, or
     * -1.
     */
    private long fetchLengthWithRetry(String url) {
        final int maxAttempts = 5;
        for (int i = 0; i < maxAttempts; i++) {
            long length = fetchLength(url);
            if (length > 0L) {
                return length;
            }
        }
        return -1L;
    }

    private long fetchLength(String url) {
        // Asks for an unencoded body so Content-Length is the byte count that Range offsets refer
        // to; only the headers are read before the response is closed.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Accept-Encoding", "identity")
                .build();
        try {
            Response response = HttpClient.execute(request);
            if (response != null && response.isSuccessful()) {
                long length = response.body().contentLength();
                response.close();
                // OkHttp reports -1 for an unknown length; zero is also turned into -1 so start()
                // treats it as unknown.
                return length == 0 ? -1 : length;
            }
            if (response != null) {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Hands the temp file path and the target path to FileHelper.copyFile; an empty target is
     * skipped.
     */
    private void writeFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        FileHelper.copyFile(saveDir + tempName, filePath);
    }
}
