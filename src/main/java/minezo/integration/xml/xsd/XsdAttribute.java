/*
 * Models an XSD attribute as a named node in a namespace, with a type string that can be replaced
 * later. It also has an optional flag, which stays false unless the four-argument constructor sets
 * it.
 */
package minezo.integration.xml.xsd;

public class XsdAttribute extends XsdNode{
	
	private String type;
	private boolean isOptional = false;
	
	public XsdAttribute(String name, String type, String targetNamespace) {
		super(name, targetNamespace);
		this.type = type;
	}
	
	public XsdAttribute(String name, String type, String targetNamespace, boolean isOptional) {
		this(name, type, targetNamespace);
		this.isOptional = isOptional;
	}
	
	public String getType(){
		return this.type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

}
