package oracle.ide.net;
import java.net.URL;
public class URLChooser extends javax.swing.JPanel
{
  public URLChooser(URL[] urls, URL url) {}
}
