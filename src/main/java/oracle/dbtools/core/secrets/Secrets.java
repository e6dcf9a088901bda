package oracle.dbtools.core.secrets;

// SKELETON
public class Secrets
{
}
