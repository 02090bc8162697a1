/*
 * Base node that holds the name and target namespace shared by elements and attributes.
 */
package minezo.integration.xml.xsd;

public class XsdNode {
	
	private String name;
	private String targetNamespace;
	
	public XsdNode(String name, String targetNamespace){
		this.name = name;
		// A null or empty namespace leaves the field null, so callers test only for null.
		if(targetNamespace != null && !targetNamespace.isEmpty()) {
			this.targetNamespace = targetNamespace;
		}
	}
	
	public String getTargetNamespace() {
		return this.targetNamespace;
	}
	
	public String getName() {
		return this.name;
	}

}
