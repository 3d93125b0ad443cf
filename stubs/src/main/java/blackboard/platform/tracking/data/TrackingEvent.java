// Stand-in for the host's tracking event bean (one recorded access of a user): values in the attribute map.
package blackboard.platform.tracking.data;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.Id;

import java.util.Calendar;

public class TrackingEvent extends BbObject
{
    /** What was accessed: the course, a content item, a page (InternalHandle), or a session start/end. */
    public static final class Type extends BbEnum
    {
        private Type(String name) { super(name); }

        public static final Type COURSE_ACCESS = new Type("COURSE_ACCESS");
        public static final Type CONTENT_ACCESS = new Type("CONTENT_ACCESS");
        public static final Type PAGE_ACCESS = new Type("PAGE_ACCESS");
        public static final Type SESSION_INIT = new Type("SESSION_INIT");
        public static final Type LOGOUT = new Type("LOGOUT");
    }

    public static final class Status extends BbEnum
    {
        private Status(String name) { super(name); }

        public static final Status SUCCESS = new Status("SUCCESS");
        public static final Status FAILURE = new Status("FAILURE");
    }

    public Type getType() { return (Type) _bbAttributes.getBbEnum("Type"); }
    public void setType(Type value) { _bbAttributes.setBbEnum("Type", value); }
    public Status getStatus() { return (Status) _bbAttributes.getBbEnum("Status"); }
    public void setStatus(Status value) { _bbAttributes.setBbEnum("Status", value); }
    public String getData() { return _bbAttributes.getString("Data"); }
    public void setData(String value) { _bbAttributes.setString("Data", value); }
    public String getInternalHandle() { return _bbAttributes.getString("InternalHandle"); }
    public void setInternalHandle(String value) { _bbAttributes.setString("InternalHandle", value); }
    public String getMessages() { return _bbAttributes.getString("Messages"); }
    public void setMessages(String value) { _bbAttributes.setString("Messages", value); }
    public int getSessionId() { return _bbAttributes.getSafeInteger("SessionId"); }
    public void setSessionId(int value) { _bbAttributes.setInteger("SessionId", value); }
    public Calendar getTimestamp() { return _bbAttributes.getCalendar("Timestamp"); }
    public void setTimestamp(Calendar value) { _bbAttributes.setCalendar("Timestamp", value); }
    public Id getUserId() { return _bbAttributes.getSafeId("UserId"); }
    public void setUserId(Id value) { _bbAttributes.setId("UserId", value); }
    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public Id getContentId() { return _bbAttributes.getSafeId("ContentId"); }
    public void setContentId(Id value) { _bbAttributes.setId("ContentId", value); }
    public Id getForumId() { return _bbAttributes.getSafeId("ForumId"); }
    public void setForumId(Id value) { _bbAttributes.setId("ForumId", value); }
    public Id getGroupId() { return _bbAttributes.getSafeId("GroupId"); }
    public void setGroupId(Id value) { _bbAttributes.setId("GroupId", value); }
}
