/*
 * Stand-in for the minezo knowledge-base library, which no registry serves: only the members that
 * XSD2OWL and XSD2Mustache call, backed by Apache Jena.
 */
package minezo.rdf;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;

/**
 * A blank node; the no-argument constructor makes a new one.
 */
public class AnonNode extends RdfNode {

	public AnonNode() {
		super(NodeFactory.createBlankNode());
	}

	AnonNode(Node node) {
		super(node);
	}
}
