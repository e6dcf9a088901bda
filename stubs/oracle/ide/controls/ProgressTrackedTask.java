// Stand-in for the IDE host API (not rebuilt here): a task whose progress the status bar shows.
package oracle.ide.controls;

public interface ProgressTrackedTask extends Runnable
{
  String getCurrentText();

  int getCurrentValue();

  int getMaximum();

  int getMinimum();

  String getTaskDescription();

  boolean isIndeterminate();
}
