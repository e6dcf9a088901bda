package oracle.dbtools.util.objectpriv;

// SKELETON
class TypeCheck extends PrivCheck
{
}
