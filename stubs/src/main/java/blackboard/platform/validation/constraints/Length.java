// Stand-in for the host's length constraint: put on a bean's String getter, it names the longest value allowed
// and the message key (formatted with the property name and the maximum) of a violation.
package blackboard.platform.validation.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Length
{
    int max();

    String message() default "validation.length.max";
}
