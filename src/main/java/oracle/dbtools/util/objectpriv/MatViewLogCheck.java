package oracle.dbtools.util.objectpriv;

// SKELETON
class MatViewLogCheck extends PrivCheck
{
}
