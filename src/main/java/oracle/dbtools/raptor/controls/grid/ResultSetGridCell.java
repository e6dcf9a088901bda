package oracle.dbtools.raptor.controls.grid;

public class ResultSetGridCell extends DBGridCell {
    /**
     * Default ResultSetGridCell
     */
	public ResultSetGridCell() {
        super();
    }
    
	/**
	 * Get a ResultSetGridCell with the given backing store and display value.
	 * 
	 * @param value
	 * @param display
	 */
    public ResultSetGridCell(Object value, String display) {
        super(value, display);
    }
    /**
     * Override of DBGridCell.computeDisplayValue in case there is no connection.
     * If the connection is null we just substitute the cachedDisplayValue.
     */
    @Override
    protected String computeDisplayValue(int colNum) {
      // Without a connection the cached display string is returned and colNum is ignored.
      if(getConnection()!=null){
          return super.computeDisplayValue(colNum);
      }else{
          return getCachedDisplayValue();
      }
    }
}
