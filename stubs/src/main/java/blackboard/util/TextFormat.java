// Stand-in for the host's text formatting helpers.
package blackboard.util;

public class TextFormat
{
    /** The text with the HTML special characters escaped. */
    public static String escape(String text)
    {
        if (text == null)
        {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    public static String join(String[] parts, String separator)
    {
        return String.join(separator, parts);
    }
}
