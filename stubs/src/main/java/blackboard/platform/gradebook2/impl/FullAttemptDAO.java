// Stand-in for the host's attempt store access: attempt rows in the stand-in store.
package blackboard.platform.gradebook2.impl;

public class FullAttemptDAO extends StoreDAO<FullAttempt>
{
    private static final FullAttemptDAO INSTANCE = new FullAttemptDAO();

    private FullAttemptDAO()
    {
        super(FullAttempt.class);
    }

    public static FullAttemptDAO get()
    {
        return INSTANCE;
    }
}
