// Stand-in for the host's gradable item (grade column): its values in the attribute map.
package blackboard.platform.gradebook2;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class GradableItem extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(GradableItem.class);

    public static final class CalculationType extends BbEnum
    {
        private CalculationType(String name) { super(name); }

        public static final CalculationType NON_CALCULATED = new CalculationType("NON_CALCULATED");
        public static final CalculationType TOTAL = new CalculationType("TOTAL");
    }

    public String getTitle() { return _bbAttributes.getString("Title"); }
    public FormattedText getDescription() { return _bbAttributes.getFormattedText("Description"); }
    public void setDescription(FormattedText value) { _bbAttributes.setFormattedText("Description", value); }
    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    /** A column with no calculation type is a plain, non-calculated one. */
    public CalculationType getCalculatedInd()
    {
        CalculationType type = (CalculationType) _bbAttributes.getBbEnum("CalculatedInd");
        return type == null ? CalculationType.NON_CALCULATED : type;
    }
    public int getPosition() { return _bbAttributes.getSafeInteger("Position"); }
    public void setPosition(int value) { _bbAttributes.setInteger("Position", value); }
    public Id getAssessmentId() { return _bbAttributes.getSafeId("AssessmentId"); }
    public void setAssessmentId(Id value) { _bbAttributes.setId("AssessmentId", value); }
    public Id getCategoryId() { return _bbAttributes.getSafeId("CategoryId"); }
    public void setCategoryId(Id value) { _bbAttributes.setId("CategoryId", value); }
    public Id getCourseContentId() { return _bbAttributes.getSafeId("CourseContentId"); }
    public void setCourseContentId(Id value) { _bbAttributes.setId("CourseContentId", value); }
    public Id getGradingPeriodId() { return _bbAttributes.getSafeId("GradingPeriodId"); }
    public void setGradingPeriodId(Id value) { _bbAttributes.setId("GradingPeriodId", value); }
    public Id getGradingSchemaId() { return _bbAttributes.getSafeId("GradingSchemaId"); }
    public void setGradingSchemaId(Id value) { _bbAttributes.setId("GradingSchemaId", value); }
    public Id getSecondaryGradingSchemaId() { return _bbAttributes.getSafeId("SecondaryGradingSchemaId"); }
    public void setSecondaryGradingSchemaId(Id value) { _bbAttributes.setId("SecondaryGradingSchemaId", value); }
    public String getLinkId() { return _bbAttributes.getString("LinkId"); }
    public void setLinkId(String value) { _bbAttributes.setString("LinkId", value); }
    public String getScoreProviderHandle() { return _bbAttributes.getString("ScoreProviderHandle"); }
    public void setScoreProviderHandle(String value) { _bbAttributes.setString("ScoreProviderHandle", value); }
    public String getExternalAttemptHandlerUrl() { return _bbAttributes.getString("ExternalAttemptHandlerUrl"); }
}
