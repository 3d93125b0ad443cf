// Stand-in for the host's staff information folder; a course's top folder has no parent.
package blackboard.data.content;

import blackboard.persist.DataType;

public class StaffInfoFolder extends StaffInfo
{
    public static final DataType DATA_TYPE = new DataType(StaffInfoFolder.class);

    public StaffInfoFolder()
    {
        setIsFolder(true);
    }
}
