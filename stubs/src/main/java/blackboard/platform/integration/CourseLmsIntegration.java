// Stand-in for the host's course-to-integration link bean.
package blackboard.platform.integration;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class CourseLmsIntegration extends BbObject
{
    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
}
