// Stand-in for the host's locale manager: the stand-in host speaks US English.
package blackboard.platform.intl;

public class LocaleManager
{
    LocaleManager()
    {
    }

    public BbLocale getLocale()
    {
        return getDefaultLocale();
    }

    public BbLocale getLocale(String locale)
    {
        return new BbLocale(locale);
    }

    public BbLocale getDefaultLocale()
    {
        return new BbLocale("en_US");
    }
}
