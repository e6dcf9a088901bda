package oracle.dbtools.raptor.utils;

// SKELETON
public class TableSorter
{
}
