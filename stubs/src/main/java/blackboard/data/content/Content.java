// Stand-in for the host's course content item: one node of a course's content tree (by ParentId), with its files.
// Every content, folders included, carries ids of Content.DATA_TYPE.
package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.List;

public class Content extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(Content.class);

    public static final class RenderType extends BbEnum
    {
        private RenderType(String name) { super(name); }

        public static final RenderType REGULAR = new RenderType("REGULAR");
        public static final RenderType LINK = new RenderType("LINK");
    }

    public static final class ViewMode extends BbEnum
    {
        private ViewMode(String name) { super(name); }

        public static final ViewMode TEXT_ICON_ONLY = new ViewMode("TEXT_ICON_ONLY");
        public static final ViewMode ICON_ONLY = new ViewMode("ICON_ONLY");
        public static final ViewMode TEXT_ONLY = new ViewMode("TEXT_ONLY");
    }

    public Content()
    {
        setContentHandler("resource/x-bb-document");
        setRenderType(RenderType.REGULAR);
        setBody(new FormattedText("", FormattedText.Type.HTML));
    }

    @Override
    public DataType getDataType()
    {
        return DATA_TYPE;
    }

    public String getTitle() { return _bbAttributes.getString("Title"); }
    public void setTitle(String value) { _bbAttributes.setString("Title", value); }
    /** The title as stored; the stand-in keeps no separate display title. */
    public String getPersistentTitle() { return _bbAttributes.getString("Title"); }
    public FormattedText getBody() { return _bbAttributes.getFormattedText("Body"); }
    public void setBody(FormattedText value) { _bbAttributes.setFormattedText("Body", value); }
    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public Id getParentId() { return _bbAttributes.getSafeId("ParentId"); }
    public void setParentId(Id value) { _bbAttributes.setId("ParentId", value); }
    public String getContentHandler() { return _bbAttributes.getString("ContentHandler"); }
    public void setContentHandler(String value) { _bbAttributes.setString("ContentHandler", value); }
    public RenderType getRenderType() { return (RenderType) _bbAttributes.getBbEnum("RenderType"); }
    public void setRenderType(RenderType value) { _bbAttributes.setBbEnum("RenderType", value); }
    public ViewMode getViewMode() { return (ViewMode) _bbAttributes.getBbEnum("ViewMode"); }
    public void setViewMode(ViewMode value) { _bbAttributes.setBbEnum("ViewMode", value); }
    public boolean getIsFolder() { return _bbAttributes.getSafeBoolean("IsFolder"); }
    public void setIsFolder(boolean value) { _bbAttributes.setBoolean("IsFolder", value); }
    public boolean getIsFromCartridge() { return _bbAttributes.getSafeBoolean("IsFromCartridge"); }
    public void setIsFromCartridge(boolean value) { _bbAttributes.setBoolean("IsFromCartridge", value); }
    public boolean getIsGroupContent() { return _bbAttributes.getSafeBoolean("IsGroupContent"); }
    public boolean getIsReviewable() { return _bbAttributes.getSafeBoolean("IsReviewable"); }
    public void setIsReviewable(boolean value) { _bbAttributes.setBoolean("IsReviewable", value); }

    @SuppressWarnings("unchecked")
    public List<ContentFile> getContentFiles() { return (List<ContentFile>) _bbAttributes.getObject("ContentFiles"); }
    public void setContentFiles(List<ContentFile> value) { _bbAttributes.setObject("ContentFiles", value); }

    public void removeContentFile(Id fileId)
    {
        List<ContentFile> files = getContentFiles();
        if (files != null)
        {
            List<ContentFile> kept = new ArrayList<>(files);
            kept.removeIf(file -> file.getId().equals(fileId));
            setContentFiles(kept);
        }
    }
}
