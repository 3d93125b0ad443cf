// Stand-in for the host's grading period store access: grading period rows in the stand-in store.
package blackboard.platform.gradebook2.impl;

import blackboard.platform.gradebook2.GradingPeriod;

public class GradingPeriodDAO extends StoreDAO<GradingPeriod>
{
    private static final GradingPeriodDAO INSTANCE = new GradingPeriodDAO();

    private GradingPeriodDAO()
    {
        super(GradingPeriod.class);
    }

    public static GradingPeriodDAO get()
    {
        return INSTANCE;
    }
}
