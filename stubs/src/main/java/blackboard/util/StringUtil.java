// Stand-in for the host's string helpers.
package blackboard.util;

import java.util.List;

public class StringUtil
{
    public static boolean isEmpty(String s)
    {
        return s == null || s.trim().isEmpty();
    }

    public static boolean notEmpty(String s)
    {
        return !isEmpty(s);
    }

    public static boolean isEqual(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEqualIgnoreCase(String a, String b)
    {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** The value, or the default when the value is empty. */
    public static String valueOf(String value, String defaultValue)
    {
        return isEmpty(value) ? defaultValue : value;
    }

    public static String join(List<String> parts, String separator)
    {
        return String.join(separator, parts);
    }
}
