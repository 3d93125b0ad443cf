// Stand-in for the host's locale wrapper: a locale name such as en_US.
package blackboard.platform.intl;

import java.util.Locale;

public class BbLocale
{
    private final String _locale;

    BbLocale(String locale)
    {
        _locale = locale;
    }

    public String getLocale()
    {
        return _locale;
    }

    public Locale getLocaleObject()
    {
        return Locale.forLanguageTag(_locale.replace('_', '-'));
    }
}
