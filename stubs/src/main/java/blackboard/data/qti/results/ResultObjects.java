// Stand-in for the host's QTI result tree utility: a result tree from stored result objects, and back.
package blackboard.data.qti.results;

import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ResultObjects
{
    private ResultObjects()
    {
    }

    /** The result whose top object is the one whose container is not among the objects; the rest below it. */
    public static AssessmentResult treeify(ResultObject[] objects)
    {
        Set<Id> ids = new HashSet<>();
        for (ResultObject obj : objects)
        {
            ids.add(obj.getId());
        }
        AssessmentResult result = new AssessmentResult();
        for (ResultObject obj : objects)
        {
            if (result.getResultWrapper() == null && (obj.getContainerId() == null || !ids.contains(obj.getContainerId())))
            {
                result.setResultWrapper(obj);
            }
            else
            {
                result.getContainedResults().add(obj);
            }
        }
        if (result.getResultWrapper() == null)
        {
            throw new IllegalArgumentException("None of the result objects is a top-level result");
        }
        return result;
    }

    /** The result's objects, the top one first (in containerId), all in the course; the same objects, not copies. */
    public static ResultObject[] flatten(AssessmentResult result, Id courseId, Id containerId)
    {
        List<ResultObject> objects = new ArrayList<>();
        result.getResultWrapper().setContainerId(containerId);
        objects.add(result.getResultWrapper());
        objects.addAll(result.getContainedResults());
        for (ResultObject obj : objects)
        {
            obj.setCourseId(courseId);
        }
        return objects.toArray(new ResultObject[0]);
    }
}
