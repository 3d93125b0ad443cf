// Stand-in for the host's kind of attempt file.
package blackboard.platform.gradebook2;

public enum AttemptFileType
{
    STUDENT, INSTRUCTOR_COMMENTS, INSTRUCTOR_NOTES
}
