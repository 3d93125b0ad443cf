// Stand-in for the host's QTI response flow structure: what a response flow block holds (blocks, lids, labels).
package blackboard.data.qti.asi.item;

import blackboard.data.BbObject;

public abstract class ResponseFlowStructure extends BbObject
{
}
