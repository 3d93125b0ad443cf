// Stand-in for the host's QTI result persister over the stand-in store.
package blackboard.persist.qti.results;

import blackboard.data.qti.results.ResultObject;
import blackboard.persist.impl.GenericDbPersister;

public class ResultObjectDbPersister extends GenericDbPersister<ResultObject>
{
    public ResultObjectDbPersister()
    {
        super(ResultObject.class);
    }
}
