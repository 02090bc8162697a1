/*
 * Stand-in for the minezo knowledge-base library, which no registry serves: only the members that
 * XSD2OWL and XSD2Mustache call, backed by Apache Jena.
 */
package minezo.rdf;

import org.apache.jena.graph.NodeFactory;

public class URINode extends RdfNode {

	public URINode(String uri) {
		super(NodeFactory.createURI(uri));
	}
}
