/*
 * Loads platform.properties once when the class loads and answers lookups from it.
 */
package ixrano.platform6.core.properties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The settings file platform.properties; a JVM system property of the same name overrides each key. */
public class PlatformProperties {
    private static final Properties PROPERTIES = new Properties();

    static {
        // The leading slash resolves the file from the classpath root.
        try (InputStream in = PlatformProperties.class.getResourceAsStream("/platform.properties")) {
            // A missing file is not an error: every lookup then falls back to the system property
            // or null.
            if (in != null) {
                PROPERTIES.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("platform.properties cannot be read", e);
        }
    }

    private PlatformProperties() {
    }

    public static String getProperty(String key) {
        // A key set both in the file and with -Dkey=value answers the -D value.
        return System.getProperty(key, PROPERTIES.getProperty(key));
    }

    public static boolean getBoolean(String key) {
        // Only "true", ignoring case, gives true; a missing key gives false.
        return Boolean.parseBoolean(getProperty(key));
    }
}
