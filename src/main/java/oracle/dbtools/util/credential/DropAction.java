/*
 * Builds a drop script for one database object through a dialog. setArgs reads the object type and
 * whether to offer a force option. createControls loads the object's name and schema into fields
 * and shows the name read-only. getScript normalises those values and hands them, with change
 * flags, to CredentialCodeGenerator under the template key objectType + "_DROP". createControls
 * must run before getScript, because both share the owner and name fields.
 */
package oracle.dbtools.util.credential;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.LabelActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;

@SuppressWarnings("serial")
public class DropAction extends ActionDialog {
	
	/**
	 * Keys used for the dialog controls, for reading their values back and for the template model;
	 * OWNER is only a model key, since no control shows the owner.
	 */
	private static final String FORCE = "force";
	private static final String OWNER = "owner";
	private static final String NAME = "name";
	private static final String DROP_MESSAGE = "drop_message";
	
	/**
	 * owner and name are set by createControls and compared in getScript to flag changes; force is
	 * only the initial state of the force check box; objectType and useForce come from setArgs.
	 */
	String owner=null;
	String name=null;
	boolean force=false;
	String objectType = null;
	boolean useForce = false;
	
	public DropAction() {
		setScriptEditingEnabled(false);
	}
	
	@Override
	protected String getTitle() {
		// The object type picks the resource key suffix, so type X gives DROP_DIALOG_TITLE_X and
		// no type gives DROP_DIALOG_TITLE; the label keys below follow the same rule.
		return CredentialArb.getString("DROP_DIALOG_TITLE" + (objectType == null ? "" : "_" + objectType));
	}
	
	@Override
	protected String getQuery(Connection conn, String key) {
		// The query text comes from the generator, keyed by the canonical database version and the
		// given key, with no model.
		String version = RaptorVersionTracker.getDbVersion(conn).toCanonicalString();
		CredentialCodeGenerator generator = CredentialCodeGenerator.getInstance();
		return generator.generate(version, key, null);
	}

	@Override
	protected List<ActionControl> createControls(Connection conn) {
		// The text "null" is what the name box shows when the lookup below throws.
		name = "null";
		owner = null;
		try {
			// A failure of either lookup is swallowed; owner stays null unless the schema-name
			// lookup returns null and the DB object's own schema can be read instead.
			name = getObjectName();
		} catch (Exception e) {
		}
		try {
			owner = getDBObjectSchemaName();
			if(owner == null)
				owner = getDBObject().getSchemaName();
		} catch (Exception e) {
		}
		
		ActionControl ctr = null;
		List<ActionControl> controls = new ArrayList<ActionControl>();

		ctr = new TextBoxActionControl(NAME,CredentialArb.getString("DROP_DIALOG_NAME" + (objectType == null ? "" : "_" + objectType)),name);
		LabelActionControl errorInfo = new LabelActionControl(DROP_MESSAGE, CredentialArb.getString("DROP_DIALOG_MSG" + (objectType == null ? "" : "_" + objectType)));
		((TextBoxActionControl) ctr).setEditable(false); //the name of the object to drop cannot be changed
		controls.add(ctr);
		// The force check box goes between the name box and the message only when setArgs saw a
		// second argument equal to force, ignoring case.
		if (useForce) {
			BooleanCheckBoxActionControl ctr_force = new BooleanCheckBoxActionControl(
					FORCE, CredentialArb.getString("DROP_FORCE_LABEL"),
					force);
			controls.add(ctr_force);
		}
		controls.add(errorInfo);
		return controls;
	}

	@Override
	protected String getScript(Values values) {
		String version = getDBObject().getDBVersion();
		CredentialCodeGenerator generator = CredentialCodeGenerator.getInstance();
		// no control shows the owner: it is the object's schema
		String valOwner = owner;
		String valName = values.get(NAME);
		String valForce = values.get(FORCE);
		// Empty strings become null, and other values are trimmed and passed through
		// IdentifierImpl.getId, which quotes names not made only of upper case, digits and
		// underscores, so my_cred becomes "my_cred" while MY_CRED stays as it is.
		valOwner = valOwner != null && valOwner.length() == 0 ? null : valOwner;
		valName = valName != null && valName.length() == 0 ? null : valName;
		valOwner = valOwner != null ? new IdentifierImpl(valOwner.trim()).getId() : valOwner;
		valName = valName != null ? new IdentifierImpl(valName.trim()).getId() : valName;
		Map<String,Object> model = new TreeMap<String,Object>();
		model.put(OWNER, valOwner);
		model.put(NAME, valName);
		// A missing force value, as when no check box was shown, becomes false; otherwise
		// Boolean.valueOf parses it, so any text other than true, ignoring case, is false.
		model.put(FORCE, valForce == null ? false : Boolean.valueOf(valForce).booleanValue());
		Map<String, Boolean> diffs = new TreeMap<String,Boolean>();
		// Because the local equals is false when either side is null, a null owner or name is
		// always flagged as changed; an owner such as scott also counts as changed, since
		// normalisation turned it into "scott".
		diffs.put(OWNER, equals(valOwner,owner)?false:true);
		diffs.put(NAME, equals(valName,name)?false:true);
		Map<String,Object> diffModel = new TreeMap<String,Object>();
		diffModel.put("model", model);
		diffModel.put("changes", diffs);
		String script = null;
		try {
			// If generation fails, the stack trace is printed and getScript returns null.
			script = generator.generate(version, objectType + "_DROP", diffModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return script;
	}

	/**
	 * Returns FALSE whenever either argument is null, including when both are null.
	 */
	private static Boolean equals(Object o1, Object o2) {
		return (o1 != null && o2 != null) ? o1.equals(o2) : Boolean.FALSE;
	}	


	@Override
	public void launch() {
		try {
			// Every Throwable from launching the dialog is printed and swallowed, so callers never
			// see a launch failure.
			super.launch();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setArgs(String args) {
		super.setArgs(args);
		//args: object_type, use_force
		if (args != null) {
			// Tokens are trimmed, so "X, force" gives objectType X and useForce true; a single
			// token leaves useForce false, and an empty args string gives an empty objectType.
			String[] argv = args.split(",");
			if (argv != null) {
				for (int i=0; i < argv.length; i++) {
					if (argv[i] != null) {
						argv[i] = argv[i].trim();
					}
				}
				if (argv.length > 0) {
					objectType = argv[0];
				}
				useForce = argv.length > 1 && argv[1].equalsIgnoreCase("force");
			}
		}
	}
	
	@Override
	protected boolean isCloseOnError() {
		//want user to see error
		return false;
	}
}
