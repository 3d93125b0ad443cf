/*
 * Imports a package's category list into a course, reusing categories the course already has. The
 * existing categories are loaded once and keyed by type plus title. Each imported category either
 * resolves to its matching existing category or is bound to the course, truncated and persisted.
 * Either way, its old id is registered against the id it ends up with. A single exception stops
 * the rest of the list and is logged once.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxFieldTruncator;
import blackboard.data.category.Category;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceContext;
import blackboard.persist.category.CategoryDbLoader;
import blackboard.persist.category.CategoryDbPersister;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryImModule extends ImModule
{

	public CategoryImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
	{
		super(cxPackageProps, cxControl, courseId);
	}

	public void doImport(PackageEntry pe)
	{
		try
		{
			List<Category> categories = (List) pe.getObj();
			BbPersistenceManager bbPm = _cxControl.getDbPm();
			CategoryDbPersister cp = (CategoryDbPersister) bbPm.getPersister("CategoryDbPersister");
			CategoryDbLoader cl = (CategoryDbLoader) bbPm.getLoader("CategoryDbLoader");
			PersistenceContext ctx = _cxControl.getContext();
			Connection c = _cxControl.getConnection();

			// Index the course's existing categories by key so that matching
			// imported categories are reused instead of persisted again.
			Map<String, Category> internalCategories = new HashMap();
			List currInternalCategories = cl.loadByCourseId(_courseId, c);
			int iMax = currInternalCategories.size();
			
			for (int i = 0; i < iMax; i++)
			{
				Category cat = (Category) currInternalCategories.get(i);
				// If two existing categories produce the same key, the later one in the loaded
				// list replaces the earlier one in the map.
				internalCategories.put(makeCategoryKey(cat), cat);
			}

			Category cat = null;
			iMax = categories.size();
			for (int i = 0; i < iMax; i++)
			{
				cat = categories.get(i);

				Id oldId = cat.getId();
				// Newly persisted categories are not added to the map. So two imported categories
				// with the same type and title are both persisted rather than merged.
				Category internalCategory = internalCategories.get(makeCategoryKey(cat));

				if (internalCategory == null)
				{
					cat.setCourseId(_courseId);
	                _cxControl.truncateStrings(cat, CxFieldTruncator.Type.Category);
					cp.persist(cat, c);
				}
				else
				{
					// The existing category is used as is: neither its course id nor its fields
					// are touched.
					cat = internalCategory;
				}
				// Old and new ids are registered for both branches, so references to a reused
				// category point at the existing row.
				ctx.registerReference(oldId, cat.getId());
			}

		}
		catch (Exception e)
		{
			_cxControl.logError(e, "categoryimmodule.persist.error");
		}
	}

	/**
	 * Makes a lookup key for a category from its type and title.
	 *
	 * @param category
	 * @return string representation of the category
	 */
	private String makeCategoryKey(Category category)
	{
		// The two parts are joined with no separator. Two different type/title pairs whose
		// concatenations happen to be equal therefore get the same key and are treated as one
		// category.
		return (category.getType() + category.getTitle());
	}

}
