// Stand-in for the host's course manager: copies one course's settings onto another.
package blackboard.data.course;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CourseManagerEx
{
    /** What makes a course itself rather than a setting of it; never copied. */
    private static final List<String> IDENTITY = Arrays.asList("Id", "CourseId", "BatchUid", "DataSourceId", "CreatedDate",
            "ModifiedDate");

    CourseManagerEx()
    {
    }

    public void duplicateSettings(Course source, Course target)
    {
        for (Map.Entry<String, Object> value : source.getBbAttributes().getValues().entrySet())
        {
            if (!IDENTITY.contains(value.getKey()))
            {
                target.getBbAttributes().setObject(value.getKey(), value.getValue());
            }
        }
    }
}
