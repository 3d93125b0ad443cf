// Stand-in for the host's QTI selection: the pool (source bank) questions are drawn from.
package blackboard.data.qti.asi.sao;

import blackboard.data.BbObject;

public class Selection extends BbObject
{
    public SourceBankReference getSourceBankReference() { return (SourceBankReference) _bbAttributes.getBbObject("SourceBankReference"); }
}
