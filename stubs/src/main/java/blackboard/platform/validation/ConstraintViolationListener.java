// Stand-in for the host's constraint violation callback, implemented by the project.
package blackboard.platform.validation;

public interface ConstraintViolationListener
{
    void onConstraintViolation(ConstraintViolation violation);
}
