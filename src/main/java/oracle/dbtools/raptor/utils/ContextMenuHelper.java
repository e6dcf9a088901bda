package oracle.dbtools.raptor.utils;

import oracle.ide.Context;
import oracle.ide.model.Element;

public final class ContextMenuHelper {
    private ContextMenuHelper() {
    }

    /**
     * Return flag indicating whether or not the context menu selection is of interest.
     * <p>
     * @param ctx "Raw" context.
     * @param domains Class values for node selection.
     * @return <code>true</code> if domains is satisified, otherwise <code>false</code>
     */
    public final static boolean checkContextSelection(final Context ctx, Class[] domains) {
        // Null or empty domains accept any selection, even with no element; ctx is then never
        // read. Otherwise the element must be an instance of one of the domains. A null element
        // never matches.
        boolean result = false;
        
        // No domains means any selection is of interest.
        if ((domains == null) || (domains.length == 0)) {
            result = true;
        } else {
            Element node = ctx.getElement();
            if (node != null) {
                // Check each of the domains against the class...
                Class<? extends Element> cn = node.getClass();
                for (Class domain : domains) {
                    // If we are assignable...
                    if (domain.isAssignableFrom(cn)) {
                        result = true;
                        break;
                    }                    
                }
            }
        }
        return result;
    }
}
