package oracle.dbtools.scripting;

// SKELETON
public class Script
{
}
