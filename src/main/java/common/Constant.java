/*
 * Holds a single public string constant, status_null, set to "10".
 */
package common;

public class Constant {

	public static final String status_null = "10";
}
