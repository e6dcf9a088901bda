/*
 * Represents a REST handler found in source and opens it in the REST development editor. The
 * constructor splits the combined template and name text. getURLForItem builds a navigator URL
 * from the connection, owner, module name, template and method. goTo loads the REST extension and
 * passes that URL to its controller through reflection.
 */
package oracle.dbtools.parser.plsql;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.ExtensionRegistry;

public class OrdsItem extends Item{

	String name;
	String template;
	String method;
	
	public OrdsItem(String owner, String templateAndName, String name, String cls, String file, int from, int to, String method) {
		super(owner, templateAndName, name, cls, file, null,from , to);
		this.method = method;
		// Splits at the first arrow, so "orders/->orders_mod" gives template "orders/" and name
		// "orders_mod". If there is no arrow, indexOf returns -1 and substring throws.
		int idx = templateAndName.indexOf("->");
		this.template = templateAndName.substring(0, idx);
		this.name = templateAndName.substring(idx + "->".length());
	}

	@Override
	public void goTo(String owner) {
		try {
			URL url = this.getURLForItem(owner);
			ExtensionRegistry reg = ExtensionRegistry.getExtensionRegistry();
			// The extension must be fully loaded before its class loader can resolve the
			// controller class used below. Any reflection failure is printed rather than thrown,
			// so goTo then does nothing visible.
			reg.fullyLoadExtension(reg.findExtension("oracle.sqldeveloper.rest"));
			ClassLoader loader = reg.getClassLoader("oracle.sqldeveloper.rest");
			final Class<?> clz = Class.forName("oracle.dbtools.rest2.navigator.RestDevController", true, loader);
			final Method m = clz.getDeclaredMethod("getInstance");
			m.setAccessible(true);
			Object inst = m.invoke(null);
			Method invokeEditorMeth = clz.getDeclaredMethod("invokeEditor", URL.class);
			invokeEditorMeth.setAccessible(true);
			invokeEditorMeth.invoke(inst,url);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException
				| SecurityException | ClassNotFoundException e) {
			e.printStackTrace();
		}		
	}
	private URL getURLForItem(String connName) {
	    // Built from the inside out: the innermost call starts from the connection, owner and
	    // REST_MODULE, and each outer call adds the next value, in the order module name,
	    // REST_TEMPLATE, template, REST_HANDLER, method.
	    return DBURLFormatHelper.getURL (
	                  DBURLFormatHelper.getURL (
	                    DBURLFormatHelper.getURL (
	                      DBURLFormatHelper.getURL (
	                    	DBURLFormatHelper.getURL (
	      	                  DBURLFormatHelper.getURL ("sqldev.nav" ,                    
	                               connName, null,
	                               owner,
	                               "REST_MODULE"
	                               ),
	      	                      name
	                        ),
		                        "REST_TEMPLATE" //$NON-NLS-1$
		                    ),
		                      template
		                    	), 
		                         "REST_HANDLER" //$NON-NLS-1$
	                      ), 
	       	                 method
	              );
	  }

	public static void main(String[] args) {
		// Prints a sample two-level navigator URL.
		URL url = DBURLFormatHelper.getURL (
                DBURLFormatHelper.getURL ("sqldev.nav" ,                    
				"IdeConnections%2523dbhost.example_DB12201_arsmigr", "?",
                "ARSMIGR","baseType"), "objName");       
		System.out.println(url.toString());
	}
}
