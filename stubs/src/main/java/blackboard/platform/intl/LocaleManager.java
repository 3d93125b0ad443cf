// Stand-in for the host's locale manager: the stand-in host speaks English.
package blackboard.platform.intl;

import java.util.Locale;

public class LocaleManager
{
    LocaleManager()
    {
    }

    public BbLocale getLocale()
    {
        return new BbLocale(Locale.ENGLISH);
    }
}
