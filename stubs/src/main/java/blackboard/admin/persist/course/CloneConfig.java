// Stand-in for the host's course clone settings: the areas of a course to copy.
package blackboard.admin.persist.course;

import blackboard.base.BbEnum;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class CloneConfig implements Serializable
{
    public static final class Area extends BbEnum
    {
        private Area(String name) { super(name); }

        public static final Area ALL = new Area("ALL");
        public static final Area ANNOUNCEMENT = new Area("ANNOUNCEMENT");
        public static final Area ASSESSMENT = new Area("ASSESSMENT");
        public static final Area AVAILABILITY_RULE = new Area("AVAILABILITY_RULE");
        public static final Area BLOG = new Area("BLOG");
        public static final Area CALENDAR = new Area("CALENDAR");
        public static final Area CHAT_SESSION = new Area("CHAT_SESSION");
        public static final Area CONTENT = new Area("CONTENT");
        public static final Area DISCUSSION_BOARD = new Area("DISCUSSION_BOARD");
        public static final Area EARLY_WARNING_SYSTEM = new Area("EARLY_WARNING_SYSTEM");
        public static final Area GLOSSARY = new Area("GLOSSARY");
        public static final Area GRADEBOOK = new Area("GRADEBOOK");
        public static final Area GROUP = new Area("GROUP");
        public static final Area MEMBERSHIP = new Area("MEMBERSHIP");
        public static final Area SETTING = new Area("SETTING");
        public static final Area STAFF_INFORMATION = new Area("STAFF_INFORMATION");
        public static final Area TASK = new Area("TASK");

        public static Area[] getValues()
        {
            return (Area[]) getValues(Area.class);
        }
    }

    private final Set<Area> _included = new HashSet<>();
    private final Set<Area> _excluded = new HashSet<>();

    public void includeArea(Area area)
    {
        _included.add(area);
        _excluded.remove(area);
    }

    public void excludeArea(Area area)
    {
        _excluded.add(area);
        _included.remove(area);
    }

    /** ALL counts as included only while no area is left out. */
    public boolean isAreaIncluded(Area area)
    {
        if (area == Area.ALL)
        {
            return _included.contains(Area.ALL) && _excluded.isEmpty();
        }
        return !_excluded.contains(area) && (_included.contains(area) || _included.contains(Area.ALL));
    }
}
