package oracle.dbtools.util;

// SKELETON
public class Indenter
{
}
