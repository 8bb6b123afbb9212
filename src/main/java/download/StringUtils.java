/*
 * Null-safe check for a null or zero-length string.
 */
package download;

public abstract class StringUtils {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.equals("");
	}
}
