// Stand-in for the host's course group manager: the host tells its listeners of a group made by content
// exchange; the stand-in has no listeners and writes the notification to the default log.
package blackboard.platform.course;

import blackboard.data.course.Group;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

public class CourseGroupManager
{
    CourseGroupManager()
    {
    }

    public void sendGroupCreatedByCXNotifications(Group group)
    {
        LogServiceFactory.getInstance().log("Group created by content exchange: " + group.getTitle() + " (" + group.getId()
                + ")", LogService.Verbosity.INFORMATION);
    }
}
