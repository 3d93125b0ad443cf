// Stand-in for the host's group upload: a file a course member put in a group's file exchange.
package blackboard.data.content;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class GroupUpload extends BbObject
{
    public Id getCourseMembershipId() { return _bbAttributes.getSafeId("CourseMembershipId"); }
    public void setCourseMembershipId(Id value) { _bbAttributes.setId("CourseMembershipId", value); }
    public Id getGroupId() { return _bbAttributes.getSafeId("GroupId"); }
    public void setGroupId(Id value) { _bbAttributes.setId("GroupId", value); }
    public UploadedFile getFile() { return (UploadedFile) _bbAttributes.getBbObject("File"); }
}
