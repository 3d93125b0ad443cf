// Stand-in for the host's course site persister: cloning copies the source course's stored objects of the included
// areas into the target course. Every table of the stand-in store is read; an object is copied when it belongs to
// an included area (by its bean class, see AREAS) and either names the source course as its CourseId or refers to an
// object already copied. The copies' ids, and their references to each other and to the source course, are then
// renumbered. Files on disk (course and content folders) are not copied: that is file work beyond the store.
package blackboard.admin.persist.course;

import blackboard.data.BbObject;
import blackboard.data.course.Course;
import blackboard.db.BbDatabase;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceServiceFactory;
import blackboard.persist.Persister;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CourseSitePersister implements Persister
{
    public static final class Default
    {
        public static CourseSitePersister getInstance() throws PersistenceException
        {
            return (CourseSitePersister) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister("CourseSitePersister");
        }
    }

    /** Bean class name prefixes and the area their objects belong to; the first match counts. */
    private static final Object[][] AREAS = {
        { "blackboard.data.content.StaffInfo", CloneConfig.Area.STAFF_INFORMATION },
        { "blackboard.data.content.avlrule.", CloneConfig.Area.AVAILABILITY_RULE },
        { "blackboard.data.content.CourseUpload", CloneConfig.Area.MEMBERSHIP },
        { "blackboard.data.content.GroupUpload", CloneConfig.Area.MEMBERSHIP },
        { "blackboard.data.content.", CloneConfig.Area.CONTENT },
        { "blackboard.data.navigation.CourseToc", CloneConfig.Area.CONTENT },
        { "blackboard.data.navigation.", CloneConfig.Area.SETTING },
        { "blackboard.data.registry.CourseRegistryEntry", CloneConfig.Area.SETTING },
        { "blackboard.data.announcement.", CloneConfig.Area.ANNOUNCEMENT },
        { "blackboard.data.calendar.", CloneConfig.Area.CALENDAR },
        { "blackboard.data.task.TaskProgress", CloneConfig.Area.MEMBERSHIP },
        { "blackboard.data.task.", CloneConfig.Area.TASK },
        { "blackboard.data.course.CourseMembership", CloneConfig.Area.MEMBERSHIP },
        { "blackboard.data.course.GroupMembership", CloneConfig.Area.MEMBERSHIP },
        { "blackboard.data.course.Group", CloneConfig.Area.GROUP },
        { "blackboard.data.course.AvailableGroupTool", CloneConfig.Area.GROUP },
        { "blackboard.data.discussionboard.", CloneConfig.Area.DISCUSSION_BOARD },
        { "blackboard.data.assessment.", CloneConfig.Area.ASSESSMENT },
        { "blackboard.data.qti.", CloneConfig.Area.ASSESSMENT },
        { "blackboard.data.category.", CloneConfig.Area.ASSESSMENT },
        { "blackboard.platform.gradebook2.GradeDetail", CloneConfig.Area.MEMBERSHIP },
        { "blackboard.platform.gradebook2.GradeHistoryEntry", CloneConfig.Area.MEMBERSHIP },
        { "blackboard.platform.gradebook2.CourseUserInformation", CloneConfig.Area.MEMBERSHIP },
        { "blackboard.platform.gradebook2.", CloneConfig.Area.GRADEBOOK },
        { "blackboard.collab.", CloneConfig.Area.CHAT_SESSION },
        { "blackboard.ls.ews.", CloneConfig.Area.EARLY_WARNING_SYSTEM },
        { "blackboard.platform.blog.", CloneConfig.Area.BLOG },
        { "blackboard.data.glossary.", CloneConfig.Area.GLOSSARY },
    };

    public void clone(String sourceBatchUid, String targetBatchUid, CloneConfig config) throws PersistenceException
    {
        CourseDbLoader courses = new CourseDbLoader();
        Id sourceId = courses.loadByBatchUid(sourceBatchUid).getId();
        Id targetId = courses.loadByBatchUid(targetBatchUid).getId();
        Connection con = BbDatabase.getDefaultInstance().getConnectionManager().getConnection();
        try
        {
            Map<BbObject, DbObjectMap> candidates = new IdentityHashMap<>();
            for (String table : storeTables(con))
            {
                DbObjectMap map = tableMap(table);
                for (BbObject obj : DbStore.<BbObject>loadAll(map, con))
                {
                    CloneConfig.Area area = areaOf(obj);
                    if (area != null && config.isAreaIncluded(area))
                    {
                        candidates.put(obj, map);
                    }
                }
            }
            Map<BbObject, Id> copied = new LinkedHashMap<>();
            boolean grew = true;
            while (grew)
            {
                grew = false;
                for (BbObject obj : candidates.keySet())
                {
                    if (!copied.containsKey(obj) && (sourceId.equals(obj.getBbAttributes().getObject("CourseId"))
                            || refersTo(references(obj), copied.values())))
                    {
                        copied.put(obj, obj.getId());
                        grew = true;
                    }
                }
            }
            Map<Id, Id> renumbered = new LinkedHashMap<>();
            renumbered.put(sourceId, targetId);
            for (BbObject obj : copied.keySet())
            {
                obj.setId(Id.UNSET_ID);
                DbStore.persist(candidates.get(obj), obj, con);
                renumbered.put(copied.get(obj), obj.getId());
            }
            for (BbObject obj : copied.keySet())
            {
                obj.getBbAttributes().getValues().replaceAll((k, v) -> k.equals("Id") ? v : remap(v, renumbered));
                DbStore.persist(candidates.get(obj), obj, con);
            }
        }
        catch (SQLException e)
        {
            throw new PersistenceException("Cannot clone course " + sourceBatchUid + ": " + e.getMessage(), e);
        }
        finally
        {
            BbDatabase.getDefaultInstance().getConnectionManager().releaseConnection(con);
        }
    }

    private static CloneConfig.Area areaOf(BbObject obj)
    {
        if (obj instanceof Course)
        {
            return null;
        }
        String name = obj.getClass().getName();
        for (Object[] area : AREAS)
        {
            if (name.startsWith((String) area[0]))
            {
                return (CloneConfig.Area) area[1];
            }
        }
        return null;
    }

    /** An object's values but its own id, which refers to nothing. */
    private static List<Object> references(BbObject obj)
    {
        List<Object> values = new ArrayList<>();
        obj.getBbAttributes().getValues().forEach((k, v) -> { if (!k.equals("Id")) values.add(v); });
        return values;
    }

    /** The stand-in store's tables: those with the store's serialized-bean column. */
    private static List<String> storeTables(Connection con) throws SQLException
    {
        List<String> tables = new ArrayList<>();
        try (Statement stmt = con.createStatement();
             ResultSet rs = stmt.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS"
                     + " WHERE TABLE_SCHEMA = 'PUBLIC' AND COLUMN_NAME = 'DATA'"))
        {
            while (rs.next())
            {
                tables.add(rs.getString(1));
            }
        }
        return tables;
    }

    private static DbObjectMap tableMap(String table)
    {
        return new DbObjectMap(BbObject.class)
        {
            @Override
            public String getTableName()
            {
                return table;
            }
        };
    }

    /** Does any id among the values (nested beans, lists and maps included) name one of the objects? */
    private static boolean refersTo(Object value, Iterable<Id> ids)
    {
        if (value instanceof Id)
        {
            for (Id id : ids)
            {
                if (sameObject((Id) value, id))
                {
                    return true;
                }
            }
        }
        else if (value instanceof BbObject)
        {
            return refersTo(((BbObject) value).getBbAttributes().getValues(), ids);
        }
        else if (value instanceof Map || value instanceof List)
        {
            for (Object item : value instanceof Map ? ((Map<?, ?>) value).values() : (List<?>) value)
            {
                if (refersTo(item, ids))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /** Replaces, among the values (nested ones included), every id of a renumbered object by its new id. */
    @SuppressWarnings("unchecked")
    private static Object remap(Object value, Map<Id, Id> renumbered)
    {
        if (value instanceof Id)
        {
            for (Map.Entry<Id, Id> entry : renumbered.entrySet())
            {
                if (sameObject((Id) value, entry.getKey()))
                {
                    return Id.generateId(((Id) value).getDataType(), entry.getValue().getPk1());
                }
            }
        }
        else if (value instanceof BbObject)
        {
            remap(((BbObject) value).getBbAttributes().getValues(), renumbered);
        }
        else if (value instanceof Map)
        {
            ((Map<Object, Object>) value).replaceAll((k, v) -> remap(v, renumbered));
        }
        else if (value instanceof List)
        {
            ((List<Object>) value).replaceAll(v -> remap(v, renumbered));
        }
        return value;
    }

    /** Two database ids of one object: same key, and one data type is the other's class or a subclass of it. */
    private static boolean sameObject(Id reference, Id id)
    {
        if (!Id.isValidPkId(reference) || !Id.isValidPkId(id) || reference.getPk1() != id.getPk1())
        {
            return false;
        }
        return isA(id.getDataType().getName(), reference.getDataType().getName())
                || isA(reference.getDataType().getName(), id.getDataType().getName());
    }

    private static boolean isA(String className, String typeName)
    {
        try
        {
            return Class.forName(typeName).isAssignableFrom(Class.forName(className));
        }
        catch (ClassNotFoundException e)
        {
            return className.equals(typeName);
        }
    }
}
