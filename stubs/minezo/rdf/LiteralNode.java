/*
 * Stand-in for the minezo knowledge-base library, which no registry serves: only the members that
 * XSD2OWL and XSD2Mustache call, backed by Apache Jena.
 */
package minezo.rdf;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;

public class LiteralNode extends RdfNode {

	LiteralNode(Node node) {
		super(node);
	}

	/**
	 * A plain string literal, with or without a language tag.
	 */
	public static class Plain extends LiteralNode {

		public Plain(String value) {
			super(NodeFactory.createLiteralString(value));
		}

		public Plain(String value, String lang) {
			super(NodeFactory.createLiteralLang(value, lang));
		}
	}
}
