/*
 * Downloads one URL to a local path over HTTP, writing into a sibling file with a ".download"
 * suffix and renaming it to the target only after the byte count matches. download() drives the
 * whole flow: a first GET for status, length and Content-MD5, an optional Range re-request to
 * resume an existing temporary file, a free-space check, then copy() to append the body and close
 * the client. Progress reaches the listener as 0 to 98 while copying, 99 after the rename and 100
 * after MD5 checking. cancel() sets a volatile flag that download() checks between steps and
 * copy() checks before each read.
 */
package com.caldevio.kada.download;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.Md5Util;
import android.net.http.AndroidHttpClient;
import com.caldevio.logger.LogHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

public class SimpleFileDownloader {

    ///////////////////////////////////////////////////////////////////////////
    //
    //      constants
    //
    ///////////////////////////////////////////////////////////////////////////

    private static final String TAG = "SimpleFileDownloader";
    /**
     * Used both as the read buffer size and as the BufferedInputStream's buffer, so each read asks
     * for up to 64 KiB.
     */
    private static final int BUFFER_SIZE = 1024 * 64;
    /**
     * Appended to the target path to name the file that receives the server's MD5 string after a
     * successful check.
     */
    private static final String MD5_SUFFIX = ".md5";
    /**
     * The body is written to targetFilePath plus this suffix; a leftover file with this name is
     * what download() resumes from.
     */
    private static final String TEMP_SUFFIX = ".download";

    ///////////////////////////////////////////////////////////////////////////
    //
    //      fields
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 需要下载的远程文件URL。
     */
    private String url;

    /**
     * 下载到本地的目标文件路径。
     */
    private String targetFilePath;

    /**
     * 监听下载进度的监听器。
     */
    private final Listener listener;

    /**
     * 是否需要进将MD5摘要存储到一个本地文件。
     */
    private final boolean needSaveMD5FileToLocal;


    /**
     * Created in download() and closed by copy() in its finally block, which then sets it to null;
     * download() also closes it on the status errors before copying.
     */
    private AndroidHttpClient client;

    /**
     * 用于断点续传功能，如果本地文件已经下载完成一部分，该值为已下载部分的字节数。
     */
    private long previousFileSize = 0l;

    /**
     * 需要下载的远程文件尺寸，以字节为单位。
     */
    private long totalSize = 0l;

    /**
     * 下载的文件进度百分比。
     */
    private long downloadPercent = 0l;

    /**
     * 用于结束下载的标志。如果调用了cancel()方法，该值将置为true。
     */
    private volatile boolean interrupt = false;

    ///////////////////////////////////////////////////////////////////////////
    //
    //      constructors
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Create a SimpleFileDownloader.
     *
     * @param url        需要下载的远程文件URL。
     * @param targetFilePath 目标文件保存到本地的路径。
     * @param listener   下载进度监听器。
     */
    public SimpleFileDownloader(String url, String targetFilePath, final boolean needSaveMD5FileToLocal, Listener listener) {
        this.url = url;
        this.targetFilePath = targetFilePath;
        this.listener = listener;
        this.needSaveMD5FileToLocal = needSaveMD5FileToLocal;
    }

    public SimpleFileDownloader(String url, String targetFilePath, Listener listener) {
        this(url, targetFilePath, true, listener);
    }

    /**
     * Returns -1 when cancelled at any checkpoint and 0 when the file is in place, either already
     * present with the reported length or freshly downloaded and verified; failures are reported
     * by exceptions instead of a return value.
     */
    public long download() throws IOException, NetworkErrorException, NoMemoryException {
        if (interrupt) {
            return -1;
        }

        client = AndroidHttpClient.newInstance("DownloadTask");
        HttpGet request = new HttpGet(url);
        HttpResponse response = client.execute(request);
        final StatusLine statusLine = response.getStatusLine();
        if (statusLine == null || statusLine.getStatusCode() != HttpStatus.SC_OK) {
            client.close();
            throw new NetworkErrorException("Status code is error.");
        }

        if (interrupt) {
            return -1;
        }

        HttpEntity httpEntity = response.getEntity();

        if (httpEntity == null) {
            throw new NetworkErrorException("httpEntity is null.");
        }

        // getContentLength() gives -1 when the response has no length, which later disables the
        // completeness check and the percentage calculation.
        totalSize = httpEntity.getContentLength();

        // The digest comes from this first response, so the headers of a later ranged response are
        // never consulted.
        String oriMD5 = getOriMD5(response);

        if (interrupt) {
            return -1;
        }

        File tmpFile = new File(targetFilePath + TEMP_SUFFIX);
        File targetFile = new File(targetFilePath);

        // Early exit on length alone: an existing target of the reported size counts as done
        // without MD5 checking or any listener call.
        if(targetFile.exists() && totalSize == targetFile.length()){
            return 0;
        }

        if (tmpFile.exists()) {
            // 断点续传：从已下载部分的末尾继续请求
            request.addHeader("Range", "bytes=" + tmpFile.length() + "-");
            // Example: a 400-byte temporary file sends "bytes=400-" and sets previousFileSize to
            // 400, so progress and the final size check count those bytes as already downloaded.
            previousFileSize = tmpFile.length();
            client.close();
            client = AndroidHttpClient.newInstance("DownloadTask");
            response = client.execute(request);
            final StatusLine rangeStatusLine = response.getStatusLine();
            if (rangeStatusLine == null || rangeStatusLine.getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
                // 服务器未按范围返回：丢弃已下载部分，从头开始
                previousFileSize = 0l;
                // A server that ignores the range but answers 200 restarts the download from byte
                // zero into a new temporary file; a null status, any other code, or failing to
                // delete the partial file ends with an exception.
                if (!tmpFile.delete() || rangeStatusLine == null || rangeStatusLine.getStatusCode() != HttpStatus.SC_OK) {
                    client.close();
                    throw new NetworkErrorException("Range request failed.");
                }
            }
        }

        if (interrupt) {
            return -1;
        }


        final long sdAvailableSize = com.caldevio.kada.download.StorageUtils.getAvailableStorage();
        // Only the bytes still missing must fit: with totalSize 1000 and a 400-byte partial file,
        // 600 bytes must be free; after the partial file was deleted its length is 0, so the full
        // size is required.
        if ((totalSize - tmpFile.length()) > sdAvailableSize) {
            // 存储空间不足。
            LogHelper.d(TAG," ======================>SD card no memory.");
            throw new NoMemoryException("SD card no memory.");
        }

        // Mode "rw" creates the temporary file when it is absent and keeps existing contents,
        // which copy() then appends to.
        RandomAccessFile out = new RandomAccessFile(tmpFile, "rw");

        // Read the data from the stream and write it to the local file
        int result = copy(response.getEntity().getContent(), out);

        // A cancelled copy stops early and leaves the partial temporary file in place, so a later
        // download() call can resume from it.
        if (interrupt) {
            return -1;
        }


        // Resumed and new bytes together must equal the first response's length, e.g. 400 previous
        // plus 600 copied for 1000; with an unknown length (-1) any size is accepted.
        if (previousFileSize + result != totalSize && totalSize != -1) {
            LogHelper.d(TAG," ======================>Download incomplete: "+result+" != "+totalSize);
            throw new IOException("Download incomplete: " + result + " != " + totalSize);
        }

        // mark this file as successfully downloaded

        File destFile = new File(targetFilePath);
        // An existing target, for example one whose length did not match at the earlier check, is
        // removed so the rename can replace it.
        if (destFile.exists() && !destFile.delete()) {
            throw new IOException("can not del dest file when successfully downloaded");
        }
        if (!tmpFile.renameTo(destFile)) {
            throw new IOException("can not rename to dest file when successfully downloaded");
        }

        // 已经下载完成，但是还没有验证MD5

        if (listener != null) {
            //在99%处理等待MD5验证
            listener.updateProcess(this, 99l);
        }

        // 进行MD5验证
        if (oriMD5 != null) {
            // 原始MD5不为空，进行验证
            String localMD5 = Md5Util.getMD5EncryptedByBase64(targetFilePath);

            // The Base64 MD5 of the renamed file must equal the header value exactly; on mismatch
            // the file is deleted and a NetworkErrorException signals the failure.
            if (!TextUtils.equals(localMD5, oriMD5)) {
                // 比对失败，说明文件内容不对，返回失败以及MD5错误
                LogHelper.e(TAG, "MD5检验不通过，ori="+oriMD5+",local="+localMD5);
                // 删除已下载的文件
                destFile.delete();
                throw new NetworkErrorException("md5 verify did not through");
            } else {
                LogHelper.d(TAG, "MD5检验通过");
                if (needSaveMD5FileToLocal) {
                    LogHelper.d(TAG, "存储MD5文件到本地");
                    // 存储MD5文件到本地
                    FileUtils.saveStringToFile(oriMD5, targetFilePath + MD5_SUFFIX);
                }

            }

        }

        if (listener != null) {
            // 已经处理完毕。此时结束进度
            listener.updateProcess(this, 100l);
        }

        return 0;
    }


    /**
     * Copies bytes from the InputStream to RandomAccessFile, appending them
     * at the end of "out". Stops early when the download is cancelled.
     * Closes the http client and both streams when done.
     *
     * @param in  the input stream to read from.
     * @param out the output file to write to.
     * @return the number of bytes copied, or -1 if "in" or "out" is null.
     */
    public int copy(InputStream in, RandomAccessFile out) throws IOException {
        // Returns -1 without closing the client or either stream when an argument is null.
        if (in == null || out == null) {
            return -1;
        }

        int total = 0;

        byte[] buffer = new byte[BUFFER_SIZE];

        BufferedInputStream bis = new BufferedInputStream(in, BUFFER_SIZE);

        try {
            // Seeking to the current end makes writes append after any bytes kept from a resumed
            // download.
            out.seek(out.length());

            int bytes;
            // Progress is published after every chunk with the running total of this call only;
            // publishProgress adds previousFileSize.
            while (!interrupt) {
                bytes = bis.read(buffer, 0, BUFFER_SIZE);
                if (bytes == -1) break;
                out.write(buffer, 0, bytes);
                total += bytes;
                publishProgress(total);
            }

        } finally {
            // Closing the client here, even when a read or write throws, is what releases the
            // connection that download() opened.
            client.close();
            client = null;
            out.close();
            bis.close();
            in.close();
        }

        return total;
    }


    ///////////////////////////////////////////////////////////////////////////
    //
    //      methods
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Publish current download progress to listener.
     *
     * @param copiedBytes The current bytes downloaded countDown.
     */
    private void publishProgress(int copiedBytes) {
        if (listener != null) {
            // Example: totalSize 1000, previousFileSize 400 and 300 bytes copied give 700 * 98 /
            // 1000 = 68; with no known size the last percentage is sent again unchanged.
            if (totalSize > 0 && copiedBytes >= 0) {
                //留1个百分点给MD5验证
                downloadPercent = (copiedBytes + previousFileSize) * 98L / totalSize;
            }

            listener.updateProcess(this, downloadPercent);
        }
    }

    /**
     * Only sets the flag; the running download notices it at its next checkpoint or before the
     * next read in copy().
     */
    public void cancel() {
        LogHelper.d(TAG, "cancel");
        interrupt = true;
    }

    /**
     * Header names are compared case-insensitively; if several Content-MD5 headers exist the last
     * one wins, and null means no verification is done.
     */
    private String getOriMD5(HttpResponse response) {
        String oriMD5 = null;
        if (response != null) {
            Header[] headers = response.getAllHeaders();
            for (Header header : headers) {
                if (header.getName().equalsIgnoreCase("Content-MD5")) {
                    oriMD5 = header.getValue();
                }
            }

        }

        return oriMD5;
    }

    public interface Listener {

        /**
         * Prompts updating progress.
         *
         * @param fileDownloader The SimpleFileDownloader has made progress.
         * @param progress       The current progress, percentage, from 0 to 100.
         */
        public void updateProcess(SimpleFileDownloader fileDownloader, long progress);
    }
}
