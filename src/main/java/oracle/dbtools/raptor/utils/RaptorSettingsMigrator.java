/*
 * Migrates settings from an older settings directory into a newer one as an IDE Migrator with a
 * single category, SETTINGS, which is selected by default and always reported as migratable.
 * migrate copies the regular files of the source's projects subdirectory into the target's
 * projects subdirectory. It then rewrites the IDE's saved breakpoints so that owner and project
 * URLs pointing under the source directory point at the copied files instead. Failures are
 * gathered as localized messages rather than thrown, and no work is done unless the source has a
 * projects directory.
 */
package oracle.dbtools.raptor.utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.ide.ExtensionRegistry;
import oracle.ide.marshal.xml.HashStructureIO;
import oracle.ide.migration.Migrator;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFilter;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.ListStructure;
import oracle.jdevimpl.debugger.breakpoint.SavedBreakpoints;

/**
 * Migrate SQL Developer specific settings
 *
 */
public class RaptorSettingsMigrator implements Migrator {

    /**
     * Keys read from hs_breakpoints.xml: the list of breakpoints, and the two per-breakpoint URLs
     * that migrate may repoint.
     */
    private static final String BREAKPOINT_LIST_KEY = "breakpoint_list";
    private static final String OWNER_URL_KEY = "owner_url";
    private static final String PROJECT_URL_KEY = "project_url";
    
    /** The only migration category */
    protected static final int SETTINGS = 0;
    
    /** We always migrate all settings */
    protected boolean isSelected = true;
    
    public RaptorSettingsMigrator() {
        super();
    }

    public int[] getMigrationCategories() {
        return new int[] {SETTINGS};
    }

    public String getDescription(int category) {
        return null;
    }

    /**
     * Values for categories other than SETTINGS are ignored, so isSelected(int) keeps returning
     * false for them.
     */
    public void setSelected(int category, boolean value) {
        switch(category) {
            case SETTINGS:
                isSelected = value;
                break;
        }
    }

    public boolean isSelected(int category) {
        switch(category) {
            case SETTINGS:
                return isSelected;
            default: return false;
        }
    }

    /**
     * The settings directory is not examined; SETTINGS is reported migratable for any directory.
     */
    public boolean canMigrate(int category, File settingsDir) {
        switch(category) {
            case SETTINGS:
                return true;
            default: return false;
        }
    }

    /**
     * Returns null when nothing failed, otherwise one localized message per failed file copy or
     * breakpoint load/save; a source with no projects directory yields null with no work done.
     */
    public String[] migrate(File sourceDir, File targetDir) {
        List errors = null;
        URL source = URLFactory.newDirURL(sourceDir);
        URL sourceProjectDir = URLFactory.newDirURL(source, "projects");
        if (URLFileSystem.exists(sourceProjectDir)) {
            URL target = URLFactory.newDirURL(targetDir);
            URL targetProjectDir = URLFactory.newDirURL(target,"projects");
            // Files are copied only when the target projects directory exists or mkdir creates it.
            // The breakpoint rewrite below runs either way.
            if (URLFileSystem.isDirectory(targetProjectDir) || URLFileSystem.mkdir(targetProjectDir)) {                        
                // Only regular files are listed, so subdirectories of projects are not copied; a
                // failed copy is recorded and the loop goes on with the next file.
                for (final URL file : URLFileSystem.list(sourceProjectDir,
                                                              new URLFilter() {
                                                                  public boolean accept(URL url) {
                                                                      return URLFileSystem.isRegularFile(url);
                                                                  }
                                                              })) {
                    URL dest = URLFactory.newURL(targetProjectDir, URLFileSystem.getFileName(file));
                    try {
                        URLFileSystem.copy(file, dest);
                    } catch (IOException ex) {
                        if (errors == null) {
                            errors = new ArrayList();
                        }
                        errors.add(ex.getLocalizedMessage());
                    }
                }
            }
            // The breakpoints file comes from the running IDE's system directory for the runner
            // extension, not from sourceDir or targetDir.
            URL extRegDir = ExtensionRegistry.getExtensionRegistry().getSystemDirectory("oracle.jdeveloper.runner.core");
            URL breakpointsXML = URLFactory.newURL(extRegDir, "hs_breakpoints.xml");
            if (URLFileSystem.exists(breakpointsXML)) {
                HashStructureIO hsio = new HashStructureIO(SavedBreakpoints.NAMESPACE_URI,"breakpoints");
                try {
                    Object loaded = hsio.load(breakpointsXML);
                    if (loaded instanceof HashStructure) {
                        HashStructure hs = (HashStructure) loaded;
                        ListStructure ls = hs.getListStructure(BREAKPOINT_LIST_KEY);
                        // Example: with source .../system1 and target .../system2 sharing a
                        // parent, an owner URL .../system1/projects/p.jpr gives the relative spec
                        // system1/projects/p.jpr, which starts with system1, so it becomes
                        // .../system2/projects/p.jpr. URLs that give a null or differently
                        // prefixed spec are left as they are.
                        URL targetParent = URLFileSystem.getParent(target);
                        String sourceName = URLFileSystem.getFileName(source);
                        for (Object obj : ls) {
                            if (obj instanceof HashStructure) {
                                HashStructure breakpointHS = (HashStructure) obj;
                                URL ownerURL = breakpointHS.getURL(OWNER_URL_KEY);
                                if (ownerURL != null) {
                                    String relSpec = URLFileSystem.toRelativeSpec(ownerURL, targetParent, true);
                                    if(relSpec != null && relSpec.startsWith(sourceName)) {
                                        URL newOwnerURL = URLFactory.newURL(targetProjectDir, URLFileSystem.getFileName(ownerURL));
                                        breakpointHS.putURL(OWNER_URL_KEY, newOwnerURL);
                                    }
                                }
                                // The project URL is repointed by the same rule as the owner URL,
                                // keeping only its file name.
                                URL projectURL = breakpointHS.getURL(PROJECT_URL_KEY);
                                if (projectURL != null) {
                                    String relSpec = URLFileSystem.toRelativeSpec(projectURL, targetParent, true);
                                    if(relSpec != null && relSpec.startsWith(sourceName)) {
                                        URL newProjectURL = URLFactory.newURL(targetProjectDir, URLFileSystem.getFileName(projectURL));
                                        breakpointHS.putURL(PROJECT_URL_KEY, newProjectURL);
                                    }
                                }
                            }
                        }
                    }
                    // The file is written back even when the loaded object was not a
                    // HashStructure, in which case it is saved unchanged.
                    hsio.save(breakpointsXML, loaded);
                } catch (IOException ex) {
                    if (errors == null) {
                        errors = new ArrayList();
                    }
                    errors.add(ex.getLocalizedMessage());
                }
            }
        }
        return errors != null ? (String[])errors.toArray(new String[0]) : null;
    }
}
