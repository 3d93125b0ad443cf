// Stand-in helper of the course-wide loaders: the ids of a type's stored objects that belong to a course (CourseId).
package blackboard.persist.content;

import blackboard.data.BbObject;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Set;

public final class CourseObjects
{
    private CourseObjects()
    {
    }

    public static Set<Id> idsOf(Class<?> type, Id courseId, Connection con) throws PersistenceException
    {
        Set<Id> ids = new HashSet<>();
        for (BbObject obj : DbStore.<BbObject>loadAll(new DbObjectMap(type), con))
        {
            if (courseId.equals(obj.getBbAttributes().getObject("CourseId")))
            {
                ids.add(obj.getId());
            }
        }
        return ids;
    }
}
