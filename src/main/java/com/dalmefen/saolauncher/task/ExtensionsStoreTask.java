/*
 * Downloads the extension store JSON on a background thread and parses it with Gson into App
 * objects. It then replaces the cached extension list in ExtensionsDataSource with the parsed
 * apps. A network failure cancels the task and returns null before anything is cached. A parse or
 * database failure also cancels the task but still returns whatever list was parsed.
 */
package com.dalmefen.saolauncher.task;

import android.content.Context;

import com.google.gson.Gson;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.dao.ExtensionsDataSource;
import com.dalmefen.saolauncher.orb.app.App;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class ExtensionsStoreTask extends SAOTask<String, String, List<App>> {
    private final static String EXTENSION_URL = "https://extensions.example/saolauncher/store/extensions.json";

    private final Context mContext;

    public ExtensionsStoreTask(Context context) {
        // The application context is kept, so the running task does not hold a reference to an
        // Activity.
        mContext = context.getApplicationContext();
    }

    @Override
    protected List<App> doInBackground(String... uri) {
        String result = "[]";

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(EXTENSION_URL);
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = urlConnection.getInputStream();
            InputStreamReader isw = new InputStreamReader(in);

            StringBuilder sb = new StringBuilder();

            // Reads one character at a time until read returns -1 at the end of the stream,
            // building the whole body in memory.
            int data = isw.read();
            while (data != -1) {
                char current = (char) data;
                data = isw.read();
                sb.append(current);
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            cancel(true);
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        if (SAOSettings.isDebug()) {
            System.out.println("Extensions result: " + result);
        }

        List<App> apps = null;

        try {
            Gson gson = new Gson();
            apps = Arrays.asList(gson.fromJson(result, App[].class));

            // Cache returned appstore data
            ExtensionsDataSource datasource = new ExtensionsDataSource(mContext);
            datasource.open();
            // Deleting first makes the cache mirror exactly the latest download instead of
            // accumulating entries.
            datasource.deleteApps();
            datasource.createApps(apps);
        } catch (Exception e) {
            e.printStackTrace();
            cancel(true);
        }

        return apps;
    }
}
