package com.daltenor.trainmoney.download;

/**
 * Callbacks run on the thread that calls start(). onProgress is throttled to about one call per 50
 * ms, plus one final call at completion.
 */
public interface DownloadListener2 {
    /**
     * 下载启动时调用
     */
    void onStart(DownloadTask task);

    /**
     * 下载结束时调用
     */
    void onComplete(DownloadTask task);

    /**
     * 下载中 错误 的回调
     */
    void onError(DownloadTask task, int code, String message);

    /**
     * 下载中 进行中 的回调
     *
     * @param totalSize 下载的总文件大小,单位：字节
     * @param current   当前已下载了多少字节
     */
    void onProgress(DownloadTask task, long totalSize, long current);
}
