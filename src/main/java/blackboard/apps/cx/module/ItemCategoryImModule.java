package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.category.ItemCategory;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.category.ItemCategoryDbPersister;

import java.sql.Connection;
import java.util.List;

/**
 * Module used to import Item Category records
 * During import all QuestionId and CategoryId relationships are updated using the reference lookup
 */
public class ItemCategoryImModule extends ImModule {

  /**
   * Constructs a new instance of the Item Category Import Module
   * @param cxPackageProps - The package meeting the IMS requirements
   * @param cxControl - The Export utility
   * @param courseId - The ID of the course we are importing into
   */
  public ItemCategoryImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId) {
    super(cxPackageProps, cxControl, courseId);
  }

  /**
   * Iterates all available ItemCategory objects and persist them to the database. <br>
   * For each ItemCategory it basically <br>
   * 1. Looks up a reference to the now persisted question <br>
   * 2. Looks up a reference to the now persisted Category object referenced<br>
   * 3. Saves the record<br>
   * @param pe - The Package Entry record with the ItemCategory objects to persist
   */
  public void doImport(PackageEntry pe) {
    // One failure stops the rest of the list, since the catch wraps the whole loop.
    try {
      List<ItemCategory> list = (List<ItemCategory>)pe.getObj();
      BbPersistenceManager bbPm = _cxControl.getDbPm();
      ItemCategoryDbPersister persister = (ItemCategoryDbPersister) bbPm.getPersister("ItemCategoryDbPersister");
      Connection c = _cxControl.getConnection();
      for(int i = 0, iMax = list.size(); i < iMax; i++) {
        ItemCategory item = list.get(i);
        Id qtiAsiId = _cxControl.processDependency(item.getQuestionId());
        // Both Ids must resolve through the references registered when questions and categories
        // were imported, so this module has to run after those.
        Id categoryId = _cxControl.processDependency(item.getCategoryId());
        //Both Id#s need to be valid for us to save the record
        if(qtiAsiId != null && qtiAsiId.isSet() && categoryId != null && categoryId.isSet()) {
          item.setQuestionId(qtiAsiId);
          item.setCategoryId(categoryId);
          persister.persist(item, c);
        }
      }
    } catch(Exception exc) {
      _cxControl.logError(exc, "itemcategoryimmodule.persist.error");
    }
  }

}
