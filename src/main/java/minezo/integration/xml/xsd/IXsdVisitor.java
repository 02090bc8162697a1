/*
 * Receives XsdElement nodes from IXsdElements.accept; both visitors here walk sub-elements
 * themselves.
 */
package minezo.integration.xml.xsd;

public interface IXsdVisitor {
	
	public void visitElement(XsdElement element);

}
