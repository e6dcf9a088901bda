// Stand-in for the IDE host API (not rebuilt here): an object that copies its state into another.
package oracle.javatools.util;

public interface Copyable
{
  Object copyTo(Object target);
}
