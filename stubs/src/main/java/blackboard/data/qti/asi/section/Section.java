// Stand-in for the host's QTI section: its elements (sections and items), random selection and question block
// settings in the attribute map.
package blackboard.data.qti.asi.section;

import blackboard.data.qti.asi.AsiObjects;
import blackboard.data.qti.asi.sao.SelectionOrdering;

import java.util.List;

public class Section extends SectionElement
{
    public SelectionOrdering getSelectionOrdering() { return (SelectionOrdering) _bbAttributes.getBbObject("SelectionOrdering"); }

    public SectionElement[] getSectionElements() { return elements().toArray(new SectionElement[0]); }
    public void setSectionElement(int index, SectionElement element) { elements().set(index, element); }
    public void removeSectionElement(int index) { elements().remove(index); }
    public void addSectionElement(SectionElement element) { elements().add(element); }

    private List<SectionElement> elements()
    {
        return AsiObjects.listOf(_bbAttributes, AsiObjects.ELEMENTS);
    }
}
