// Stand-in for the host's module page bean: one tab with its layout family, layouts, modules on those layouts,
// required modules and the external references of the modules used, gathered from the stand-in store.
package blackboard.platform.modulepage.integration;

import blackboard.data.BbObject;
import blackboard.data.course.Group;
import blackboard.data.navigation.Tab;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.LayoutFamilyRequiredModule;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutFamilyDbLoader;
import blackboard.portal.persist.ModuleDbLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CourseModulePage extends BbObject
{
    public Tab getTab() { return (Tab) _bbAttributes.getObject("Tab"); }
    public LayoutFamily getLayoutFamily() { return (LayoutFamily) _bbAttributes.getObject("LayoutFamily"); }
    @SuppressWarnings("unchecked")
    public List<Layout> getLayouts() { return (List<Layout>) _bbAttributes.getObject("Layouts"); }
    @SuppressWarnings("unchecked")
    public List<ModuleLayout> getModLayouts() { return (List<ModuleLayout>) _bbAttributes.getObject("ModLayouts"); }
    @SuppressWarnings("unchecked")
    public List<LayoutFamilyRequiredModule> getReqMods() { return (List<LayoutFamilyRequiredModule>) _bbAttributes.getObject("ReqMods"); }
    @SuppressWarnings("unchecked")
    public Map<String, Id> getModRefs() { return (Map<String, Id>) _bbAttributes.getObject("ModRefs"); }

    /** The pages of the course's tabs; user layouts only when asked for. */
    public static List<CourseModulePage> getForCourse(Id courseId, boolean includeUserData) throws PersistenceException
    {
        List<CourseModulePage> pages = new ArrayList<>();
        for (Tab tab : DbStore.<Tab>loadAll(new DbObjectMap(Tab.class), null))
        {
            if (courseId.equals(tab.getBbAttributes().getObject("CourseId")))
            {
                pages.add(forTab(tab, includeUserData));
            }
        }
        return pages;
    }

    /** The pages of the groups' tabs. */
    public static List<CourseModulePage> getForCourseGroups(List<Group> groups, Id courseId, boolean includeUserData)
            throws PersistenceException
    {
        List<CourseModulePage> pages = new ArrayList<>();
        for (Group group : groups)
        {
            if (Id.isValid(group.getTabId()))
            {
                pages.add(forTab(TabManagerFactory.getInstance().loadById(group.getTabId()), includeUserData));
            }
        }
        return pages;
    }

    private static CourseModulePage forTab(Tab tab, boolean includeUserData) throws PersistenceException
    {
        CourseModulePage page = new CourseModulePage();
        page._bbAttributes.setObject("Tab", tab);
        LayoutFamily family;
        try
        {
            family = new LayoutFamilyDbLoader().loadByTabId(tab.getId());
        }
        catch (KeyNotFoundException e)
        {
            return page;
        }
        List<Layout> layouts = new ArrayList<>();
        Set<Id> layoutIds = new HashSet<>();
        for (Layout layout : new LayoutDbLoader().loadAll())
        {
            if (layout.getLayoutFamilyId().equals(family.getId()) && (includeUserData || !layout.getUserId().isSet()))
            {
                layouts.add(layout);
                layoutIds.add(layout.getId());
            }
        }
        List<ModuleLayout> modLayouts = new ArrayList<>();
        Set<Id> moduleIds = new HashSet<>();
        for (ModuleLayout modLayout : DbStore.<ModuleLayout>loadAll(new DbObjectMap(ModuleLayout.class), null))
        {
            if (layoutIds.contains(modLayout.getLayoutId()))
            {
                modLayouts.add(modLayout);
                moduleIds.add(modLayout.getModuleId());
            }
        }
        List<LayoutFamilyRequiredModule> reqMods = new ArrayList<>();
        for (LayoutFamilyRequiredModule reqMod : DbStore.<LayoutFamilyRequiredModule>loadAll(
                new DbObjectMap(LayoutFamilyRequiredModule.class), null))
        {
            if (reqMod.getLayoutFamilyId().equals(family.getId()))
            {
                reqMods.add(reqMod);
                moduleIds.add(reqMod.getModuleId());
            }
        }
        Map<String, Id> modRefs = new HashMap<>();
        for (Module module : new ModuleDbLoader().loadAll())
        {
            if (moduleIds.contains(module.getId()))
            {
                modRefs.put(module.getExtRef(), module.getId());
            }
        }
        page._bbAttributes.setObject("LayoutFamily", family);
        page._bbAttributes.setObject("Layouts", layouts);
        page._bbAttributes.setObject("ModLayouts", modLayouts);
        page._bbAttributes.setObject("ReqMods", reqMods);
        page._bbAttributes.setObject("ModRefs", modRefs);
        return page;
    }
}
