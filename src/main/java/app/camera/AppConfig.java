/*
 * Holds process-wide mutable static settings: two flags, a colon-separated slot pattern and five
 * timestamps that each start at -1 until something assigns them.
 */
package app.camera;

public class AppConfig
{
    public static boolean enabled	= false;
    public static boolean ready		= false;
    public static String slotPattern= "0:0:2:2";

    public static long startTime	= -1;
    public static long endTime 		= -1;
    public static long lastSync 	= -1;
    public static long lastCheck 	= -1;
    public static long lastUpdate 	= -1;
}
