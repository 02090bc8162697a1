/*
 * Models one XSD element as a tree node that links up to its parent and down to its sub-elements.
 * It also carries attributes, a type string and simple, complex and mixed flags. The constructor
 * starts both lists empty, and callers fill them through addSubElements and addAttribute. The
 * getters hand back the live lists, so any change made through them shows in the element itself.
 */
package minezo.integration.xml.xsd;

import java.util.ArrayList;
import java.util.List;

public class XsdElement extends XsdNode {

	private List<XsdAttribute> attributes;
	private List<XsdElement> subElements;
	private String type;
	private boolean isSimpleType;
	private boolean isComplexType;
	private boolean isMixed;
	/**
	 * Null marks a top-level element, which is exactly what isTopLevel tests.
	 */
	private XsdElement parent;
	
	public XsdElement(String name, String targetNamespace, XsdElement parent, boolean isSimpleType, boolean isComplexType) {
		super(name, targetNamespace);
		this.parent = parent;
		this.isComplexType = isComplexType;
		this.isSimpleType = isSimpleType;
		this.attributes = new ArrayList<XsdAttribute>();
		this.subElements = new ArrayList<XsdElement>();
	}
	
	public boolean isTopLevel(){
		return this.parent == null;
	}
	
	public XsdElement getParent(){
		return this.parent;
	}
	
	public boolean isSimpleType() {
		return this.isSimpleType;
	}
	
	public boolean isComplexType() {
		return this.isComplexType;
	}

	public boolean isMixed() {
		return this.isMixed;
	}
	
	public void setMixed(boolean isMixed) {
		this.isMixed = isMixed;
	}
	
	public List<XsdElement> getSubElements() {
		return this.subElements;
	}

	public void addSubElements(XsdElement element) {
		this.subElements.add(element);
	}

	public List<XsdAttribute> getAttributes() {
		return this.attributes;
	}
	
	public void addAttribute(XsdAttribute attribute) {
		this.attributes.add(attribute);
	}
	
	public String getType(){
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
