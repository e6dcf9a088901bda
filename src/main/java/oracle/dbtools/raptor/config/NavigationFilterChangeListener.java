/*
 * Watches preference structure changes and asks a NavigationFilterTreeRefresher to refresh the
 * navigator trees when a navigation filter preference really changes. The preference can be the
 * global enable flag or any of the per-database filter entries. Every ChangeInfo in an event is
 * scanned first and only flags a boolean. This way one event queues at most one refresh, however
 * many filter properties it carries.
 */
package oracle.dbtools.raptor.config;

import java.util.Collection;
import java.util.HashSet;
import java.util.logging.Logger;

import oracle.javatools.data.ChangeInfo;
import oracle.javatools.data.StructureChangeEvent;
import oracle.javatools.data.StructureChangeListener;

public class NavigationFilterChangeListener extends StructureChangeListener {

	Collection<String> m_openConns = new HashSet<String>();
	private static final Logger LOGGER = Logger.getLogger( NavigationFilterChangeListener.class.getName());
	private static final String NAVIGATIONFILTER_ENABLE_FEATURE = "NAVIGATIONFILTER/NAVIGATIONFILTER/ENABLE_FEATURE";
	private static final String NAVIGATIONFILTER_ORACLE = "NAVIGATIONFILTER/NAVIGATIONFILTER/ORACLE";
	private static final String NAVIGATIONFILTER_MYSQL = "NAVIGATIONFILTER/NAVIGATIONFILTER/MYSQL";
	private static final String NAVIGATIONFILTER_DB2 = "NAVIGATIONFILTER/NAVIGATIONFILTER/DB2";
	private static final String NAVIGATIONFILTER_SYBASE = "NAVIGATIONFILTER/NAVIGATIONFILTER/SYBASE";
	private static final String NAVIGATIONFILTER_TERADATA = "NAVIGATIONFILTER/NAVIGATIONFILTER/TERADATA";
	private static final String NAVIGATIONFILTER_TIMESTEN = "NAVIGATIONFILTER/NAVIGATIONFILTER/TIMESTEN";
	private static final String NAVIGATIONFILTER_SQLSERVER = "NAVIGATIONFILTER/NAVIGATIONFILTER/SQLSERVER";
	private static final String NAVIGATIONFILTER_POSTGRESQL = "NAVIGATIONFILTER/NAVIGATIONFILTER/POSTGRESQL";
	private static final String NAVIGATIONFILTER_ACCESS = "NAVIGATIONFILTER/NAVIGATIONFILTER/ACCESS";
	
	private  NavigationFilterTreeRefresher navigatorRefresher = null;

	public NavigationFilterChangeListener() {
		super();
		// One refresher is made per listener and reused for every event, so each refresh call
		// queues its own work on the event dispatch thread.
		navigatorRefresher = new NavigationFilterTreeRefresher();
		
	}

	@Override
	public void structureValuesChanged(StructureChangeEvent event) {
		
		boolean refreshNeeded=false;
		ChangeInfo[] info = event.getChangeDetails();
		for (int i = 0; i < info.length; i++) {
			ChangeInfo ci = info[i];
			String qname = ci.getPropertyName();
			String name = ci.getPropertyLocalName();
			String type = ci.getClass().getName();
			String newVal = ci.getNewValueAsString();
			String oldVal = ci.getOldValueAsString();
			// When both values are equal by content but are separate String objects, newVal is
			// pointed at oldVal so the reference tests below see no change. For example, old
			// "true" and new "true" cause no refresh, while old "true" and new "false" do. If only
			// one side is null the reference test reports a change, and if both are null it does
			// not.
			if (newVal != null && newVal.equals(oldVal)) newVal = oldVal;
			// if the global preference has changed then refresh
			// everywhere.
			if (qname.startsWith(NAVIGATIONFILTER_ENABLE_FEATURE)  && newVal!=oldVal) {
				refreshNeeded=true;
			}
			
			if (qname.startsWith(NAVIGATIONFILTER_ORACLE)  && newVal!=oldVal) {
				refreshNeeded=true;
			}
			if (qname.startsWith(NAVIGATIONFILTER_MYSQL)  && newVal!=oldVal) {
				refreshNeeded=true;
			}
			if (qname.startsWith(NAVIGATIONFILTER_DB2)  && newVal!=oldVal) {
				refreshNeeded=true;
			}
			if (qname.startsWith(NAVIGATIONFILTER_SYBASE)  && newVal!=oldVal) {
				refreshNeeded=true;
			}
			if (qname.startsWith(NAVIGATIONFILTER_TERADATA)  && newVal!=oldVal) {
				refreshNeeded=true;
			}
			if (qname.startsWith(NAVIGATIONFILTER_TIMESTEN)  && newVal!=oldVal) {
				refreshNeeded=true;
			}
			if (qname.startsWith(NAVIGATIONFILTER_SQLSERVER)  && newVal!=oldVal) {
				refreshNeeded=true;
			}
			if (qname.startsWith(NAVIGATIONFILTER_POSTGRESQL)  && newVal!=oldVal) {
				refreshNeeded=true;
			}
			if (qname.startsWith(NAVIGATIONFILTER_ACCESS)  && newVal!=oldVal) {
				refreshNeeded=true;
			}
		}
		// The refresh is triggered once, after the loop, no matter how many properties matched.
		if (refreshNeeded) {
			navigatorRefresher.refresh();
		}
	}

}
