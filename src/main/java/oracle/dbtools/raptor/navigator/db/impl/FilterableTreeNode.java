package oracle.dbtools.raptor.navigator.db.impl;

/**
 * Interface for tree nodes that can filter and display their filtered state.  
 */
public interface FilterableTreeNode {
	/**
	 * Clears the current filter criteria.
	 * 
	 * @return Does nothing, returns false if cannot have a filter or not currently filtered. 
	 *         Return true if the filtered state was changed to unfiltered.
	 */
	public boolean clearFilter();
	
	/**
	 * Prompts to define/change the current filter criteria.
	 * 
	 * @return Does nothing, returns false if it cannot have a filter. Returns true 
	 *         if the user completes the prompt or false if the user cancels the prompt.
	 */
	public boolean promptForFilter();
	
	/**
	 * Determines if the node is filtered.
	 * @return True if the node is filtered.
	 */
	public boolean isFiltered();
	
	/**
	 * Determines if the node can have filters.
	 * 
	 * @return True if the node can have filters defined.
	 */
	public boolean canHaveFilter();
}
