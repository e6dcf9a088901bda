/*
 * Turns a folder type string into a Swing label with text and an icon. It builds the resource keys
 * by replacing spaces with underscores and adding a suffix.
 */
package oracle.dbtools.raptor.ddl;

import javax.swing.Icon;
import javax.swing.JLabel;

import oracle.dbtools.raptor.ddl.DDLTypes;

public final class DDLTypesHelper
{
	public static JLabel getFolderLabel( String folderType)
	{
		JLabel lbl = new JLabel();
		lbl.setText( DDLTypes.getFolderName( folderType ));
		lbl.setIcon( getFolderIcon( folderType ));
		
		return lbl;
	}
	
	public static Icon getFolderIcon( String folderType )
	{
		// "PACKAGE BODY" becomes "PACKAGE_BODY_FOLDER_ICON". A null folderType throws
		// NullPointerException.
		return DDLResources.getIcon(folderType.replaceAll(" ","_") + "_FOLDER_ICON" );
	}
	
	public static String getLabel( String folderType )
	{
		return DDLResources.getString(folderType.replaceAll(" ","_") + "_LABEL" );
	}
}
