package oracle.dbtools.connections;

/**
 * An object that a connection store can hold under a name: a database provider, or another kind
 * of connection read from a connections file.
 */
public interface ConnectionReferenceable
{
}
