package oracle.dbtools.util.objectpriv;

// SKELETON
class DirectoryCheck extends PrivCheck
{
}
