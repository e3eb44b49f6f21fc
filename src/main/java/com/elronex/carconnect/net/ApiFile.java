/*
 * Turns the contents of a file or a socket stream into Base64 payload maps, which upload requests
 * carry as fileData. getReqFileData wraps a whole file in one map. getReqFileDataList splits a
 * stream into reads of at most 1500 bytes and encodes each read separately with its own offset and
 * writeSize. Both read through iStream2String or iStream2List, which close the stream they are
 * given, and every map holds the keys offset, writeSize and payload in that order. save2File
 * writes a Base64 string and its decoded bytes into the cache folder.
 */
package com.elronex.carconnect.net;

import android.util.Base64;

import com.elronex.carconnect.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiFile {
    /**
     * One chunk covering the whole file, so offset is always "0". writeSize carries the raw byte
     * length, not the Base64 length. For example, a 3000-byte file gives writeSize "3000" and a
     * 4000-character payload.
     */
    public static Map<String, String> getReqFileData(File file) {
        // Null when the file can't be opened or read; Api.reqFileUpload reports that case as
        // ERROR_FILE_DATA.
        String str = getString(file);
        if (str == null) return null;

        String writeSize = "" + file.length();

        Map<String, String> map = new LinkedHashMap<>();
        map.put("offset", "0");
        map.put("writeSize", writeSize);
        map.put("payload", str);

        return map;
    }

    /**
     * Returns the whole file as one Base64 string, or null on any IOException, including a file
     * that can't be opened.
     */
    public static String getString(File fileName) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fileName);
            return iStream2String(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads until the peer ends its output (read returns -1), so the call blocks until then.
     * Closing the socket's input stream afterwards also closes the socket.
     */
    public static String getString(Socket socket) {
        InputStream inputStream = null;
        try {
            inputStream = socket.getInputStream();
            return iStream2String(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Collects the whole stream in memory in 1024-byte reads, then encodes it once with NO_WRAP,
     * which adds no line breaks. An empty stream gives an empty string, not null.
     */
    public static String iStream2String(InputStream inputStream) {
        ByteArrayOutputStream bout = null;
        try {
            bout = new ByteArrayOutputStream();
            int len = 0;
            byte[] buf = new byte[1024];
            while ((len = inputStream.read(buf)) != -1) {
                bout.write(buf, 0, len);
            }
            byte[] bytes = bout.toByteArray();
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (bout != null) {
                    bout.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null only when the file can't be opened; a read error inside iStream2List still
     * returns the chunks built up to that point.
     */
    public static List<Map<String, String>> getReqFileDataList(File file) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return iStream2List(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the socket to its end and cuts the data into chunks; this blocks until the peer ends
     * its output.
     */
    public static List<Map<String, String>> getReqFileDataList(Socket socket) {
        InputStream inputStream = null;
        try {
            inputStream = socket.getInputStream();
            return iStream2List(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each read becomes its own map, so chunk boundaries follow what read returns and not a fixed
     * size. A short read can happen in the middle of a socket stream, not only at the end.
     */
    public static List<Map<String, String>> iStream2List(InputStream inputStream) {
        List<Map<String, String>> list = new ArrayList<>();

        ByteArrayOutputStream bout = null;
        try {
            bout = new ByteArrayOutputStream();

            int len = 0;
            // Caps each chunk at 1500 raw bytes; a full read encodes to 2000 Base64 characters.
            byte[] buf = new byte[1500];
            boolean isFirst = true;
            int offset = 0;
            int lastLen = 0;

            while ((len = inputStream.read(buf)) != -1) {
                int length = buf.length;
                // Offset starts at 0 and then advances by the bytes of the previous read. Reads of
                // 1500, 100 and 200 bytes give offsets 0, 1500 and 1600, with writeSize 1500, 100
                // and 200.
                offset = isFirst ? 0 : offset + lastLen;
                byte[] b;
                // A short read is trimmed with copyOf, because the rest of buf still holds bytes
                // from the previous read. For example, a 100-byte read encodes just those 100
                // bytes, giving 136 characters.
                if (len != length) {
                    byte[] bytes = Arrays.copyOf(buf, len);
                    b = Base64.encode(bytes, Base64.NO_WRAP);
                } else {
                    b = Base64.encode(buf, Base64.NO_WRAP);
                }

                bout.write(b, 0, b.length);

                // bout serves as a scratch buffer for one chunk and is reset right after, so each
                // payload holds only the current read. The Base64 output is plain ASCII, so
                // toString's default charset does not change it.
                String payload = bout.toString();
                bout.reset();

                Map<String, String> map = new LinkedHashMap<>();
                map.put("offset", offset + "");
                map.put("writeSize", len + "");
                map.put("payload", payload);

                list.add(map);

                isFirst = false;
                lastLen = len;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bout != null) {
                    bout.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Writes the Base64 text to "<cache>/<filePath>.txt" and the decoded bytes to
     * "<cache>/<filePath>". Any exception is printed, not thrown, so a failure in the second write
     * leaves the .txt file in place.
     */
    private static void save2File(String base64, String filePath) {
        try {
            String folder = FileUtil.getCacheFilePath();
            byte[] bytes = base64.getBytes();
            File f = new File(folder + File.separator + filePath + ".txt");
            FileOutputStream fos = new FileOutputStream(f.getAbsolutePath());
            fos.write(bytes);
            fos.close();

            bytes = Base64.decode(base64, Base64.NO_WRAP);
            File file = new File(folder + File.separator + filePath);
            FileOutputStream fileOutputStream = new FileOutputStream(file.getAbsolutePath());
            fileOutputStream.write(bytes);
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
