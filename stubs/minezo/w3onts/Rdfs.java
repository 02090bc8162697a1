/*
 * Stand-in for the minezo knowledge-base library, which no registry serves: only the members that
 * XSD2OWL and XSD2Mustache call, backed by Apache Jena.
 */
package minezo.w3onts;

import org.apache.jena.vocabulary.OWL;
import org.apache.jena.vocabulary.RDFS;

import minezo.Individual;
import minezo.KnowledgeBase;
import minezo.rdf.PropertyValues;
import minezo.rdf.RdfNode;
import minezo.rdf.URINode;

public class Rdfs {

	private final KnowledgeBase model;

	public Rdfs(KnowledgeBase model) {
		this.model = model;
	}

	/**
	 * A view of the URI; nothing is asserted.
	 */
	public RdfsClass newRdfsClass(String uri) {
		return new RdfsClass(model, new URINode(uri));
	}

	public static class RdfsClass extends Individual {

		public static final String TYPE = RDFS.Class.getURI();

		public RdfsClass(KnowledgeBase model, RdfNode node) {
			super(model, node);
		}

		public PropertyValues<Rdf.List> getUnionOf() {
			return new PropertyValues<>(this, OWL.unionOf.getURI(), Rdf.List.class);
		}

		public Owl.Class asClass() {
			return new Owl.Class(getModel(), getResource());
		}
	}
}
