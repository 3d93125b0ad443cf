// Stand-in for the host's message bundle: a <name>.properties from the class path, formatted with MessageFormat.
package blackboard.platform.intl;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BbResourceBundle
{
    private final ResourceBundle _bundle;

    BbResourceBundle(ResourceBundle bundle)
    {
        _bundle = bundle;
    }

    public Locale getLocale()
    {
        return Locale.ENGLISH;
    }

    public ResourceBundle getResourceBundle()
    {
        return _bundle;
    }

    public String getString(String key, Object... args)
    {
        String text = _bundle.getString(key);
        return args.length == 0 ? text : MessageFormat.format(text, args);
    }

    /** The text of a key, or the key itself when the bundle has no such key. */
    public String getStringWithDefault(String key)
    {
        try
        {
            return _bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }
}
