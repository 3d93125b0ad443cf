// Stand-in for the host's tab (module page) bean: a label and a page header.
package blackboard.data.navigation;

import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class Tab extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(Tab.class);

    public void setCourseId(Id value) { _bbAttributes.setId("CourseId", value); }
    public String getLabel() { return _bbAttributes.getString("Label"); }
    public FormattedText getPageHeader() { return _bbAttributes.getFormattedText("PageHeader"); }
    public void setPageHeader(FormattedText value) { _bbAttributes.setFormattedText("PageHeader", value); }
}
