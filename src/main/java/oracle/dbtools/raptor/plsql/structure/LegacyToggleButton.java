/*
 * Toggle for the outline mode stored in the LEGACY_OUTLINE setting; the button is selected when
 * that setting is false. Its state enables or disables the given dependent components and switches
 * between a microscope icon and a search icon. Each click writes the new setting, updates the icon
 * and dependents, and then calls the subclass's stateChanged.
 */
package oracle.dbtools.raptor.plsql.structure;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.plsql.Messages;
import oracle.javatools.icons.OracleIcons;

public abstract class LegacyToggleButton extends JToggleButton {

	static Icon onIcon=null;
	static Icon offIcon=null;
	
	JComponent[] dependents;
	
	public LegacyToggleButton(JComponent[] dependents) {
		super();
		this.dependents=dependents;
		
		 Icon on=RaptorImagesArb.getIcon("MICROSCOPE");
		 Icon off=OracleIcons.getIcon("search.png");
		 // The microscope image is drawn from a 32 by 32 source area into a 16 by 16 buffer; an
		 // icon that is not an ImageIcon is painted into that buffer unscaled.
		 BufferedImage tmp = new BufferedImage(16,16, BufferedImage.TYPE_INT_ARGB);
		 if (on instanceof ImageIcon) {
			tmp.getGraphics().drawImage(((ImageIcon)on).getImage(),0,0,16,16,0,0,32,32,null);
		 } else {
			on.paintIcon(new JButton(),tmp.getGraphics(),0,0);
		 }
		 // The icons are static, so each new button replaces them for all instances.
		 onIcon=new ImageIcon(tmp);
		 offIcon=off;
		
		setSelected(!isOff());
		if (isSelected()) {
			setIcon(onIcon);
			for (JComponent j:dependents) { j.setEnabled(true); }
		} else {
			setIcon(offIcon);
			for (JComponent j:dependents) { j.setEnabled(false); }
		}
		
		setToolTipText(ttipText());
				
		addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				toggle();
				reconcileStateWithDependents();
			}
		});

		// Keeps the last constructed button for disableToolbarActions, which needs one to exist.
		instance=this;
	}

	
	 /**
	  * Perform an external action whenever the state's changed.
	  */
	 abstract void stateChanged();

	 static LegacyToggleButton instance=null;
	 
	static boolean isOff() { return DBConfig.getInstance().getBoolean("LEGACY_OUTLINE"); }
    
    private void toggle() {
    	DBConfig.getInstance().putBoolean("LEGACY_OUTLINE", !isOff());
    	setToolTipText(ttipText());
    }
    
    void reconcileStateWithDependents() {
		setEnabled(true);		
		if (isSelected()) {
			setIcon(onIcon);
			for (JComponent j:dependents) { j.setEnabled(true); }
		} else {
			setIcon(offIcon);
			for (JComponent j:dependents) { j.setEnabled(false); }
		}
		stateChanged();  // just another dependent
	}

    private static String ttipText() { 
		if (!isOff()) { 
			 return Messages.getString("OutlinePanel.Simple"); 
		} 
		else { 
			return Messages.getString("OutlinePanel.Detailed"); 
		} 
    }
    
    static void disableToolbarActions() {
		 instance.setEnabled(false);
		 for (JComponent j:instance.dependents) { j.setEnabled(false); }
    }
}
