/*
 * Creates a single SQLFormatter under a lock, and on that first creation sets up formatting
 * support. It registers the SQL preferences with the IDE settings, installs a
 * CodingStyleManagerImpl and loads the SQL options. It then moves each stored profile from the
 * moreNewlines flag to preserveNewlines 1. The instance holds no state, so getInstance matters for
 * this one-time setup.
 */
package oracle.dbtools.proformatter;

import java.util.ArrayList;

import oracle.dbtools.proformatter.treePreferences.CodingStyleSQLProfile;
import oracle.dbtools.proformatter.treePreferences.NameAndDatabase;
import oracle.dbtools.proformatter.treePreferences.style.CodingStyleManager;
import oracle.dbtools.proformatter.treePreferences.style.CodingStyleManagerImpl;
import oracle.dbtools.proformatter.treePreferences.style.preferences.CodingStyleSQLPreferences;
import oracle.dbtools.proformatter.treePreferences.style.profile.ProfileRepository;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;

public class SQLFormatter {
	private static SQLFormatter m_instance = null;
	/**
	 * Guards both the null check and initializeTree, so setup runs once even with concurrent first
	 * callers.
	 */
	private static Object LOCK = new Object();

	static final String FORMAT_STR_ID = "oracle.dbtools.proformatter"; //$NON-NLS-1$

	private SQLFormatter() {
	}

	public static SQLFormatter getInstance() {
		synchronized (LOCK) {
			if (m_instance == null) {
				m_instance = new SQLFormatter();
				// if this is not also called, then options not setup...
				initializeTree();
			}
		}
		return m_instance;
	}

	private static void initializeTree() {
		Ide.getSettings().putLegacyData("CodingStyleSQLPreferences", CodingStyleSQLPreferences.getInstance(Preferences.getPreferences())); //$NON-NLS-1$
		CodingStyleManager.setCodingStyleManager(new CodingStyleManagerImpl());
		// Called only for its effect; the returned options are not used here.
		CodingStyleManager.getCodingStyleManager().getCodingStyleSQLOptions();

		ProfileRepository repo = ProfileRepository.getProfileRepository();
		// Keys are collected first so the second loop does not add profiles back while iterating
		// over getProfiles().
		ArrayList<NameAndDatabase> namesAndDatabases = new ArrayList<NameAndDatabase>();
		for (CodingStyleSQLProfile profile : repo.getProfiles()) {
			namesAndDatabases.add(new NameAndDatabase(profile.getName(), profile.getSourceSql()));
		}
		// migrate the old "more newlines" setting to "preserve newlines"
		for (NameAndDatabase nameAndDb : namesAndDatabases) {

			CodingStyleSQLProfile profile = repo.getProfile(nameAndDb);
			// Migrated profiles no longer have moreNewlines set, so later runs skip them.
			if (profile.getMoreNewlines()) {
				profile.setMoreNewlines(false);
				profile.setPreserveNewlines(1);
				repo.addProfile(profile);
			}
		}
	}

}
