// Stand-in for the host's branding: the stand-in has one plain brand, which shows a course as "title (course id)".
package blackboard.platform.branding.common;

import blackboard.data.course.Course;

public class Branding
{
    public String getCourseTitle(Course course)
    {
        return course.getTitle() + " (" + course.getCourseId() + ")";
    }
}
