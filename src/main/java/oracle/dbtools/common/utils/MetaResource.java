package oracle.dbtools.common.utils;

// SKELETON
public class MetaResource
{
}
