package oracle.dbtools.javafx.scene;

import java.io.File;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.Parent;
import javafx.scene.Scene;

/**
 * Makes the scenes of the embedded JavaFX views. A scene carries the user's stylesheet when there
 * is one: the file beside the IDE configuration file ({@code ide.conf}) named with ".css".
 */
public final class SceneFactory {

    private SceneFactory() {
    }

    public static Scene createScene(Parent root) {
        Scene scene = new Scene(root);
        String conf = System.getProperty("ide.conf");
        if (conf != null) {
            File css = new File(conf.replace(".conf", ".css"));
            if (css.canRead()) {
                try {
                    scene.getStylesheets().add(css.toURI().toURL().toExternalForm());
                } catch (MalformedURLException e) {
                    Logger.getLogger(SceneFactory.class.getName()).log(Level.WARNING, css.toString(), e);
                }
            }
        }
        return scene;
    }
}
