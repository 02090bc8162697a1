/*
 * Stand-in for the minezo knowledge-base library, which no registry serves: only the members that
 * XSD2OWL and XSD2Mustache call, backed by Apache Jena.
 */
package minezo.w3onts;

import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;

import minezo.Individual;
import minezo.KnowledgeBase;
import minezo.rdf.AnonNode;
import minezo.rdf.PropertyValues;
import minezo.rdf.RdfNode;
import minezo.rdf.URINode;

public class Rdf {

	private final KnowledgeBase model;

	public Rdf(KnowledgeBase model) {
		this.model = model;
	}

	public List assertList(AnonNode node) {
		List list = new List(model, node);
		list.assertType(new URINode(List.TYPE));
		return list;
	}

	public static class List extends Individual {

		public static final String TYPE = RDF.List.getURI();

		public List(KnowledgeBase model, RdfNode node) {
			super(model, node);
		}

		public static List nil(KnowledgeBase model) {
			return new List(model, new URINode(RDF.nil.getURI()));
		}

		public void setRest(List rest) {
			getModel().setFunctionalObjectPropertyValue(getResource(), RDF.rest.getURI(), rest.getResource());
		}
	}

	public static class Property extends Individual {

		public static final String TYPE = RDF.Property.getURI();

		public Property(KnowledgeBase model, RdfNode node) {
			super(model, node);
		}

		public PropertyValues<Rdfs.RdfsClass> getDomain() {
			return new PropertyValues<>(this, RDFS.domain.getURI(), Rdfs.RdfsClass.class);
		}

		public PropertyValues<Rdfs.RdfsClass> getRange() {
			return new PropertyValues<>(this, RDFS.range.getURI(), Rdfs.RdfsClass.class);
		}
	}
}
