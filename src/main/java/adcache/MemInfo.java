/*
 * Estimates free memory in kilobytes by reading the first four lines of /proc/meminfo and adding
 * the numbers on the second, third and fourth lines. Each line is trimmed and split on whitespace,
 * and its second token is parsed as a long. Errors are printed and swallowed, and the result is
 * never below 1.
 */
package adcache;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class MemInfo {
    public static long getFreeMemory() {
        long freeKb = 0L;
        File file = new File("/proc/meminfo");
        if (file.exists()) {
            DataInputStream dis = null;
            try {
                dis = new DataInputStream(new FileInputStream(file));
                // Lines are taken by position, not matched by their labels.
                String memTotalStr = dis.readLine();
                String memFreeStr = dis.readLine();
                String cachedStr = dis.readLine();
                String buffersStr = dis.readLine();
                if (memTotalStr != null && memFreeStr != null && cachedStr != null && buffersStr != null) {
                    memTotalStr = memTotalStr.trim();
                    memFreeStr = memFreeStr.trim();
                    cachedStr = cachedStr.trim();
                    buffersStr = buffersStr.trim();
                    // For a line such as "MemFree:  2048 kB" the split gives ["MemFree:", "2048",
                    // "kB"], so index 1 yields 2048.
                    String[] memFreeArr = memFreeStr.split("[\\s]+");
                    String[] cachedArr = cachedStr.split("[\\s]+");
                    String[] buffersArr = buffersStr.split("[\\s]+");
                    if ((memFreeArr == null) || (memFreeArr.length <= 1)) {
                        freeKb = 0L;
                    } else {
                        freeKb += Long.parseLong(memFreeArr[1]);
                    }
                    if ((cachedArr != null) && (cachedArr.length > 1)) {
                        freeKb += Long.parseLong(cachedArr[1]);
                    }
                    // With 2048, 4096 and 512 on the three lines the sum is 6656 kB.
                    if ((buffersArr != null) && (buffersArr.length > 1)) {
                        freeKb += Long.parseLong(buffersArr[1]);
                    }
                } else {
                    // Fewer than four lines lands in the IOException handler with nothing summed,
                    // so the method returns 1.
                    throw new IOException("/proc/meminfo is error!");
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                // A parse failure keeps whatever was summed before it, for example only the
                // MemFree value when the third line's number is malformed.
                e.printStackTrace();
            } finally {
                try {
                    if (dis != null) {
                        dis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Zero or a negative sum, from a missing file or a failed read, becomes 1, so the result
        // is always at least 1.
        return freeKb <= 0L ? 1l : freeKb;
    }
}
