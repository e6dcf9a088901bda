/*
 * Expands "RaptorIcons." macros to a res:/ path for an image, looking up the key in the image
 * bundle and putting the bundle's package path in front of the value.
 */
package oracle.dbtools.raptor.macros;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.ide.extension.ElementContext;
import javax.ide.extension.spi.ExtensionLogRecord;

import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.ide.extension.macros.ExtensionMacroByPrefix;

public class RaptorIconsExtensionMacro extends ExtensionMacroByPrefix
{
    private static final String PREFIX = "RaptorIcons.";
        
	public RaptorIconsExtensionMacro()
	{
		super();
	}

	@Override
	public String expandMacro(String expr, ElementContext elementContext)
	{
		String result = null;
		String key = expr.substring(PREFIX.length());
		try
		{
			// A bundle value of "x.png" gives "res:/oracle/dbtools/raptor/images/x.png".
			result = "res:/"+RaptorImagesArb.class.getPackage().getName().replace('.', '/')+"/"+RaptorImagesArb.getString(key);
		}
		catch(Exception ex)
		{
			// A failed lookup is logged against the element, and the macro expands to null.
			LogRecord logRecord = new ExtensionLogRecord(elementContext,
														 Level.SEVERE,
														 "An exception occurred retrieving OracleIcons." + key);
			logRecord.setThrown(ex);
			elementContext.getLogger().log(logRecord);
		}
		return result;
	}

	@Override
	public String getPrefix()
	{
		return PREFIX;
	}
}
