// Stand-in for the host's bundle helper: formats a message from a class-path bundle.
package blackboard.util;

import blackboard.platform.intl.BundleManagerFactory;

import java.text.MessageFormat;
import java.util.MissingResourceException;

public class BundleUtil
{
    /** The bundle's text for the key, formatted with the arguments; the key itself is the pattern when the bundle lacks it. */
    public static String getFormattedMessage(String bundleName, String key, Object... args)
    {
        String pattern;
        try
        {
            pattern = BundleManagerFactory.getInstance().getBundle(bundleName).getStringWithDefault(key);
        }
        catch (MissingResourceException e)
        {
            pattern = key;
        }
        return args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
    }
}
