package com.dorsario.lock.tslui.utils;

/**
 * Switches of the door-lock UI module.
 */
public class LibConfigs {

    /**
     * Debug logging of the module.
     */
    public static final boolean DEBUG_LOG = false;

    public static boolean isDebugLog() {
        return DEBUG_LOG;
    }
}
