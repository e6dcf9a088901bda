package oracle.dbtools.raptor.controls;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that may use the database while called on the event thread: its database work
 * is short and bounded (e.g. a commit or rollback on close), so it is not moved to a task.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.CONSTRUCTOR })
public @interface UIDBAccessSafe
{
}
