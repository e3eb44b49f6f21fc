package com.elronex.carconnect.net;

/**
 * The E-prefixed strings are client-side failures passed to onFailure. Server success codes and
 * the numeric ftp codes below are separate sets.
 */
public class Error {
    public final static String ERROR_NETWORK = "E1001";// 网络问题
    public final static String ERROR_CONNECT = "E1002";// 连接问题
    public final static String ERROR_WRITE = "E1003";// 写入问题
    public final static String ERROR_END_CALLBACK = "E1004";// 写入结束回调问题
    public final static String ERROR_CLOSED_CALLBACK = "E1005";// 写入关闭回调问题
    public final static String ERROR_RESP_JSON = "E1006";// 返回的json问题
    public final static String ERROR_FILE_PATH = "E1007";// 上传文件路径解析问题
    public final static String ERROR_FILE_DATA = "E1008";// 上传文件base64转换问题

    // 返回错误代码解析 resp
    public final static String SUCCESS_INTER_INFO = "0";// interInfoCode的成功
    public final static String SUCCESS_BUS_INFO = "0000";//bussInfoCode的成功

    // ftp
    public final static long ERROR_FTP_IO = 1001;// ftp connection or transfer failed
    public final static long ERROR_FTP_CONNECT = 1002;// ftp server refused the connection
    public final static long ERROR_FTP_LOGIN = 1003;// ftp login refused
    public final static long ERROR_FTP_SEND = 1004;// ftp file not sent
}
