/*
 * Stand-in for the minezo knowledge-base library, which no registry serves: only the members that
 * XSD2OWL and XSD2Mustache call, backed by Apache Jena.
 */
package minezo;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.catalog.Catalog;
import javax.xml.catalog.CatalogFeatures;
import javax.xml.catalog.CatalogManager;

import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.graph.compose.MultiUnion;
import org.apache.jena.query.Query;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.sparql.core.Var;
import org.apache.jena.sparql.exec.QueryExec;
import org.apache.jena.sparql.graph.GraphFactory;
import org.apache.jena.sparql.syntax.ElementTriplesBlock;
import org.apache.jena.vocabulary.OWL;

import minezo.rdf.RdfNode;
import minezo.swrl.SwrlQuery;

/**
 * One Jena graph per ontology URI. Reads see all of them; writes go to the write store's graph.
 */
public class KnowledgeBase {

	private final String catalog;
	private Catalog resolver;
	private final Map<String, Graph> stores = new LinkedHashMap<>();
	private final MultiUnion all = new MultiUnion();
	private final Graph writeStore;

	/**
	 * A URI that starts with "rdfstore:" is a new empty store. Any other is resolved through the
	 * OASIS catalog file (a URI that it does not map is read as a location) and read as RDF/XML,
	 * its owl:imports too. The second argument is not used by this stand-in.
	 */
	public KnowledgeBase(String catalog, String ignored, List<String> ontologies, String writeStore, FastConfig config) {
		this.catalog = catalog;
		ontologies.forEach(this::load);
		load(writeStore);
		this.writeStore = stores.get(writeStore);
	}

	private void load(String uri) {
		if (stores.containsKey(uri)) {
			return;
		}
		Graph graph = GraphFactory.createDefaultGraph();
		stores.put(uri, graph);
		all.addGraph(graph);
		if (!uri.startsWith("rdfstore:")) {
			RDFDataMgr.read(graph, resolve(uri), Lang.RDFXML);
			graph.find(Node.ANY, OWL.imports.asNode(), Node.ANY).toList().forEach(t -> load(t.getObject().getURI()));
		}
	}

	/**
	 * The catalog file is only read once a URI must be resolved through it.
	 */
	private String resolve(String uri) {
		if (resolver == null) {
			resolver = CatalogManager.catalog(CatalogFeatures.defaults(), new File(catalog).toURI());
		}
		String location = resolver.matchURI(uri);
		return location != null ? location : uri;
	}

	public List<RdfNode> getObjectPropertyValues(RdfNode subject, String predicate) {
		return all.find(subject.asJenaNode(), NodeFactory.createURI(predicate), Node.ANY).mapWith(t -> RdfNode.of(t.getObject())).toList().stream().distinct()
				.collect(Collectors.toList());
	}

	public void addObjectPropertyValue(RdfNode subject, String predicate, RdfNode value) {
		writeStore.add(Triple.create(subject.asJenaNode(), NodeFactory.createURI(predicate), value.asJenaNode()));
	}

	public void removePropertyValues(RdfNode subject, String predicate) {
		writeStore.remove(subject.asJenaNode(), NodeFactory.createURI(predicate), Node.ANY);
	}

	public void setFunctionalObjectPropertyValue(RdfNode subject, String predicate, RdfNode value) {
		removePropertyValues(subject, predicate);
		addObjectPropertyValue(subject, predicate, value);
	}

	public void setFunctionalDatatypePropertyValue(RdfNode subject, String predicate, RdfNode value) {
		setFunctionalObjectPropertyValue(subject, predicate, value);
	}

	/**
	 * Every binding of the variables that satisfies all the atoms of the query at once.
	 */
	public List<Map<Variable, RdfNode>> query(List<Variable> variables, SwrlQuery swrlQuery) {
		Query query = new Query();
		query.setQuerySelectType();
		ElementTriplesBlock pattern = new ElementTriplesBlock();
		swrlQuery.forEach(pattern::addTriple);
		query.setQueryPattern(pattern);
		variables.forEach(v -> query.addResultVar(v.getName()));
		List<Map<Variable, RdfNode>> result = new ArrayList<>();
		QueryExec.graph(all).query(query).select().forEachRemaining(binding -> {
			Map<Variable, RdfNode> row = new HashMap<>();
			variables.forEach(v -> row.put(v, RdfNode.of(binding.get(Var.alloc(v.getName())))));
			result.add(row);
		});
		return result;
	}

	public RdfDataStore getRdfDataStore(String uri) {
		return new RdfDataStore(stores.get(uri));
	}

	public static class RdfDataStore {

		private final Graph graph;

		RdfDataStore(Graph graph) {
			this.graph = graph;
		}

		/**
		 * RDF/XML with absolute URIs only; the namespace is written without a prefix.
		 */
		public void writeAsXML(PrintWriter out, String namespace) {
			Model model = ModelFactory.createModelForGraph(graph);
			model.setNsPrefix("", namespace);
			model.write(out, "RDF/XML");
		}
	}
}
