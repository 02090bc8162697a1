/*
 * Collects the target namespaces of elements and attributes, running the whole walk in the
 * constructor over what accept passes in. visitElement recurses into sub-elements itself. The
 * HashSet drops duplicates but keeps null for nodes without a namespace, which XSD2Mustache
 * filters out.
 */
package minezo.integration.xml.xsd.mustache;

import java.util.HashSet;

import minezo.integration.xml.xsd.IXsdElements;
import minezo.integration.xml.xsd.IXsdVisitor;
import minezo.integration.xml.xsd.XsdAttribute;
import minezo.integration.xml.xsd.XsdElement;

public class XsdNamespacesProvider implements IXsdVisitor {

	private HashSet<String> namespaces;
	
	public XsdNamespacesProvider(IXsdElements elements) {
		this.namespaces = new HashSet<>();
		elements.accept(this);
	}

	@Override
	public void visitElement(XsdElement element) {
		namespaces.add(element.getTargetNamespace());
		for(XsdAttribute a: element.getAttributes()) {
			namespaces.add(a.getTargetNamespace());
		}
		for(XsdElement e: element.getSubElements()) {
			visitElement(e);
		}
	}
	
	public HashSet<String> getNamespaces() {
		return namespaces;
	}
}
