/*
 * Keeps a shared, synchronized list of registered worker threads so that one reset can interrupt
 * them all and empty the list.
 */
package app.unzip;

import java.util.ArrayList;
import java.util.List;

/**
 * The worker threads the update stages started; reset interrupts and forgets them.
 */
public class LifecycleUtils {
    public static List<Thread> threads = new ArrayList<Thread>();

    public static synchronized void register(Thread thread) {
        threads.add(thread);
    }

    public static synchronized void reset() {
        for (Thread thread : threads) {
            // interrupt only sets the thread's flag; a thread ends only when its own code reacts
            // to it.
            thread.interrupt();
        }
        threads.clear();
    }
}
