package oracle.dbtools.raptor.connections.impexp;

import oracle.dbtools.raptor.controls.WizardTraversable;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.wizard.WizardCallbacks;

/**
 * Base for the wizard pages. onEntry and onExit are final so every page stores the callbacks
 * before init runs and always commits on exit.
 */
abstract class ImpExpPanel extends WizardTraversable {
  protected WizardCallbacks m_callbacks;
  
  public ImpExpPanel() {
  }
  
  @Override
  public final void onEntry(TraversableContext value) {
    // Must be set before init, because updateButtonStates uses m_callbacks; calling it before the
    // first onEntry would throw a NullPointerException.
    m_callbacks = value.getWizardCallbacks();
      
    init(value);
  }
  
  @Override
  public final void onExit(TraversableContext value) throws TraversalException {
    // A TraversalException from commit propagates out of onExit.
    commit(value);
  }

  /**
   * Update wizard buttons.
   */
  protected void updateButtonStates(TraversableContext value) {
    // Each state may be null, meaning the page has no preference for that button.
    m_callbacks.wizardEnableButtons(getBackButtonState(value),
                                    getNextButtonState(value),
                                    getFinishButtonState(value));
  }

  /**
   * Initializes panel components.
   * 
   * @param value the TraversableContext
   */
  protected abstract void init(TraversableContext value);
  
  /**
   * Return the state of the BACK button. 
   * 
   * @return state of button (Boolean.TRUE: enabled; Boolean.FALSE: disabled; 
   * null: indifferent)
   */
  protected abstract Boolean getBackButtonState(TraversableContext value);
  
  /**
   * Return the state of the NEXT button. 
   * 
   * @return state of button (Boolean.TRUE: enabled; Boolean.FALSE: disabled; 
   * null: indifferent)
   */
  protected abstract Boolean getNextButtonState(TraversableContext value);
  
  /**
   * Return the state of the FINISH button. 
   * 
   * @return state of button (Boolean.TRUE: enabled; Boolean.FALSE: disabled; 
   * null: indifferent)
   */
  protected abstract Boolean getFinishButtonState(TraversableContext value);
  
  /**
   *  Implement to update the TraversableContext with current values on panel.
   */
  protected abstract void commit(TraversableContext value) throws TraversalException;
}
