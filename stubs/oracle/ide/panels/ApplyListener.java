// Stand-in for the IDE host API (not rebuilt here): told when the pages are applied or cancelled.
package oracle.ide.panels;

public interface ApplyListener
{
  void apply(ApplyEvent event);

  void cancel(ApplyEvent event);
}
