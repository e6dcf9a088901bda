/*
 * Validates a connection-file URL and turns it into an importer that copies every connection in
 * that file into the IDE's shared connection store. createImporter runs its checks in a fixed
 * order: null, directory, supported file type, existence, and finally whether the parsed source
 * lists any connections. Any ConnectionException becomes an ImportException with a localized
 * message that names the file. Once created, setKey may be called to choose how passwords are
 * read. doImport then queues every connection into an ImportDestination and commits them in one
 * step.
 */
package oracle.dbtools.raptor.connections.impexp;

import java.net.URL;
import java.util.Arrays;

import oracle.ide.net.URLFileSystem;
import oracle.ide.panels.TraversalException;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnections;

public final class AutoImport {

	private final ImportSource mSource;

	/**
	 * Checked error thrown by every public method here; only the second constructor keeps the
	 * underlying ConnectionException as its cause.
	 */
	public static class ImportException extends Exception {
		private static final long serialVersionUID = 1L;

		ImportException(String msg) {
			super(msg);
		}

		ImportException(String msg, ConnectionException cause) {
			super(msg, cause);
		}
	}

	/**
	 * Thrown by setKey only when the source reports that the key it was given is not valid.
	 */
	public static class KeyException extends ImportException {
		private static final long serialVersionUID = 1L;

		public KeyException() {
			super("Invalid key");
		}
	}

	public static AutoImport createImporter(URL importURL)
			throws ImportException {

		ImportSource result = null;

		// do a series of sanity checks on the import URL

		if (importURL == null) {
			throw new ImportException(
					ImpExpResources.getString("AUTOIMP_MESSAGE_NO_FILE"));
		}

		if (URLFileSystem.isDirectoryPath(importURL)) {
			throw new ImportException(
					ImpExpResources.format(
							"AUTOIMP_MESSAGE_DIRECTORY",
						URLFileSystem.getPlatformPathName(importURL)));

		}

		// The file passes if at least one filter in FilenamePanel.FILTERS accepts it; if that
		// array is empty, every URL is rejected.
		boolean isAcceptable = Arrays.asList(FilenamePanel.FILTERS).stream().anyMatch(filt -> filt.accept(importURL));
		if( !isAcceptable) {
				throw new ImportException(
						ImpExpResources.format(
								"AUTOIMP_MESSAGE_UNSUPPORTED",
								URLFileSystem.getPlatformPathName(importURL)));
		}
		
		if (!URLFileSystem.exists(importURL)) {
			throw new ImportException(
					ImpExpResources.format(
							"AUTOIMP_MESSAGE_NOT_EXIST",
						URLFileSystem.getPlatformPathName(importURL)));
		}

		try {
			result = ImportSource.createSource(importURL);
			// A readable file that holds zero connections is refused here, so an importer is never
			// created with nothing to import.
			if (result.listAllConnections().size() == 0) {
				throw new ImportException(
						ImpExpResources.format(
								"AUTOIMP_MESSAGE_NO_CONNECTIONS",
								URLFileSystem.getPlatformPathName(importURL)));
			}
		} catch (ConnectionException e) {
			throw new ImportException(
					ImpExpResources.format(
							"AUTOIMP_MESSAGE_PROCESSING_ERROR",
							URLFileSystem.getPlatformPathName(importURL)),
					e);
		}

		return new AutoImport(result);

	}

	private AutoImport(ImportSource source) {
		mSource = source;
	}

	public void setKey(String key) throws AutoImport.ImportException,
			AutoImport.KeyException {
		// Legacy-mode sources keep their mode, and the key is ignored.
		if (mSource.getMode() == ImpExpEngine.PasswordMode.LEGACY) {
			// no-op
			return;
		}

		// A null key means the import should drop passwords, not decrypt them.
		if (key == null) {
			mSource.setMode(ImpExpEngine.PasswordMode.STRIP);
			return;
		}

		// Mode and key are set before isKeyValid so the check runs against this key; if it throws,
		// the source is left in KEY mode holding the rejected key.
		mSource.setMode(ImpExpEngine.PasswordMode.KEY);
		mSource.setKey(key);
		try {
			if (!mSource.isKeyValid()) {
				throw new AutoImport.KeyException();
			}
		} catch (ConnectionException e) {
			throw new AutoImport.ImportException(
					ImpExpResources.format("AUTOIMP_MESSAGE_PROCESSING_ERROR",
							URLFileSystem.getPlatformPathName(mSource.getURL())),
							e);
		}
	}

	public void doImport() throws ImportException {
		DatabaseConnections dest_conns = DatabaseConnections.getInstance();
		ImportDestination importStore = new ImportDestination(dest_conns);

		// Clashing names use RENAME instead of REPLACE, the default in DestinationBase.
		importStore.setDuplicateMode(Destination.DuplicateMode.RENAME);

		// we want ALL of the connections here.
		try {
			for (String connName : mSource.listAllConnections()) {
				importStore.addConnectionForCopy(connName,
						mSource.getConnectionProperties(connName));
			}
		} catch (ConnectionException e) {
			throw new AutoImport.ImportException(ImpExpResources.format(
					"AUTOIMP_MESSAGE_PROCESSING_ERROR",
				URLFileSystem.getPlatformPathName(mSource.getURL())), e);
		}

		try {
			// Commit runs only after every connection's properties were read; a read failure above
			// throws before anything is written.
			importStore.commitChanges();
		} catch (TraversalException e) {
			throw new ImportException(e.getLocalizedMessage());
		}
	}
}
