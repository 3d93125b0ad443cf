// Stand-in for the host's publisher title import job for a course made from a cartridge. The title's content
// comes from the publisher's licensed content service, which the stand-in host does not have: run() always
// ends with an error saying so, and imports nothing.
package blackboard.apis.chalk.action;

import blackboard.data.ValidationWarning;
import blackboard.data.course.Course;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class ChalkImportJob
{
    private final Course _course;
    private final List<ValidationWarning> _warnings = new ArrayList<>();
    private Throwable _error;

    private ChalkImportJob(Course course)
    {
        _course = course;
    }

    public static ChalkImportJob createJob(Course course, Connection con)
    {
        return new ChalkImportJob(course);
    }

    public void run()
    {
        _error = new UnsupportedOperationException("The publisher title of course " + _course.getCourseId()
                + " was not imported: the stand-in host has no publisher content service");
    }

    public List<ValidationWarning> getWarnings()
    {
        return _warnings;
    }

    public Throwable getError()
    {
        return _error;
    }
}
