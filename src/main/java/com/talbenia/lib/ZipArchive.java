/*
 * Unzips an archive from a raw resource or a file into a directory on a background AsyncTask and
 * reports progress, errors and the resulting ZipArchive through a Callback. startExtraction
 * chooses the output directory; if that directory already contains files, it reports success at
 * once without reading the archive. Otherwise it cancels any task held in the static extractTask
 * and starts a new one, so only the latest extraction is tracked. The ZipArchive handed to
 * onSuccess maps zip: URLs onto files in that directory.
 */
package com.talbenia.lib;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipArchive {
    /**
     * Holds only the most recently started task; starting another cancels it.
     */
    private static ExtractTask extractTask;

    // 解压后的输出目录
    private File output;

    private ZipArchive(File output) {
        this.output = output;
    }

    /**
     * 将资源文件复制提取到程序
     * 提取和复制提取的资源提供异步
     *
     * @param context 上下文
     * @param id raw目录中的资源ID
     * @param callback 回调
     */
    public static void clone(Context context, @RawRes int id, Callback callback) {
        clone(context, id, null, callback);
    }

    /**
     * 将资源文件复制并提取到程序设置的目录
     * 提取和复制提取的资源提供异步
     *
     * @param context 上下文
     * @param id raw目录中的资源ID
     * @param output 输出目录；为null时使用程序文件目录下的默认目录
     * @param callback 回调
     */
    public static void clone(Context context, @RawRes int id, File output, Callback callback) {
        // The resource entry name, such as site for a raw resource named site, becomes the base of
        // the default directory name.
        startExtraction(context, context.getResources().getResourceEntryName(id), new RawStream(context, id), output, callback);
    }

    /**
     * 将资源文件复制提取到程序
     * 提取和复制提取的资源提供异步
     *
     * @param context 上下文
     * @param input 要解压的zip文件
     * @param callback 回调
     */
    public static void clone(Context context, File input, Callback callback) {
        clone(context, input, null, callback);
    }

    /**
     * 将资源文件复制并提取到程序设置的目录
     * 提取和复制提取的资源提供异步
     *
     * @param context 上下文
     * @param input 要解压的zip文件
     * @param output 输出目录；为null时使用程序文件目录下的默认目录
     * @param callback 回调
     */
    public static void clone(Context context, File input, File output, Callback callback) {
        final String filename = input.getName();
        FileInputStream inputStream;

        try {
            // A missing file is reported to the callback on the calling thread, and no task
            // starts.
            inputStream = new FileInputStream(input);
        } catch (FileNotFoundException e) {
            callback.onError(e);
            return;
        }

        startExtraction(context, filename, inputStream, output, callback);
    }

    private static void startExtraction(Context context, String filename, InputStream inputStream, File output, Callback callback) {
        int length;

        try {
            // The byte count reported here is part of the default directory name: data.zip with
            // 2048 bytes maps to data.zip.2048 under the files directory, so an archive of another
            // size gets its own directory.
            length = inputStream.available();
        } catch (IOException e) {
            callback.onError(e);
            return;
        }

        File outputDir = new File(context.getFilesDir(), filename + "." + length);
        if (output == null) output = outputDir;
        // list() returns null when the directory does not exist, which is treated like an empty
        // directory, that is, not yet extracted.
        String[] files = output.list();

        if (files != null && files.length > 0) {
            // Both calls happen synchronously on the calling thread before this method returns.
            callback.onProgress(100);
            callback.onSuccess(new ZipArchive(output));
        } else {
            if (extractTask != null) {
                // cancel(true) lets the old task delete its partial output after its current
                // entry, and a cancelled AsyncTask skips onPostExecute, so its callback receives
                // no onSuccess.
                extractTask.cancel(true);
                extractTask = null;
            }

            extractTask = new ExtractTask(inputStream, output, callback);
            // Start
            extractTask.execute();
        }
    }

    public File getOutput() {
        return output;
    }

    public String getOutputPath() {
        return output.getAbsolutePath();
    }

    public static boolean isZipUrl(String url) {
        try {
            // Matching ignores case; a null url throws inside the try and yields false.
            return url.toLowerCase().startsWith("zip:");
        } catch (NullPointerException e) {
            return false;
        }
    }

    @Nullable
    public String translateZipUrl(String url) {
        try {
            // The three-slash form is checked first; otherwise the two-slash replacement would
            // leave a stray slash. Only the prefix is swapped, whatever its case.
            if (url.toLowerCase().startsWith("zip:///")) {
                return "file://" + getOutputPath() + "/" + url.substring(7);
            }

            else if (url.toLowerCase().startsWith("zip://")) {
                return "file://" + getOutputPath() + "/" + url.substring(6);
            }

        } catch (NullPointerException ignored) {
            // url was null
        }

        // Reached for a null url or one with neither prefix.
        return null;
    }

    public interface Callback {
        /**
         * 在任务成功时执行。
         * 您应该从这个调用中处理任何UI结果。
         */
        void onSuccess(ZipArchive result);

        /**
         * 如果发生任何错误，将通过此方法通知。
         *
         * @param e Exception.
         */
        void onError(Exception e);

        void onProgress(int progress);
    }

    private static class ExtractTask extends AsyncTask<Void, Object, ZipArchive> {
        private final InputStream stream;
        private final File destination;
        private final Callback callback;

        /**
         * Last published percentage; it starts at 0, so a 0 percent step is never published.
         */
        private int lastProgress;

        ExtractTask(InputStream stream, File destination, Callback callback) {
            this.stream = stream;
            this.destination = destination;
            this.callback = callback;
        }

        private void updateProgress(int available, int length) {
            // Bytes consumed so far over the starting length, in integer percent: a length of 1000
            // with 250 bytes still available gives 75.
            int progress = ((length - available) * 100) / length;

            if (progress == lastProgress) return; // Same progress - prevent update
            lastProgress = progress;
            publishProgress(lastProgress);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);

            // Exceptions travel through publishProgress so that onError runs on the UI thread,
            // just like onProgress.
            if (values[0] instanceof Exception) {
                callback.onError((Exception) values[0]);
            } else {
                callback.onProgress((int) values[0]);
            }
        }

        @Override
        protected ZipArchive doInBackground(Void... voids) {
            try {
                if (stream instanceof RawStream) {
                    ((RawStream) stream).initialize();
                }
                // Progress is measured against this count of bytes still to be read from the
                // underlying stream.
                int length = stream.available();

                ZipInputStream zipInputStream = new ZipInputStream(stream);
                ZipEntry zipEntry = zipInputStream.getNextEntry();
                byte[] buffer = new byte[4096];
                String destinationPath = destination.getCanonicalPath();

                while (zipEntry != null) {
                    // Entry names may contain ../ segments, so the canonical path is checked
                    // before anything is written.
                    File file = new File(destination, zipEntry.getName());

                    // Reject entries that would be written outside the destination directory
                    String filePath = file.getCanonicalPath();
                    // Appending the separator rejects sibling directories that only share the
                    // prefix, such as out2 next to out.
                    if (!filePath.equals(destinationPath) && !filePath.startsWith(destinationPath + File.separator)) {
                        throw new IOException("Zip entry outside of destination: " + zipEntry.getName());
                    }

                    if (!zipEntry.isDirectory()) {
                        File parent = file.getParentFile();
                        // Parent directories are created here because directory entries are
                        // skipped and may be absent from the archive.
                        parent.mkdirs();

                        FileOutputStream fileOutputStream = new FileOutputStream(file);

                        int bytesRead;
                        while ((bytesRead = zipInputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, bytesRead);
                        }

                        fileOutputStream.close();
                    }

                    zipInputStream.closeEntry();
                    // stream sits beneath the ZipInputStream, so its available count falls as
                    // compressed data is consumed.
                    updateProgress(stream.available(), length);

                    if (isCancelled()) {
                        // Cancellation is checked only between entries; the partial output is
                        // removed so that a later run does not mistake a non-empty directory for a
                        // finished extraction.
                        FileUtils.delete(destination);
                        break;
                    }

                    zipEntry = zipInputStream.getNextEntry();
                }

                zipInputStream.closeEntry();
                zipInputStream.close();

                // Forces a final 100 even if bytes remained unread after the last entry.
                updateProgress(0, length);
                return new ZipArchive(destination);
            } catch (Exception e) {
                // Removing partial output keeps startExtraction from treating the directory as
                // complete next time.
                FileUtils.delete(destination);
                publishProgress(e);
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ZipArchive zipArchive) {
            handleResult(zipArchive);
        }

        protected void handleResult(ZipArchive result) {
            super.onPostExecute(result);

            // A null result means an error, which was already reported through onProgressUpdate()
            if (result != null) callback.onSuccess(result);
        }
    }
}
