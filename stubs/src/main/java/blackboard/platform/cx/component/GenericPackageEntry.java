// Stand-in for the host's component package entry contract, implemented by the project.
package blackboard.platform.cx.component;

import java.io.File;

public interface GenericPackageEntry
{
    String getResourceType();

    File getResourceData();

    String getTitle();
}
