/*
 * Integer codes for a load outcome, 1 for success and 3 for failure, held in mutable static
 * fields.
 */
package app.update.status;

public class LoadModeCodes {

	public static int loadSucceeded = 1;
	public static int loadFailed = 3;
}
