// Stand-in for the host's staff information entry of a course: a person (or a folder of them) in a tree by ParentId.
package blackboard.data.content;

import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.BbObject;
import blackboard.persist.Id;

public class StaffInfo extends BbObject
{
    public StaffInfo()
    {
        setBiography(new FormattedText("", FormattedText.Type.HTML));
        setImageFile(new BbFile(""));
    }

    public String getTitle() { return _bbAttributes.getString("Title"); }
    public void setTitle(String value) { _bbAttributes.setString("Title", value); }
    public String getSirTitle() { return _bbAttributes.getString("SirTitle"); }
    public String getGivenName() { return _bbAttributes.getString("GivenName"); }
    public String getFamilyName() { return _bbAttributes.getString("FamilyName"); }
    public FormattedText getBiography() { return _bbAttributes.getFormattedText("Biography"); }
    public void setBiography(FormattedText value) { _bbAttributes.setFormattedText("Biography", value); }
    public BbFile getImageFile() { return (BbFile) _bbAttributes.getBbObject("ImageFile"); }
    public void setImageFile(BbFile value) { _bbAttributes.setBbObject("ImageFile", value); }
    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public Id getParentId() { return _bbAttributes.getSafeId("ParentId"); }
    public void setParentId(Id value) { _bbAttributes.setId("ParentId", value); }
    public boolean getIsFolder() { return _bbAttributes.getSafeBoolean("IsFolder"); }
    public void setIsFolder(boolean value) { _bbAttributes.setBoolean("IsFolder", value); }
}
