/*
 * Loads a source type definition from an FXML resource reference and tracks how many users and
 * runnables still hold it. The constructor counts as the first use. Each release decrements its
 * counter, and when both counters are zero the given onComplete callback runs.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;

import oracle.dbtools.raptor.support.MetaURLReference;

class MergeSet {

    private final URL url;
    private final SourceType sourceType;
    private int usageCount;
    private int runnableCount;

    MergeSet(final MetaURLReference reference) {
        url = reference.getURL();
        SourceType type = null;
        
        // The stream is closed by try-with-resources, and an IOException is logged, leaving
        // sourceType null. The IllegalArgumentException thrown by load is not caught here and
        // propagates out of the constructor.
        try (final InputStream stream = reference.openInputStream()) {
            type = load(reference.getReferenceClassLoader(), url.toString(), stream);
            if (type == null) {
                // The doubled quotes are the MessageFormat escape for a literal single quote
                // around the URL.
                Logger.getLogger(MergeSet.class.getPackage().getName()).log(Level.WARNING, "no loadable metrics definitions were found in ''{0}''", url.toString());
            }
        }
        catch (final IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "unable to load metrics definition file '"+url.toString()+"'",e);
        }
        sourceType = type;
        usageCount = 1;
        runnableCount = 0;
    }

    URL getURL() {
        return url;
    }

    SourceType getSourceType() {
        return sourceType;
    }

    void addUse() {
        ++usageCount;
    }

    void releaseUse(final Runnable onComplete) {
        --usageCount;
        check(onComplete);
    }

    void addRunnable() {
        ++runnableCount;
    }

    void releaseRunnable(final Runnable onComplete) {
        --runnableCount;
        check(onComplete);
    }

    private void check(final Runnable onComplete) {
        // Checked only after a release. For example, with one use and one runnable, releaseUse
        // leaves counts 0 and 1 and does nothing, and the following releaseRunnable reaches 0 and
        // 0 and runs onComplete.
        if (usageCount == 0 && runnableCount == 0) {
            onComplete.run();
        }
    }
    
    private SourceType load(final ClassLoader loader, final String urlString, final InputStream stream) {
        SourceType sourceType = null;
        final FXMLLoader fxmlLoader = new FXMLLoader();
        // The reference's class loader is set so that classes named in the FXML, and the type
        // object built from it, resolve against that loader.
        fxmlLoader.setClassLoader(loader);
        try {
            sourceType = ((AbstractSource) fxmlLoader.load(stream)).createTypeObject(loader);
        }
        catch (final Exception ex) {
            // Any load or cast failure is logged with the URL and then rethrown as
            // IllegalArgumentException.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "fxml load error: {0}: {1}", new Object[]{urlString, ex});
            throw new IllegalArgumentException("fxmlURL", ex);
        }
        return sourceType;
    }
}
