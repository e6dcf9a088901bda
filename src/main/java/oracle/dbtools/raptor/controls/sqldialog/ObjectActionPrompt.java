/*
 * Builds prompt descriptions from the prompt child elements of an XML node, and writes a prompt
 * back out as XML. getPrompts walks the node's children and hands each prompt element to the
 * private constructor. The constructor copies the label, value and default child texts and the
 * attribute values into the inherited setters. toXML appends the element to a caller's buffer.
 */
package oracle.dbtools.raptor.controls.sqldialog;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.metadata.AbstractObjectActionPrompt;
import oracle.dbtools.raptor.utils.XLIFFHelper;
import oracle.dbtools.raptor.utils.XMLHelper;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ObjectActionPrompt extends AbstractObjectActionPrompt {

	public ObjectActionPrompt(){
		
	}
	
	
	private ObjectActionPrompt(Node n,XLIFFHelper helper){

		// A node not named prompt, in any letter case, leaves every field unset. getPrompts only
		// passes nodes whose name is exactly prompt.
		if(n.getNodeName().equalsIgnoreCase("prompt")){ //$NON-NLS-1$

			this.setPrompt(XMLHelper.getNodeValue(n, "label")); //$NON-NLS-1$
			this.setValue(XMLHelper.getNodeValue(n, "value"));

			this.setDefault(XMLHelper.getNodeValue(n, "default")); //$NON-NLS-1$

			this.setType(XMLHelper.getAttributeNode(n, "type"));
			this.setRequired(XMLHelper.getAttributeNode(n, "required"));
			// Any readonly value other than true, ignoring case, parses to false.
			this.setReadOnly(Boolean.parseBoolean(XMLHelper.getAttributeNode(n, "readonly"))); //$NON-NLS-1$
			this.setValidator(XMLHelper.getAttributeNode(n, "validator"));

			this.setReload(XMLHelper.getAttributeNode(n, "reload"));
			
			this.setDataType(XMLHelper.getAttributeNode(n, "datatype")); //$NON-NLS-1$
			this.setTypeAttribute(XMLHelper.getAttributeNode(n, "type_attrib")); //$NON-NLS-1$
			// The translation replaces the label after it has been read. With a helper, the stored
			// prompt is therefore the translated text.
			if (helper != null) {
	        	this.setPrompt(helper.getTranslation(getPrompt()));
			}			
		}
		
	}
	
	public static List<ObjectActionPrompt> getPrompts(Node a,XLIFFHelper helper){
		
		List<ObjectActionPrompt> ap = new ArrayList<ObjectActionPrompt>();
		NodeList nl = a.getChildNodes();
		
		for(int i=0;i < nl.getLength(); i++){
			Node nlc = nl.item(i);
			if(nlc.getNodeName().equals("prompt"))//$NON-NLS-1$
				ap.add(new ObjectActionPrompt(nlc,helper));
		}
		return ap;
	}
	
	public String toXML(){
		final StringBuffer bf = new StringBuffer();
		toXML(bf);
		return bf.toString();
	}
	
	/**
	 * Appends rather than returns, so several prompts can share one buffer. The type, required and
	 * label parts are always written. The reload, validator, default and value parts are skipped
	 * when null. The label, default and value texts are wrapped in CDATA.
	 */
	public void toXML(StringBuffer bf){
		bf.append("<prompt type=\"" + getType() + "\" ");//$NON-NLS-1$ //$NON-NLS-2$
		if(getReload() != null)
			bf.append("reload=\"" + getReload() + "\" ");//$NON-NLS-1$ //$NON-NLS-2$
		
		bf.append("required=\"" + isRequired() + "\" ");//$NON-NLS-1$ //$NON-NLS-2$
		
		if(getValidator() != null)
			bf.append("validator=\"" + getValidator() + "\" ");//$NON-NLS-1$ //$NON-NLS-2$
		
		bf.append(">");//$NON-NLS-1$
		
		bf.append("	<label><![CDATA[" + getPrompt() + "]]></label>");//$NON-NLS-1$ //$NON-NLS-2$
		
		if(getDefault()!= null)
			bf.append("	<default><![CDATA[" + getDefault() + "]]></default>");//$NON-NLS-1$ //$NON-NLS-2$
		
		if(getValue() != null)
		bf.append("	<value><![CDATA["+getValue() + "]]></value>   ");//$NON-NLS-1$ //$NON-NLS-2$ 

		bf.append("	</prompt>"); //$NON-NLS-1$
		
	}
}
