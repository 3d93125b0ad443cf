// Stand-in for the host's attempt file: a file of an attempt (the student's, or the instructor's comments or
// notes), its name and attempt in the attribute map.
package blackboard.data.gradebook.impl;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.Id;

public class AttemptFile extends BbObject
{
    public static final class FileType extends BbEnum
    {
        private FileType(String name) { super(name); }

        public static final FileType STUDENT = new FileType("STUDENT");
        public static final FileType INSTRUCTOR_COMMENTS = new FileType("INSTRUCTOR_COMMENTS");
        public static final FileType INSTRUCTOR_NOTES = new FileType("INSTRUCTOR_NOTES");
    }

    public String getName() { return _bbAttributes.getString("Name"); }
    public FileType getFileType() { return (FileType) _bbAttributes.getBbEnum("FileType"); }
    public Id getAttemptId() { return _bbAttributes.getSafeId("AttemptId"); }
    public void setAttemptId(Id value) { _bbAttributes.setId("AttemptId", value); }
}
