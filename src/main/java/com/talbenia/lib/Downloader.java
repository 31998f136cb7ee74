/*
 * Downloads a URL into a file on a background thread and reports the result through a Callback on
 * the UI thread. get starts a DownloadTask. Its doInBackground creates the target's parent
 * directories, copies the HTTP response body into the file and returns the file, and onPostExecute
 * then passes that file to onSuccess. An IOException is routed through publishProgress instead, so
 * onError runs on the UI thread and the null result keeps onSuccess from also firing.
 */
package com.talbenia.lib;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
    public interface Callback {
        void onSuccess(File file);
        void onError(Exception e);
    }

    public static void get(String url, File file, Callback callback) {
        new DownloadTask(url, file, callback).execute();
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, then closes both streams after the last
     * chunk, so the caller must not reuse either stream afterwards.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        out.close();
        in.close();
    }

    /**
     * The progress type is Exception because progress updates serve only as the channel for
     * delivering errors to the UI thread.
     */
    private static class DownloadTask extends AsyncTask<Void, Exception, File> {
        private String url;
        private File target;
        private Callback callback;

        private DownloadTask(String url, File target, Callback callback) {
            super();
            this.url = url;
            this.target = target;
            this.callback = callback;
        }

        @Override
        protected void onProgressUpdate(Exception... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread; doInBackground publishes a single exception, so only the
            // first value is used.
            callback.onError(values[0]);
        }

        @Override
        protected File doInBackground(Void... params) {
            try {
                URL url = new URL(this.url);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // FileOutputStream cannot create a file whose parent directory is missing, so the
                // directories are created first.
                if (!target.getParentFile().exists()) target.getParentFile().mkdirs();
                urlConnection.connect();
                copy(urlConnection.getInputStream(), new FileOutputStream(target));
                urlConnection.disconnect();

                return target;
            }
            catch (IOException e) {
                publishProgress(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // A null result means the failure was already reported through onError.
            if (file != null) callback.onSuccess(file);
        }
    }
}
