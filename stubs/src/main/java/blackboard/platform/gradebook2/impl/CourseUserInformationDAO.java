// Stand-in for the host's gradebook course user information store access: which course users the gradebook hides.
package blackboard.platform.gradebook2.impl;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.platform.gradebook2.CourseUserInformation;

import java.util.ArrayList;
import java.util.List;

public class CourseUserInformationDAO extends StoreDAO<CourseUserInformation>
{
    private static final CourseUserInformationDAO INSTANCE = new CourseUserInformationDAO();

    private CourseUserInformationDAO()
    {
        super(CourseUserInformation.class);
    }

    public static CourseUserInformationDAO get()
    {
        return INSTANCE;
    }

    /** Hides the course user (a course membership) in the gradebook of its course. */
    public void hideStudent(Id courseUserId)
    {
        CourseUserInformation info = null;
        for (CourseUserInformation stored : loadWhere("CourseUserId", courseUserId))
        {
            info = stored;
        }
        if (info == null)
        {
            info = new CourseUserInformation();
            info.setCourseUserId(courseUserId);
            try
            {
                CourseMembership membership = CourseMembershipDbLoader.Default.getInstance().loadById(courseUserId);
                info.setCourseId(membership.getBbAttributes().getSafeId("CourseId"));
            }
            catch (PersistenceException e)
            {
                throw new PersistenceRuntimeException("No course user " + courseUserId, e);
            }
        }
        info.setHidden(true);
        persist(info);
    }

    /** The course users hidden in the course's gradebook. */
    public List<Id> getHiddenCourseUserIds(Id courseId)
    {
        List<Id> ids = new ArrayList<>();
        for (CourseUserInformation info : loadWhere(i -> i.isHidden() && i.getCourseId().equals(courseId)))
        {
            ids.add(info.getCourseUserId());
        }
        return ids;
    }
}
