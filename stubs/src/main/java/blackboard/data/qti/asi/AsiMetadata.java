// Stand-in for the host's QTI object metadata: the object's kind, question type and flags in the attribute map.
package blackboard.data.qti.asi;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;

public class AsiMetadata extends BbObject
{
    public static final class BbmdAsiType extends BbEnum
    {
        private BbmdAsiType(String name) { super(name); }

        public static final BbmdAsiType ASSESSMENT = new BbmdAsiType("ASSESSMENT");
        public static final BbmdAsiType SECTION = new BbmdAsiType("SECTION");
        public static final BbmdAsiType ITEM = new BbmdAsiType("ITEM");
    }

    public static final class BbmdAssessmentType extends BbEnum
    {
        private BbmdAssessmentType(String name) { super(name); }

        public static final BbmdAssessmentType POOL = new BbmdAssessmentType("POOL");
        public static final BbmdAssessmentType TEST = new BbmdAssessmentType("TEST");
        public static final BbmdAssessmentType SURVEY = new BbmdAssessmentType("SURVEY");
    }

    /** A section's kind; its label is the text the callers compare. */
    public static final class BbmdSectionType extends BbEnum
    {
        private final String _label;

        private BbmdSectionType(String name, String label)
        {
            super(name);
            _label = label;
        }

        public String getLabel() { return _label; }

        public static final BbmdSectionType RANDOM_BLOCK = new BbmdSectionType("RANDOM_BLOCK", "Random Block");
        public static final BbmdSectionType QUESTION_BLOCK = new BbmdSectionType("QUESTION_BLOCK", "Question Block");
    }

    public static final class BbmdQuestionType extends BbEnum
    {
        private BbmdQuestionType(String name) { super(name); }

        public static final BbmdQuestionType MULTIPLE_CHOICE = new BbmdQuestionType("MULTIPLE_CHOICE");
        public static final BbmdQuestionType MULTIPLE_ANSWER = new BbmdQuestionType("MULTIPLE_ANSWER");
        public static final BbmdQuestionType ORDERING = new BbmdQuestionType("ORDERING");
        public static final BbmdQuestionType LIKERT_SCALE = new BbmdQuestionType("LIKERT_SCALE");
        public static final BbmdQuestionType HOTSPOT = new BbmdQuestionType("HOTSPOT");
        public static final BbmdQuestionType MATCHING = new BbmdQuestionType("MATCHING");
    }

    public BbmdAsiType getBbmdAsiType() { return (BbmdAsiType) _bbAttributes.getBbEnum("BbmdAsiType"); }
    public void setBbmdAsiType(BbmdAsiType value) { _bbAttributes.setBbEnum("BbmdAsiType", value); }
    public BbmdAssessmentType getBbmdAssessmentType() { return (BbmdAssessmentType) _bbAttributes.getBbEnum("BbmdAssessmentType"); }
    public void setBbmdAssessmentType(BbmdAssessmentType value) { _bbAttributes.setBbEnum("BbmdAssessmentType", value); }
    public BbmdSectionType getBbmdSectionType() { return (BbmdSectionType) _bbAttributes.getBbEnum("BbmdSectionType"); }
    public String getBbmdSectionTypeAsString() { return getBbmdSectionType() == null ? "" : getBbmdSectionType().getLabel(); }
    public BbmdQuestionType getBbmdQuestionType() { return (BbmdQuestionType) _bbAttributes.getBbEnum("BbmdQuestionType"); }
    public String getBbmdAsiObjectId() { return _bbAttributes.getString("BbmdAsiObjectId"); }
    public void setBbmdAsiObjectId(String value) { _bbAttributes.setString("BbmdAsiObjectId", value); }
    public boolean getBbmdIsFromCartridge() { return _bbAttributes.getSafeBoolean("BbmdIsFromCartridge"); }
    public void setBbmdIsFromCartridge(boolean value) { _bbAttributes.setBoolean("BbmdIsFromCartridge", value); }
    public void setBbmdIsExtraCredit(Boolean value) { _bbAttributes.setBoolean("BbmdIsExtraCredit", value); }
}
