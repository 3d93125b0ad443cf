// Stand-in for the host's question block API: the question ids, number of questions, points per question and
// single-link flag kept in the section's attribute map.
package blackboard.apis.assessment;

import blackboard.data.qti.asi.section.Section;
import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.List;

public class QuestionBlockWrapper extends SectionWrapper
{
    QuestionBlockWrapper(Section section)
    {
        super(section);
    }

    public static QuestionBlockWrapper createWrapper(Section section)
    {
        return new QuestionBlockWrapper(section);
    }

    public int getNumberOfQuestions() { return _section.getBbAttributes().getSafeInteger("NumberOfQuestions"); }
    public void setNumberOfQuestions(int value) { _section.getBbAttributes().setInteger("NumberOfQuestions", value); }
    public boolean getSingleLink() { return _section.getBbAttributes().getSafeBoolean("SingleLink"); }

    public float getPointsPerQuestion()
    {
        Object value = _section.getBbAttributes().getObject("PointsPerQuestion");
        return value instanceof Number ? ((Number) value).floatValue() : 0f;
    }

    /** A new list of the question ids, or null when the block lists none. */
    @SuppressWarnings("unchecked")
    public List<Id> getQuestionIds()
    {
        List<Id> ids = (List<Id>) _section.getBbAttributes().getObject("QuestionIds");
        return ids == null ? null : new ArrayList<>(ids);
    }

    public void setQuestionIds(List<Id> ids)
    {
        _section.getBbAttributes().setObject("QuestionIds", ids == null ? null : new ArrayList<>(ids));
    }

    public List<String> getQuestionIdsAsString()
    {
        List<Id> ids = getQuestionIds();
        if (ids == null)
        {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (Id id : ids)
        {
            result.add(id.toExternalString());
        }
        return result;
    }
}
