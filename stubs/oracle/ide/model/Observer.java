// Stand-in for the IDE host API (not rebuilt here): told of the changes of the subjects it is attached to.
package oracle.ide.model;

public interface Observer
{
  void update(Object subject, UpdateMessage message);
}
