// Stand-in for the host's association of a course with a learning standard sub-document (named by batch uid).
package blackboard.platform.learningstandard;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class StandardSubDocumentAssociation extends BbObject
{
    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public String getBatchUid() { return _bbAttributes.getString("BatchUid"); }
    public void setBatchUid(String value) { _bbAttributes.setString("BatchUid", value); }
}
