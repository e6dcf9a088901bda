/*
 * Wraps a Graph in a gray-bordered panel; the 1x1 grid layout makes the graph fill the whole
 * panel.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import oracle.dss.graph.Graph;

class GraphPreviewPanel extends JPanel {

	GraphPreviewPanel(Graph graph) {
		super(new GridLayout(1,1));
		setBorder(new LineBorder(Color.GRAY));
		add(graph);
	}
}
