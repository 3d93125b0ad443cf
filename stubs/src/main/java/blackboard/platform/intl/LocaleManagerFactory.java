// Stand-in for the host's locale manager factory.
package blackboard.platform.intl;

public class LocaleManagerFactory
{
    private static final LocaleManager INSTANCE = new LocaleManager();

    public static LocaleManager getInstance()
    {
        return INSTANCE;
    }
}
