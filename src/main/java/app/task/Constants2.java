/*
 * Declares FLAG_YES, a public static, non-final string set to "Y".
 */
package app.task;

public class Constants2 {
    public static String FLAG_YES                                   = "Y";

}
