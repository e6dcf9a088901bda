// Stand-in for the IDE host API (not rebuilt here): told when a wizard finishes or is cancelled; checkCommit and commit may refuse.
package oracle.ide.panels;

public interface CommitListener
{
  void checkCommit(ApplyEvent event) throws TraversalException;

  void commit(ApplyEvent event) throws TraversalException;

  void rollback(ApplyEvent event);

  void cancel(ApplyEvent event);
}
