/*
 * Sorts the device into three tiers from total RAM, the low-RAM flag and the CPU core count.
 */
package helper;

import android.app.ActivityManager;
import android.content.Context;

public enum DeviceClass {
    NEW, NORMAL, OLD;

    /**
     * A low-RAM device, or one with under 2 GB or at most two cores, is OLD; 6 GB and eight cores
     * or more is NEW.
     */
    public static DeviceClass getDeviceClass(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memory);
        int cores = Runtime.getRuntime().availableProcessors();
        // 2L << 30 is 2 GiB in bytes; a device with 4 GiB and 8 cores passes this check but fails
        // the next one, giving NORMAL.
        if (manager.isLowRamDevice() || memory.totalMem < (2L << 30) || cores <= 2) return OLD;
        if (memory.totalMem >= (6L << 30) && cores >= 8) return NEW;
        return NORMAL;
    }
}
