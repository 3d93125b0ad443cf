// Stand-in for the host's content metadata: a content item's catalog entries, contributors and format.
package blackboard.data.content.metadata;

import blackboard.data.BbObject;
import blackboard.persist.Id;

import java.util.List;

public class Metadata extends BbObject
{
    public Id getContentId() { return _bbAttributes.getSafeId("ContentId"); }
    public void setContentId(Id value) { _bbAttributes.setId("ContentId", value); }
    public Id getFormatId() { return _bbAttributes.getSafeId("FormatId"); }
    public void setFormatId(Id value) { _bbAttributes.setId("FormatId", value); }
    public Format getFormat() { return (Format) _bbAttributes.getBbObject("Format"); }
    public void setFormat(Format value) { _bbAttributes.setBbObject("Format", value); }
    @SuppressWarnings("unchecked")
    public List<CatalogEntry> getCatalogEntries() { return (List<CatalogEntry>) _bbAttributes.getObject("CatalogEntries"); }
    public void setCatalogEntries(List<CatalogEntry> value) { _bbAttributes.setObject("CatalogEntries", value); }
    @SuppressWarnings("unchecked")
    public List<Contributor> getContributors() { return (List<Contributor>) _bbAttributes.getObject("Contributors"); }
    public void setContributors(List<Contributor> value) { _bbAttributes.setObject("Contributors", value); }
}
