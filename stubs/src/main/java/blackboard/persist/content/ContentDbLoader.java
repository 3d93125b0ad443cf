// Stand-in for the host's content loader: contents come with their files (by ContentId) and the files' child files.
package blackboard.persist.content;

import blackboard.data.content.ChildFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.impl.ChildFileDbMap;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.GenericDbLoader;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ContentDbLoader extends GenericDbLoader<Content>
{
    public ContentDbLoader()
    {
        super(Content.class);
    }

    @Override
    public List<Content> loadAll(Connection con) throws PersistenceException
    {
        List<ChildFile> childFiles = DbStore.loadAll(ChildFileDbMap.MAP, con);
        Map<Id, List<ContentFile>> files = new HashMap<>();
        for (ContentFile file : DbStore.<ContentFile>loadAll(new DbObjectMap(ContentFile.class), con))
        {
            file.setChildFiles(childFiles.stream().filter(c -> c.getParentId().equals(file.getId())).collect(Collectors.toList()));
            files.computeIfAbsent(file.getContentId(), k -> new ArrayList<>()).add(file);
        }
        List<Content> contents = super.loadAll(con);
        for (Content content : contents)
        {
            content.setContentFiles(files.getOrDefault(content.getId(), new ArrayList<>()));
        }
        return contents;
    }

    /** The content with the id followed by all its descendants, each parent before its children. */
    public List<Content> loadListById(Id id, Connection con, boolean heavy) throws PersistenceException
    {
        return BbTree.subtree(loadAll(con), Content::getParentId, id);
    }
}
