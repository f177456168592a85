/*
 * Integer codes 1, 2 and 3 for an ok, failed or pending result, held in mutable static fields.
 */
package app.update.status;

public class ResultCodes {
	public static int resultOk = 1;
	public static int resultFailed = 2;
	public static int resultPending = 3;
}
