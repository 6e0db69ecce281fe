package com.yoloogames.gaming;

/**
 * Stand-in for the Yoloo SDK's cloud config, which no registry serves and no server holds here:
 * a value comes from the JVM system property yoloo.config.KEY.
 */
public class YolooConfig {
    public static String getString(String key, String def) {
        return System.getProperty("yoloo.config." + key, def);
    }
}
