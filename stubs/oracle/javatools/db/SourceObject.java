// Stand-in for the IDE host API (not rebuilt here): a schema object defined by source text (package, type, trigger...).
package oracle.javatools.db;

public interface SourceObject extends SchemaObject
{
  String getSource();
}
