// Stand-in for the host's QTI result metadata: the external ids of the result and of the QTI object it answers.
package blackboard.data.qti.results;

import blackboard.data.BbObject;

public class ResultMetadata extends BbObject
{
    public String getBbmdAsiObjectId() { return _bbAttributes.getString("BbmdAsiObjectId"); }
    public void setBbmdAsiObjectId(String value) { _bbAttributes.setString("BbmdAsiObjectId", value); }
    public String getBbmdResultObjectId() { return _bbAttributes.getString("BbmdResultObjectId"); }
    public void setBbmdResultObjectId(String value) { _bbAttributes.setString("BbmdResultObjectId", value); }
}
