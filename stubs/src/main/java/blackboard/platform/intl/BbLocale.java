// Stand-in for the host's locale wrapper.
package blackboard.platform.intl;

import java.util.Locale;

public class BbLocale
{
    private final Locale _locale;

    BbLocale(Locale locale)
    {
        _locale = locale;
    }

    public Locale getLocaleObject()
    {
        return _locale;
    }
}
