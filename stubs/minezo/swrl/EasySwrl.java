/*
 * Stand-in for the minezo knowledge-base library, which no registry serves: only the members that
 * XSD2OWL and XSD2Mustache call, backed by Apache Jena.
 */
package minezo.swrl;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.sparql.core.Var;

import minezo.Variable;
import minezo.rdf.LiteralNode;
import minezo.rdf.RdfNode;
import minezo.rdf.URINode;

public class EasySwrl {

	public static URINode dataProp(String uri) {
		return new URINode(uri);
	}

	public static URINode objProp(String uri) {
		return new URINode(uri);
	}

	public static LiteralNode stringLit(String value) {
		return new LiteralNode.Plain(value);
	}

	/**
	 * subject and object are each a Variable or an RdfNode.
	 */
	public static Triple atom(URINode predicate, Object subject, Object object) {
		return Triple.create(term(subject), predicate.asJenaNode(), term(object));
	}

	private static Node term(Object term) {
		return term instanceof Variable ? Var.alloc(((Variable) term).getName()) : ((RdfNode) term).asJenaNode();
	}
}
