// Stand-in for the host's blog entry bean: values in the attribute map.
package blackboard.platform.blog;

import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.Id;

public class BlogEntry extends BbObject
{
    public String getTitle() { return _bbAttributes.getString("Title"); }
    public FormattedText getDescription() { return safeText(_bbAttributes.getFormattedText("Description")); }
    public void setDescription(FormattedText value) { _bbAttributes.setFormattedText("Description", value); }
    public void setBlogId(Id value) { _bbAttributes.setId("BlogId", value); }
    public Id getCreatorCourseUserId() { return _bbAttributes.getSafeId("CreatorCourseUserId"); }
    public void setCreatorCourseUserId(Id value) { _bbAttributes.setId("CreatorCourseUserId", value); }

    /** A text value that is never null: an absent text reads as empty. */
    static FormattedText safeText(FormattedText text)
    {
        return text == null ? new FormattedText("", FormattedText.Type.HTML) : text;
    }
}
