/*
 * Five constant codes made of IC plus a number padded to six digits (e.g. 5226 gives IC005226),
 * and three shared counters that start at 0.
 */
package app.task;

public class ShelfCodes {

    public static final String firstCode = "IC" + String.format("%06d", 5226);
    public static final String secondCode = "IC" + String.format("%06d", 5227);
    public static final String thirdCode = "IC" + String.format("%06d", 5228);
    public static final String fourthCode = "IC" + String.format("%06d", 5229);
    public static final String fifthCode = "IC" + String.format("%06d", 5230);
    public static int shownCount = 0;
    public static int clickCount = 0;
    public static int loadCount = 0;
}
