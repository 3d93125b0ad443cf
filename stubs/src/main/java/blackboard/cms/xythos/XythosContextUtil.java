// Stand-in for the host's content system session helpers. The stand-in content system has no
// security manager to override, so overriding and restoring it change nothing.
package blackboard.cms.xythos;

import com.xythos.security.api.Context;

public class XythosContextUtil
{
    public static Context getContext()
    {
        return new Context();
    }

    public static void releaseContext(Context ctx)
    {
    }

    public static void overrideSecurityManager(Context ctx)
    {
    }

    public static void restoreSecurityManager(Context ctx)
    {
    }
}
