// Stand-in for the host's course menu entry bean: label, target type and, for content areas, the top folder.
package blackboard.data.navigation;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class CourseToc extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(CourseToc.class);

    public static final class Target extends BbEnum
    {
        private Target(String name) { super(name); }

        public static final Target APPLICATION = new Target("APPLICATION");
        public static final Target CONTENT = new Target("CONTENT");
        public static final Target CONTENT_ITEM = new Target("CONTENT_ITEM");
        public static final Target DIVIDER = new Target("DIVIDER");
        public static final Target LINK = new Target("LINK");
        public static final Target MODULE = new Target("MODULE");
        public static final Target STAFF_INFO = new Target("STAFF_INFO");
        public static final Target SUBHEADER = new Target("SUBHEADER");
        public static final Target URL = new Target("URL");
    }

    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public String getLabel() { return _bbAttributes.getString("Label"); }
    public void setLabel(String value) { _bbAttributes.setString("Label", value); }
    /** The label as stored; the stand-in keeps labels as given, so this is the label. */
    public String getPersistentLabel() { return getLabel(); }
    public Target getTargetType() { return (Target) _bbAttributes.getBbEnum("TargetType"); }
    public void setTargetType(Target value) { _bbAttributes.setBbEnum("TargetType", value); }
    public Id getContentId() { return _bbAttributes.getSafeId("ContentId"); }
    public void setContentId(Id value) { _bbAttributes.setId("ContentId", value); }
    public String getInternalHandle() { return _bbAttributes.getString("InternalHandle"); }
    public void setInternalHandle(String value) { _bbAttributes.setString("InternalHandle", value); }
    public boolean getIsEntryPoint() { return _bbAttributes.getSafeBoolean("IsEntryPoint"); }
    public void setIsEntryPoint(boolean value) { _bbAttributes.setBoolean("IsEntryPoint", value); }
    public boolean getIsEnabled() { Boolean value = _bbAttributes.getBoolean("IsEnabled"); return value == null || value; }
    public void setIsEnabled(boolean value) { _bbAttributes.setBoolean("IsEnabled", value); }
    public boolean getAllowGuests() { return _bbAttributes.getSafeBoolean("AllowGuests"); }
    public void setAllowGuests(boolean value) { _bbAttributes.setBoolean("AllowGuests", value); }
    public void setLaunchInNewWindow(boolean value) { _bbAttributes.setBoolean("LaunchInNewWindow", value); }
}
