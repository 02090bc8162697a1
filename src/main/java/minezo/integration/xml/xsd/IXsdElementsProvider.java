/*
 * Gives callers a plain list of XsdElement nodes without going through a visitor.
 */
package minezo.integration.xml.xsd;

import java.util.List;

public interface IXsdElementsProvider {
	public List<XsdElement> getElements();
}
