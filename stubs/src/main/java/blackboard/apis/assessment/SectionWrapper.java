// Stand-in for the host's section API: a stored QTI section, loaded by id and stored back.
package blackboard.apis.assessment;

import blackboard.data.ValidationException;
import blackboard.data.qti.asi.AsiMetadata;
import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.asi.section.Section;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.qti.asi.AsiObjectDbLoader;
import blackboard.persist.qti.asi.AsiObjectManagerFactory;

public class SectionWrapper
{
    protected final Section _section;
    private AsiObject _asiObject;

    protected SectionWrapper(Section section)
    {
        _section = section;
    }

    /** The stored section; a question block comes as a QuestionBlockWrapper. */
    public static SectionWrapper loadById(Id id) throws PersistenceException
    {
        AsiObject obj = new AsiObjectDbLoader().loadById(id);
        if (!(obj.getData() instanceof Section))
        {
            throw new PersistenceException("The QTI object " + id.toExternalString() + " is not a section");
        }
        Section section = (Section) obj.getData();
        SectionWrapper wrapper = obj.getMetadata().getBbmdSectionType() == AsiMetadata.BbmdSectionType.QUESTION_BLOCK
                ? new QuestionBlockWrapper(section) : new SectionWrapper(section);
        wrapper._asiObject = obj;
        return wrapper;
    }

    /** Stores the section back; only a section loaded by id can be. */
    public void persist() throws ValidationException, PersistenceException
    {
        if (_asiObject == null)
        {
            throw new PersistenceException("This section was not loaded from the store, so it cannot be stored back");
        }
        AsiObjectManagerFactory.getInstance().persistAsiObject(_asiObject, null);
    }
}
