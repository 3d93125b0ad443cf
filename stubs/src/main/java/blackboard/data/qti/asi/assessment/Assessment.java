// Stand-in for the host's QTI assessment (test, survey or pool): title, texts and its sections in the attribute
// map, with the stored object that wraps it.
package blackboard.data.qti.asi.assessment;

import blackboard.data.BbObject;
import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.asi.AsiObjects;
import blackboard.data.qti.asi.section.SectionElement;

import java.util.List;

public class Assessment extends BbObject
{
    public String getTitle() { return _bbAttributes.getString("Title"); }
    public AsiObject getAsiWrapper() { return (AsiObject) _bbAttributes.getBbObject("AsiWrapper"); }
    public void setAsiWrapper(AsiObject value) { _bbAttributes.setBbObject("AsiWrapper", value); }

    public SectionElement getAssessmentElement(int index) { return elements().get(index); }
    public void addAssessmentElement(SectionElement element) { elements().add(element); }

    private List<SectionElement> elements()
    {
        return AsiObjects.listOf(_bbAttributes, AsiObjects.ELEMENTS);
    }
}
