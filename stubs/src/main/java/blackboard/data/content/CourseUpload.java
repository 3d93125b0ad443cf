// Stand-in for the host's course upload (digital drop box file) of a course member.
package blackboard.data.content;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class CourseUpload extends BbObject
{
    public Id getCourseMembershipId() { return _bbAttributes.getSafeId("CourseMembershipId"); }
    public void setCourseMembershipId(Id value) { _bbAttributes.setId("CourseMembershipId", value); }
    public UploadedFile getFile() { return (UploadedFile) _bbAttributes.getBbObject("File"); }
    public void setFile(UploadedFile value) { _bbAttributes.setBbObject("File", value); }
    public Id getFileId() { return _bbAttributes.getSafeId("FileId"); }
    public void setFileId(Id value) { _bbAttributes.setId("FileId", value); }
}
