// Stand-in for the Doki library (JitPack only, not served here). The real one asks a web service how a phone maker
// treats background apps; this one looks the maker up as JSON at <base URL>/<maker>.json, the base URL given by the
// system property "doki.url" (a server on this machine). Without that setting every lookup starts and then fails.
package dev.doubledot.doki.api.tasks;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import dev.doubledot.doki.api.models.DokiManufacturer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class DokiApi {
    private DokiApiCallback callback;

    public void setCallback(DokiApiCallback callback) {
        this.callback = callback;
    }

    /** Reports the start at once, then the maker (or the error) from a thread of its own. */
    public void getManufacturer(String manufacturer) {
        DokiApiCallback callback = this.callback;
        if (callback == null) {
            return;
        }
        callback.onStart();
        String base = System.getProperty("doki.url");
        if (base == null) {
            callback.onError(new IOException("The manufacturer service can't be reached for " + manufacturer));
            return;
        }
        new Thread(() -> {
            try (Reader json = new InputStreamReader(new URL(base.replaceAll("/+$", "") + "/"
                    + URLEncoder.encode(manufacturer, "UTF-8") + ".json").openStream(), StandardCharsets.UTF_8)) {
                callback.onSuccess(new Gson().fromJson(json, DokiManufacturer.class));
            } catch (IOException | JsonParseException e) {
                callback.onError(e);
            }
        }, "doki").start();
    }
}
