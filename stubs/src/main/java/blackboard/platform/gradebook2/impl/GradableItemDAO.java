// Stand-in for the host's gradable item store access: grade columns in the stand-in store.
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.gradebook2.GradableItem;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class GradableItemDAO extends StoreDAO<GradableItem>
{
    private static final GradableItemDAO INSTANCE = new GradableItemDAO();

    private GradableItemDAO()
    {
        super(GradableItem.class);
    }

    public static GradableItemDAO get()
    {
        return INSTANCE;
    }

    /** The course's columns by position. */
    public List<GradableItem> getGradableItemByCourse(Id courseId)
    {
        List<GradableItem> items = loadWhere("CourseId", courseId);
        items.sort(Comparator.comparingInt(GradableItem::getPosition));
        return items;
    }

    public void deleteByCourseId(Id courseId)
    {
        deleteWhere(item -> item.getCourseId().equals(courseId));
    }

    public void updateLinkIdById(Id id, String linkId)
    {
        GradableItem item = loadById(id);
        item.setLinkId(linkId);
        persist(item);
    }

    /** The course's column with the link id, or null. */
    public GradableItem getGradableItemByCourseIdAndLinkRefId(Id courseId, String linkId)
    {
        for (GradableItem item : loadWhere(i -> i.getCourseId().equals(courseId) && Objects.equals(i.getLinkId(), linkId)))
        {
            return item;
        }
        return null;
    }

    /** The id of the column of the group assignment's content item, or null when there is none. */
    public Id getIdFromGroupAssignmentId(Id groupAssignmentId)
    {
        try
        {
            for (GroupAssignment assignment : DbStore.<GroupAssignment>loadAll(new DbObjectMap(GroupAssignment.class), null))
            {
                if (assignment.getId().equals(groupAssignmentId))
                {
                    for (GradableItem item : loadWhere(i -> i.getCourseContentId().equals(assignment.getContentId())))
                    {
                        return item.getId();
                    }
                }
            }
            return null;
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException(e.getMessage(), e);
        }
    }
}
