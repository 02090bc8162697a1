/*
 * Drives XSD2Mustache through its main method and checks the template text it writes into a
 * per-test temporary folder. One test first produces an ontology and catalog with XSD2OWL. The
 * others use a fixed invoice schema with a hand-written mapping ontology. Together the tests check
 * section placement, the namespace and code options, the default output place, and the usage
 * message printed when an argument is missing.
 */
package minezo.integration.xml.xsd.mustache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import minezo.integration.xml.xsd.owl.XSD2OWL;

class XSD2MustacheTest {

	/**
	 * MODEL is the namespace, ending in #, of the properties the invoice templates refer to.
	 * MAPPING is the ontology URI passed as the last argument.
	 */
	static final String INVOICE = "src/test/resources/mustache/invoice.xsd", MAPPING = "urn:example:mapping", MODEL = "urn:example:model#";

	/**
	 * JUnit gives each test its own new directory.
	 */
	@TempDir
	Path out;

	@Test
	void writesATemplateFromTheOntologyThatXSD2OWLWrote() throws Exception {
		XSD2OWL xsd2owl = new XSD2OWL("urn:example");
		xsd2owl.parseSchema(new File("src/test/resources/xsd/address.xsd"));
		xsd2owl.serialize(out.toFile());
		// The catalog lets main resolve the address ontology URI to the file that serialize just
		// wrote.
		xsd2owl.writeCatalog(out.resolve("catalog.xml").toFile());

		XSD2Mustache.main(new String[] { "--catalog", out.resolve("catalog.xml").toString(), "--xsd", "src/test/resources/xsd/address.xsd", "--output",
				out.toString(), "urn:example:address" });

		String a = "urn:example:address#";
		// The expected text is an import line, a blank line, and then a class-test section around
		// the address element, with each child element wrapped in its property section. The
		// template path is the xsd path resolved under the output folder with .mustache appended.
		assertEquals(String.join(System.lineSeparator(), "import <urn:example:address>.", "",
				"{{#is a <" + a + "Address>}}<address>",
				"    {{#<" + a + "street>}}<street>{{.}}</street>{{/<" + a + "street>}}",
				"    {{#<" + a + "city>}}<city>{{.}}</city>{{/<" + a + "city>}}",
				"    {{#<" + a + "country>}}<country>{{.}}</country>{{/<" + a + "country>}}",
				"</address>{{/is a <" + a + "Address>}}", ""),
				Files.readString(out.resolve("src/test/resources/xsd/address.xsd.mustache")));
	}

	/**
	 * invoice.xsd mapped through the hand-written mapping.owl, with the given options.
	 */
	String invoice(String... options) throws Exception {
		// Options go between the fixed arguments and the mapping URI, which must stay last.
		List<String> args = new ArrayList<>(Arrays.asList("--catalog", "src/test/resources/mustache/catalog.xml", "--xsd", INVOICE, "--output", out.toString()));
		args.addAll(Arrays.asList(options));
		args.add(MAPPING);
		XSD2Mustache.main(args.toArray(new String[0]));
		return Files.readString(out.resolve(INVOICE + ".mustache"));
	}

	@Test
	void aSingleElementOpensItsSectionInsideItsTagAndARepeatingOneAroundIt() throws Exception {
		String template = invoice("--namespace", MAPPING);
		// customer occurs once, so its section opens right after its start tag and closes just
		// before its end tag. line repeats, so its section wraps the whole tag.
		assertTrue(template.contains(">{{#<" + MODEL + "customer>}}" + System.lineSeparator()), template);
		assertTrue(template.contains("{{/<" + MODEL + "customer>}}" + System.lineSeparator() + "</customer>"), template);
		assertTrue(template.contains("{{#<" + MODEL + "line>}}<line>{{.}}</line>{{/<" + MODEL + "line>}}"), template);
	}

	@Test
	void anAttributeMappedToAnObjectPropertyShowsItsValueOrItsCode() throws Exception {
		String section = "{{#<" + MODEL + "country>}}country=\"%s\"{{/<" + MODEL + "country>}}";
		assertTrue(invoice("--namespace", MAPPING).contains(String.format(section, "{{.}}")));
		// With --code, the named property of the value is printed in place of the value itself.
		assertTrue(invoice("--namespace", MAPPING, "--code", MODEL + "code").contains(String.format(section, "{{" + MODEL + "code}}")));
	}

	@Test
	void anElementWithoutNamespaceIsFoundInTheNamespaceOptionOrElseByItsXsdName() throws Exception {
		// line has no xsd name in mapping.owl, so only the namespace option finds it.
		assertTrue(invoice("--namespace", MAPPING).contains("{{#<" + MODEL + "line>}}<line>"));
		// With no namespace option, elements are looked up by their xsd name. Because line has
		// none, it is written as a bare tag without a section.
		String byName = invoice();
		assertTrue(byName.contains("{{#is a <" + MODEL + "Invoice>}}<invoice>"), byName);
		assertTrue(byName.contains("<customer {{#<" + MODEL + "country>}}"), byName);
		assertTrue(byName.contains("    <line>{{.}}</line></invoice>"), byName);
	}

	@Test
	void withoutOutputTheTemplateIsWrittenUnderTheCurrentFolder() throws Exception {
		// No --output is given, so the xsd path is resolved against the working folder. Deleting
		// the file first makes the existence check prove that this run wrote it.
		Path template = Path.of("target/test-classes/mustache/invoice.xsd.mustache");
		Files.deleteIfExists(template);
		XSD2Mustache.main(new String[] { "--catalog", "src/test/resources/mustache/catalog.xml", "--xsd", "target/test-classes/mustache/invoice.xsd", MAPPING });
		assertTrue(Files.exists(template));
	}

	@Test
	void aMissingArgumentPrintsTheUsageAndWritesNothing() throws Exception {
		// Standard output is captured so the usage messages can be counted.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// The three calls leave out, in turn, the catalog, the xsd, and the ontology URI.
			XSD2Mustache.main(new String[] { "--xsd", INVOICE, "--output", out.toString(), MAPPING });
			XSD2Mustache.main(new String[] { "--catalog", "src/test/resources/mustache/catalog.xml", "--output", out.toString(), MAPPING });
			XSD2Mustache.main(new String[] { "--catalog", "src/test/resources/mustache/catalog.xml", "--xsd", INVOICE, "--output", out.toString() });
		} finally {
			System.setOut(stdout);
		}
		// The limit of -1 keeps trailing empty pieces, so the number of pieces minus one counts
		// the occurrences exactly. Three messages give four pieces, hence 3.
		assertEquals(3, printed.toString().split("Usage: ", -1).length - 1, printed.toString());
		// None of the failed calls wrote anything into the output folder.
		assertEquals(0, Files.list(out).count());
	}
}
