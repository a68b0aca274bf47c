/*
 * Two fragment-result keys shared as static fields, so the sender and the receiving page use the
 * same strings.
 */
package com.rallarel.wallpaper.open;

/**
 * Keys of the unlock request that ActivityOpen sends to the selected page.
 */
public class UnlockKeys {
    public static String UNLOCK_REQUEST_KEY = "uk_rk";
    public static String PAGE_INDEX_KEY = "uk_kp";
}
