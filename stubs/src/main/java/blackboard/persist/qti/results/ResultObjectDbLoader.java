// Stand-in for the host's QTI result loader over the stand-in store. A loaded result's metadata carries its own
// external id, as the package format expects.
package blackboard.persist.qti.results;

import blackboard.data.qti.results.AssessmentResult;
import blackboard.data.qti.results.ResultObject;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;
import blackboard.persist.qti.asi.AsiObjectDbLoader;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class ResultObjectDbLoader extends GenericDbLoader<ResultObject>
{
    public ResultObjectDbLoader()
    {
        super(ResultObject.class);
    }

    @Override
    public List<ResultObject> loadAll(Connection con) throws PersistenceException
    {
        List<ResultObject> objects = super.loadAll(con);
        for (ResultObject obj : objects)
        {
            obj.getMetadata().setBbmdResultObjectId(obj.getId().toExternalString());
        }
        return objects;
    }

    /** The result and the results it contains, down to the depth; containers first. */
    public List<ResultObject> loadResultObjectsByAncestorIdToDepth(Id ancestorId, int depth, Connection con)
            throws PersistenceException
    {
        return AsiObjectDbLoader.subtree(loadAll(con), ancestorId, depth, ResultObject::getContainerId);
    }

    /** One result per top-level result object of the course, with every result below it. */
    public List<AssessmentResult> loadAssessmentResultsByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        List<ResultObject> all = loadAll(con);
        List<AssessmentResult> results = new ArrayList<>();
        for (ResultObject top : all)
        {
            if (top.getCourseId().equals(courseId) && (top.getContainerId() == null || !top.getContainerId().isSet()))
            {
                List<ResultObject> tree = AsiObjectDbLoader.subtree(all, top.getId(), Integer.MAX_VALUE, ResultObject::getContainerId);
                AssessmentResult result = new AssessmentResult();
                result.setResultWrapper(top);
                result.getContainedResults().addAll(tree.subList(1, tree.size()));
                results.add(result);
            }
        }
        return results;
    }
}
