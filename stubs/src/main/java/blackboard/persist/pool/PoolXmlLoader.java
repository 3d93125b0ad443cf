// Stand-in for the host's pool XML loader of the older package format: reads a QTI assessment tree in the
// stand-in XML format; one read without a wrapper gets a new pool wrapper.
package blackboard.persist.pool;

import blackboard.data.qti.asi.AsiMetadata;
import blackboard.data.qti.asi.AsiObjects;
import blackboard.data.qti.asi.assessment.Assessment;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.xml.GenericXmlLoader;

import java.io.InputStream;

public class PoolXmlLoader extends GenericXmlLoader<Assessment>
{
    @Override
    public Assessment load(InputStream in) throws PersistenceException
    {
        Assessment pool = super.load(in);
        if (pool.getAsiWrapper() == null)
        {
            AsiObjects.createAsiWrapper(pool, null).getMetadata().setBbmdAssessmentType(AsiMetadata.BbmdAssessmentType.POOL);
        }
        return pool;
    }
}
