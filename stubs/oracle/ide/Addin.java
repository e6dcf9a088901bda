// Stand-in for the IDE host API (not rebuilt here): an extension's start-up hook, called once by the launcher.
package oracle.ide;

public interface Addin
{
  void initialize();
}
