// Stand-in for the host's course membership (enrollment) bean: a user's role in a course.
package blackboard.data.course;

import blackboard.base.BbEnum;
import blackboard.data.BbFile;
import blackboard.data.BbObject;
import blackboard.persist.Id;

import java.util.Calendar;

public class CourseMembership extends BbObject
{
    public static final class Role extends BbEnum
    {
        private Role(String name) { super(name); }

        public static final Role NONE = new Role("NONE");
        public static final Role STUDENT = (Role) defineDefault(new Role("STUDENT"));
        public static final Role GUEST = new Role("GUEST");
        public static final Role INSTRUCTOR = new Role("INSTRUCTOR");
    }

    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public Id getUserId() { return _bbAttributes.getSafeId("UserId"); }
    public void setUserId(Id value) { _bbAttributes.setId("UserId", value); }
    public void setChildCourseId(Id value) { _bbAttributes.setId("ChildCourseId", value); }
    public Role getRole() { Role role = (Role) _bbAttributes.getBbEnum("Role"); return role == null ? Role.STUDENT : role; }
    public BbFile getImageFile() { return (BbFile) _bbAttributes.getObject("ImageFile"); }
    public boolean getHasCartridgeAccess() { return _bbAttributes.getSafeBoolean("HasCartridgeAccess"); }
    public void setHasCartridgeAccess(boolean value) { _bbAttributes.setBoolean("HasCartridgeAccess", value); }
    public void setEnrollmentDate(Calendar value) { _bbAttributes.setCalendar("EnrollmentDate", value); }
    public void setLastAccessDate(Calendar value) { _bbAttributes.setCalendar("LastAccessDate", value); }

    /** A copy with the same values (the values themselves are shared). */
    @Override
    public Object clone()
    {
        CourseMembership copy = new CourseMembership();
        copy._bbAttributes.getValues().putAll(_bbAttributes.getValues());
        return copy;
    }
}
