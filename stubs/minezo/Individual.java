/*
 * Stand-in for the minezo knowledge-base library, which no registry serves: only the members that
 * XSD2OWL and XSD2Mustache call, backed by Apache Jena.
 */
package minezo;

import org.apache.jena.vocabulary.RDF;

import minezo.rdf.RdfNode;
import minezo.rdf.URINode;

/**
 * A node of a knowledge base. Views of it (Owl.Class, Rdf.List, ...) are subclasses that declare
 * their rdf:type as TYPE. Equality goes by node, whatever the view.
 */
public class Individual {

	private final KnowledgeBase model;
	private final RdfNode resource;

	public Individual(KnowledgeBase model, RdfNode resource) {
		this.model = model;
		this.resource = resource;
	}

	public KnowledgeBase getModel() {
		return model;
	}

	public RdfNode getResource() {
		return resource;
	}

	public void assertType(URINode type) {
		model.addObjectPropertyValue(resource, RDF.type.getURI(), type);
	}

	/**
	 * Whether the node has the rdf:type that the view class declares as TYPE.
	 */
	public boolean isMemberOf(Class<? extends Individual> view) {
		try {
			URINode type = new URINode((String) view.getField("TYPE").get(null));
			return model.getObjectPropertyValues(resource, RDF.type.getURI()).contains(type);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(view + " declares no TYPE", e);
		}
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Individual && resource.equals(((Individual) other).resource);
	}

	@Override
	public int hashCode() {
		return resource.hashCode();
	}

	@Override
	public String toString() {
		return resource.toString();
	}
}
