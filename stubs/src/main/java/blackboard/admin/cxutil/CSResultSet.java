// Stand-in for the host's result set of one imported item's content system files (its links and their status).
package blackboard.admin.cxutil;

import blackboard.persist.Id;
import blackboard.platform.intl.BundleManagerFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CSResultSet implements Serializable
{
    private final Id _courseId;
    private Id _parentId;
    private final String _title;
    private final String _componentKey;
    private final List<CSResource> _resources = new ArrayList<>();

    /** componentKey: the bundle key naming the kind of item, e.g. cx.import.copy.link.component.name.task. */
    public CSResultSet(Id courseId, Id parentId, String title, String componentKey)
    {
        _courseId = courseId;
        _parentId = parentId == null ? Id.UNSET_ID : parentId;
        _title = title;
        _componentKey = componentKey;
    }

    public void addCSResource(String xythosId, String fileName, CSResource.CSStatus status)
    {
        _resources.add(new CSResource(this, xythosId, fileName, status));
    }

    public List<CSResource> getResources()
    {
        return _resources;
    }

    public boolean hasLinkStatusData()
    {
        return !_resources.isEmpty();
    }

    public Id getCourseId()
    {
        return _courseId;
    }

    public Id getParentId()
    {
        return _parentId;
    }

    public void setParentId(Id parentId)
    {
        _parentId = parentId;
    }

    public String getTitle()
    {
        return _title;
    }

    /** The component's name from the content_exchange bundle, or its key when there is none. */
    public String getComponentName()
    {
        try
        {
            return BundleManagerFactory.getInstance().getBundle("content_exchange").getStringWithDefault(_componentKey);
        }
        catch (RuntimeException e)
        {
            return _componentKey;
        }
    }
}
