/*
 * A popup of checkbox items, one per schema name, followed by an "All" item that selects or clears
 * every schema item at once. Each click on any item calls the subclass's refresh, and every item
 * uses StayOpenCheckBoxMenuItemUI. Items are looked up by label through a sorted map.
 */
package oracle.dbtools.raptor.plsql.structure;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

import oracle.dbtools.raptor.plsql.Messages;

public abstract class NodeMenu extends JPopupMenu {
	
	/**
	 * A duplicate label replaces the map entry, but both items stay in the menu, so switchAllItems
	 * reaches only the later one.
	 */
	Map<String, JCheckBoxMenuItem> allItems = new TreeMap<String, JCheckBoxMenuItem>();	
	/**
	 * Only the "All" item changes this flag, so it starts false and the first "All" click selects
	 * every item whatever single items were toggled.
	 */
	boolean allChecked = false;
	
	public NodeMenu(Map<String, Boolean> schemaChecks) {			

		
		for (String schema : schemaChecks.keySet()) {
			newItem(schema, schemaChecks.get(schema));			
		}

		// This item is added after the loop, so it always sits below the schema items.
		JCheckBoxMenuItem item = new JCheckBoxMenuItem("<html><font color=#00a000>\u2200</font><font color=#0000a0><i>  " + Messages.getString("NodeMenu.All"));
        this.add(item);
        item.addActionListener(new ActionListener() {
        	
        	public void actionPerformed(ActionEvent ae) {
				switchAllItems(!allChecked);				
				refresh();
			}                
		});            		
        
        item.setUI(new StayOpenCheckBoxMenuItemUI());						
	}



	void newItem(String label, boolean checked) {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(label, checked);				
		this.add(item);
		allItems.put(label, item);
		item.addActionListener(new ActionListener() {
        	
        	public void actionPerformed(ActionEvent ae) {				
				refresh();
			}                
		});            		
        
        item.setUI(new StayOpenCheckBoxMenuItemUI());
	}		
	
	/**
	 * Subclasses reread the items' selection here; it runs after every item change and after each
	 * "All" toggle.
	 */
	abstract void refresh();

	void switchAllItems(boolean value) {
		for (String schema : allItems.keySet())			
			allItems.get(schema).setSelected(value);					
		allChecked = value;
	}

}
