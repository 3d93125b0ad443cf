// Stand-in for the host's validator factory: a validator reporting to the listener given.
package blackboard.platform.validation.service;

import blackboard.platform.validation.ConstraintViolationListener;

public class ValidatorFactory
{
    public static Validator getInstance(ConstraintViolationListener listener)
    {
        return new Validator(listener);
    }
}
