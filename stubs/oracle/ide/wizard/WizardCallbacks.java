// Stand-in for the IDE host API (not rebuilt here): lets a wizard page set the wizard's buttons and focus.
package oracle.ide.wizard;

import java.awt.Component;

public interface WizardCallbacks
{
  /** Enables Back, Next and Finish; a null leaves that button as it is. */
  void wizardEnableButtons(Boolean back, Boolean next, Boolean finish);

  /** The transition the page expects to leave by, so Next and Finish can be set to match. */
  void wizardUpdateExpectedTransition(Object transition);

  void wizardSetInitialFocus(Component component);
}
