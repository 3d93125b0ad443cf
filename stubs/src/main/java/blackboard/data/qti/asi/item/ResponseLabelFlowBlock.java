// Stand-in for the host's QTI flow block of a choice rendering: holds the choice's response label.
package blackboard.data.qti.asi.item;

public class ResponseLabelFlowBlock extends ResponseFlowBlock
{
}
