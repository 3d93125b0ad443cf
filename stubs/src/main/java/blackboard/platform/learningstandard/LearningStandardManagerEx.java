// Stand-in for the host's learning standard manager: keeps the courses' standard sub-document associations in
// the stand-in store.
package blackboard.platform.learningstandard;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.util.ArrayList;
import java.util.List;

public class LearningStandardManagerEx
{
    private static final DbObjectMap MAP = new DbObjectMap(StandardSubDocumentAssociation.class);

    /** Associates the course with the sub-document, once. */
    public void addAssociationFromTrustedContext(Id courseId, String batchUid) throws PersistenceException
    {
        if (loadAssociatedBatchUids(courseId).contains(batchUid))
        {
            return;
        }
        StandardSubDocumentAssociation association = new StandardSubDocumentAssociation();
        association.setCourseId(courseId);
        association.setBatchUid(batchUid);
        DbStore.persist(MAP, association, null);
    }

    /** The batch uids of the sub-documents associated with the course. */
    public List<String> loadAssociatedBatchUids(Id courseId) throws PersistenceException
    {
        List<String> result = new ArrayList<>();
        for (StandardSubDocumentAssociation association : DbStore.<StandardSubDocumentAssociation>loadAll(MAP, null))
        {
            if (association.getCourseId().equals(courseId))
            {
                result.add(association.getBatchUid());
            }
        }
        return result;
    }
}
