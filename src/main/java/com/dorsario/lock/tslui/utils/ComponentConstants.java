/*
 * Intent extra keys; the fragment-class key carries the Class that TSLOpenDoorActivity loads.
 */
package com.dorsario.lock.tslui.utils;

public class ComponentConstants {
    public static final String EXTRA_FRAGMENT_CLASS = "extra.fragcls";

    /**
     * activity名称
     */
    public static final String EXTRA_ACTIVITY_NAME = "extra.activityname";

    public static final String EXTRA_TITLE = "extra.title";
    public static final String EXTRA_URL = "extra.url";

    public static final String EXTRA_DISABLE_ANIM = "extra.disable_anim";
}
