/*
 * Uploads one local file to an FTP server on a background thread and reports its progress to an
 * RxJava observer on the Android main thread. doUpload subscribes the observable from
 * getObservable, whose body runs upload2Ftp. That method connects, logs in, configures the
 * session, moves into the uid then vin directories, creating each if needed, and streams the file
 * through sendFile. Percentages from 1 to 100 and numeric Error codes both arrive through onNext,
 * and onComplete is emitted only when the server confirms the transfer. config must run before
 * sendFile because it may switch CHARSET_LOCAL, which getRemoteFileName then uses to encode the
 * remote name.
 */
package com.elronex.carconnect.net;

import com.elronex.carconnect.util.LogU;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class RequestUpload {

    private static final String TAG = RequestUpload.class.getSimpleName();
    private static final String TAG_INFO = TAG + "_INFO";
    private static final String TAG_VALUE = TAG + "_VALUE";

    /**
     * Instance field and not a constant because config replaces it with UTF-8 when the server
     * accepts OPTS UTF8; getRemoteFileName encodes with its current value.
     */
    private String CHARSET_LOCAL = "GBK";
    private static String CHARSET_LOCAL_UTF8 = "UTF-8";
    private static String CHARSET_SERVER = "ISO-8859-1";
    private static final int TIME_OUT = 30000;
    private static final int BUFFER_SIZE = 10240;

    /**
     * The three-argument constructor relies on these defaults: the host comes from the
     * carconnect.host system property or else Api.SOCKET_HOST, and the port from
     * carconnect.ftp.port or else 21.
     */
    private String hostName = System.getProperty("carconnect.host", Api.SOCKET_HOST);
    private int hostPort = Integer.getInteger("carconnect.ftp.port", 21);
    private String userName = "uploadftp";
    private String password = "<FTP_PASSWORD>";

    private final String filePath;

    private String uid;
    private String vin;

    public RequestUpload(String hostName, int hostPort, String userName, String password, String filePath) {
        this.hostName = hostName;
        this.hostPort = hostPort;
        this.userName = userName;
        this.password = password;
        this.filePath = filePath;
    }

    /**
     * Keeps the default host, port and credentials; uid and vin name the two nested remote
     * directories the file goes into.
     */
    public RequestUpload(String uid, String vin, String filePath) {
        this.uid = uid;
        this.vin = vin;
        this.filePath = filePath;
    }

    /**
     * subscribeOn puts the blocking FTP work on the io scheduler, and observeOn delivers every
     * progress value, error code and completion on the main thread.
     */
    public void doUpload(Observer<Long> observer) {
        getObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private Observable<Long> getObservable() {
        return Observable.create((ObservableEmitter<Long> e) -> {
            upload2Ftp(e);
        });
    }

    private Observer<Long> getObserver() {
        return new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogU.i(TAG, "getObserver-->onSubscribe");
            }

            @Override
            public void onNext(Long value) {
                LogU.i(TAG, "getObserver-->onNext==" + value);
            }

            @Override
            public void onError(Throwable e) {
                LogU.i(TAG,"getObserver-->onError");
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                LogU.i(TAG,"getObserver-->onComplete");
            }
        };
    }

    private void upload2Ftp(ObservableEmitter<Long> emitter) {
        final FTPClient ftp = new FTPClient();
        final FTPClientConfig ftpConfig = new FTPClientConfig();
        ftp.configure(ftpConfig);
        try {
            getTimeout(ftp, true);
            ftp.setConnectTimeout(TIME_OUT);
            LogU.d(TAG_INFO, "1.connect FTP:" + hostName + ":" + hostPort + ", connectTimeout==" + ftp.getConnectTimeout());
            ftp.connect(hostName, hostPort);
            // connect returns even when the server refuses the session, so the greeting reply code
            // decides whether to continue.
            final int replyCode = ftp.getReplyCode();
            final boolean isPositive = FTPReply.isPositiveCompletion(replyCode);
            LogU.d(TAG_INFO, "2.Reply-->replyCode==" + replyCode + ", isPositive==" + isPositive);
            if (!isPositive) {
                // After this disconnect isConnected is false, so the disconnect call in finally
                // skips its logout.
                ftp.disconnect();
                LogU.d(TAG_INFO, "2.Reply-->disconnect-->replyCode==" + replyCode + ", isPositive==" + isPositive);
                errorFtp(emitter, Error.ERROR_FTP_CONNECT);
                return;
            }

            final boolean isLogin = ftp.login(userName, password);
            String userNameShow = "";
            String passwordShow = "";
            // Masks the credentials for the log: each keeps only its first character plus "...",
            // and only when both are longer than one character; otherwise both are logged as
            // empty.
            if (userName != null && userName.length() > 1 && password != null && password.length() > 1) {
                userNameShow = userName.substring(0, 1) + "...";
                passwordShow = password.substring(0, 1) + "...";
            }
            LogU.d(TAG_INFO, "3.login-->userName==" + userNameShow + ", password==" + passwordShow + ", isLogin==" + isLogin);
            if (isLogin) {
                // Setup order matters: config sets timeouts, encoding, binary type and passive
                // mode before any listing or transfer, and the second getTimeout logs the values
                // it applied.
                config(ftp);
                getTimeout(ftp, false);
                listFTPFile(ftp);
                // The file is stored in uid/vin relative to the login directory; changeDirectory
                // does not report failure, so the upload proceeds in whichever directory it
                // reached.
                changeDirectory(ftp, uid);
                changeDirectory(ftp, vin);
                if (!sendFile(ftp, filePath, emitter)) {
                    errorFtp(emitter, Error.ERROR_FTP_SEND);
                }
            } else {
                ftp.disconnect();
                LogU.d(TAG_INFO, "3.login-->disconnect-->userName==" + userNameShow + ", password==" + passwordShow + ", isLogin==" + isLogin);
                errorFtp(emitter, Error.ERROR_FTP_LOGIN);
            }
        } catch (IOException e) {
            errorFtp(emitter, Error.ERROR_FTP_IO);
            e.printStackTrace();
        } finally {
            disconnect(ftp);
        }
    }

    /**
     * Signals failure through onNext rather than onError, so the observer receives the code as an
     * ordinary Long value.
     */
    private void errorFtp(ObservableEmitter<Long> emitter, long errCode) {
        if (emitter != null) {
            emitter.onNext(errCode);
        }
    }

    private void disconnect(FTPClient ftp) {
        try {
            if (ftp != null && ftp.isConnected()) {
                ftp.logout();
                ftp.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the client's timeout settings only; before is true ahead of connect, when soTimeout
     * stays -1 because the socket is read only after connecting.
     */
    private void getTimeout(FTPClient ftp, boolean before) {
        int soTimeout = -1;
        if (!before) {
            try {
                soTimeout = ftp.getSoTimeout();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        //defaultTimeout=默认超时
        //soTimeout=数据连接的阻塞操作的超时
        //keepAliveTimeout=使用POSIX ftp控制连接上的noop防止超时的秒数
        //keepAliveReplyTimeout=等待回复的noop命令的毫秒数
        //connectTimeout=与服务器连接的超时
        LogU.d(TAG_INFO, "Timeout: " +
                ", soTimeout==" + soTimeout +
                ", defaultTimeout==" + ftp.getDefaultTimeout() +
                ", keepAliveTimeout==" + ftp.getControlKeepAliveTimeout() +
                ", replyTimeout==" + ftp.getControlKeepAliveReplyTimeout() +
                ", connectTimeout==" + ftp.getConnectTimeout());
    }

    private void config(FTPClient ftp) throws IOException {
        ftp.setSoTimeout(TIME_OUT);
        ftp.setDefaultTimeout(TIME_OUT);
        ftp.setControlKeepAliveTimeout(TIME_OUT);
        ftp.setControlKeepAliveReplyTimeout(TIME_OUT);
        ftp.setBufferSize(BUFFER_SIZE);
        ftp.setSendBufferSize(BUFFER_SIZE);
        ftp.setSendDataSocketBufferSize(BUFFER_SIZE);

        // Asks the server to switch to UTF-8; only a positive completion reply changes the control
        // encoding from GBK to UTF-8.
        if (FTPReply.isPositiveCompletion(ftp.sendCommand("OPTS UTF8", "ON"))) {
            CHARSET_LOCAL = CHARSET_LOCAL_UTF8;
        }
        LogU.d(TAG_INFO, "setControlEncoding==" + CHARSET_LOCAL);
        ftp.setControlEncoding(CHARSET_LOCAL);
        // Binary type keeps the file bytes unchanged, and passive mode makes the client open the
        // data connection itself.
        ftp.setFileType(FTP.BINARY_FILE_TYPE);

        ftp.enterLocalPassiveMode();
    }

    /**
     * Lists the directories, files and names of the login directory only to log them; the upload
     * does not use the results.
     */
    private void listFTPFile(FTPClient ftp) throws IOException {
        FTPFile[] ftpFiles = ftp.listDirectories();
        FTPFile[] ftpFiles2 = ftp.listFiles();
        String[] list = ftp.listNames();

        if (ftpFiles != null) {
            for (FTPFile ftpFile : ftpFiles) {
                String fileName = ftpFile.getName();
                LogU.i(TAG, "listDirectories==" + fileName);
            }
        }

        if (ftpFiles2 != null) {
            for (FTPFile ftpFile : ftpFiles2) {
                String fileName = ftpFile.getName();
                LogU.i(TAG, "listFiles==" + fileName);
            }
        }

        if (list != null) {
            for (String fileName : list) {
                LogU.i(TAG, "listNames==" + fileName);
            }
        }
    }

    private void changeDirectory(FTPClient ftp, String directory) throws IOException {
        boolean isChangeDir = ftp.changeWorkingDirectory(directory);
        LogU.i(TAG, "1.changeDirectory-->directory==" + directory + ", changeWorkingDirectory==" + isChangeDir);
        if (isChangeDir) {
            return;
        }
        // Reached only when the directory is missing or cannot be entered; if makeDirectory also
        // fails, the working directory stays where it was.
        boolean isMakeDir = ftp.makeDirectory(directory);
        LogU.i(TAG, "2.changeDirectory-->directory==" + directory + ", makeDirectory==" + isMakeDir);
        if (isMakeDir) {
            isChangeDir = ftp.changeWorkingDirectory(directory);
            LogU.i(TAG, "3.changeDirectory-->directory==" + directory + ", changeWorkingDirectory==" + isChangeDir);
        }
    }

    /**
     * Takes the text after the last slash and re-decodes its CHARSET_LOCAL bytes as ISO-8859-1,
     * one char per byte; an ASCII name such as a.txt stays the same. If the encoding is
     * unsupported, the current time in milliseconds becomes the name.
     */
    private String getRemoteFileName(String filePath) {
        String remoteName = System.currentTimeMillis() + "";
        try {
            String[] split = filePath.split("/");
            String originName = split[split.length - 1];
            byte[] bytes = originName.getBytes(CHARSET_LOCAL);
            remoteName = new String(bytes, CHARSET_SERVER);
            LogU.i(TAG, "getRemoteFileName-->mFilePath==" + filePath + ", fileName== " + originName + ", remoteFileName==" + remoteName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return remoteName;
    }

    private boolean sendFile(FTPClient ftp, String filePath, ObservableEmitter<Long> emitter) {
        String remoteFileName = getRemoteFileName(filePath);
        LogU.d(TAG_INFO, "uploadFile-->mFilePath==" + filePath + ", remoteFileName==" + remoteFileName);

        boolean isCompleted = false;
        FileInputStream inputStream = null;
        BufferedInputStream bis = null;
        OutputStream out = null;
        long lastValue = 0;

        try {
            File file = new File(filePath);
            // A missing file returns false, which upload2Ftp turns into ERROR_FTP_SEND.
            if (!file.exists()) {
                LogU.d(TAG_INFO, "uploadFile-->File NOT exists, mFilePath==" + filePath);
                return isCompleted;
            }

            inputStream = new FileInputStream(file);
            bis = new BufferedInputStream(inputStream);
            out = ftp.storeFileStream(remoteFileName);

            if (out != null) {
                // After config this buffer is BUFFER_SIZE bytes, 10240.
                byte[] buffer = new byte[ftp.getBufferSize()];
                long total = file.length();
                long current = 0;
                int readCount;
                // An empty file reads -1 at once, so the loop never runs, the result stays false
                // and the caller reports a send error.
                while ((readCount = bis.read(buffer)) != -1) {
                    // A short final read is copied to its exact length so that stale bytes from
                    // the previous chunk are not written.
                    if (readCount != buffer.length) {
                        byte[] buffer2 = Arrays.copyOf(buffer, readCount);
                        out.write(buffer2);
                    } else {
                        out.write(buffer);
                    }
                    out.flush();
                    current += readCount;
                    // Integer percentage, emitted only when it rises: for a 25000-byte file, reads
                    // of 10240, 10240 and 4520 bytes give 40, 81 and 100.
                    long value = ((current * 100) / total);
                    if (value > lastValue) {
                        LogU.d(TAG_VALUE, "percent==" + value);
                        if (emitter != null) {
                            emitter.onNext(value);
                        }
                        lastValue = value;
                    }
                    // When the whole file has been written, the data stream must be closed before
                    // completePendingCommand can read the server's final transfer reply, and only
                    // a successful reply completes the observable.
                    if (current == total) {
                        out.close();
                        isCompleted = ftp.completePendingCommand();
                        LogU.d(TAG_INFO, "uploadFile-->isCompleted==" + isCompleted + ", transSize==" + current);
                        if (emitter != null && isCompleted) {
                            emitter.onComplete();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes every stream that was opened, including the data stream already closed above,
            // on both the success and the failure paths.
            try {
                if (out != null) {
                    out.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isCompleted;
    }
}
