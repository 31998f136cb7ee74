/*
 * Stand-in for the Audience Network SDK's tracking report: a GET of each URL, with the values as
 * query parameters, off the main thread; a report that fails is dropped.
 */
package com.facebook.ads.internal.w.e;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class e extends AsyncTask<String, Void, Void> {
    private final Map<String, String> values;

    public e(Context context, Map<String, String> values) {
        this.values = values;
    }

    @Override
    protected Void doInBackground(String... urls) {
        for (String url : urls) {
            Uri.Builder uri = Uri.parse(url).buildUpon();
            if (values != null) {
                for (Map.Entry<String, String> value : values.entrySet())
                    uri.appendQueryParameter(value.getKey(), value.getValue());
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
                connection.getResponseCode();
                connection.disconnect();
            } catch (IOException ignored) {
            }
        }
        return null;
    }
}
