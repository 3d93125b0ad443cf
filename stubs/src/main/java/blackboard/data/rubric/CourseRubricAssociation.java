// Stand-in for the host's course rubric association bean: a rubric used by a grade column, in the attribute map.
package blackboard.data.rubric;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class CourseRubricAssociation extends BbObject
{
    public Id getRubricId() { return _bbAttributes.getId("RubricId"); }
    public void setRubricId(Id value) { _bbAttributes.setId("RubricId", value); }
    public Id getGradebookId() { return _bbAttributes.getId("GradebookId"); }
    public void setGradebookId(Id value) { _bbAttributes.setId("GradebookId", value); }
}
