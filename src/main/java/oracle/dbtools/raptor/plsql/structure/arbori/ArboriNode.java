/*
 * An IDE text node for Arbori files that differs from TextNode only in showing the ARBORI icon
 * from RaptorImagesArb.
 */
package oracle.dbtools.raptor.plsql.structure.arbori;

import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.ide.model.TextNode;

public class ArboriNode extends TextNode
{
  public ArboriNode()
  {
    super();
  }

  public ArboriNode(URL url)
  {
    super(url);
  }

  @Override
  public Icon getIcon()
  {
    return RaptorImagesArb.getIcon("ARBORI");
  }
}
