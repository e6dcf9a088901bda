package oracle.dbtools.util.objectpriv;

// SKELETON
class IndexCheck extends PrivCheck
{
}
