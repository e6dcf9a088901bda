package oracle.dbtools.raptor.backgroundTask;

/**
 * A resource that background tasks use one at a time: tasks whose rules are equal do not run
 * together.
 */
public interface ISchedulingRule
{
}
