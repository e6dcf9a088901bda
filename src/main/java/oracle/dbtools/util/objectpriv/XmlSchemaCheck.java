package oracle.dbtools.util.objectpriv;

// SKELETON
class XmlSchemaCheck extends PrivCheck
{
}
