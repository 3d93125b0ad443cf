// Stand-in for the host's course registry entry: a key/value row of a course.
package blackboard.data.registry;

import blackboard.persist.Id;

public class CourseRegistryEntry extends RegistryEntry
{
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
}
