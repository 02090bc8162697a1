/*
 * Exposes a set of XSD elements to an IXsdVisitor through accept.
 */
package minezo.integration.xml.xsd;

public interface IXsdElements {
	public void accept(IXsdVisitor visitor);
}
