package oracle.dbtools.raptor.controls.celleditor.drilllinks;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.controls.grid.IDrillLink;

/**
 * A singleton registry which maps canonical class names to registered
 * IDrillLink classes.
 * 
 * Returns an instance of IDrillLink for String nameOfDrillLinkClass if it is
 * registered in the DrillLinkRegistry, else an instance of the class loaded
 * by that name.
 * 
 */
public final class DrillLinkRegistry {

	private static DrillLinkRegistry INSTANCE = null;
	/**
	 * Keyed by canonical class name. Each stack holds every class registered under that name, and
	 * the top one wins lookup.
	 */
	private final HashMap<String, Stack<Class<?>>> drillLinkMap = new HashMap<String, Stack<Class<?>>>();

	/**
	 * Returns the registry instance
	 * 
	 */
	public static synchronized DrillLinkRegistry getInstance() {
		// Lazy creation under the class lock, so concurrent first calls still share one instance.
		if (INSTANCE == null) {
			INSTANCE = new DrillLinkRegistry();
		}
		return INSTANCE;
	}

	/**
	 * Private constructor
	 */
	private DrillLinkRegistry() {
	}

	/**
	 * Registers the IDrillLink in the registry.
	 * 
	 * @param IDrillLinkClass
	 *            class that implements the IDrillLink where the
	 *            nameOfDrillLinkClass is the canonical name of the
	 *            IDrillLinkClass
	 */
	public void registerDrillLink(Class<?> IDrillLinkClass) {
		if (IDrillLinkClass != null) {
			String nameOfDrillLinkClass = IDrillLinkClass.getCanonicalName();
			Stack<Class<?>> nodeStack = drillLinkMap
					.get(nameOfDrillLinkClass);
			if (nodeStack == null) {
				nodeStack = new Stack<Class<?>>();
				drillLinkMap.put(nameOfDrillLinkClass, nodeStack);
			}
			// Registering the same class twice pushes it twice, and it must be unregistered twice
			// before it stops winning lookup.
			nodeStack.push(IDrillLinkClass);
		}
	}

	/**
	 * Removes the IDrillLink from the registry. If the same drill link is
	 * registered twice, this will only remove the earliest added one
	 * 
	 * @param IDrillLinkClass
	 *            class that implements the IDrillLink where the
	 *            nameOfDrillLinkClass is the canonical name of the
	 *            IDrillLinkClass
	 */
	public void unRegisterDrillLink(Class<?> IDrillLinkClass) {
		if (IDrillLinkClass != null) {
			String nameOfDrillLinkClass = IDrillLinkClass.getCanonicalName();
			Stack<Class<?>> nodeStack = drillLinkMap
					.get(nameOfDrillLinkClass);
			if (nodeStack != null) {
				// Stack.remove drops the lowest, earliest pushed occurrence. A stack emptied this
				// way stays in the map.
				nodeStack.remove(IDrillLinkClass);
			}
		}
	}

	/**
	 * Basic lookup of registered drill links.
	 * <P>
	 * The nameOfDrillLinkClass represents the canonical name of the
	 * IDrillLinkClass
	 */
	private Class<?> getRegisteredClass(String nameOfDrillLinkClass) {
		Class<?> theClass = null;
		if (nameOfDrillLinkClass != null) {
			Stack<Class<?>> nodeStack = drillLinkMap
					.get(nameOfDrillLinkClass);
			if (nodeStack != null) {
				try {
					// An emptied stack makes peek throw. That is logged, and null is returned so
					// the caller falls back to loading by name.
					theClass = nodeStack.peek();
				} catch (EmptyStackException e) {
					Logger.getLogger(this.getClass().getName()).log(
							Level.SEVERE, e.getStackTrace()[0].toString(), e);
				}
			}
		}
		return theClass;
	}

	/**
	 * Returns the IDrillLink of the last class associated with the arguments
	 * <P>
	 * The last argument should represent the canonical name of the
	 * IDrillLinkClass
	 * 
	 */
	public IDrillLink getDrillLink(String[] args, String connName) {
		IDrillLink link = null;
		if (args != null && args.length >= 1) {
			// Only the last argument names the class, but the whole array goes to the new link.
			String nameOfDrillLinkClass = args[args.length - 1];
			try {
				Class<?> registeredClass = getRegisteredClass(nameOfDrillLinkClass);
				if (registeredClass == null) {
					// Unregistered names are loaded directly. Unknown names, classes without a
					// public no-arg constructor, or classes not implementing IDrillLink end in the
					// catch below and give null.
					registeredClass = Class.forName(nameOfDrillLinkClass);
				}
				if (registeredClass != null) {
					link = (IDrillLink) registeredClass.newInstance();
					link.setArgs(args);
					link.setConnName(connName);
				}
			} catch (Exception e) {
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
						e.getStackTrace()[0].toString(), e);
			}
		}
		return link;
	}
}
