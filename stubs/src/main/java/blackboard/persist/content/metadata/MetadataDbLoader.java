// Stand-in for the host's content metadata loader: the metadata of the content under a course menu entry; a heavy
// load brings the catalog entries and contributors (by MetadataId) and the stored format (by FormatId).
package blackboard.persist.content.metadata;

import blackboard.data.content.Content;
import blackboard.data.content.metadata.CatalogEntry;
import blackboard.data.content.metadata.Contributor;
import blackboard.data.content.metadata.Format;
import blackboard.data.content.metadata.Metadata;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.metadata.impl.CatalogEntryDbMap;
import blackboard.persist.content.metadata.impl.ContributorDbMap;
import blackboard.persist.content.metadata.impl.FormatDbMap;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.GenericDbLoader;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class MetadataDbLoader extends GenericDbLoader<Metadata>
{
    public MetadataDbLoader()
    {
        super(Metadata.class);
    }

    public List<Metadata> loadByTocId(Id tocId, Connection con, boolean heavy) throws KeyNotFoundException, PersistenceException
    {
        Set<Id> contents = new HashSet<>();
        for (CourseToc toc : DbStore.<CourseToc>loadAll(new DbObjectMap(CourseToc.class), con))
        {
            if (toc.getId().equals(tocId))
            {
                for (Content content : new ContentDbLoader().loadListById(toc.getContentId(), con, false))
                {
                    contents.add(content.getId());
                }
            }
        }
        List<Metadata> list = loadWhere(metadata -> contents.contains(metadata.getContentId()), con);
        if (heavy && !list.isEmpty())
        {
            List<CatalogEntry> entries = DbStore.loadAll(CatalogEntryDbMap.MAP, con);
            List<Contributor> contributors = DbStore.loadAll(ContributorDbMap.MAP, con);
            List<Format> formats = DbStore.loadAll(FormatDbMap.MAP, con);
            for (Metadata metadata : list)
            {
                metadata.setCatalogEntries(entries.stream().filter(e -> e.getMetadataId().equals(metadata.getId())).collect(Collectors.toList()));
                metadata.setContributors(contributors.stream().filter(c -> c.getMetadataId().equals(metadata.getId())).collect(Collectors.toList()));
                formats.stream().filter(f -> f.getId().equals(metadata.getFormatId())).findFirst().ifPresent(metadata::setFormat);
            }
        }
        return list;
    }
}
