package oracle.dbtools.common.utils;

// SKELETON
public interface IDBObjectHandler
{
}
