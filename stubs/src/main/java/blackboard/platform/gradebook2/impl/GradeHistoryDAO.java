// Stand-in for the host's grade history store access: grade history rows in the stand-in store.
package blackboard.platform.gradebook2.impl;

import blackboard.platform.gradebook2.GradeHistoryEntry;

public class GradeHistoryDAO extends StoreDAO<GradeHistoryEntry>
{
    private static final GradeHistoryDAO INSTANCE = new GradeHistoryDAO();

    private GradeHistoryDAO()
    {
        super(GradeHistoryEntry.class);
    }

    public static GradeHistoryDAO get()
    {
        return INSTANCE;
    }
}
