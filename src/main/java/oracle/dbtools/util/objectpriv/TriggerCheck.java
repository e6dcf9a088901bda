package oracle.dbtools.util.objectpriv;

// SKELETON
class TriggerCheck extends PrivCheck
{
}
