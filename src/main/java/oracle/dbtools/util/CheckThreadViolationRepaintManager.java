package oracle.dbtools.util;

// SKELETON
public class CheckThreadViolationRepaintManager
{
}
