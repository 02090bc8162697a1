/*
 * Stand-in for the minezo knowledge-base library, which no registry serves: only the members that
 * XSD2OWL and XSD2Mustache call, backed by Apache Jena.
 */
package minezo.rdf;

import java.util.ArrayList;
import java.util.List;

import org.apache.jena.vocabulary.RDF;

import minezo.KnowledgeBase;
import minezo.w3onts.Rdf;

public class RdfLists {

	/**
	 * The rdf:first values down the rdf:rest chain to rdf:nil, each as a T.
	 */
	public static <T> List<T> parseRdfObjectList(Rdf.List list, Class<T> type) {
		KnowledgeBase model = list.getModel();
		List<T> result = new ArrayList<>();
		RdfNode node = list.getResource();
		while (!node.asJenaNode().equals(RDF.nil.asNode())) {
			model.getObjectPropertyValues(node, RDF.first.getURI()).forEach(first -> result.add(PropertyValues.wrap(model, first, type)));
			List<RdfNode> rest = model.getObjectPropertyValues(node, RDF.rest.getURI());
			if (rest.isEmpty()) {
				break;
			}
			node = rest.get(0);
		}
		return result;
	}
}
