/*
 * Package entry for a generically handled resource: exposes its type, its data file under the base
 * directory, and the bb:title attribute of the manifest resource.
 */
package blackboard.apps.cx.bb;

import blackboard.apps.cx.bb.manifest.BbResource;
import blackboard.platform.cx.component.GenericPackageEntry;

import java.io.File;

public class BbGenericPackageEntry extends BbPackageEntry implements GenericPackageEntry{
    private final File _resourceDataFile;

    public BbGenericPackageEntry(File basePath, BbResource res) {
        super(basePath, null, res);
        _resourceDataFile = new File(basePath, res.getDataFileName());
    }

    public String getResourceType()
    {
        return getResource().getType();
    }

    public File getResourceData()
    {
        return _resourceDataFile;
    }

    public String getTitle()
    {
        return getResource().getResource().getOtherAttributeValue("bb:title");
    }
}
