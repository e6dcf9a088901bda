// Stand-in for the IDE host API (not rebuilt here): something observers watch for UpdateMessages.
package oracle.ide.model;

public interface Subject
{
  void attach(Observer observer);

  void detach(Observer observer);

  void notifyObservers(Object subject, UpdateMessage message);
}
