// Stand-in for the host's QTI object loader over the stand-in store. A loaded object's metadata carries its own
// external id, as the package format expects.
package blackboard.persist.qti.asi;

import blackboard.data.BbObject;
import blackboard.data.qti.asi.AsiMetadata;
import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.asi.assessment.Assessment;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public class AsiObjectDbLoader extends GenericDbLoader<AsiObject>
{
    public AsiObjectDbLoader()
    {
        super(AsiObject.class);
    }

    @Override
    public List<AsiObject> loadAll(Connection con) throws PersistenceException
    {
        List<AsiObject> objects = super.loadAll(con);
        for (AsiObject obj : objects)
        {
            obj.getMetadata().setBbmdAsiObjectId(obj.getId().toExternalString());
        }
        return objects;
    }

    /** The course's assessments of the type, each with its wrapper; fromCartridge null means either. */
    public List<Assessment> loadAssessmentsByCourseIdAndType(Id courseId, AsiMetadata.BbmdAssessmentType type,
            Boolean fromCartridge, Connection con) throws PersistenceException
    {
        List<Assessment> result = new ArrayList<>();
        for (AsiObject obj : loadWhere(o -> o.getCourseId().equals(courseId)
                && o.getMetadata().getBbmdAsiType() == AsiMetadata.BbmdAsiType.ASSESSMENT
                && o.getMetadata().getBbmdAssessmentType() == type
                && (fromCartridge == null || fromCartridge == o.getMetadata().getBbmdIsFromCartridge()), con))
        {
            Assessment assessment = obj.getData() instanceof Assessment ? (Assessment) obj.getData() : new Assessment();
            assessment.setAsiWrapper(obj);
            obj.setData(assessment);
            result.add(assessment);
        }
        return result;
    }

    /** The object and the objects it contains, down to the depth (1 = its direct contents); containers first. */
    public List<AsiObject> loadAsiObjectsByAncestorIdToDepth(Id ancestorId, int depth, Connection con)
            throws PersistenceException
    {
        return subtree(loadAll(con), ancestorId, depth, AsiObject::getContainerId);
    }

    /** The row with the id and the rows below it through their container ids, level by level. */
    public static <T extends BbObject> List<T> subtree(List<T> rows, Id rootId, int depth, Function<T, Id> containerOf)
    {
        List<T> result = new ArrayList<>();
        Set<Id> level = new HashSet<>();
        for (T row : rows)
        {
            if (row.getId().equals(rootId))
            {
                result.add(row);
                level.add(row.getId());
            }
        }
        for (int d = 0; d < depth && !level.isEmpty(); d++)
        {
            Set<Id> next = new HashSet<>();
            for (T row : rows)
            {
                if (level.contains(containerOf.apply(row)) && !result.contains(row))
                {
                    result.add(row);
                    next.add(row.getId());
                }
            }
            level = next;
        }
        return result;
    }
}
