// Stand-in for the host's rubric definition: a rubric with everything it is made of (kept in the rubric bean).
package blackboard.platform.rubric.common;

import blackboard.data.BbObject;
import blackboard.data.rubric.Rubric;

public class RubricDefinition extends BbObject
{
    private RubricDefinition()
    {
    }

    public RubricDefinition(Rubric rubric)
    {
        _bbAttributes.setBbObject("Rubric", rubric);
    }

    public Rubric getRubric() { return (Rubric) _bbAttributes.getBbObject("Rubric"); }
}
