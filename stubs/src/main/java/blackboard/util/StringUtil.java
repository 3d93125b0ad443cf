// Stand-in for the host's string helpers.
package blackboard.util;

import blackboard.base.FormattedText;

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

    /** True when the formatted text has non-blank text. */
    public static boolean notEmpty(FormattedText text)
    {
        return text != null && notEmpty(text.getText());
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

    /** The text with every occurrence of one string replaced by another; null stays null. */
    public static String replace(String text, String target, String replacement)
    {
        return text == null || isEmptyTarget(target) ? text : text.replace(target, replacement);
    }

    private static boolean isEmptyTarget(String target)
    {
        return target == null || target.isEmpty();
    }
}
