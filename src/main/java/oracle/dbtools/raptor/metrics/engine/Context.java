/*
 * Builds and holds the engine's shared services: a logger for the engine package, the execution
 * service, the object manager, the object service, the activity listener service and a property
 * service that keeps persistent values in a properties file. Instances come only from
 * createContext, and the object manager, object service and listener service are each handed this
 * same context.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The services of the engine, made once and shared by everything the engine creates.
 */
final class Context {

    private static final String PROPERTIES_FILE = "metrics.properties";

    private final Logger logger;
    private final ExecutionService executionService;
    private final ObjectManager objectManager;
    private final ObjectService objectService;
    private final ActivityListenerService activityListenerService;
    private final PropertyService propertyService;

    static Context createContext() {
        return new Context();
    }

    /**
     * Order matters: objectManager and objectService receive this context while later fields are
     * still unset, so reading getActivityListenerService during their construction would give
     * null.
     */
    private Context() {
        logger = Logger.getLogger(Engine.class.getPackage().getName());
        executionService = new ExecutionService(logger);
        propertyService = new FilePropertyService();
        objectManager = new ObjectManager(this);
        objectService = new ObjectService(this);
        activityListenerService = new ActivityListenerService();
        activityListenerService.setContext(this);
    }

    Logger getLogger() {
        return logger;
    }

    ExecutionService getExecutionService() {
        return executionService;
    }

    ObjectManager getObjectManager() {
        return objectManager;
    }

    ObjectService getObjectService() {
        return objectService;
    }

    ActivityListenerService getActivityListenerService() {
        return activityListenerService;
    }

    PropertyService getPropertyService() {
        return propertyService;
    }

    /**
     * Keeps the persistent property values in a file of the user's settings folder.
     */
    private final class FilePropertyService extends PropertyService {

        /**
         * Null until the first get or set, then loaded once and kept; later edits to the file are
         * not reread.
         */
        private Properties stored;

        private File getFile() {
            // The folder is the ide.user.dir system property, or else the user's home plus
            // /.dbtools-ide.
            return new File(System.getProperty("ide.user.dir", System.getProperty("user.home") + "/.dbtools-ide"), PROPERTIES_FILE);
        }

        private Properties stored() {
            if (stored == null) {
                stored = new Properties();
                File file = getFile();
                // A missing file leaves the map empty; an IOException is logged, and any values
                // read before it stay.
                if (file.isFile()) {
                    try (InputStream in = new FileInputStream(file)) {
                        stored.load(in);
                    } catch (IOException e) {
                        logger.log(Level.WARNING, "unable to read " + file, e);
                    }
                }
            }
            return stored;
        }

        @Override
        String getPersistentProperty(String key) {
            return stored().getProperty(key);
        }

        @Override
        void setPersistentProperty(String key, String value) {
            // The value is set in memory before the write, so a failed write is only logged while
            // the value still holds for this run; each call rewrites the whole file.
            stored().setProperty(key, value);
            File file = getFile();
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                stored.store(out, "metrics properties");
            } catch (IOException e) {
                logger.log(Level.WARNING, "unable to write " + file, e);
            }
        }
    }
}
