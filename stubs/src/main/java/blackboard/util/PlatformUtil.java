// Stand-in for the host's platform helpers: answers for the running JVM.
package blackboard.util;

public class PlatformUtil
{
    public static String EOL()
    {
        return System.lineSeparator();
    }

    public static boolean osIsWindows()
    {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }
}
