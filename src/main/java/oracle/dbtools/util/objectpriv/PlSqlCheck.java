package oracle.dbtools.util.objectpriv;

// SKELETON
class PlSqlCheck extends PrivCheck
{
}
