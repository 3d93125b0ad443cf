// Stand-in for the host's question-to-category link bean.
package blackboard.data.category;

import blackboard.data.BbObject;
import blackboard.persist.Id;

public class ItemCategory extends BbObject
{
    public Id getQuestionId() { return _bbAttributes.getSafeId("QuestionId"); }
    public void setQuestionId(Id value) { _bbAttributes.setId("QuestionId", value); }
    public Id getCategoryId() { return _bbAttributes.getSafeId("CategoryId"); }
    public void setCategoryId(Id value) { _bbAttributes.setId("CategoryId", value); }
}
