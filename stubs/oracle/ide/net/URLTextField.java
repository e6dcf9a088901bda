package oracle.ide.net;
public class URLTextField extends javax.swing.JPanel
{
  public URLTextField() {}
}
