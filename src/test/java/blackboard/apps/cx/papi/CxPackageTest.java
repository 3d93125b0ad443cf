/*
 * Checks that building a CxPackage for an import refuses folders it cannot read. A folder holding
 * META-INF/MANIFEST.IMS and Blackboard.md gets a message ending with the bundle's ci4 error text.
 * An empty folder gets exactly the bundle's invalid-package text. refusal returns the
 * PackageException message and fails the test when the constructor accepts the folder.
 */
package blackboard.apps.cx.papi;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.util.CxUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CxPackageTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static CxPackage open(CxConfig.Operation op, String course, File pkg) throws Exception
    {
        // The package is read from the path held in the configuration, so construction alone
        // decides refusal.
        return new CxPackage(new CxControl(new CxConfig(op, course, pkg.getPath())));
    }

    @Test
    public void aFolderOfNeitherFormatIsRefusedAndTheOldestFormatToo() throws Exception
    {
        File ci4 = tmp.newFolder();
        new File(ci4, "META-INF").mkdir();
        new File(ci4, "META-INF/MANIFEST.IMS").createNewFile();
        new File(ci4, "Blackboard.md").createNewFile();
        assertTrue(refusal(ci4).endsWith(CxUtil.getBundle().getString("cxpackage.package.ci4.error")));
        assertEquals(CxUtil.getBundle().getString("cxpackage.invalid.package"), refusal(tmp.newFolder()));
    }

    private static String refusal(File dir) throws Exception
    {
        try
        {
            open(CxConfig.Operation.IMPORT, "pkg-none", dir);
        }
        catch (PackageException e)
        {
            return e.getMessage();
        }
        throw new AssertionError("the folder " + dir + " is refused");
    }
}
