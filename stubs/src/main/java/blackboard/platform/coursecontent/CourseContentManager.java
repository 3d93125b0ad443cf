// Stand-in for the host's course content manager: a course's stored content items of one content handler.
package blackboard.platform.coursecontent;

import blackboard.data.content.Content;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.util.LinkedHashMap;
import java.util.Map;

public class CourseContentManager
{
    CourseContentManager()
    {
    }

    /** The course's content items with this handler, by id; the two flags do not narrow the stand-in's answer. */
    public Map<Id, Content> getCourseContent(Id courseId, boolean availableOnly, boolean withChildren, String handler)
            throws PersistenceException
    {
        Map<Id, Content> result = new LinkedHashMap<>();
        for (Content content : DbStore.<Content>loadAll(new DbObjectMap(Content.class), null))
        {
            if (courseId.equals(content.getBbAttributes().getObject("CourseId"))
                    && handler.equals(content.getBbAttributes().getObject("ContentHandler")))
            {
                result.put(content.getId(), content);
            }
        }
        return result;
    }
}
