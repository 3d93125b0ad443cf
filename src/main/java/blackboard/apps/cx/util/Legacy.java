package blackboard.apps.cx.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A class for checking if navigation items or apps are legacy
 * 
 */
public final class Legacy {

  /**
   * The list of all legacy apps.
   */
  private static final Set<String> LEGACY_APPS;

  /**
   * The list of all legacy navigation items.
   */
  private static final Set<String> LEGACY_NAV_ITEMS;
  
  static {
    // Both sets are built once when the class loads and never change afterwards, so every instance
    // shares them and lookups need no locking.
    final Set<String> apps = new HashSet<String>();
    Collections.addAll(
        apps,
        new String[] {
            "academic_resources", "community", "course_communications",
            "courses", "dropbox", "edit_homepage", "electric_blackboard",
            "observer_tools", "resources", "services" });
    // Wrapping in an unmodifiable view means any attempt to add or remove an app at runtime throws
    // UnsupportedOperationException instead of silently changing the legacy check for every
    // caller.
    LEGACY_APPS = Collections.unmodifiableSet(apps);

    // Handles are matched exactly and case-sensitively, so an entry must be spelled exactly as the
    // caller passes it (for example "cp_gradebook_chooseItems" keeps its capitals).
    final Set<String> navItems = new HashSet<String>();
    Collections.addAll(
        navItems,
        new String[] {
            "ab_add_contact", "ab_modify_contact", "ab_remove_contact",
            "address_book", "admin_manage_proxy_tools",
            "admin_proxy_tools_create", "admin_proxy_tools_modify",
            "admin_reportmanagement_definitions_modify", "bbcms_cp",
            "club_menu_options", "club_tool_panel_options", "communication",
            "course_button", "course_calendar_new", "course_communications",
            "course_menu_options", "course_tool_panel_options",
            "cp_academic_web_button", "cp_academic_web_button_customize",
            "cp_add_group", "cp_add_users_enroll", "cp_content_properties",
            "cp_course_calendar_new", "cp_course_classify",
            "cp_course_entry_point", "cp_course_export_course",
            "cp_course_images", "cp_course_images_banner",
            "cp_course_images_button", "cp_course_images_menuoptions",
            "cp_course_options_area", "cp_course_options_dur",
            "cp_course_options_fee", "cp_digital_dropbox", "cp_enroll_users",
            "cp_gradebook_add_item", "cp_gradebook_chooseItems",
            "cp_gradebook_chooseStudents", "cp_gradebook_displaySettings",
            "cp_gradebook_downloadGrades", "cp_gradebook_gradeAttempt",
            "cp_gradebook_gradebookSettings", "cp_gradebook_item",
            "cp_gradebook_itemDownload", "cp_gradebook_itemGrades",
            "cp_gradebook_itemInfo", "cp_gradebook_itemReport",
            "cp_gradebook_manageCategories",
            "cp_gradebook_manageOutcomeDefinitions",
            "cp_gradebook_manageScales", "cp_gradebook_modifyCategory",
            "cp_gradebook_modifyGrade", "cp_gradebook_modifyOutcomeDefinition",
            "cp_gradebook_modifyScales", "cp_gradebook_uploadGradebook",
            "cp_gradebook_uploadGrades", "cp_gradebook_user",
            "cp_gradebook_userDownload", "cp_gradebook_userGrades",
            "cp_gradebook_userInfo", "cp_gradebook_userReport",
            "cp_gradebook_viewGradesByItem", "cp_gradebook_viewGradesByUser",
            "cp_gradebook_view_grade_details", "cp_gradebook_weightGrades",
            "cp_gradebookviews_item", "cp_gradebookviews_itemInfo",
            "cp_gradebookviews_modifyOutcomeDefinition",
            "cp_gradebookviews_user", "cp_manage_group", "cp_manage_groups",
            "cp_manage_groups_add", "cp_manage_groups_modify",
            "cp_manage_groups_prop", "cp_manage_groups_remove",
            "cp_manage_tools", "cp_manage_tools_panel", "cp_options_locale",
            "cp_pool_create", "cp_pool_export", "cp_remove_users",
            "cp_survey_export", "cp_test_export", "cp_tools_enable_bb",
            "cp_tools_enable_content", "cp_tools_enable_ext",
            "cp_tools_enable_proxy", "cp_unenroll_users",
            "cs_portfolio_eval_collection", "cust_manage_form", "drop_box",
            "dropbox", "edit_homepage", "electric_blackboard",
            "email_all_observers", "email_select_observers",
            "inst_calendar_new", "list_definition_caret", "manage_backpack",
            "manage_user", "message_options", "modify_tab",
            "my_inst_calendar_new", "my_inst_personal_locale",
            "my_inst_personal_set_cdrom", "my_inst_personal_textbox_options",
            "observer_calendar", "observer_check_grade", "observer_tasks",
            "observer_tools", "observer_tools_area", "observer_tools_link",
            "observer_view_grades", "pa_lms_integrations", "pa_settings_theme",
            "personal_change_password", "personal_edit", "personal_info",
            "personal_locale", "personal_privacy_options", "personal_set_cdrom",
            "personal_settings", "personal_textbox_options", "system_settings",
            "vinst_admin_profile", "vinst_main" });
    // Duplicate entries in the list would be harmless, because the set keeps only one copy.
    LEGACY_NAV_ITEMS = Collections.unmodifiableSet(navItems);
  }
  /**
   * Constructor.
   */
  private Legacy() {
    // Instances are only created through getInstance().
  }

  /**
   * Gets an instance of this class
   * 
   * @return A new instance of this class.
   */
  public static Legacy getInstance() {
    // Each call returns a new object, but since all state is static, every instance gives the same
    // answers.
    return new Legacy();
  }

  /**
   * Checks whether the nav item is legacy
   * 
   * @param handle
   *          The handle of the nav item to check. Must not be NULL.
   * @return True if this is a legacy nav item, false otherwise. Also, will
   *         return false if the nav item is NULL, and thus there is no way to
   *         check them.
   */
  public boolean checkNavItem(final String handle) {
    // Whether a null handle returns false or throws depends on the set; a HashSet returns false
    // because it accepts a null lookup.
    return LEGACY_NAV_ITEMS.contains(handle);
  }

  /**
   * Checks whether the app is legacy
   * 
   * @param app
   *          The ID of the app to check. Must not be NULL.
   * @return True if this is a legacy app, false otherwise. Also, will
   *         return false if the app is NULL, and thus there is no way to
   *         check them.
   */
  public boolean checkApp(final String app) {
    // This uses the same exact-match rule as checkNavItem, and an ID missing from LEGACY_APPS is
    // treated as not legacy.
    return LEGACY_APPS.contains(app);
  }
}
