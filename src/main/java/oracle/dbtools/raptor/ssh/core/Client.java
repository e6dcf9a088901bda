package oracle.dbtools.raptor.ssh.core;

// SKELETON
public class Client
{
}
