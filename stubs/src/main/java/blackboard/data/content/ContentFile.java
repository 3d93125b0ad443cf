// Stand-in for the host's file attached to a content item (by ContentId), with its child files and registry.
package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.data.registry.Registry;
import blackboard.persist.Id;

import java.util.List;

public class ContentFile extends AbstractContentFile
{
    public static final class Action extends BbEnum
    {
        private Action(String name) { super(name); }

        public static final Action LINK = new Action("LINK");
        public static final Action EMBED = new Action("EMBED");
        public static final Action PACKAGE = new Action("PACKAGE");
        public static final Action BROKEN_IMAGE = new Action("BROKEN_IMAGE");
    }

    public ContentFile()
    {
        setAction(Action.LINK);
    }

    public Id getContentId() { return _bbAttributes.getSafeId("ContentId"); }
    public void setContentId(Id value) { _bbAttributes.setId("ContentId", value); }
    public Action getAction() { return (Action) _bbAttributes.getBbEnum("Action"); }
    public void setAction(Action value) { _bbAttributes.setBbEnum("Action", value); }
    public String getLinkName() { return _bbAttributes.getString("LinkName"); }
    public void setLinkName(String value) { _bbAttributes.setString("LinkName", value); }
    public Registry getRegistry() { return (Registry) _bbAttributes.getObject("Registry"); }
    @SuppressWarnings("unchecked")
    public List<ChildFile> getChildFiles() { return (List<ChildFile>) _bbAttributes.getObject("ChildFiles"); }
    public void setChildFiles(List<ChildFile> value) { _bbAttributes.setObject("ChildFiles", value); }
}
