// Stand-in for the maker's charting library (not used here): a plain Swing chart that draws the series it is given as bars, lines, areas or pies.
package oracle.dss.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

import oracle.dss.dataView.ComponentHandle;
import oracle.dss.dataView.DataComponentHandle;
import oracle.dss.dataView.LocalXMLDataSource;
import oracle.dss.dataView.ViewMouseEvent;
import oracle.dss.dataView.ViewMouseListener;
import oracle.dss.dataView.managers.ViewFormat;

/**
 * Data: rows of {group, series, value} (setTabularData); each distinct group is a column along the
 * category axis, each distinct series a row drawn in its own colour. Graph types: 24-30 horizontal
 * bars, 31-35 areas, 41-47 and 97-98 lines, 55-58 and 93-94 pies, anything else vertical bars.
 */
public class Graph extends JComponent
{
  /** Tool tip bits (setMarkerTooltipType). */
  public static final int MTT_VALUES = 1;
  public static final int MTT_CUMULATIVE = 2;
  public static final int MTT_PERCENT = 4;
  public static final int MTT_TEXT = 8;

  private static final int BAR = 17;

  private int graphType = BAR;
  private String stylePath;
  private int seriesEffect;
  private boolean threeDEffect;
  private int seriesObjectCount;
  private int markerTooltipType;
  private boolean dataRowShownAsASeries = true;
  private Dimension imageSize;
  private int scaleFontSizeForGIF;
  private CustomToolTipCallback toolTipCallback;
  private final List<ViewMouseListener> viewMouseListeners = new ArrayList<>();
  private final List<ReferenceObject> referenceObjects = new ArrayList<>();

  private GraphTitle title;
  private BaseGraphTitle subtitle;
  private BaseGraphTitle footnote;
  private BaseGraphTitle o1Title;
  private BaseGraphTitle y1Title;
  private BaseGraphTitle y2Title;
  private LegendArea legendArea;
  private GraphText legendText;
  private MarkerText markerText;
  private TickLabel o1TickLabel;
  private TickLabel y1TickLabel;
  private TickLabel y2TickLabel;
  private Axis o1Axis;
  private Axis x1Axis;
  private Axis y1Axis;
  private Axis y2Axis;
  private MajorTick o1MajorTick;
  private MajorTick x1MajorTick;
  private MajorTick y1MajorTick;
  private MajorTick y2MajorTick;
  private BaseLine y1BaseLine;
  private BaseLine y2BaseLine;
  private PlotArea plotArea;
  private Slice slice;
  private SliceLabel sliceLabel;
  private Series series;

  private List<Object> groups = new ArrayList<>();
  private List<Object> seriesLabels = new ArrayList<>();
  private Object[][] values = new Object[0][0];
  private ComponentHandle selected;

  public Graph()
  {
    resetToDefault(0);
    setOpaque(true);
    setBackground(Color.WHITE);
    setPreferredSize(new Dimension(400, 300));
    ToolTipManager.sharedInstance().registerComponent(this);
    MouseAdapter mouse = new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        selected = handleAt(e.getX(), e.getY());
        repaint();
        fire(e, 0);
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
        fire(e, 1);
      }

      @Override
      public void mouseClicked(MouseEvent e)
      {
        fire(e, 2);
      }

      @Override
      public void mouseEntered(MouseEvent e)
      {
        fire(e, 3);
      }

      @Override
      public void mouseExited(MouseEvent e)
      {
        fire(e, 4);
      }
    };
    addMouseListener(mouse);
  }

  /** Sets every property back to its default; the data stays. */
  public void resetToDefault(int what)
  {
    title = new GraphTitle();
    subtitle = new BaseGraphTitle();
    subtitle.setVisible(false);
    footnote = new BaseGraphTitle();
    footnote.setVisible(false);
    o1Title = new BaseGraphTitle();
    o1Title.setVisible(false);
    y1Title = new BaseGraphTitle();
    y1Title.setVisible(false);
    y2Title = new BaseGraphTitle();
    y2Title.setVisible(false);
    title.getGraphFont().setGraphFontSize(14);
    title.getGraphFont().setGraphFontStyle(GraphFont.BOLD);
    legendArea = new LegendArea();
    legendText = new GraphText();
    markerText = new MarkerText();
    markerText.setVisible(false);
    o1TickLabel = new TickLabel();
    y1TickLabel = new TickLabel();
    y2TickLabel = new TickLabel();
    o1Axis = new Axis();
    x1Axis = new Axis();
    y1Axis = new Axis();
    y2Axis = new Axis();
    o1MajorTick = new MajorTick(0);
    x1MajorTick = new MajorTick(6);
    y1MajorTick = new MajorTick(5);
    y2MajorTick = new MajorTick(6);
    y1BaseLine = new BaseLine();
    y2BaseLine = new BaseLine();
    plotArea = new PlotArea();
    slice = new Slice();
    sliceLabel = new SliceLabel();
    series = new Series(this);
    seriesObjectCount = 12;
    markerTooltipType = MTT_TEXT | MTT_VALUES;
    seriesEffect = 0;
    threeDEffect = false;
    stylePath = null;
    referenceObjects.clear();
    repaint();
  }

  // ---- data ----

  /** rows: {group, series, value} each; returns whether the chart now has data to show. */
  public boolean setTabularData(List<Object[]> rows)
  {
    List<Object> g = new ArrayList<>();
    List<Object> s = new ArrayList<>();
    for (Object[] row : rows)
    {
      Object group = dataRowShownAsASeries ? row[0] : row[1];
      Object ser = dataRowShownAsASeries ? row[1] : row[0];
      if (!g.contains(group))
      {
        g.add(group);
      }
      if (!s.contains(ser))
      {
        s.add(ser);
      }
    }
    Object[][] v = new Object[s.size()][g.size()];
    for (Object[] row : rows)
    {
      Object group = dataRowShownAsASeries ? row[0] : row[1];
      Object ser = dataRowShownAsASeries ? row[1] : row[0];
      v[s.indexOf(ser)][g.indexOf(group)] = row[2];
    }
    groups = g;
    seriesLabels = s;
    values = v;
    selected = null;
    repaint();
    return !rows.isEmpty();
  }

  public void setDataRowShownAsASeries(boolean rowsAreSeries)
  {
    dataRowShownAsASeries = rowsAreSeries;
  }

  public LocalXMLDataSource getDataSource()
  {
    return new LocalXMLDataSource(groups, seriesLabels, values);
  }

  public ComponentHandle getSelectedObject()
  {
    return selected;
  }

  // ---- properties ----

  public int getGraphType()
  {
    return graphType;
  }

  public void setGraphType(int graphType)
  {
    this.graphType = graphType;
    repaint();
  }

  public String getStylePath()
  {
    return stylePath;
  }

  /** The style file is kept by name; the stand-in draws every style alike. */
  public void setStylePath(String stylePath)
  {
    this.stylePath = stylePath;
  }

  public int getSeriesEffect()
  {
    return seriesEffect;
  }

  public void setSeriesEffect(int seriesEffect)
  {
    this.seriesEffect = seriesEffect;
  }

  public boolean is3DEffect()
  {
    return threeDEffect;
  }

  /**
   * The setting is only kept here: nothing in this stub's drawing reads it, so bars, lines, areas
   * and pies always come out flat. The library's Graph draws them with depth when the 3D effect is
   * on.
   */
  public void set3DEffect(Boolean threeDEffect)
  {
    this.threeDEffect = Boolean.TRUE.equals(threeDEffect);
  }

  public int getSeriesObjectCount()
  {
    return seriesObjectCount;
  }

  public void setSeriesObjectCount(Integer count)
  {
    seriesObjectCount = count == null ? 0 : count;
  }

  public int getMarkerTooltipType()
  {
    return markerTooltipType;
  }

  public void setMarkerTooltipType(int type)
  {
    markerTooltipType = type;
  }

  public void setCustomToolTipCallback(CustomToolTipCallback callback)
  {
    toolTipCallback = callback;
  }

  public void addViewMouseListener(ViewMouseListener listener)
  {
    viewMouseListeners.add(listener);
  }

  /** The component that receives the chart's mouse events: the chart itself. */
  public Component getThickPFJ()
  {
    return this;
  }

  public GraphTitle getTitle()
  {
    return title;
  }

  public BaseGraphTitle getSubtitle()
  {
    return subtitle;
  }

  public BaseGraphTitle getFootnote()
  {
    return footnote;
  }

  public BaseGraphTitle getO1Title()
  {
    return o1Title;
  }

  public BaseGraphTitle getY1Title()
  {
    return y1Title;
  }

  public BaseGraphTitle getY2Title()
  {
    return y2Title;
  }

  public LegendArea getLegendArea()
  {
    return legendArea;
  }

  public GraphText getLegendText()
  {
    return legendText;
  }

  public MarkerText getMarkerText()
  {
    return markerText;
  }

  public TickLabel getO1TickLabel()
  {
    return o1TickLabel;
  }

  public TickLabel getY1TickLabel()
  {
    return y1TickLabel;
  }

  public TickLabel getY2TickLabel()
  {
    return y2TickLabel;
  }

  public Axis getO1Axis()
  {
    return o1Axis;
  }

  public Axis getX1Axis()
  {
    return x1Axis;
  }

  public Axis getY1Axis()
  {
    return y1Axis;
  }

  public Axis getY2Axis()
  {
    return y2Axis;
  }

  public MajorTick getO1MajorTick()
  {
    return o1MajorTick;
  }

  public MajorTick getX1MajorTick()
  {
    return x1MajorTick;
  }

  public MajorTick getY1MajorTick()
  {
    return y1MajorTick;
  }

  public MajorTick getY2MajorTick()
  {
    return y2MajorTick;
  }

  public BaseLine getY1BaseLine()
  {
    return y1BaseLine;
  }

  public BaseLine getY2BaseLine()
  {
    return y2BaseLine;
  }

  public PlotArea getPlotArea()
  {
    return plotArea;
  }

  public Slice getSlice()
  {
    return slice;
  }

  public SliceLabel getSliceLabel()
  {
    return sliceLabel;
  }

  public Series getSeries()
  {
    return series;
  }

  public ReferenceObject createReferenceObject()
  {
    ReferenceObject ref = new ReferenceObject();
    referenceObjects.add(ref);
    return ref;
  }

  /** The reference objects with the given association, in the order they were created. */
  public List<ReferenceObject> getReferenceObjects(int association)
  {
    List<ReferenceObject> found = new ArrayList<>();
    for (ReferenceObject ref : referenceObjects)
    {
      if (ref.getAssociation() == association)
      {
        found.add(ref);
      }
    }
    return found;
  }

  public void destroyReferenceObjects(int association)
  {
    referenceObjects.removeIf(ref -> ref.getAssociation() == association);
  }

  // ---- image export ----

  public void setImageSize(Dimension size)
  {
    imageSize = size;
  }

  public void setScaleFontSizeForGIF(int scale)
  {
    scaleFontSizeForGIF = scale;
  }

  /** Writes the chart at the image size (else its own size) as PNG. */
  public void exportToPNG(OutputStream out) throws IOException
  {
    Dimension size = imageSize != null ? imageSize : getWidth() > 0 ? getSize() : getPreferredSize();
    BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, size.width, size.height);
    draw(g, size.width, size.height);
    g.dispose();
    ImageIO.write(image, "png", out);
    out.flush();
  }

  /** type: the kind of map (ignored); one ImagemapComponent per data item, placed as on the exported image. */
  public Enumeration<ImagemapComponent> getImagemapEnumeration(int type)
  {
    Dimension size = imageSize != null ? imageSize : getSize();
    List<ImagemapComponent> parts = new ArrayList<>();
    for (Item item : layout(size.width, size.height, null))
    {
      parts.add(new ImagemapComponent(new DataComponentHandle(item.series, item.group), item.shape));
    }
    return Collections.enumeration(parts);
  }

  // ---- drawing ----

  @Override
  protected void paintComponent(Graphics g)
  {
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    draw((Graphics2D) g.create(), getWidth(), getHeight());
  }

  @Override
  public String getToolTipText(MouseEvent e)
  {
    for (Item item : layout(getWidth(), getHeight(), null))
    {
      if (item.shape.contains(e.getX(), e.getY()))
      {
        StringBuilder text = new StringBuilder();
        if ((markerTooltipType & MTT_TEXT) != 0)
        {
          text.append("Series: ").append(seriesLabels.get(item.series)).append('\n');
          text.append("Group: ").append(groups.get(item.group)).append('\n');
        }
        if ((markerTooltipType & MTT_VALUES) != 0)
        {
          text.append("Value: ").append(values[item.series][item.group]).append('\n');
        }
        if ((markerTooltipType & MTT_CUMULATIVE) != 0)
        {
          double sum = 0;
          for (int s = 0; s <= item.series; s++)
          {
            sum += number(values[s][item.group]);
          }
          text.append("Cumulative: ").append(format(sum)).append('\n');
        }
        if ((markerTooltipType & MTT_PERCENT) != 0 && isPie())
        {
          text.append("Percent: ").append(Math.round(100 * item.fraction)).append("%\n");
        }
        String tip = text.toString().trim();
        DataComponentHandle handle = new DataComponentHandle(item.series, item.group);
        tip = toolTipCallback != null ? toolTipCallback.getToolTipText(tip, handle) : tip;
        return tip == null || tip.isEmpty() ? null : "<html>" + tip.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>";
      }
    }
    return null;
  }

  private ComponentHandle handleAt(int x, int y)
  {
    for (Item item : layout(getWidth(), getHeight(), null))
    {
      if (item.shape.contains(x, y))
      {
        return new DataComponentHandle(item.series, item.group);
      }
    }
    return null;
  }

  private void fire(MouseEvent e, int kind)
  {
    ViewMouseEvent event = new ViewMouseEvent(this, e, selected);
    for (ViewMouseListener l : new ArrayList<>(viewMouseListeners))
    {
      switch (kind)
      {
        case 0: l.mousePressed(event); break;
        case 1: l.mouseReleased(event); break;
        case 2: l.mouseClicked(event); break;
        case 3: l.mouseEntered(event); break;
        default: l.mouseExited(event); break;
      }
    }
  }

  private boolean isPie()
  {
    return (graphType >= 55 && graphType <= 58) || graphType == 93 || graphType == 94;
  }

  private boolean isHorizontal()
  {
    return graphType >= 24 && graphType <= 30;
  }

  private boolean isLine()
  {
    return (graphType >= 41 && graphType <= 47) || graphType == 97 || graphType == 98 || (graphType >= 2 && graphType <= 6);
  }

  private boolean isArea()
  {
    return graphType >= 31 && graphType <= 35;
  }

  private static double number(Object value)
  {
    if (value instanceof Number)
    {
      return ((Number) value).doubleValue();
    }
    try
    {
      return value == null ? 0 : Double.parseDouble(value.toString().trim());
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  private String format(double v)
  {
    return y1Axis.getViewFormat().format(v);
  }

  /** A drawn data item: where it is, its series and group, and (pies) its share. */
  private static final class Item
  {
    final Shape shape;
    final int series;
    final int group;
    final double fraction;

    Item(Shape shape, int series, int group, double fraction)
    {
      this.shape = shape;
      this.series = series;
      this.group = group;
      this.fraction = fraction;
    }
  }

  /** Lays out the chart in a w x h box; draws it too when g is given. */
  private List<Item> layout(int w, int h, Graphics2D g)
  {
    List<Item> items = new ArrayList<>();
    int top = 8;
    int bottom = h - 8;
    top = drawTitle(g, title, w, top, true);
    top = drawTitle(g, subtitle, w, top, true);
    bottom = drawTitle(g, footnote, w, bottom, false);
    int ns = seriesLabels.size();
    int ng = groups.size();
    // legend: one swatch per series (per group for pies, whose slices are the groups)
    List<Object> legend = isPie() ? groups : seriesLabels;
    if (legendArea.isVisible() && !legend.isEmpty())
    {
      FontMetrics fm = getFontMetrics(legendText.getGraphFont().toFont());
      int lh = fm.getHeight() + 4;
      bottom -= lh;
      if (g != null)
      {
        int width = 0;
        for (Object o : legend)
        {
          width += 20 + fm.stringWidth(String.valueOf(o));
        }
        int x = Math.max(4, (w - width) / 2);
        g.setFont(legendText.getGraphFont().toFont());
        for (int i = 0; i < legend.size(); i++)
        {
          g.setColor(series.drawColor(i));
          g.fillRect(x, bottom + 4, 10, 10);
          g.setColor(legendText.getGraphFont().getGraphFontColor());
          g.drawString(String.valueOf(legend.get(i)), x + 14, bottom + 4 + fm.getAscent() - 1);
          x += 20 + fm.stringWidth(String.valueOf(legend.get(i)));
        }
      }
    }
    if (ns == 0 || ng == 0)
    {
      return items;
    }
    if (isPie())
    {
      int cols = ns;
      int cell = Math.max(1, Math.min((w - 16) / cols, bottom - top - 8));
      for (int s = 0; s < ns; s++)
      {
        double total = 0;
        for (int gr = 0; gr < ng; gr++)
        {
          total += Math.abs(number(values[s][gr]));
        }
        int x0 = 8 + s * ((w - 16) / cols) + ((w - 16) / cols - cell) / 2;
        double start = 90;
        for (int gr = 0; gr < ng; gr++)
        {
          double fraction = total == 0 ? 0 : Math.abs(number(values[s][gr])) / total;
          Arc2D arc = new Arc2D.Double(x0 + 4, top + 4, cell - 8, cell - 8, start, -360 * fraction, Arc2D.PIE);
          items.add(new Item(arc, s, gr, fraction));
          if (g != null)
          {
            g.setColor(series.drawColor(gr));
            g.fill(arc);
            g.setColor(Color.WHITE);
            g.draw(arc);
          }
          start -= 360 * fraction;
        }
      }
      return items;
    }
    // value range
    double min = 0;
    double max = 0;
    for (Object[] row : values)
    {
      for (Object v : row)
      {
        min = Math.min(min, number(v));
        max = Math.max(max, number(v));
      }
    }
    if (!y1Axis.isAxisMinAutoScaled())
    {
      min = y1Axis.getAxisMinValue();
    }
    if (!y1Axis.isAxisMaxAutoScaled())
    {
      max = y1Axis.getAxisMaxValue();
    }
    if (max <= min)
    {
      max = min + 1;
    }
    // a round step of about a fifth of the range; automatic ends fall on steps
    double raw = (max - min) / 5;
    double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
    double n = raw / magnitude;
    double step = (n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * magnitude;
    if (y1Axis.isAxisMaxAutoScaled())
    {
      max = Math.ceil(max / step) * step;
    }
    if (y1Axis.isAxisMinAutoScaled())
    {
      min = Math.floor(min / step) * step;
    }
    if (!y1Axis.isMajorTickStepAutomatic() && y1Axis.getMajorTickStep() > 0)
    {
      step = y1Axis.getMajorTickStep();
    }
    boolean horizontal = isHorizontal();
    FontMetrics fm = getFontMetrics(y1TickLabel.getGraphFont().toFont());
    int labelWidth = Math.max(fm.stringWidth(format(max)), fm.stringWidth(format(min)));
    if (horizontal)
    {
      FontMetrics gm = getFontMetrics(o1TickLabel.getGraphFont().toFont());
      labelWidth = 0;
      for (Object o : groups)
      {
        labelWidth = Math.max(labelWidth, gm.stringWidth(String.valueOf(o)));
      }
    }
    int left = 8 + labelWidth + 6;
    int right = w - 12 - (horizontal ? fm.stringWidth(format(max)) / 2 : 0);
    int plotBottom = bottom - fm.getHeight() - 6;
    Rectangle plot = new Rectangle(left, top + 4, Math.max(1, right - left), Math.max(1, plotBottom - top - 4));
    if (g != null)
    {
      if (!plotArea.isFillTransparent())
      {
        g.setColor(plotArea.getFillColor());
        g.fill(plot);
      }
      g.setColor(plotArea.isBorderTransparent() ? Color.LIGHT_GRAY : plotArea.getBorderColor());
      g.draw(plot);
      // value axis ticks and labels
      g.setFont(y1TickLabel.getGraphFont().toFont());
      for (double v = min; v <= max + step / 1000; v += step)
      {
        double f = (v - min) / (max - min);
        g.setColor(y1TickLabel.getGraphFont().getGraphFontColor());
        String label = format(v);
        if (horizontal)
        {
          int x = plot.x + (int) (f * plot.width);
          g.drawLine(x, plot.y + plot.height, x, plot.y + plot.height + 3);
          g.drawString(label, x - fm.stringWidth(label) / 2, plot.y + plot.height + fm.getAscent() + 4);
        }
        else
        {
          int y = plot.y + plot.height - (int) (f * plot.height);
          if (y1MajorTick.getTickStyle() == 5)
          {
            g.setColor(y1MajorTick.getLineColor());
            g.drawLine(plot.x, y, plot.x + plot.width, y);
            g.setColor(y1TickLabel.getGraphFont().getGraphFontColor());
          }
          g.drawString(label, plot.x - 4 - fm.stringWidth(label), y + fm.getAscent() / 2);
        }
      }
    }
    double slot = (double) (horizontal ? plot.height : plot.width) / ng;
    for (int gr = 0; gr < ng; gr++)
    {
      if (g != null && o1TickLabel.isVisible())
      {
        g.setFont(o1TickLabel.getGraphFont().toFont());
        g.setColor(o1TickLabel.getGraphFont().getGraphFontColor());
        String label = String.valueOf(groups.get(gr));
        FontMetrics gm = g.getFontMetrics();
        if (horizontal)
        {
          g.drawString(label, plot.x - 6 - gm.stringWidth(label), plot.y + (int) (slot * gr + slot / 2) + gm.getAscent() / 2);
        }
        else
        {
          int x = plot.x + (int) (slot * gr + slot / 2) - gm.stringWidth(label) / 2;
          g.drawString(label, x, plot.y + plot.height + gm.getAscent() + 2);
        }
      }
    }
    double zero = (Math.max(min, Math.min(0, max)) - min) / (max - min);
    if (isLine() || isArea())
    {
      for (int s = 0; s < ns; s++)
      {
        Polygon line = new Polygon();
        for (int gr = 0; gr < ng; gr++)
        {
          double f = (number(values[s][gr]) - min) / (max - min);
          int x = plot.x + (int) (slot * gr + slot / 2);
          int y = plot.y + plot.height - (int) (f * plot.height);
          line.addPoint(x, y);
          items.add(new Item(new Rectangle(x - 4, y - 4, 9, 9), s, gr, 0));
        }
        if (g != null)
        {
          g.setColor(series.drawColor(s));
          if (isArea())
          {
            Polygon area = new Polygon(line.xpoints, line.ypoints, line.npoints);
            int base = plot.y + plot.height - (int) (zero * plot.height);
            area.addPoint(line.xpoints[line.npoints - 1], base);
            area.addPoint(line.xpoints[0], base);
            g.fill(area);
          }
          else
          {
            g.setStroke(new BasicStroke(2));
            g.drawPolyline(line.xpoints, line.ypoints, line.npoints);
            for (int i = 0; i < line.npoints; i++)
            {
              g.fillRect(line.xpoints[i] - 3, line.ypoints[i] - 3, 7, 7);
            }
          }
        }
      }
      return items;
    }
    // bars, clustered by group
    double bar = slot * 0.8 / ns;
    for (int gr = 0; gr < ng; gr++)
    {
      for (int s = 0; s < ns; s++)
      {
        double f = (number(values[s][gr]) - min) / (max - min);
        double lo = Math.min(f, zero);
        double hi = Math.max(f, zero);
        int offset = (int) (slot * gr + slot * 0.1 + bar * s);
        Rectangle r = horizontal
          ? new Rectangle(plot.x + (int) (lo * plot.width), plot.y + offset, Math.max(1, (int) ((hi - lo) * plot.width)), Math.max(1, (int) bar))
          : new Rectangle(plot.x + offset, plot.y + plot.height - (int) (hi * plot.height), Math.max(1, (int) bar),
                          Math.max(1, (int) ((hi - lo) * plot.height)));
        items.add(new Item(r, s, gr, 0));
        if (g != null)
        {
          g.setColor(series.drawColor(s));
          g.fill(r);
          if (selected instanceof DataComponentHandle && ((DataComponentHandle) selected).getSeries() == s
              && ((DataComponentHandle) selected).getGroup() == gr)
          {
            g.setColor(Color.BLACK);
            g.draw(r);
          }
          if (markerText.isVisible())
          {
            g.setFont(markerText.getGraphFont().toFont());
            g.setColor(markerText.getGraphFont().getGraphFontColor());
            g.drawString(markerText.getViewFormat(1).format(number(values[s][gr])), r.x, r.y - 2);
          }
        }
      }
    }
    return items;
  }

  private void draw(Graphics2D g, int w, int h)
  {
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    layout(w, h, g);
    g.dispose();
  }

  /** Draws a title at y (downwards from the top, or upwards from the bottom) and returns the next free y. */
  private int drawTitle(Graphics2D g, BaseGraphTitle t, int w, int y, boolean fromTop)
  {
    if (!t.isVisible() || t.getText().isEmpty())
    {
      return y;
    }
    FontMetrics fm = getFontMetrics(t.getGraphFont().toFont());
    int height = fm.getHeight();
    if (g != null)
    {
      g.setFont(t.getGraphFont().toFont());
      g.setColor(t.getGraphFont().getGraphFontColor());
      int width = fm.stringWidth(t.getText());
      int x = t.getHorizontalAlignment() == SwingConstants.LEFT ? 8
              : t.getHorizontalAlignment() == SwingConstants.RIGHT ? w - 8 - width : (w - width) / 2;
      g.drawString(t.getText(), x, fromTop ? y + fm.getAscent() : y - fm.getDescent());
    }
    return fromTop ? y + height + 2 : y - height - 2;
  }

  // ---- the parts of a chart ----

  /** An axis: its line and its scale. */
  public static class Axis
  {
    private Color lineColor = Color.GRAY;
    private int lineWidth = 1;
    private boolean axisMinAutoScaled = true;
    private boolean axisMaxAutoScaled = true;
    private double axisMinValue;
    private double axisMaxValue = 100;
    private boolean majorTickStepAutomatic = true;
    private double majorTickStep = 10;
    private boolean scaledLogarithmic;
    private double logarithmicBase = 10;
    private final ViewFormat viewFormat = new ViewFormat();

    public Color getLineColor()
    {
      return lineColor;
    }

    public void setLineColor(Color lineColor)
    {
      this.lineColor = lineColor;
    }

    public int getLineWidth()
    {
      return lineWidth;
    }

    public void setLineWidth(int lineWidth)
    {
      this.lineWidth = lineWidth;
    }

    public boolean isAxisMinAutoScaled()
    {
      return axisMinAutoScaled;
    }

    public void setAxisMinAutoScaled(boolean auto)
    {
      axisMinAutoScaled = auto;
    }

    public boolean isAxisMaxAutoScaled()
    {
      return axisMaxAutoScaled;
    }

    public void setAxisMaxAutoScaled(boolean auto)
    {
      axisMaxAutoScaled = auto;
    }

    public double getAxisMinValue()
    {
      return axisMinValue;
    }

    public void setAxisMinValue(double value)
    {
      axisMinValue = value;
    }

    public double getAxisMaxValue()
    {
      return axisMaxValue;
    }

    public void setAxisMaxValue(double value)
    {
      axisMaxValue = value;
    }

    public boolean isMajorTickStepAutomatic()
    {
      return majorTickStepAutomatic;
    }

    public void setMajorTickStepAutomatic(boolean auto)
    {
      majorTickStepAutomatic = auto;
    }

    public double getMajorTickStep()
    {
      return majorTickStep;
    }

    public void setMajorTickStep(double step)
    {
      majorTickStep = step;
    }

    public boolean isScaledLogarithmic()
    {
      return scaledLogarithmic;
    }

    /**
     * The flag is only stored, and so is the logarithmic base. This stub's layout always maps
     * values to the axis linearly, while the library's Graph lays the axis out on a logarithmic
     * scale when the flag is set.
     */
    public void setScaledLogarithmic(boolean logarithmic)
    {
      scaledLogarithmic = logarithmic;
    }

    public double getLogarithmicBase()
    {
      return logarithmicBase;
    }

    public void setLogarithmicBase(double base)
    {
      logarithmicBase = base;
    }

    public ViewFormat getViewFormat()
    {
      return viewFormat;
    }
  }

  /** The major tick marks (grid lines) of an axis. */
  public static class MajorTick
  {
    private Color lineColor = Color.LIGHT_GRAY;
    private int lineWidth = 1;
    /** 0 automatic, 5 grid lines across the plot, 6 none. */
    private int tickStyle;

    MajorTick(int tickStyle)
    {
      this.tickStyle = tickStyle;
    }

    public Color getLineColor()
    {
      return lineColor;
    }

    public void setLineColor(Color lineColor)
    {
      this.lineColor = lineColor;
    }

    public int getLineWidth()
    {
      return lineWidth;
    }

    public void setLineWidth(int lineWidth)
    {
      this.lineWidth = lineWidth;
    }

    public int getTickStyle()
    {
      return tickStyle;
    }

    public void setTickStyle(int tickStyle)
    {
      this.tickStyle = tickStyle;
    }
  }

  /** The labels along an axis. */
  public static class TickLabel extends GraphText
  {
    private int textRotation;
    private int automaticRotation = 2;
    private int tickLabelSkipMode = 1;
    private int tickLabelSkipCount;
    private int tickLabelSkipFirst;

    public int getTextRotation()
    {
      return textRotation;
    }

    public void setTextRotation(int degrees)
    {
      textRotation = degrees;
    }

    public int getAutomaticRotation()
    {
      return automaticRotation;
    }

    public void setAutomaticRotation(int rotation)
    {
      automaticRotation = rotation;
    }

    public int getTickLabelSkipMode()
    {
      return tickLabelSkipMode;
    }

    public void setTickLabelSkipMode(int mode)
    {
      tickLabelSkipMode = mode;
    }

    public int getTickLabelSkipCount()
    {
      return tickLabelSkipCount;
    }

    public void setTickLabelSkipCount(Integer count)
    {
      tickLabelSkipCount = count == null ? 0 : count;
    }

    public int getTickLabelSkipFirst()
    {
      return tickLabelSkipFirst;
    }

    public void setTickLabelSkipFirst(Integer first)
    {
      tickLabelSkipFirst = first == null ? 0 : first;
    }
  }

  /** The value labels on the data items. */
  public static class MarkerText extends GraphText
  {
    private int markerTextPlace = 1;
    private final ViewFormat viewFormat = new ViewFormat();

    public int getMarkerTextPlace()
    {
      return markerTextPlace;
    }

    public void setMarkerTextPlace(int place)
    {
      markerTextPlace = place;
    }

    /** index: which value's format (1: the data value). */
    public ViewFormat getViewFormat(int index)
    {
      return viewFormat;
    }
  }

  /** The labels of pie slices. */
  public static class SliceLabel extends GraphText
  {
    private int textType;

    public int getTextType()
    {
      return textType;
    }

    public void setTextType(int textType)
    {
      this.textType = textType;
    }
  }

  /** Where pie slice labels go. */
  public static class Slice
  {
    private int labelPosition = 1;

    public int getLabelPosition()
    {
      return labelPosition;
    }

    public void setLabelPosition(int labelPosition)
    {
      this.labelPosition = labelPosition;
    }
  }

  /** The value from which bars rise. */
  public static class BaseLine
  {
    private double value;

    public double getValue()
    {
      return value;
    }

    public void setValue(Double value)
    {
      this.value = value == null ? 0 : value;
    }
  }

  /** The area behind the data: its fill and border. */
  public static class PlotArea
  {
    private boolean visible = true;
    private Color fillColor = Color.WHITE;
    private boolean fillTransparent;
    private Color borderColor = Color.GRAY;
    private boolean borderTransparent;

    public boolean isVisible()
    {
      return visible;
    }

    public void setVisible(boolean visible)
    {
      this.visible = visible;
    }

    public Color getFillColor()
    {
      return fillColor;
    }

    public void setFillColor(Color fillColor)
    {
      this.fillColor = fillColor;
    }

    public boolean isFillTransparent()
    {
      return fillTransparent;
    }

    public void setFillTransparent(Boolean transparent)
    {
      fillTransparent = Boolean.TRUE.equals(transparent);
    }

    public Color getBorderColor()
    {
      return borderColor;
    }

    public void setBorderColor(Color borderColor)
    {
      this.borderColor = borderColor;
    }

    public boolean isBorderTransparent()
    {
      return borderTransparent;
    }

    public void setBorderTransparent(Boolean transparent)
    {
      borderTransparent = Boolean.TRUE.equals(transparent);
    }
  }
}
