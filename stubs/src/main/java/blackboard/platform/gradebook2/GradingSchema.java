// Stand-in for the host's grading schema (scale) of a course: its values and symbols in the attribute map.
package blackboard.platform.gradebook2;

import blackboard.data.BbObject;
import blackboard.persist.Id;

import java.util.List;

public class GradingSchema extends BbObject
{
    public String getTitle() { return _bbAttributes.getString("Title"); }
    public void setTitle(String value) { _bbAttributes.setString("Title", value); }
    public boolean isUserDefined() { return _bbAttributes.getSafeBoolean("UserDefined"); }
    public boolean isTabular() { return _bbAttributes.getSafeBoolean("Tabular"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    @SuppressWarnings("unchecked")
    public List<GradingSchemaSymbol> getSymbols() { return (List<GradingSchemaSymbol>) _bbAttributes.getObject("Symbols"); }
}
