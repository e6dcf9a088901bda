/*
 * Panel for editing chart settings, which live in a ChartPropertyManager created in the
 * constructor; getValues saves those settings to a string map and setValues loads them from one.
 * The ChartEditorPanel is built on the first setPanelManagerContext call, and the sub-panel
 * methods delegate to it, so that call must come first. A change of chart type is passed on to the
 * registered sub-panel listener.
 */
package oracle.dbtools.raptor.controls.display;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import oracle.dbtools.raptor.controls.display.chart.ChartEditorPanel;
import oracle.dbtools.raptor.controls.display.chart.ChartPropertyManager;
import oracle.dbtools.raptor.controls.display.chart.ChartPropertyManagerFactory;
import oracle.dbtools.raptor.controls.display.chart.PropertyEvent;
import oracle.dbtools.raptor.controls.display.chart.PropertyListener;
import oracle.dbtools.raptor.controls.display.chart.PropertyType;

public class DisplayChartDetails extends JPanel implements IDisplayDetailPanelManager{
    private ChartPropertyManager _propMgr;
	private ChartEditorPanel _chartEditor;
	private PropertyChangeListener _subPanelListener;

    public DisplayChartDetails()
    {
    	super();
    	setLayout(new GridBagLayout());
    	this._propMgr = ChartPropertyManagerFactory.createNew();
		// On a chart type change the sub-panel listener receives an event with no property name or
		// values. Its source is this anonymous PropertyListener, not the panel.
		this._propMgr.addPropertyListener(new PropertyListener() {
			@Override
			public void onChange(PropertyEvent event) {
				if (event.changed(PropertyType.TYPE)){
					if( _subPanelListener != null ){
						_subPanelListener.propertyChange(new PropertyChangeEvent(this, null, null, null));
					}
				}
			}});
    }

    @Override
    public Map<String,String> getValues()
    {
    	Map<String,String> map = new HashMap<String,String>();
 	    this._propMgr.save(map);
 	   return map;
    }


    @Override
    public void setValues(Map<String,String> map)
    {
		// A null or empty map leaves the current chart properties unchanged.
		if( map == null || map.isEmpty() ){
			return;
		}
        this._propMgr.load(map);
    }

	@Override
	public List<String> getSubPanels() {
		return this._chartEditor.getSubPanels();
	}
	
	@Override
	public String getSubPanelLabel(String subPanel){
		return this._chartEditor.getSubPanelLabel(subPanel);
	}

	@Override
	public void setSelectedSubPanel(String subPanel) {
		this._chartEditor.setSelectedSubPanel(subPanel);
	}

	@Override
	public void setSubPanelsListener(PropertyChangeListener listener) {
		this._subPanelListener = listener;
	}

	@Override
	public void setPanelManagerContext(IPanelManagerContext context) {
		// The editor is created only once. Contexts passed in later calls are ignored.
		if( this._chartEditor == null ){
	    	this._chartEditor = new ChartEditorPanel(this._propMgr,context);
	    	// The editor fills the whole panel in the single grid cell, with a 5-pixel inset on
	    	// each side.
	    	add(this._chartEditor, new GridBagConstraints(0, 0, 1, 1, 1.0d,1.0d, 
	    			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		}
	}

	@Override
	public void setDbName(String dbName) {
		if( this._propMgr != null ){
			this._propMgr.setDbName(dbName);
		}
	}

	@Override
	public void close() {
		// Closes the property manager and drops every reference. Only setDbName and close check
		// for null, so only they stay callable afterwards.
		if( this._propMgr != null ){
			this._propMgr.close();
		}
		this._chartEditor = null;
		this._propMgr = null;
		this._subPanelListener = null;
	}
}
