// Stand-in for the host's group sign-up sheet data access object over the stand-in store; failures are unchecked.
package blackboard.persist.course.impl;

import blackboard.data.course.GroupSignUpSheet;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;

public class GroupSignUpSheetDAO
{
    private static final DbObjectMap MAP = new DbObjectMap(GroupSignUpSheet.class);
    private static final GroupSignUpSheetDAO INSTANCE = new GroupSignUpSheetDAO();

    public static GroupSignUpSheetDAO get()
    {
        return INSTANCE;
    }

    /** The group's sheet, or null when it has none. */
    GroupSignUpSheet loadByGroupId(Id groupId) throws PersistenceException
    {
        for (GroupSignUpSheet sheet : DbStore.<GroupSignUpSheet>loadAll(MAP, null))
        {
            if (sheet.getGroupId().equals(groupId))
            {
                return sheet;
            }
        }
        return null;
    }

    public void persist(GroupSignUpSheet sheet)
    {
        try
        {
            DbStore.persist(MAP, sheet, null);
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException("Cannot store the sign-up sheet of group " + sheet.getGroupId(), e);
        }
    }
}
