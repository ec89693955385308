/*
 * Downloads a URL over HTTP GET into a local file and reports to a listener. run() lowers the
 * thread to background priority and calls download(), which empties the target file, copies the
 * response body in chunks of up to 4096 bytes, calls onProgress after each chunk and calls
 * onComplete at the end. Each exception inside download() is wrapped in a DownloadException with a
 * numeric code, and run() turns any exception into a single onError call.
 */
package com.qihoo.answer.sdk.helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class FileDownloader implements Runnable {

    private final String url;
    private final String filePath;
    private final DownloadListener2 listener;

    private InputStream inputStream;

    public FileDownloader(String url, String filePath, DownloadListener2 listener) {
        this.url = url;
        this.filePath = filePath;
        this.listener = listener;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        checkCancelled();

        try {
            download();
        } catch (Exception e) {
            listener.onError();
        }
    }

    private void download() throws DownloadException {
        HttpURLConnection connection = null;
        RandomAccessFile file = null;
        try {
            URL downloadUrl = new URL(url);
            connection = (HttpURLConnection) downloadUrl.openConnection();
            // Both timeouts are in milliseconds, so each is 100 seconds.
            connection.setConnectTimeout(100 * 1000);
            connection.setReadTimeout(100 * 1000);
            connection.setRequestMethod("GET");

            int response = connection.getResponseCode();
            // Only 200 and 206 pass. The code-8 exception thrown for any other status is caught by
            // the generic catch below and rewrapped with code 9, with the code-8 exception kept as
            // its cause.
            switch (response) {
                case HttpURLConnection.HTTP_PARTIAL:
                case HttpURLConnection.HTTP_OK:
                    break;
                default:
                    throw new DownloadException(8, "UnSupported response code:" + response);
            }

            inputStream = connection.getInputStream();

            // Mode rwd writes file content to storage on every write, and setLength(0) drops
            // earlier content, so each run writes the file from byte zero, even after a 206 reply.
            file = new RandomAccessFile(filePath, "rwd");
            file.setLength(0);
            file.seek(0);
            byte[] buf = new byte[4096];

            int totalRead = 0;
            while (true) {
                checkCancelled();
                int r = inputStream.read(buf);
                if (r == -1) {
                    break;
                }
                file.write(buf, 0, r);
                totalRead += r;
                listener.onProgress();
            }

            listener.onComplete();
            checkCancelled();

        } catch (ProtocolException e) {
            throw new DownloadException(4, "Protocol error", e);
        } catch (IOException e) {
            throw new DownloadException(5, "IO error", e);
        } catch (Exception e) {
            throw new DownloadException(9, "other error", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void checkCancelled() {

    }

    public interface DownloadListener2 {

        void onProgress();

        void onComplete();

        void onError();

    }

    public static class DownloadException extends Exception {
        private final int errorCode;

        public DownloadException(int errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }

        public DownloadException(int errorCode, String message, Throwable cause) {
            super(message, cause);
            this.errorCode = errorCode;
        }

        @Override
        public String getMessage() {
            return errorCode + ": " + super.getMessage();
        }
    }
}
