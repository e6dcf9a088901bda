package oracle.dbtools.raptor.utils;

/**
 * Marks a process a tool run reports to (the tool's monitor of its work).
 */
public interface IProcessMonitor
{
}
