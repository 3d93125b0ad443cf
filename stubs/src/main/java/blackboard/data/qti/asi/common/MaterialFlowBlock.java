// Stand-in for the host's QTI material block: text and perhaps an attached assessment file, in the attribute map.
package blackboard.data.qti.asi.common;

import blackboard.data.BbObject;

public class MaterialFlowBlock extends BbObject
{
}
