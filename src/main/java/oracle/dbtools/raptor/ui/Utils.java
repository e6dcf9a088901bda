/*
 * Two helpers for UI code: one reads a named query from an ActionSql.xml file stored in a class's
 * package and adapts it for a connection, the other searches a component tree depth-first for the
 * first component of a given type.
 */
package oracle.dbtools.raptor.ui;

import java.awt.Component;
import java.awt.Container;
import java.sql.Connection;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public class Utils {
	
	public static final String EMPTY_STRING = "";
	
	public static String getQuery(Class<?> clazz, Connection conn, String query) {
		String packageName = clazz.getName();
		int index = packageName.lastIndexOf('.');
		// For a class a.b.C this builds "/a/b/ActionSql.xml"; a class with no dot in its name
		// (index -1) uses the whole name, giving "/C/ActionSql.xml".
		String sqlxml = "/" + ((index > 0) ? packageName.substring(0, index).replace('.', '/') : packageName) + "/ActionSql.xml";

		QueryXMLSupport support = QueryXMLSupport.getQueryXMLSupport(new MetaResource(clazz.getClassLoader(), sqlxml));
		return QueryUtils.promoteToDba(support.getQuery(query, conn), DefaultConnectionIdentifier.createIdentifier(conn)).getSql();
	}
	
	/**
	 * Pre-order search: c itself is tested first, subclasses match through isAssignableFrom, and
	 * null is returned when nothing in the tree matches.
	 */
	public static Component findFirst(Component c, Class<?> type){
		if(type.isAssignableFrom(c.getClass())){
			return c;
		}
		
		Component component=null;
		if(c instanceof Container){
			for(Component child:((Container)c).getComponents()){
				component=findFirst(child, type);
				if(component!=null){
					return component;
				}
			}
		}
		
		return component;
	}
}
