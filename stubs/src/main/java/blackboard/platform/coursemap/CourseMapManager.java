// Stand-in for the host's course map manager: the stand-in keeps no course map cache, so there is nothing to drop.
package blackboard.platform.coursemap;

import blackboard.persist.Id;

public class CourseMapManager
{
    CourseMapManager()
    {
    }

    public void invalidateCache(Id courseId)
    {
    }
}
