/*
 * Filters progress reports per id, shared across threads, so the screen is updated only when the
 * whole percent changes.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The last percent shown for each progress id, so a stage's many small steps reach the screen
 * only when the percent changes.
 */
public class ProgressHelper {
    public static Map<Integer, Integer> shown = new HashMap<Integer, Integer>();

    public static synchronized boolean changed(int id, int percent) {
        Integer last = shown.put(id, percent);
        // put returns the previous value, and comparing an Integer with an int compares values: 41
        // then 41 gives false, 41 then 42 gives true, and the first call for an id gives true.
        return last == null || last != percent;
    }

    public static synchronized void clear() {
        shown.clear();
    }
}
