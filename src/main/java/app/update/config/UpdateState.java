package app.update.config;

/**
 * A single process-wide counter, shared by all threads without synchronisation.
 */
public class UpdateState {
	public static int updateCount = 0;
}
