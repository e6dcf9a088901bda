package oracle.dbtools.util.objectpriv;

// SKELETON
public interface IObjectCheck
{
}
