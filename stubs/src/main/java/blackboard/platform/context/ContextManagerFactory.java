// Stand-in for the host's context manager factory: one context manager per process.
package blackboard.platform.context;

import blackboard.platform.context.impl.ContextManagerServerImpl;

public class ContextManagerFactory
{
    private static final ContextManagerServerImpl INSTANCE = new ContextManagerServerImpl();

    public static ContextManagerServerImpl getInstance()
    {
        return INSTANCE;
    }
}
