/*
 * Stand-in for the minezo knowledge-base library, which no registry serves: only the members that
 * XSD2OWL and XSD2Mustache call, backed by Apache Jena.
 */
package minezo.rdf;

import org.apache.jena.graph.Node;

/**
 * A URI, blank or literal node. Equality goes by the Jena node.
 */
public abstract class RdfNode {

	private final Node node;

	protected RdfNode(Node node) {
		this.node = node;
	}

	public Node asJenaNode() {
		return node;
	}

	public static RdfNode of(Node node) {
		if (node.isURI()) {
			return new URINode(node.getURI());
		}
		return node.isBlank() ? new AnonNode(node) : new LiteralNode(node);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof RdfNode && node.equals(((RdfNode) other).node);
	}

	@Override
	public int hashCode() {
		return node.hashCode();
	}

	/**
	 * The bare URI, the blank node's label or the literal's lexical form.
	 */
	@Override
	public String toString() {
		return node.isURI() ? node.getURI() : node.isBlank() ? node.getBlankNodeLabel() : node.getLiteralLexicalForm();
	}
}
