// Stand-in for the host's QTI object manager: stores QTI objects (each with its node, children left out) in the
// stand-in store; a question block also keeps the ids of its questions.
package blackboard.persist.qti.asi;

import blackboard.apis.assessment.QuestionBlockWrapper;
import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.asi.AsiObjects;
import blackboard.data.qti.asi.section.Section;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.util.List;

public class AsiObjectManager
{
    private static final DbObjectMap MAP = new DbObjectMap(AsiObject.class);

    public void persistAsiObject(AsiObject obj, Connection con) throws PersistenceException
    {
        obj.setData(AsiObjects.detach(obj.getData()));
        DbStore.persist(MAP, obj, con);
    }

    public void persistQuestionBlock(AsiObject obj, List<Id> questionIds, Connection con) throws PersistenceException
    {
        QuestionBlockWrapper.createWrapper((Section) obj.getData()).setQuestionIds(questionIds);
        persistAsiObject(obj, con);
    }
}
