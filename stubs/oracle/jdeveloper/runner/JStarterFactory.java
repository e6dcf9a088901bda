// Stand-in for the IDE host API (not rebuilt here): a starter factory for processes of the Java-style runner.
package oracle.jdeveloper.runner;

public interface JStarterFactory
{
}
