// Stand-in for the IDE host API (not rebuilt here): how serious an audit finding is.
package oracle.jdeveloper.audit.analyzer;

public enum Severity
{
  ERROR,
  WARNING,
  INCOMPLETE
}
