package oracle.dbtools.util.objectpriv;

// SKELETON
class TableCheck extends PrivCheck
{
}
