/*
 * Integer codes for the download package: the 1000s and 2000s are task states passed to
 * DownloadTask's notifier, and the 3000s are error codes carried by a DownloadException and
 * reported through onError.
 */
package com.daltenor.trainmoney.download;

public class DownloadCode {

    /** 下载任务已开始 */
    public static final int STATE_START = 1000;

    /** 下载任务已完成 */
    public static final int STATE_FINISH = 1001;

    /** 下载进度更新 */
    public static final int STATE_PROGRESS = 2000;

    /** 下载任务出现异常 */
    public static final int STATE_ERROR = 3000;

    /** 无效的主机地址 */
    public static final int ERROR_UNKNOWN_HOST = 3006;

    /** 请求地址格式不正确 */
    public static final int ERROR_MALFORMED_URL = 3007;

    /** 读取或写入数据失败 */
    public static final int ERROR_IO = 3008;

    /** 参数不合法 */
    public static final int ERROR_ILLEGAL_ARGUMENT = 3009;

    /** 其他未知异常 */
    public static final int ERROR_GENERIC = 3010;

}
