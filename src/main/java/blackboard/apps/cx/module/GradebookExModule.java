/*
 * Exports a gradebook into the package. Each gradable item's assessment and content ids are passed
 * through processDependency, and an item whose set id cannot be resolved is logged and removed
 * from the list returned by getGradableItems. Non-empty item descriptions are replaced with the
 * metadata manager's attribute content before the gradebook is handed to the package.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.base.FormattedText;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.integration.Gradebook;
import blackboard.util.StringUtil;

import java.util.Iterator;
import java.util.List;

public class GradebookExModule extends ExModule
{
  public GradebookExModule(CxPackage cxPackage, CxControl cxControl)
  {
    super(cxPackage, cxControl);
  }

  @Override
  public PackageEntry doExport(Object obj)
  {
    PackageEntry entry = null;
    Gradebook gb = null;

    try
    {
      gb = (Gradebook) obj;

      //Copy in any assessment and or content dependencies
      List<GradableItem> items = gb.getGradableItems();
      // An explicit iterator lets items with unresolvable dependencies be dropped with i.remove()
      // while the loop runs.
      Iterator<GradableItem> i = items.iterator();
      Id newAsiId = null;
      Id newCId = null;
      while (i.hasNext())
      {
        GradableItem item = i.next();
        Id asiId = item.getAssessmentId();
        if (asiId != null && asiId.isSet())
        {
          newAsiId = _cxControl.processDependency(asiId);
          // A set id that comes back null or unset is treated as a missing dependency, and
          // continue skips the item's remaining steps.
          if (newAsiId == null || !newAsiId.isSet())
          {
            _cxControl.logError("gradebookexmodule.asmt.notlocated", item.getTitle());
            i.remove();
            continue;
          }
        }

        Id cId = item.getCourseContentId();
        if (cId != null && cId.isSet())
        {
          newCId = _cxControl.processDependency(cId);
          if (newCId == null || !newCId.isSet())
          {
            _cxControl.logError("gradebookexmodule.content.notlocated", item.getTitle());
            i.remove();
            continue;
          }
        }

        //Read any attached metadata to the description and include it in the export data
        try
        {
          // Any exception while reading metadata is ignored, so the description stays unchanged
          // and the item is still exported.
          MetadataManager mDataMgr = ContentSystemServiceExFactory.getInstance().getMetadataManager();
          if(StringUtil.notEmpty(item.getDescription().getText()))
          {
            item.setDescription(new FormattedText(mDataMgr.getMetadataAttributesContent(item.getDescription().getText()), item.getDescription().getType()));
          }
        }
        catch(Exception e)
        {
          //No metadata
        }

      }
      // If an exception is thrown before this line, entry stays null and this method returns null.
      entry = _cxPackage.setGradebook(gb);
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "gradebookexmodule.persist.error");
    }

    return entry;
  }
}
