package oracle.dbtools.util.objectpriv;

// SKELETON
class MatViewCheck extends PrivCheck
{
}
