/*
 * Command-line tool that turns XSD files into Mustache templates whose sections follow mappings
 * from XSD names to ontology properties and classes in a KnowledgeBase. For each .xsd found,
 * process starts a fresh template, writes one import line per namespace, and then walks the
 * element trees through visitElement. serialize then writes that template and records its file
 * name. After all files are done, serializeTop can write one template that includes every recorded
 * file.
 */
package minezo.integration.xml.xsd.mustache;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import minezo.FastConfig;
import minezo.KnowledgeBase;
import minezo.Variable;
import minezo.integration.xml.xsd.IXsdElements;
import minezo.integration.xml.xsd.IXsdVisitor;
import minezo.integration.xml.xsd.XsdElement;
import minezo.integration.xml.xsd.XsdNode;
import minezo.integration.xml.xsd.xsom.XsomXsdProvider;
import minezo.rdf.URINode;
import minezo.swrl.EasySwrl;
import minezo.swrl.SwrlQuery;
import minezo.utils.ToolsUtils;

public class XSD2Mustache implements IXsdVisitor {

	private String newLine = System.getProperty("line.separator");
	/**
	 * Nesting depth of the element being written; visitSubElementsOf raises it around children,
	 * and appendText turns it into indentLevel * indentSize spaces.
	 */
	private int indentLevel = 0;
	private static final int indentSize = 4;

	public static String xsdNS = "http://www.w3.org/2001/XMLSchema";

	private String outputFolder;
	protected String code;
	protected String namespace;
	protected String separator;
	protected String top;
	
	protected KnowledgeBase knowledgeBase;

	/**
	 * Template of the XSD being processed; process replaces it, so getMustache and serialize see
	 * only the latest file.
	 */
	private StringBuilder mustacheTemplate;
	
	/**
	 * Every name passed to serialize, recorded before writing; serializeTop emits one include per
	 * entry, in HashSet iteration order.
	 */
	Set<String> allTemplates = new HashSet<>();

	public static void main(String[] args) throws IOException {
		new XSD2Mustache(args);
	}
	
	/**
	 * Arguments go into a mutable LinkedList so that options and --help can be removed; the usage
	 * text treats what is left as ontology URIs, and the first of them is also passed on its own.
	 */
	public XSD2Mustache(String[] args) throws IOException {
		List<String> params = new LinkedList<>(Arrays.asList(args));
		String catalog = ToolsUtils.getOptionWithParam("catalog", params);
		outputFolder = ToolsUtils.getOptionWithParam("output", params);
		if (outputFolder == null) {
			outputFolder = ".";
		}
		String xsd = ToolsUtils.getOptionWithParam("xsd", params);
		code = ToolsUtils.getOptionWithParam("code", params);
		namespace = ToolsUtils.getOptionWithParam("namespace", params);
		separator = ToolsUtils.getOptionWithParam("separator", params);
		// The separator joins a namespace and a local name in nodeMapsToPredicate, for example
		// namespace urn:x and element Person give urn:x#Person.
		if (separator == null) {
			separator = "#";
		}
		top = ToolsUtils.getOptionWithParam("top", params);
		
		boolean help = params.remove("--help");
		// Usage is printed and nothing is processed when --help is given, catalog or xsd is
		// missing, or no ontology URI remains.
		if (help || catalog == null || xsd == null || params.size() <= 0) {
			System.out.println("Usage: XSD2MustacheMustache --catalog <path to catalog file> --xsd <path to xsd file or to a folder to be recursively searched for xsds> [--output <output folder path for template>]\n"
					+ "[--code <uri of property to use for simple types or attributes that maps to an object property (range values)>]\n"
					+ "[--namespace <default namespace in which elements exists in the ontology>]\n"
					+ "[--separator <separator between namespace and local name (default is #)>]\n"
					+ "[--top <mustache file for a top-level template generation that will generate for any of the top-elements>]\n"
					+ "<uri(s) of ontology(ies) corresponding to xsd>");
		}
		else {
			knowledgeBase = new KnowledgeBase(catalog, "", params, params.get(0), new FastConfig());
			// Searches up to 99 directory levels below the xsd path, and a path that is itself a
			// .xsd file matches at depth zero; try-with-resources closes the stream.
			try (Stream<Path> xsdFiles = Files.find(Paths.get(xsd), 99, (p, bfa) -> p.toString().endsWith(".xsd"))) {
				xsdFiles.forEach(f -> {
					// An IOException for one file is printed, and the loop moves on to the next
					// file.
					try {
						System.out.println("processing " + f);
						process(new XsomXsdProvider(f.toFile()));
						// The found path is appended whole, so output folder out and file
						// schemas/a.xsd give out/schemas/a.xsd.mustache.
						serialize(outputFolder + "/" + f.toString() + ".mustache");
					} 
					catch (IOException e) {
						System.err.println("Error processing " + f + ": " + e.getLocalizedMessage());
					}
				});
			}
			
			if (top != null) {
				serializeTop();
			}
		}
	}

	/**
	 * The namespace pass runs first because the import lines head the template. Null namespaces,
	 * from nodes without one, are skipped, and a blank line separates the imports from the element
	 * output.
	 */
	public void process(IXsdElements elements) {
		this.mustacheTemplate = new StringBuilder();
		
		new XsdNamespacesProvider(elements).getNamespaces().stream().filter(n -> n != null).forEach(n -> appendLine("import <" + n + ">."));
		this.mustacheTemplate.append(this.newLine);
		
		elements.accept(this);
	}

	/**
	 * Creates missing parent folders and overwrites any existing file with the current template.
	 */
	public void serialize(String fileName) throws IOException {
		allTemplates.add(fileName);
		String mustache = getMustache();
		File f = new File(fileName);
		f.getParentFile().mkdirs();
		BufferedWriter bw = new BufferedWriter(new FileWriter(f));
		bw.write(mustache);
		bw.close();
	}
	
	public String getMustache() {
		return this.mustacheTemplate.toString();
	}
	
	/**
	 * Writes one Mustache partial tag per recorded file, for example {{>out/a.xsd.mustache}}, to
	 * the --top path.
	 */
	public void serializeTop() throws IOException {
		PrintWriter w = new PrintWriter(new FileWriter(top));
		allTemplates.stream().forEach(t -> w.println("{{>" + t + "}}"));
		w.close();
	}

	protected boolean outputNode(XsdNode node) {
		return true;
	}

	/**
	 * Returns false only for a nested complex-type element that maps to an object property and to
	 * no class. Then visitElement puts the section inside the tag, so the tag appears once.
	 * Otherwise the section wraps the tag, so Mustache repeats the tag for each list value.
	 */
	protected boolean repeatElement(XsdElement element) {
		if (element.isTopLevel() || !nodeMapsToObjectProperty(element).isPresent() || elementMapsToConcept(element).isPresent()
				|| !element.isComplexType()) {
			return true;
		}
		return false;
	}
	
	/**
	 * The resource URI is the node's own namespace, else --namespace, plus the separator and the
	 * name, and the predicate's objects are read from the KnowledgeBase. With neither namespace, a
	 * SWRL query matches any resource whose XSD name data property equals the node name, using #
	 * whatever the separator. The first value is returned; several values only print a warning.
	 */
	protected Optional<String> nodeMapsToPredicate(String predicate, XsdNode node) {
		List<String> predicateList;
		if (node.getTargetNamespace() != null) {
			predicateList = knowledgeBase.getObjectPropertyValues(new URINode(node.getTargetNamespace() + this.separator + node.getName()), predicate).stream().
					map(obj -> obj.toString()).collect(Collectors.toList());
		}
		else if (namespace != null) {
			predicateList = knowledgeBase.getObjectPropertyValues(new URINode(namespace + this.separator + node.getName()), predicate).stream().
					map(obj -> obj.toString()).collect(Collectors.toList());
		}
		else {
	  		SwrlQuery query = new SwrlQuery();
			Variable n = new Variable("n");
			Variable p = new Variable("p");
			query.add(EasySwrl.atom(EasySwrl.dataProp(xsdNS + "#name"), n, EasySwrl.stringLit(node.getName())));
			query.add(EasySwrl.atom(EasySwrl.objProp(predicate), n, p));
			predicateList = knowledgeBase.query(Arrays.asList(p), query).stream().map(sub -> sub.get(p)).map(p0 -> p0.toString()).collect(Collectors.toList());
		}
		if (predicateList.isEmpty()) {
			return Optional.empty();
		}
		if (predicateList.size() > 1) {
			System.out.println("Ambiguous mapping for " + node.getName() + ": " + predicateList.stream().collect(Collectors.joining(", ")));
		}
		
		return Optional.of(predicateList.get(0));
	}

	protected Optional<String> nodeMapsToObjectProperty(XsdNode node) {
		return nodeMapsToPredicate("http://ontologies.vendor.example/xsdRML.swd#mapsToObjectProperty", node);
	}

	protected Optional<String> nodeMapsToDatatypeProperty(XsdNode node) {
		return nodeMapsToPredicate("http://ontologies.vendor.example/xsdRML.swd#mapsToDatatypeProperty", node);
	}

	protected Optional<String> elementMapsToConcept(XsdElement element) {
		return nodeMapsToPredicate("http://ontologies.vendor.example/xsdRML.swd#mapsToClass", element);
	}

	/**
	 * Each mapped attribute sits inside a section on its property, so it appears only when that
	 * property has a value. An object property wins over a datatype one and prints the code
	 * property when one is set. Unmapped attributes add nothing, and attribute id mapped to
	 * datatype property P gives {{#<P>}}id="{{.}}"{{/<P>}}.
	 */
	protected String elementStartTag(String property, XsdElement element) {
		String attributes = element.getAttributes().stream().distinct().filter(a -> outputNode(a)).map(a -> {
			Optional<String> dataPV = nodeMapsToDatatypeProperty(a);
			Optional<String> objectPV = nodeMapsToObjectProperty(a);
			if (objectPV.isPresent()) {
				String codePV = rangeValueCodeProperty(property, a);
				if (codePV != null) {
					return " {{#<" + objectPV.get() + ">}}" + a.getName() + "=\"{{" + codePV + "}}\"" + "{{/<" + objectPV.get() + ">}}";	
				}
				else {
					return " {{#<" + objectPV.get() + ">}}" + a.getName() + "=\"{{.}}\"" + "{{/<" + objectPV.get() + ">}}";	
				}
			} else if (dataPV.isPresent()) {
				return " {{#<" + dataPV.get() + ">}}" + a.getName() + "=\"{{.}}\"" + "{{/<" + dataPV.get() + ">}}";	
			} else {
				return "";
			}
		}).distinct().collect(Collectors.joining());
		return "<" + element.getName() + attributes + ">";
	}
	
	protected String elementEndTag(XsdElement element) {
		return "</" + element.getName() + ">";
	}
	
	/**
	 * Hook returning the --code option for every property and node; null makes callers print the
	 * value itself with {{.}}.
	 */
	protected String rangeValueCodeProperty(String property, XsdNode node) {
		return code;
	}
	
	/**
	 * A leaf, meaning a simple type or an element with no sub-elements, gets one placeholder:
	 * {{.}} for a datatype mapping, otherwise the code property when one is set. Otherwise each
	 * child is visited one level deeper after a line break, and appendText("") indents the closing
	 * tag to the parent's level.
	 */
	protected void visitSubElementsOf(String property, XsdElement element) {
		if (element.isSimpleType() || element.getSubElements().isEmpty()) {
			if (nodeMapsToDatatypeProperty(element).isPresent()) {
				appendTextWithoutIndent("{{.}}");
			}
			else {
				String codePV = rangeValueCodeProperty(property, element);
				if (codePV != null) {
					appendTextWithoutIndent("{{" + codePV + "}}");
				}
				else {
					appendTextWithoutIndent("{{.}}");
				}
			}
			
		} 
		else {
			this.appendNewLine();
			indentLevel++;
			element.getSubElements().forEach(e -> visitElement(e));
			indentLevel--;
			
			this.appendText("");
		}
	}
	
	/**
	 * Mappings are tried in the order object property, datatype property, class, and a class
	 * becomes an is a section. When the element is single, the section goes inside the tag, as
	 * <a>{{#<P>}}...{{/<P>}}</a>. When it repeats, the section wraps the tag, as
	 * {{#<P>}}<a>...</a>{{/<P>}}. An element with no mapping is written bare.
	 */
	@Override
	public void visitElement(XsdElement element) {
		if (outputNode(element)) {
			Optional<String> conceptPV = elementMapsToConcept(element);
			Optional<String> dataPV = nodeMapsToDatatypeProperty(element);
			Optional<String> objectPV = nodeMapsToObjectProperty(element);
			if (!repeatElement(element)) { // single element
				if (objectPV.isPresent()) {
					appendText(elementStartTag(objectPV.get(), element));
					this.appendTextWithoutIndent("{{#<" + objectPV.get() + ">}}");
					visitSubElementsOf(objectPV.get(), element);
					appendLineWithoutIndent("{{/<" + objectPV.get() + ">}}");
					this.appendTextWithoutIndent(elementEndTag(element));
				} else if (dataPV.isPresent()) {
					appendText(elementStartTag(dataPV.get(), element));
					this.appendTextWithoutIndent("{{#<" + dataPV.get() + ">}}");
					visitSubElementsOf(dataPV.get(), element);
					appendLineWithoutIndent("{{/<" + dataPV.get() + ">}}");
					this.appendTextWithoutIndent(elementEndTag(element));
				} else if (conceptPV.isPresent()) {
					appendText(elementStartTag(conceptPV.get(), element));
					this.appendTextWithoutIndent("{{#is a <" + conceptPV.get() + ">}}");
					visitSubElementsOf(conceptPV.get(), element);
					appendLineWithoutIndent("{{/is a <" + conceptPV.get() + ">}}");
					this.appendTextWithoutIndent(elementEndTag(element));
				} else {
					appendNewLine();
					appendText(elementStartTag(null, element));
					visitSubElementsOf(null, element);
					this.appendTextWithoutIndent(elementEndTag(element));
				}
			} else { // repeating element
				if (objectPV.isPresent()) {
					this.appendText("{{#<" + objectPV.get() + ">}}");
					this.appendTextWithoutIndent(elementStartTag(objectPV.get(), element));
					visitSubElementsOf(objectPV.get(), element);
					this.appendTextWithoutIndent(elementEndTag(element));
					appendLineWithoutIndent("{{/<" + objectPV.get() + ">}}");
				} else if (dataPV.isPresent()) {
					this.appendText("{{#<" + dataPV.get() + ">}}");
					this.appendTextWithoutIndent(elementStartTag(dataPV.get(), element));
					visitSubElementsOf(dataPV.get(), element);
					this.appendTextWithoutIndent(elementEndTag(element));
					appendLineWithoutIndent("{{/<" + dataPV.get() + ">}}");
				} else if (conceptPV.isPresent()) {
					this.appendText("{{#is a <" + conceptPV.get() + ">}}");
					this.appendTextWithoutIndent(elementStartTag(conceptPV.get(), element));
					visitSubElementsOf(conceptPV.get(), element);
					this.appendTextWithoutIndent(elementEndTag(element));
					appendLineWithoutIndent("{{/is a <" + conceptPV.get() + ">}}");
				} else {
					this.appendText(elementStartTag(null, element));
					visitSubElementsOf(null, element);
					this.appendTextWithoutIndent(elementEndTag(element));
				}
			}
		}
	}

	protected void appendText(String text) {
		mustacheTemplate.append(getEmptySpaces() + text);
	}

	protected void appendTextWithoutIndent(String text) {
		mustacheTemplate.append(text);
	}
	
	protected void appendLine(String text) {
		appendText(text);
		appendNewLine();
	}
	
	protected void appendLineWithoutIndent(String text) {
		appendTextWithoutIndent(text);
		appendNewLine();
	}
	
	protected void appendNewLine() {
		mustacheTemplate.append(newLine);
	}
	
	/**
	 * Fills a char array that Java zeroes, then replaces each NUL with a space, so level 2 gives 8
	 * spaces.
	 */
	private String getEmptySpaces() {
		return new String(new char[indentLevel * indentSize]).replace('\0', ' ');
	}
}
