/*
 * Declares an empty, package-private final class that has no members and no behavior.
 */
package oracle.dbtools.raptor.runner.debug.jdi;

final class DBJDIFileSystemHelper
{
}
