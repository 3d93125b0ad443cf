// Stand-in for the host's link: an object of the course (the referrer) pointing at another object or a tool.
package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.data.announcement.Announcement;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class Link extends BbObject
{
    public static final class ReferrerType extends BbEnum
    {
        private final DataType _dataType;

        private ReferrerType(String name, DataType dataType)
        {
            super(name);
            _dataType = dataType;
        }

        public static final ReferrerType ANNOUNCEMENT = new ReferrerType("ANNOUNCEMENT", new DataType(Announcement.class));
        public static final ReferrerType CONTENT = new ReferrerType("CONTENT", Content.DATA_TYPE);
        public static final ReferrerType COURSE_TOC = new ReferrerType("COURSE_TOC", new DataType(CourseToc.class));

        /** The data type of the referrer's ids. */
        public DataType toDataType()
        {
            return _dataType;
        }

        public static ReferrerType[] getValues()
        {
            return (ReferrerType[]) BbEnum.getValues(ReferrerType.class);
        }
    }

    public static final class ReferredToType extends BbEnum
    {
        private ReferredToType(String name) { super(name); }

        public static final ReferredToType CONTENT = new ReferredToType("CONTENT");
        /** A course tool, referred to by its navigation item (its internal handle inside a package). */
        public static final ReferredToType TOOL = new ReferredToType("TOOL");
    }

    public String getTitle() { return _bbAttributes.getString("Title"); }
    public Id getReferrerId() { return _bbAttributes.getSafeId("ReferrerId"); }
    public void setReferrerId(Id value) { _bbAttributes.setId("ReferrerId", value); }
    public ReferrerType getReferrerType() { return (ReferrerType) _bbAttributes.getBbEnum("ReferrerType"); }
    public Id getReferredToId() { return _bbAttributes.getSafeId("ReferredToId"); }
    public void setReferredToId(Id value) { _bbAttributes.setId("ReferredToId", value); }
    public ReferredToType getReferredToType() { return (ReferredToType) _bbAttributes.getBbEnum("ReferredToType"); }
}
