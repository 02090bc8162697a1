/*
 * Builds ontologies once from two schemas with XSD2OWL, writes them with their catalogs, then
 * loads them back with Jena and checks single triples. The order run also imports address.xsd and
 * a missing schema. The variants run goes to its own subfolder and catalog, because several of its
 * schemas share file names. The shared models and the captured error text are static, filled in
 * the @BeforeAll method and only read by the tests.
 */
package minezo.integration.xml.xsd.owl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import javax.xml.catalog.Catalog;
import javax.xml.catalog.CatalogFeatures;
import javax.xml.catalog.CatalogManager;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.RDFList;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.ResourceFactory;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.vocabulary.OWL;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;
import org.apache.jena.vocabulary.XSD;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs XSD2OWL once on order.xsd, which imports address.xsd and a missing schema, and once on
 * variants.xsd, and reads the written files back.
 */
class XSD2OWLTest {

	/**
	 * MAPS is the namespace of the properties that link an XSD item to the OWL term made from it.
	 */
	static final String O = "urn:example:order#", A = "urn:example:address#", V = "urn:example:variants#", MAPS = "http://ontologies.vendor.example/xsdRML.swd#";

	@TempDir
	static Path out;
	static Model order, address, variants;
	static String errors;
	static Catalog variantsCatalog;

	@BeforeAll
	static void writeOntologies() throws Exception {
		// Standard error is captured so that the report of the missing import can be checked.
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true));
		try {
			XSD2OWL xsd2owl = new XSD2OWL("urn:example");
			xsd2owl.parseSchema(new File("src/test/resources/xsd/order.xsd"));
			xsd2owl.serialize(out.toFile());
			xsd2owl.writeCatalog(out.resolve("catalog.xml").toFile());

			// A new XSD2OWL keeps the variants output apart from the order output.
			xsd2owl = new XSD2OWL("urn:example");
			xsd2owl.parseSchema(new File("src/test/resources/variants/variants.xsd"));
			xsd2owl.serialize(Files.createDirectories(out.resolve("variants")).toFile());
			xsd2owl.writeCatalog(out.resolve("variants/catalog.xml").toFile());
		} finally {
			System.setErr(err);
		}
		errors = captured.toString();
		// The order and address files are found by their written names. The variants ontology is
		// found through its catalog, because its schemas share file names.
		order = RDFDataMgr.loadModel(out.resolve("order.xsd.owl").toString(), Lang.RDFXML);
		address = RDFDataMgr.loadModel(out.resolve("address.xsd.owl").toString(), Lang.RDFXML);
		variantsCatalog = CatalogManager.catalog(CatalogFeatures.defaults(), out.resolve("variants/catalog.xml").toUri());
		variants = RDFDataMgr.loadModel(variantsCatalog.matchURI("urn:example:variants"), Lang.RDFXML);
	}

	static Resource r(String uri) {
		return ResourceFactory.createResource(uri);
	}

	static Property p(String uri) {
		return ResourceFactory.createProperty(uri);
	}

	@Test
	void writesAnOntologyPerSchemaAndACatalogThatResolvesThem() {
		Catalog catalog = CatalogManager.catalog(CatalogFeatures.defaults(), out.resolve("catalog.xml").toUri());
		// Comparing paths rather than URI strings makes the check independent of how the URI is
		// spelled.
		assertEquals(out.resolve("order.xsd.owl"), Paths.get(URI.create(catalog.matchURI("urn:example:order"))));
		assertEquals(out.resolve("address.xsd.owl"), Paths.get(URI.create(catalog.matchURI("urn:example:address"))));

		assertTrue(order.contains(r("urn:example:order"), RDF.type, OWL.Ontology));
		assertTrue(order.contains(r("urn:example:order"), OWL.imports, r("urn:example:address")));
		assertTrue(order.contains(r(O + "Order"), RDF.type, OWL.Class));
		assertTrue(order.contains(r(O + "Order"), RDFS.comment, "A customer order."));
		// The element is linked to its class by mapsToClass and keeps its XSD name as an xsd:name
		// literal.
		assertTrue(order.contains(r(O + "order"), p(MAPS + "mapsToClass"), r(O + "Order")));
		assertTrue(order.contains(r(O + "order"), p(XSD.getURI() + "name"), "order"));
		assertTrue(order.contains(r(O + "shipTo"), RDF.type, OWL.ObjectProperty));
		assertTrue(order.contains(r(O + "shipTo"), RDFS.range, r(A + "AddressType")));
		assertTrue(order.contains(r(O + "shipTo"), p(MAPS + "mapsToObjectProperty"), r(O + "shipTo")));
		assertTrue(order.contains(r(O + "quantity"), RDFS.domain, r(O + "Item")));
		// A type extension becomes rdfs:subClassOf its base type's class.
		assertTrue(address.contains(r(A + "InternationalAddressType"), RDFS.subClassOf, r(A + "AddressType")));
		assertTrue(address.contains(r(A + "street"), RDF.type, OWL.DatatypeProperty));
		assertTrue(address.contains(r(A + "street"), p(MAPS + "mapsToDatatypeProperty"), r(A + "street")));
	}

	@Test
	void aPropertyOfTwoClassesGetsOneUnionDomain() {
		// name is declared in both Order and Item, yet it gets exactly one domain, a node whose
		// owl:unionOf list holds both classes.
		assertEquals(1, order.listObjectsOfProperty(r(O + "name"), RDFS.domain).toList().size());
		Resource domain = order.getProperty(r(O + "name"), RDFS.domain).getResource();
		RDFList members = domain.getPropertyResourceValue(OWL.unionOf).as(RDFList.class);
		assertEquals(Set.of(r(O + "Order"), r(O + "Item")), new HashSet<>(members.asJavaList()));
	}

	@Test
	void onlyElementsThatMayRepeatAreNotFunctional() {
		assertTrue(order.contains(r(O + "shipTo"), RDF.type, OWL.FunctionalProperty));
		assertTrue(order.contains(r(O + "sku"), RDF.type, OWL.FunctionalProperty));
		// item may repeat in the schema, so unlike shipTo and sku it is not functional.
		assertFalse(order.contains(r(O + "item"), RDF.type, OWL.FunctionalProperty));
	}

	@Test
	void aSimpleTypeRangeFollowsItsRestrictionsDownToTheBuiltInType() {
		assertTrue(order.contains(r(O + "sku"), RDFS.range, XSD.xstring));
		// digit is a restriction of int, so its range is the built-in xsd:int.
		assertTrue(variants.contains(r(V + "digit"), RDFS.range, XSD.xint));
	}

	@Test
	void aListOrATypeOfAnImportWithoutLocationGivesAPropertyWithoutRange() {
		assertTrue(variants.contains(r(V + "tags"), RDF.type, OWL.DatatypeProperty));
		// There is no rdfs:range triple at all, while the property itself is still declared.
		assertFalse(variants.contains(r(V + "tags"), RDFS.range));
		assertTrue(variants.contains(r(V + "code"), RDFS.domain, r(V + "contactType")));
		assertFalse(variants.contains(r(V + "code"), RDFS.range));
	}

	@Test
	void schemasOfTheSameFileNameGetAnOntologyFileEach() {
		Model other = RDFDataMgr.loadModel(variantsCatalog.matchURI("urn:example:other"), Lang.RDFXML);
		assertTrue(other.contains(r("urn:example:other"), RDF.type, OWL.Ontology));
		Model importedAddress = RDFDataMgr.loadModel(variantsCatalog.matchURI("urn:example:address"), Lang.RDFXML);
		assertTrue(importedAddress.contains(r("urn:example:address"), RDF.type, OWL.Ontology));
		// variants imports exactly these two ontologies, each loaded from its own file through the
		// catalog.
		assertEquals(Set.of(r("urn:example:address"), r("urn:example:other")), variants.listObjectsOfProperty(r("urn:example:variants"), OWL.imports).toSet());
	}

	@Test
	void aTypeIsFoundAndNamedByItsOwnNameEvenBesideAnElementOfThatNameOrWithAnId() {
		assertTrue(variants.contains(r(V + "contactType"), RDF.type, OWL.Class));
		assertTrue(variants.contains(r(V + "SupplierType"), RDFS.subClassOf, r(V + "contactType")));
		// price takes its range from the type Price, which is found by the type's name and not
		// confused with an element of the same name.
		assertTrue(variants.contains(r(V + "price"), RDFS.range, r(V + "Price")));
	}

	@Test
	void theAttributesOfAnExtensionAreMapped() {
		assertTrue(variants.contains(r(V + "vat"), RDFS.domain, r(V + "SupplierType")));
		// Attributes added by an extension get the extending type's class as their domain.
		assertTrue(variants.contains(r(V + "currency"), RDFS.domain, r(V + "Price")));
	}

	@Test
	void aMissingImportIsReportedAndLeftOut() {
		assertTrue(errors.contains("Could not import missing.xsd"), errors);
		// Only the address import remains, so the missing schema was left out of owl:imports as
		// well as reported.
		assertEquals(1, order.listObjectsOfProperty(r("urn:example:order"), OWL.imports).toList().size());
	}
}
