/*
 * Wraps the wizard dialog so its preferred size defaults to 1024 by 768 until a size is set; after
 * that, the set size is returned. The constructors only pass their arguments on to the parent.
 */
package oracle.dbtools.raptor.ui.wizard;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardDialog;

/**
 * Wizard dialog with a larger default preferred size.
 */
public class BigWizardDialog extends WizardDialog {
    public static final int _WIDTH = 1024;
    public static final int _HEIGHT = 768;
    private Dimension _prefSize;

    public BigWizardDialog() {
        super();
    }

    public BigWizardDialog(final BaseWizard wizard) {
        super(wizard);
    }

    public BigWizardDialog(final BaseWizard wizard, final Frame owner) {
        super(wizard, owner);
    }

    public BigWizardDialog(final BaseWizard wizard, final Dialog owner) {
        super(wizard, owner);
    }

    public BigWizardDialog(final BaseWizard wizard, final Frame owner, final boolean modal) {
        super(wizard, owner, modal);
    }

    public BigWizardDialog(final BaseWizard wizard, final Dialog owner, final boolean modal) {
        super(wizard, owner, modal);
    }

    @Override
    public Dimension getPreferredSize() {
        // Returns a new Dimension on each call, so a caller that changes the result does not
        // change the stored size. Setting null makes this fall back to the default again.
        if (_prefSize != null) {
            return new Dimension(_prefSize);
        }
        else {
            return new Dimension(_WIDTH, _HEIGHT);
        }
    }

    @Override
    public void setPreferredSize(Dimension dim) {
        super.setPreferredSize(dim);
        // The Dimension is kept by reference, so later changes to the caller's object show up in
        // the next getPreferredSize.
        _prefSize = dim;
    }
}
