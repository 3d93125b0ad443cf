// Stand-in for the host's QTI assessment result (one attempt): its top result object and the result objects
// below it, containers before their contents.
package blackboard.data.qti.results;

import blackboard.data.BbObject;
import blackboard.data.qti.asi.AsiObjects;

import java.util.List;

public class AssessmentResult extends BbObject
{
    public ResultObject getResultWrapper() { return (ResultObject) _bbAttributes.getBbObject("ResultWrapper"); }
    public void setResultWrapper(ResultObject value) { _bbAttributes.setBbObject("ResultWrapper", value); }
    public ResultObject getResultObject() { return getResultWrapper(); }
    public ResultMetadata getMetadata() { return getResultWrapper().getMetadata(); }
    public List<ResultObject> getContainedResults() { return AsiObjects.listOf(_bbAttributes, "ContainedResults"); }
}
