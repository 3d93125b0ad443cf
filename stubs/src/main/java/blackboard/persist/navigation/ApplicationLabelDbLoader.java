// Stand-in for the host's application label loader: reads the stored application labels.
package blackboard.persist.navigation;

import blackboard.data.navigation.ApplicationLabel;
import blackboard.persist.impl.GenericDbLoader;

public class ApplicationLabelDbLoader extends GenericDbLoader<ApplicationLabel>
{
    public ApplicationLabelDbLoader()
    {
        super(ApplicationLabel.class);
    }
}
