/*
 * Stand-in for the minezo knowledge-base library, which no registry serves: only the members that
 * XSD2OWL and XSD2Mustache call, backed by Apache Jena.
 */
package minezo.w3onts;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.jena.vocabulary.OWL;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;

import minezo.Individual;
import minezo.KnowledgeBase;
import minezo.Variable;
import minezo.rdf.LiteralNode;
import minezo.rdf.PropertyValues;
import minezo.rdf.RdfNode;
import minezo.rdf.URINode;
import minezo.swrl.EasySwrl;
import minezo.swrl.SwrlQuery;

/**
 * The assertX methods add the rdf:type and return the typed view.
 */
public class Owl {

	private final KnowledgeBase model;

	public Owl(KnowledgeBase model) {
		this.model = model;
	}

	public KnowledgeBase getModel() {
		return model;
	}

	private <T extends Individual> T asserted(T view, String type) {
		view.assertType(new URINode(type));
		return view;
	}

	public Ontology assertOntology(String uri) {
		return asserted(new Ontology(model, new URINode(uri)), Ontology.TYPE);
	}

	public Class assertClass(String uri) {
		return assertClass(new URINode(uri));
	}

	public Class assertClass(RdfNode node) {
		return asserted(new Class(model, node), Class.TYPE);
	}

	/**
	 * A view of the URI; nothing is asserted.
	 */
	public Class newClass(String uri) {
		return new Class(model, new URINode(uri));
	}

	public ObjectProperty assertObjectProperty(String uri) {
		return asserted(new ObjectProperty(model, new URINode(uri)), ObjectProperty.TYPE);
	}

	public DatatypeProperty assertDatatypeProperty(String uri) {
		return asserted(new DatatypeProperty(model, new URINode(uri)), DatatypeProperty.TYPE);
	}

	public void assertFunctionalProperty(Individual property) {
		property.assertType(new URINode(OWL.FunctionalProperty.getURI()));
	}

	public List<ObjectProperty> allObjectProperty() {
		Variable p = new Variable("p");
		SwrlQuery query = new SwrlQuery();
		query.add(EasySwrl.atom(EasySwrl.objProp(RDF.type.getURI()), p, new URINode(ObjectProperty.TYPE)));
		return model.query(Arrays.asList(p), query).stream().map(row -> new ObjectProperty(model, row.get(p))).collect(Collectors.toList());
	}

	public static class Ontology extends Individual {

		public static final String TYPE = OWL.Ontology.getURI();

		public Ontology(KnowledgeBase model, RdfNode node) {
			super(model, node);
		}

		public PropertyValues<Ontology> getImports() {
			return new PropertyValues<>(this, OWL.imports.getURI(), Ontology.class);
		}
	}

	public static class Class extends Individual {

		public static final String TYPE = OWL.Class.getURI();

		public Class(KnowledgeBase model, RdfNode node) {
			super(model, node);
		}

		public PropertyValues<Rdfs.RdfsClass> getSubClassOf() {
			return new PropertyValues<>(this, RDFS.subClassOf.getURI(), Rdfs.RdfsClass.class);
		}

		public PropertyValues<Rdf.List> getUnionOf() {
			return new PropertyValues<>(this, OWL.unionOf.getURI(), Rdf.List.class);
		}

		public Rdfs.RdfsClass asRdfsClass() {
			return new Rdfs.RdfsClass(getModel(), getResource());
		}
	}

	public static class ObjectProperty extends Individual {

		public static final String TYPE = OWL.ObjectProperty.getURI();

		public ObjectProperty(KnowledgeBase model, RdfNode node) {
			super(model, node);
		}

		public Rdf.Property asProperty() {
			return new Rdf.Property(getModel(), getResource());
		}
	}

	public static class DatatypeProperty extends Individual {

		public static final String TYPE = OWL.DatatypeProperty.getURI();

		public DatatypeProperty(KnowledgeBase model, RdfNode node) {
			super(model, node);
		}

		public Rdf.Property asProperty() {
			return new Rdf.Property(getModel(), getResource());
		}
	}

	public static class Thing extends Individual {

		public static final String TYPE = OWL.Thing.getURI();

		public Thing(Individual individual) {
			super(individual.getModel(), individual.getResource());
		}

		public PropertyValues<LiteralNode> getComment() {
			return new PropertyValues<>(this, RDFS.comment.getURI(), LiteralNode.class);
		}
	}
}
