// Stand-in for the IDE host API (not rebuilt here): the kind of content compared.
package oracle.jdeveloper.compare;

public enum StreamType
{
  TEXT,
  OTHER
}
