// Stand-in for the host's alignable content item with its alignments: the course object it stands for (one of
// the target ids) and the standards aligned to it; values in the attribute map.
package blackboard.platform.learningstandard.persist;

import blackboard.data.BbObject;
import blackboard.persist.Id;
import blackboard.platform.align.Alignment;

import java.util.ArrayList;
import java.util.List;

public class AlignableContentWithAlignments extends BbObject
{
    public static final String ALIGNMENTS = "AllAlignmentsToRestore";

    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public Id getAsiObjectId() { return _bbAttributes.getSafeId("AsiObjectId"); }
    public void setAsiObjectId(Id value) { _bbAttributes.setId("AsiObjectId", value); }
    public Id getBlogId() { return _bbAttributes.getSafeId("BlogId"); }
    public void setBlogId(Id value) { _bbAttributes.setId("BlogId", value); }
    public Id getCourseContentId() { return _bbAttributes.getSafeId("CourseContentId"); }
    public void setCourseContentId(Id value) { _bbAttributes.setId("CourseContentId", value); }
    public Id getForumId() { return _bbAttributes.getSafeId("ForumId"); }
    public void setForumId(Id value) { _bbAttributes.setId("ForumId", value); }
    public Id getGradableItemId() { return _bbAttributes.getSafeId("GradableItemId"); }
    public void setGradableItemId(Id value) { _bbAttributes.setId("GradableItemId", value); }
    public Id getMessageId() { return _bbAttributes.getSafeId("MessageId"); }
    public void setMessageId(Id value) { _bbAttributes.setId("MessageId", value); }
    public void setAllAlignmentsToRestore(List<Alignment<String>> value) { _bbAttributes.setObject(ALIGNMENTS, value); }

    @SuppressWarnings("unchecked")
    public List<Alignment<String>> getAllAlignmentsToRestore()
    {
        List<Alignment<String>> value = (List<Alignment<String>>) _bbAttributes.getObject(ALIGNMENTS);
        return value == null ? new ArrayList<>() : value;
    }

    /** True when the item points at no course object (none of its target ids is set). */
    public boolean isOrphaned()
    {
        return !(getAsiObjectId().isSet() || getBlogId().isSet() || getCourseContentId().isSet() || getForumId().isSet()
                || getGradableItemId().isSet() || getMessageId().isSet());
    }
}
