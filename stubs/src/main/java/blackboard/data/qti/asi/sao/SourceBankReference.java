// Stand-in for the host's QTI source bank reference: the external id of a pool.
package blackboard.data.qti.asi.sao;

import blackboard.data.BbObject;

public class SourceBankReference extends BbObject
{
    public String getValue() { return _bbAttributes.getString("Value"); }
    public void setValue(String value) { _bbAttributes.setString("Value", value); }
}
