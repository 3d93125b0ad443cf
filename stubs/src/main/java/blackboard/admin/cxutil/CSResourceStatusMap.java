// Stand-in for the host's map of content system link results by status. Registering links is content system
// bookkeeping the stand-in content system (a plain folder tree) has no place for: each link is logged instead.
package blackboard.admin.cxutil;

import blackboard.platform.log.LogServiceFactory;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CSResourceStatusMap
{
    private final Map<CSResource.CSStatus, List<CSResource>> _byStatus = new EnumMap<>(CSResource.CSStatus.class);

    public void addCsLinkStatus(CSResultSet resultSet)
    {
        for (CSResource resource : resultSet.getResources())
        {
            _byStatus.computeIfAbsent(resource.getStatus(), k -> new ArrayList<>()).add(resource);
        }
    }

    public List<CSResource> getCsLinkStatusList(CSResource.CSStatus status)
    {
        return _byStatus.getOrDefault(status, new ArrayList<>());
    }

    public List<String> getCsLinkStatusMessage(CSResource.CSStatus status)
    {
        List<String> messages = new ArrayList<>();
        for (CSResource resource : getCsLinkStatusList(status))
        {
            messages.add(resource.getMessage());
        }
        return messages;
    }

    public static void registerLinks(List<CSResource> resources)
    {
        if (resources == null)
        {
            return;
        }
        for (CSResource resource : resources)
        {
            LogServiceFactory.getInstance().logDebug("Content system link of course " + resource.getResultSet().getCourseId()
                    + " item " + resource.getResultSet().getParentId() + " to " + resource.getXythosId()
                    + " (kept as a log line only: the stand-in content system has no link registry)");
        }
    }
}
