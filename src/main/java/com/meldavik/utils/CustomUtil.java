package com.meldavik.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CustomUtil {

    /**
     * Reads one entry of a licence file written as "key=value" lines (or "key: value", "key value").
     *
     * @return the value, or null when the key is absent
     */
    public static String getLicenseTimeString(InputStream inputStream, String key) throws IOException {
        Properties properties = new Properties();
        try {
            properties.load(inputStream);
        } finally {
            // The stream is always closed here, even when loading fails; callers must not reuse
            // it.
            inputStream.close();
        }
        return properties.getProperty(key);
    }
}
