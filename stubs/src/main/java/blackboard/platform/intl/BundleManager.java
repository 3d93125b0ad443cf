// Stand-in for the host's bundle manager: bundles come from <name>.properties on the class path.
package blackboard.platform.intl;

import java.util.ResourceBundle;

public class BundleManager
{
    BundleManager()
    {
    }

    public BbResourceBundle getBundle(String name)
    {
        return new BbResourceBundle(ResourceBundle.getBundle(name));
    }

    public BbResourceBundle getBundle(String name, String locale)
    {
        // The locale is ignored in this stub, which always loads the bundle for the default
        // locale; the host's manager loads the bundle for the given locale.
        return getBundle(name);
    }
}
