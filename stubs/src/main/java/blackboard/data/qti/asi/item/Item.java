// Stand-in for the host's QTI item (a question): its presentation and feedback in the attribute map.
package blackboard.data.qti.asi.item;

import blackboard.data.qti.asi.AsiObjects;
import blackboard.data.qti.asi.section.SectionElement;

public class Item extends SectionElement
{
    public Presentation getPresentation() { return (Presentation) _bbAttributes.getBbObject("Presentation"); }
    public ItemFeedback[] getFeedback() { return AsiObjects.<ItemFeedback>listOf(_bbAttributes, "Feedback").toArray(new ItemFeedback[0]); }
    public void setPointValue(float value) { _bbAttributes.setObject("PointValue", value); }
}
