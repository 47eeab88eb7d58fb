// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig),
// which is not rebuilt here. Instead of the Firebase servers, a fetch reads the Java properties
// file named by the system property "remoteconfig.file"; the values it read become visible to
// getString and getBoolean only after activateFetched.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    /**
     * System property holding the path of the properties file a fetch reads.
     */
    public static final String FILE_PROPERTY = "remoteconfig.file";

    /**
     * Cache expiration of fetch(), as in the real library (12 hours).
     */
    private static final long DEFAULT_CACHE_EXPIRATION_SECONDS = 43200;

    /**
     * Values read as true by getBoolean, as in the real library; anything else is false.
     */
    private static final Pattern TRUE_PATTERN = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
    private Properties fetched;
    private Properties active = new Properties();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings configSettings) {
        // Settings are only stored, so developer mode changes nothing here, whereas the real
        // library uses it to lift fetch throttling.
        this.configSettings = configSettings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        // Only the settings are carried; the real info also reports the last fetch time and
        // status.
        return new FirebaseRemoteConfigInfo(configSettings);
    }

    public Task<Void> fetch() {
        return fetch(DEFAULT_CACHE_EXPIRATION_SECONDS);
    }

    /**
     * Reads the file named by the "remoteconfig.file" system property. The file is read on
     * every fetch, so cacheSeconds has no effect. The task fails when the property is unset or
     * the file cannot be read.
     */
    public synchronized Task<Void> fetch(long cacheSeconds) {
        // The file is read and the task completed before fetch returns; the real fetch runs
        // asynchronously over the network.
        Task<Void> task = new Task<>();
        String path = System.getProperty(FILE_PROPERTY);
        try {
            if (path == null) {
                throw new IOException("system property " + FILE_PROPERTY + " is not set");
            }
            File file = new File(path);
            if (!file.isFile()) {
                throw new FileNotFoundException("remote config file not found: " + path);
            }
            Properties properties = new Properties();
            Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            try {
                properties.load(reader);
            } finally {
                reader.close();
            }
            fetched = properties;
            task.setResult(null);
        } catch (IOException e) {
            task.setException(e);
        }
        return task;
    }

    /**
     * Makes the last fetched values the active ones; false when nothing new was fetched.
     */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    /**
     * The active value, "" when unset.
     */
    public synchronized String getString(String key) {
        return active.getProperty(key, "");
    }

    /**
     * True when the active value is 1, true, t, yes, y or on (any case); false otherwise or
     * when unset.
     */
    public synchronized boolean getBoolean(String key) {
        return TRUE_PATTERN.matcher(active.getProperty(key, "")).matches();
    }
}
