package oracle.dbtools.util.objectpriv;

// SKELETON
class SequenceCheck extends PrivCheck
{
}
