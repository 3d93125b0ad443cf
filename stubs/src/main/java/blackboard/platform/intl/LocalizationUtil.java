// Stand-in for the host's localization helpers over the class-path bundles.
package blackboard.platform.intl;

public class LocalizationUtil
{
    public static String getBundleString(String bundle, String key)
    {
        return BundleManagerFactory.getInstance().getBundle(bundle).getString(key);
    }

    /** Looks up an embedded reference of the form "bundle|key". */
    public static String getEmbeddedBundleString(String reference, String locale)
    {
        int bar = reference.indexOf('|');
        // The locale is ignored in this stub, so the key is read from the default bundle, unlike
        // the host.
        return bar < 0 ? reference : getBundleString(reference.substring(0, bar), reference.substring(bar + 1));
    }
}
