package oracle.dbtools.raptor.mimeeditor;

// SKELETON (to be written)
public class AppCommandXmlParser
{
}
