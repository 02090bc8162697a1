/*
 * Converts a set of XML Schema files into OWL ontologies, one per schema file, and builds an XML
 * catalog that maps each target namespace to its written ontology file. getSchema parses a file,
 * indexes its named simple and complex types in definitionsById (shared by all files), records the
 * file in fileProcessed and recurses into its imports. parseSchema then runs processSchema on
 * every recorded file, so a type reference can resolve to a type from any loaded file. Each
 * SchemaToOwl turns top-level elements and complex types into classes and properties, following
 * sequences, extensions and attributes. serialize writes the ontologies and appends catalog
 * entries, which writeCatalog then marshals.
 */
package minezo.integration.xml.xsd.owl;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import oasis.names.tc.entity.xmlns.xml.catalog.Catalog;
import oasis.names.tc.entity.xmlns.xml.catalog.Uri;

import minezo.FastConfig;
import minezo.Individual;
import minezo.KnowledgeBase;
import minezo.rdf.AnonNode;
import minezo.rdf.LiteralNode;
import minezo.rdf.RdfLists;
import minezo.rdf.URINode;
import minezo.swrl.EasySwrl;
import minezo.w3onts.Owl;
import minezo.w3onts.Rdf;
import minezo.w3onts.Rdfs;

import org.w3._2001.xmlschema.Annotated;
import org.w3._2001.xmlschema.Annotation;
import org.w3._2001.xmlschema.Any;
import org.w3._2001.xmlschema.Appinfo;
import org.w3._2001.xmlschema.Attribute;
import org.w3._2001.xmlschema.AttributeGroup;
import org.w3._2001.xmlschema.ComplexType;
import org.w3._2001.xmlschema.Documentation;
import org.w3._2001.xmlschema.ExplicitGroup;
import org.w3._2001.xmlschema.ExtensionType;
import org.w3._2001.xmlschema.Group;
import org.w3._2001.xmlschema.Import;
import org.w3._2001.xmlschema.NoFixedFacet;
import org.w3._2001.xmlschema.OpenAttrs;
import org.w3._2001.xmlschema.Schema;
import org.w3._2001.xmlschema.SimpleType;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds the state shared by all schema files of one conversion: the type index, the processed
 * files keyed by path, and the catalog being built.
 */
public class XSD2OWL {
  /**
   * Namespace of the XML Schema built-in types; QName namespaces are compared with it to tell
   * built-in types from user-defined ones, and "#" plus a local name is appended to it to form
   * datatype URIs, e.g. the namespace followed by "#int".
   */
  public static String xsdNS = "http://www.w3.org/2001/XMLSchema";

  public XSD2OWL(String prefix) {
    this.uriPrefix = prefix;
  }

  /**
   * Marshals whatever entries serialize has added to generatedCatalog so far, as indented XML;
   * called before serialize it writes a catalog with no entries.
   */
  public void writeCatalog(File outputFile) throws JAXBException {
    Marshaller marshaller = JAXBContext.newInstance(Catalog.class) //
            .createMarshaller();

    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

    marshaller.marshal(generatedCatalog, outputFile);
  }

  protected String uriPrefix;
  /**
   * Keyed by namespace, separator and type name, across all loaded files. A later definition with
   * the same key replaces the earlier one.
   */
  protected Map<String, Object> definitionsById = new HashMap<>();
  /**
   * Keyed by canonical path, so one file reached through different relative paths is loaded only
   * once; it also serves as the visited set that stops import cycles.
   */
  protected Map<String, SchemaToOwl> fileProcessed = new HashMap<>();

  /**
   * Runs in two phases: the whole import graph is loaded and indexed first, and only then is each
   * file processed, so element types defined in imported files are already in definitionsById when
   * they are looked up.
   */
  public void parseSchema(File xsdFile) throws IOException, JAXBException, ParserConfigurationException, SAXException, XPathExpressionException {

    getSchema(xsdFile);

    for (String canonicalFile : fileProcessed.keySet()) {
      fileProcessed.get(canonicalFile).processSchema();
    }
  }

  /**
   * Parses one file into both a DOM and the JAXB schema model, indexes its named types, registers
   * it, and recursively loads the files it imports, linking their ontologies as imports of this
   * one.
   */
  protected SchemaToOwl getSchema(File xsdFile) throws IOException, XPathExpressionException, JAXBException, SAXException, ParserConfigurationException {
    JAXBContext jaxbContext = JAXBContext.newInstance("org.w3._2001.xmlschema");

    Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

    documentBuilderFactory.setNamespaceAware(true);
    // do not resolve external entities or DTDs
    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

    // The DOM is built first so that the same document feeds both the JAXB unmarshaller and the
    // XPath query for named types.
    Document document = documentBuilder.parse(xsdFile);

    // The root must be an xs:schema element; any other root makes this cast throw
    // ClassCastException.
    Schema schema = (Schema) unmarshaller.unmarshal(document);
    String targetNamespace = schema.getTargetNamespace();

    // populate hashmap of named type definitions
    XPath xPath = XPathFactory.newInstance().newXPath();
    // Only named XSD simple and complex types are unmarshalled on their own and indexed, as type
    // references look up nothing else.
    String namedTypesExpression = "//*[namespace-uri()='" + xsdNS + "'][local-name()='simpleType' or local-name()='complexType'][@name]";
    // The expression has no anchoring step, so named type definitions anywhere in the document are
    // found, in document order.
    NodeList namedTypeNodes = (NodeList) xPath.evaluate(namedTypesExpression, document, XPathConstants.NODESET);

    for (int index = 0; index < namedTypeNodes.getLength(); index++) {
      Node node = namedTypeNodes.item(index);

      if (node instanceof Element) {
        Element element = (Element) node;

        // Unmarshalling a single element may yield a JAXBElement wrapper, so it is unwrapped to
        // the SimpleType or ComplexType before indexing under, for example, "urn:a#OrderType" for
        // type OrderType in namespace urn:a.
        maybeAddById(targetNamespace, element, unwrap(unmarshaller.unmarshal(element)));
      }
    }

    // Created through the overridable factory so that a subclass can supply its own SchemaToOwl.
    SchemaToOwl result = newSchemaToOwl(schema);

    // put me in the hashmap
    fileProcessed.put(xsdFile.getCanonicalPath(), result);

    // Only Import entries are followed; include and redefine entries fail the instanceof check and
    // are passed over.
    for (OpenAttrs obj : (schema.getIncludeOrImportOrRedefine())) {
      // An import without a schema location has no file to load and is skipped.
      if (obj instanceof Import && null != ((Import) obj).getSchemaLocation()) {
        Import importResource = ((Import) obj);
        String schemaLocation = importResource.getSchemaLocation();
        // The location is resolved against the directory of the importing file.
        File importFile = new File(xsdFile.getParent(), schemaLocation);

        // A failed import is printed and skipped, so one unreadable file does not stop the rest of
        // the graph from loading.
        if (!fileProcessed.containsKey(importFile.getCanonicalPath())) {
          try {
            getSchema(importFile);
          } catch (Exception exception) {
            System.err.println("Could not import " + schemaLocation + ": " + exception.getMessage());
          }
        }

        // Looked up again after the load attempt; it is null when the load failed, and then no
        // import link is added.
        SchemaToOwl imported = fileProcessed.get(importFile.getCanonicalPath());

        if (null != imported) {
          // Gives this ontology an import of the imported file's ontology, whose URI is that
          // file's target namespace.
          result.ontology.getImports().add(imported.ontology);
        }
      }
    }

    return result;
  }

  /**
   * Factory hook used by getSchema for every loaded file.
   */
  protected SchemaToOwl newSchemaToOwl(Schema schema) {
    return new SchemaToOwl(schema);
  }

  /**
   * Each ontology is written as the schema file name plus ".owl", e.g. order.xsd becomes
   * order.xsd.owl; a file name already written by this call gets a number, e.g. order.xsd-2.owl.
   * Entries are appended to the catalog on every call.
   */
  public void serialize(File outputFolder) throws IOException {
    // Output files already claimed in this call; it only detects clashes within one call, not with
    // files from earlier calls.
    Set<File> written = new HashSet<>();

    for (String canonicalSchemaFilename : fileProcessed.keySet()) {
      String schemaFilename = new File(canonicalSchemaFilename).getName();
      String ontologyFilename = schemaFilename + ".owl";
      File ontologyFile = new File(outputFolder, ontologyFilename);

      // Set.add returns false for a File already used, so the loop tries -2, -3 and so on; with
      // a/order.xsd and b/order.xsd, whichever HashMap iteration yields first gets order.xsd.owl
      // and the other order.xsd-2.owl.
      for (int number = 2; !written.add(ontologyFile); number++) {
        ontologyFile = new File(outputFolder, schemaFilename + "-" + number + ".owl");
      }

      SchemaToOwl ontologyPart = fileProcessed.get(canonicalSchemaFilename);

      // The ontology is written before its catalog entry is added, so a failed write throws before
      // an entry for that file is recorded.
      ontologyPart.serialize(ontologyFile);

      Uri generatedCatalogUri = new Uri();

      // The catalog entry maps the schema's target namespace, which is also the ontology URI, to
      // the file just written.
      generatedCatalogUri.setName(ontologyPart.targetNamespace);
      // Relativizing against the output folder leaves just the file name, e.g. order.xsd.owl, so
      // the catalog stays valid if the folder moves together with it.
      generatedCatalogUri.setUri(Paths.get(outputFolder.getAbsolutePath()) //
              .relativize(Paths.get(ontologyFile.getAbsolutePath())) //
              .toString());

      generatedCatalog.getPublicOrSystemOrUri().add(generatedCatalogUri);
    }
  }

  /**
   * Collects one entry per file on each serialize call and is only read by writeCatalog.
   */
  protected Catalog generatedCatalog = new Catalog();

  @SuppressWarnings("unchecked")
  protected void maybeAddById(String targetNamespace, Element element, Object schemaObj) {
    // A name takes precedence over an id, as type references use names. The XPath above only
    // passes elements that have a name.
    String name = element.getAttribute("name");

    // A present but empty name attribute also falls back to the id attribute.
    if ((null == name) || name.isEmpty()) {
      name = element.getAttribute("id");
    }

    if (null != name) {
      // Uses the same key format as getTypeFromId, so a QName reference resolves to this
      // definition.
      definitionsById.put(expandNameInContext(targetNamespace, name), schemaObj);
    }
  }

  /**
   * Catalog file name passed to the knowledge base of every SchemaToOwl; subclasses may override
   * it.
   */
  protected String getCatalog() {
    return "catalog.xml";
  }

  /**
   * Does nothing for a null annotation; each documentation child becomes a comment literal on the
   * individual and each appinfo child goes to the processAppInfo hook, in document order.
   */
  protected void processAnnotation(Individual individual, Annotation documentation) {
    if (null != documentation) {
      documentation.getAppinfoOrDocumentation().stream().forEach(child -> {
        if (child instanceof Documentation) {
          processDocumentation(individual, (Documentation) child);
        } else if (child instanceof Appinfo) {
          processAppInfo(individual, (Appinfo) child);
        }
      });
    }
  }

  protected void processDocumentation(Individual individual, Documentation documentation) {
    LiteralNode.Plain literal;

    // Each content item is turned into text with toString and the items are joined by newlines, so
    // two text parts "a" and "b" give "a\nb".
    String comment = documentation.getContent().stream().map(Object::toString).collect(Collectors.joining("\n"));
    String lang = documentation.getLang();

    // When xml:lang is present the literal carries that language tag, otherwise it is a plain
    // literal without one.
    if (null != lang) {
      literal = new LiteralNode.Plain(comment, lang);
    } else {
      literal = new LiteralNode.Plain(comment);
    }

    new Owl.Thing(individual).getComment().add(literal);
  }

  /**
   * Hook for appinfo content; it adds nothing in this class.
   */
  protected void processAppInfo(Individual individual, Appinfo appInfo) {
  }

  protected String expandNameInContext(QName name) {
    return expandNameInContext(name.getNamespaceURI(), name.getLocalPart());
  }

  /**
   * Separator used by every expandNameInContext key and by generated class and property URIs;
   * built-in datatype URIs in getLeafType, processElement and processComplexType add "#" directly
   * and do not use it.
   */
  protected String getNamespaceLocalNameSeparator() {
    return "#";
  }

  /**
   * For example namespace urn:a and local part Order give "urn:a#Order"; a null namespace is
   * concatenated as the text "null".
   */
  protected String expandNameInContext(String namespace, String localPart) {
    return namespace + getNamespaceLocalNameSeparator() + localPart;
  }

  /**
   * Returns null for any name not indexed, such as a type from an import that failed to load or a
   * built-in XSD type.
   */
  protected Object getTypeFromId(QName name) {
    return definitionsById.get(expandNameInContext(name));
  }

  /**
   * A null definition is not an instance of SimpleType, so an unresolved type reference counts as
   * not simple.
   */
  protected boolean isTypeSimple(Object type) {
    return type instanceof SimpleType;
  }

  /**
   * Hook that maps a simple type to the datatype URI used as a property range.
   */
  protected String getDatatypeFor(SimpleType simpleType) {
    return getLeafType(simpleType);
  }

  /**
   * Follows the restriction base chain until a built-in XSD type, e.g. a restriction of xs:int
   * gives the xs:int URI with "#". Lists, unions and types not found give null.
   */
  protected String getLeafType(SimpleType simpleType) {
    if (null == simpleType) {
      return null;
    }

    // Only a restriction can yield a datatype; other simple types fall through to the null result.
    if (null != simpleType.getRestriction()) {
      QName baseType = simpleType.getRestriction().getBase();

      // A restriction without a base restricts its anonymous simple type.
      if (null == baseType) {
        // For example a restriction with no base whose inner simple type restricts xs:string gives
        // the xs:string URI.
        return getLeafType(simpleType.getRestriction().getSimpleType());
      }

      if (baseType.getNamespaceURI().equals(xsdNS)) {
        return baseType.getNamespaceURI() + "#" + baseType.getLocalPart();
      } else {
        // The base must name an indexed simple type: an unindexed base gives getLeafType(null) and
        // so null, and a base naming a complex type makes this cast throw ClassCastException.
        return getLeafType((SimpleType) getTypeFromId(simpleType.getRestriction().getBase()));
      }
    } else if (null != simpleType.getList()) {
      // list types are not mapped to a datatype
    }

    return null;
  }

  /**
   * Hook for elements with no type, no inline simple type and no inline complex type; here it only
   * prints a message.
   */
  protected void handleElementWithNoType(String namespace, org.w3._2001.xmlschema.Element element) {
    System.err.println("Could not process " + element.getName() + ", it has no type (in " + namespace + ")");
  }

  /**
   * JAXB returns some schema particles and unmarshalled elements wrapped in JAXBElement; this
   * yields the bound value and leaves any other object as it is.
   */
  static Object unwrap(Object object) {
    if (object instanceof JAXBElement) {
      return ((JAXBElement<?>) object).getValue();
    }

    return object;
  }

  /**
   * Records the XSD element as an individual whose URI is the target namespace plus the element
   * name, with its name and a mapsToClass link to the target; calls for the same element reuse
   * that URI, so its links add up.
   */
  void elementMapsToClass(String targetNamespace, Individual target, org.w3._2001.xmlschema.Element element) {
    String idOfSourceElement = expandNameInContext(targetNamespace, element.getName());
    Individual sourceElementIndividual = new Individual(target.getModel(), new URINode(idOfSourceElement));

    sourceElementIndividual.assertType(new URINode(xsdNS + "#Element"));
    sourceElementIndividual.getModel().setFunctionalDatatypePropertyValue(sourceElementIndividual.getResource(), xsdNS + "#name", EasySwrl.stringLit(element.getName()));
    sourceElementIndividual.getModel().addObjectPropertyValue(sourceElementIndividual.getResource(), "http://ontologies.vendor.example/xsdRML.swd#mapsToClass", target.getResource());
  }

  /**
   * Same as elementMapsToClass, but the link is mapsToObjectProperty.
   */
  void elementMapsToObjectProperty(String targetNamespace, Individual target, org.w3._2001.xmlschema.Element element) {
    String idOfSourceElement = expandNameInContext(targetNamespace, element.getName());
    Individual sourceElementIndividual = new Individual(target.getModel(), new URINode(idOfSourceElement));

    sourceElementIndividual.assertType(new URINode(xsdNS + "#Element"));
    sourceElementIndividual.getModel().setFunctionalDatatypePropertyValue(sourceElementIndividual.getResource(), xsdNS + "#name", EasySwrl.stringLit(element.getName()));
    sourceElementIndividual.getModel().addObjectPropertyValue(sourceElementIndividual.getResource(), "http://ontologies.vendor.example/xsdRML.swd#mapsToObjectProperty",
            target.getResource());
  }

  /**
   * Same as elementMapsToClass, but the link is mapsToDatatypeProperty.
   */
  void elementMapsToDatatypeProperty(String targetNamespace, Individual target, org.w3._2001.xmlschema.Element element) {
    String idOfSourceElement = expandNameInContext(targetNamespace, element.getName());
    Individual sourceElementIndividual = new Individual(target.getModel(), new URINode(idOfSourceElement));

    sourceElementIndividual.assertType(new URINode(xsdNS + "#Element"));
    sourceElementIndividual.getModel().setFunctionalDatatypePropertyValue(sourceElementIndividual.getResource(), xsdNS + "#name", EasySwrl.stringLit(element.getName()));
    sourceElementIndividual.getModel().addObjectPropertyValue(sourceElementIndividual.getResource(), "http://ontologies.vendor.example/xsdRML.swd#mapsToDatatypeProperty",
            target.getResource());
  }

  /**
   * Attributes given by reference have a null name; those only get the Attribute type and no name
   * literal.
   */
  static void isAnXsdAttribute(Individual individual, String name) {
    individual.assertType(new URINode(xsdNS + "#Attribute"));

    if (null != name) {
      individual.getModel().setFunctionalDatatypePropertyValue(individual.getResource(), xsdNS + "#name", EasySwrl.stringLit(name));
    }
  }

  /**
   * Builds the ontology for one schema file in its own knowledge base; the Owl and Rdfs wrappers
   * share that knowledge base's model.
   */
  public class SchemaToOwl {
    public SchemaToOwl(Schema schema) {
      this.schema = schema;
      this.targetNamespace = schema.getTargetNamespace();

      // The store name given here is the one serialize reads back when it writes the file.
      KnowledgeBase knowledgeBase = new KnowledgeBase(getCatalog(), "", Arrays.asList("rdfstore:rdftrie"), "rdfstore:rdftrie", new FastConfig());

      owl = new Owl(knowledgeBase);
      rdfs = new Rdfs(owl.getModel());

      // The ontology URI is the target namespace, which is what importing ontologies and the
      // catalog entry refer to.
      ontology = owl.assertOntology(getTargetNamespace());
    }

    public Schema getSchema() {
      return schema;
    }

    protected String getTargetNamespace() {
      return targetNamespace;
    }

    void serialize(File ontologyFile) throws IOException {
      // validate only prints conflicts, so the file is written even when some are found.
      validate();

      try (PrintWriter out = new PrintWriter(ontologyFile, "UTF-8")) {
        // Writes the whole store as RDF/XML in UTF-8; the try block closes the writer even when
        // writing throws.
        owl.getModel().getRdfDataStore("rdfstore:rdftrie").writeAsXML(out, "http://www.w3.org/2002/07/owl");
      }
    }

    protected Schema schema;
    protected Owl owl;
    protected Rdfs rdfs;
    protected Owl.Ontology ontology;
    protected String targetNamespace;

    /**
     * Handles top-level children in schema order; those that are not elements, complex types or
     * simple types are printed as not processed.
     */
    protected void processSchema() {
      for (OpenAttrs obj : schema.getSimpleTypeOrComplexTypeOrGroup()) {
        processSchemaChild(obj);
      }
    }

    protected void processSchemaChild(OpenAttrs obj) {
      if (obj instanceof org.w3._2001.xmlschema.Element) {
        // A top-level element has no enclosing class, no parent and a false functional flag, so
        // properties it yields are never functional.
        processElement(null, false, null, ((org.w3._2001.xmlschema.Element) obj));
      } else if (obj instanceof ComplexType) {
        // A top-level complex type becomes a class named after the type, which then serves as the
        // domain for its content and attributes.
        Owl.Class clazz = createClassForComplexType(((ComplexType) obj));

        processComplexType(null, true, clazz, ((ComplexType) obj));
      } else if (obj instanceof SimpleType) {
        processSimpleType(((SimpleType) obj));
      } else {
        System.err.println("Could not process " + obj);
      }
    }

    protected void processSimpleType(SimpleType simpleType) {
      // enumerations are detected but not mapped
      if ((null != simpleType.getRestriction()) //
              && ((//
              simpleType.getRestriction().getFacets().stream()//
                      .filter(facet -> facet instanceof JAXBElement) //
                      .map(facet -> (JAXBElement<?>) facet) //
                      .filter(jaxb -> jaxb.getName().getLocalPart().equals("enumeration")) //
                      .map(enumerationJaxb -> ((NoFixedFacet) unwrap(enumerationJaxb)).getValue()).collect(Collectors.toList())).size() > 0)) {
      }
    }

    @SuppressWarnings("unchecked")
    protected void processElement(Individual ontologyDomain, boolean functional, Owl.Class propertyDomainClass, org.w3._2001.xmlschema.Element element) {
      // check cardinality: default is 1
      functional = functional & isFunctional(element);

      Individual trace = null;

      // Four cases follow: a named type, an inline simple type, an inline complex type, and no
      // type at all.
      if (null != element.getType()) {
        // A built-in type, e.g. xs:date, becomes a datatype property whose range is the XSD URI
        // plus "#date".
        if (element.getType().getNamespaceURI().equals(xsdNS)) {
          // a property of data type type XYZ
          Owl.DatatypeProperty property = createDatatypePropertyForElement(functional, propertyDomainClass, element, element.getType().getNamespaceURI() + "#" + element
                  .getType().getLocalPart());

          trace = property;
          addParentReference(ontologyDomain, trace);
        } else {
          // A null definition, meaning a type not indexed, matches neither branch below, so
          // nothing is created and the annotation is dropped.
          Object definition = getTypeFromId(element.getType());

          if (isTypeSimple(definition)) {
            // isRangeValue returns null in this class, so here simple types always take the
            // datatype branch unless a subclass maps the type name to a class.
            Owl.Class rangeClass = isRangeValue(((SimpleType) definition).getName());

            if (null != rangeClass) {
              Owl.ObjectProperty property = createRangeValuePropertyForElement(functional, propertyDomainClass, element, rangeClass);
              
              trace = property;
              addParentReference(ontologyDomain, trace);
            } else {
              // a property with a simple type data type
              Owl.DatatypeProperty property = createDatatypePropertyForElement(functional, propertyDomainClass, element, getDatatypeFor((SimpleType) definition));

              trace = property;
              addParentReference(ontologyDomain, trace);
            }
          } else if (definition instanceof ComplexType) {
            // The range URI is the type's expanded name, the same URI createClassForComplexType
            // gives that type's class, so both refer to one class.
            String uri = expandNameInContext(element.getType());

            if (null != propertyDomainClass) {
              // a property with a complex type data type
              Owl.ObjectProperty property = createPropertyForElement(functional, propertyDomainClass, element, uri);

              trace = property;
              addParentReference(ontologyDomain, trace);
            } else {
              // an XML element that resolves to an RDFS class
              Owl.Class clazz = createClassForElement(element, element.getName());

              trace = clazz;
              subClassOf(clazz, uri);
            }
          }
        }
      } else if (null != element.getSimpleType()) {
        // An inline simple type is only printed; trace stays null, so no annotation is attached.
        System.out.println("datatype property " + element.getName());
      } else if (null != element.getComplexType()) {
        // The class is named after the element, because an inline complex type has no name of its
        // own.
        Owl.Class clazz = createClassForElement(element, element.getName());
        Individual domain = null;

        // propertyDomainClass is set for nested elements
        if (null != propertyDomainClass) {
          // structured element maps to a property of class type Anon Type

          Owl.ObjectProperty property = createPropertyForElement(functional, propertyDomainClass, clazz, element);

          trace = property;
          addParentReference(ontologyDomain, trace);
          // Nested children of this element get the property as their parent reference, while
          // their domain class is the new class.
          domain = property;
        } else {
          domain = clazz;

          // an XML element that resolves to an RDFS class
          trace = clazz;
        }

        // The element's inline content always goes through with a true functional flag, the same
        // as a top-level complex type.
        processComplexType(domain, true, clazz, element.getComplexType());
      } else {
        handleElementWithNoType(getTargetNamespace(), element);
      }

      // Annotations go on whatever the element produced, a class or a property.
      if (null != trace) {
        processAnnotation(trace, element.getAnnotation());
      }
    }

    /**
     * Links the created property to the class or property that encloses it; top-level items pass
     * null and get no link.
     */
    protected void addParentReference(Individual ontologyDomain, Individual trace) {
      if (null != ontologyDomain) {
        trace.getModel().addObjectPropertyValue(trace.getResource(), "urn:xxx:parent", ontologyDomain.getResource());
      }

    }

    /**
     * Maps the content model and the attributes of a complex type onto the given class.
     */
    protected void processComplexType(Individual ontologyDomain, boolean functional, Owl.Class propertyDomainClass, ComplexType complexType) {
      processAnnotation(propertyDomainClass, complexType.getAnnotation());

      // The attributes of the complex type, and below those of its extension.
      Collection<Annotated> attributes = new ArrayList<>(complexType.getAttributeOrAttributeGroup());

      // complexType must contain exactly one child
      if (null != complexType.getComplexContent()) {
        // Only an extension is read; a restriction under complex content adds no superclass,
        // content or attributes.
        if (null != complexType.getComplexContent().getExtension()) {
          ExtensionType extensionType = complexType.getComplexContent().getExtension();
          QName base = extensionType.getBase();

          attributes.addAll(extensionType.getAttributeOrAttributeGroup());

          // superclass of protagonist
          if (null != propertyDomainClass) {
            // An extension base becomes a superclass; of its content only a sequence is mapped.
            subClassOf(propertyDomainClass, expandNameInContext(base));
          }

          // also must have a content
          if (null != extensionType.getSequence()) {
            // Choice and all groups inside an extension are not processed.
            processExplicitGroup(ontologyDomain, functional, propertyDomainClass, extensionType.getSequence());
          }
        }
      } else if (null != complexType.getSimpleContent()) {
        if (null != complexType.getSimpleContent().getExtension()) {
          QName base = complexType.getSimpleContent().getExtension().getBase();

          attributes.addAll(complexType.getSimpleContent().getExtension().getAttributeOrAttributeGroup());

          // superclass of protagonist
          if (null != propertyDomainClass) {
            // The base may be a built-in type, e.g. xs:decimal gives a superclass URI of the XSD
            // namespace plus "#decimal".
            subClassOf(propertyDomainClass, expandNameInContext(base));
          }
        }
      } else if (null != complexType.getSequence()) {
        // Without complex or simple content the type has at most one of sequence, choice or all,
        // tried in that order.
        processExplicitGroup(ontologyDomain, functional, propertyDomainClass, complexType.getSequence());
      } else if (null != complexType.getChoice()) {
        processExplicitGroup(ontologyDomain, functional, propertyDomainClass, complexType.getChoice());
      } else if (null != complexType.getAll()) {
        processExplicitGroup(ontologyDomain, functional, propertyDomainClass, complexType.getAll());
      }

      // complexType may contain any number of attributes
      for (Annotated annotated : attributes) {
        if (annotated instanceof Attribute) {
          Attribute attribute = (Attribute) annotated;

          String range = null;

          // An attribute with an inline simple type or a ref has no type QName and gets no range.
          if (null != attribute.getType()) {
            if (attribute.getType().getNamespaceURI().equals(xsdNS)) {
              range = attribute.getType().getNamespaceURI() + "#" + attribute.getType().getLocalPart();
            } else {
              // An unindexed type gives null here, and getLeafType(null) then gives a null range.
              SimpleType simpleType = (SimpleType) getTypeFromId(attribute.getType());

              range = getDatatypeFor(simpleType);
            }
          }

          // The use attribute is passed as the functional flag, true only for "required".
          createDatatypePropertyForAttribute(attribute.getUse().equals("required"), propertyDomainClass, attribute, range);
        } else if (annotated instanceof AttributeGroup) {
          // attribute groups are not mapped
        }
      }
    }

    @SuppressWarnings("unchecked")
    protected void processExplicitGroup(Individual ontologyDomain, boolean functional, Owl.Class propertyDomainClass, ExplicitGroup group) {
      // An unbounded group makes every particle in it non-functional, even elements with maxOccurs
      // 1.
      functional = functional & isFunctional(group);

      for (Object particle : group.getParticle()) {
        // Particles come wrapped in JAXBElement, so they are unwrapped before the type checks.
        Object unwrapped = unwrap(particle);

        if (unwrapped instanceof org.w3._2001.xmlschema.Element) {
          processElement(ontologyDomain, functional, propertyDomainClass, ((org.w3._2001.xmlschema.Element) unwrapped));
        } else if (unwrapped instanceof ExplicitGroup) {
          // Nested sequences and choices recurse with the already narrowed flag, so an outer
          // unbounded group affects every level below it.
          processExplicitGroup(ontologyDomain, functional, propertyDomainClass, ((ExplicitGroup) unwrapped));
        } else {
          // NYI (no element or group?)
        }
      }
    }

    /**
     * Hook that lets a subclass map a simple type name to a class of values; returning null
     * selects a datatype property.
     */
    protected Owl.Class isRangeValue(String name) {
      return null;
    }

    protected Owl.Class createClassForComplexType(ComplexType complexType) {
      // Named as the type itself, since element types and extension bases refer to it by that name.
      return owl.assertClass(expandNameInContext(getTargetNamespace(), complexType.getName()));
    }

    protected Owl.Class createClassForElement(org.w3._2001.xmlschema.Element element, String name) {
      // For example element order in namespace urn:a gives class urn:a#Order, and the element is
      // recorded as mapping to it.
      Owl.Class result = owl.assertClass(expandNameInContext(getTargetNamespace(), localNameForClass(name)));

      elementMapsToClass(getTargetNamespace(), result, element);

      return result;
    }

    /**
     * Upper-cases the first character, e.g. "order" gives "Order"; an empty name makes substring
     * throw.
     */
    protected String localNameForClass(String name) {
      return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /**
     * Lower-cases the first character, e.g. "OrderId" gives "orderId"; elements of the same name
     * under different parents share one property URI, so their domains merge into a union class.
     */
    protected String localNameForProperty(Owl.Class propertyDomainClass, String name) {
      return name.substring(0, 1).toLowerCase() + name.substring(1);
    }

    protected void addDomain(Rdf.Property property, Rdfs.RdfsClass domain) {
      addToDomainOrRange(property.getDomain(), domain);
    }

    /**
     * Adds a class to a domain or range; a second distinct class turns the entry into a union class.
     */
    protected Collection<Individual> addToDomainOrRange(Collection<Rdfs.RdfsClass> collection, Rdfs.RdfsClass newIndividual) {
      if (collection.isEmpty()) {
        collection.add(newIndividual);
      } else {
        // Every path in this method leaves at most one entry, so more than one means the
        // collection was filled elsewhere, and this throws.
        if (collection.size() != 1) {
          throw new RuntimeException("XXX NYI");
        }

        if (newIndividual.equals(collection.iterator().next())) {
          // nothing to do!
        } else {
          // ok, more than one... add individual (or create new list if first)
          Rdfs.RdfsClass existing = collection.iterator().next();
          Rdf.List parsedList;
          Owl.Class newUnionClass;

          // An existing union class is reused: its list head is taken, and the union is cleared so
          // that the extended list can be added back as the only value.
          if (existing.getUnionOf().size() > 0) {
            // must have been created by us...
            parsedList = existing.getUnionOf().iterator().next();

            newUnionClass = existing.asClass();

            existing.getUnionOf().clear();
          } else {
            // start a new list holding the existing class
            parsedList = new Rdf(owl.getModel()).assertList(new AnonNode());
            parsedList.setRest(Rdf.List.nil(owl.getModel()));
            // A one-element list whose first item is the existing class and whose rest is nil.
            parsedList.getModel().setFunctionalObjectPropertyValue(parsedList.getResource(), "http://www.w3.org/1999/02/22-rdf-syntax-ns#first", existing.getResource());

            newUnionClass = owl.assertClass(new AnonNode());

            // The single entry is replaced by the union class, so the property now points at the
            // union instead of the first class.
            collection.clear();
            collection.add(newUnionClass.asRdfsClass());
          }

          Rdf.List newList;
          Collection<Individual> listElements = RdfLists.parseRdfObjectList(parsedList, Individual.class);

          // A class already in the union leaves the list as it is, and it is added back unchanged.
          if (listElements.contains(newIndividual)) {
            // nothing to do, union class refers to it already
            newList = parsedList;
          } else {
            newList = new Rdf(owl.getModel()).assertList(new AnonNode());
            newList.getModel().setFunctionalObjectPropertyValue(newList.getResource(), "http://www.w3.org/1999/02/22-rdf-syntax-ns#first", newIndividual.getResource());
            // The new class is put in front of the old list, so members appear newest first.
            newList.setRest(parsedList);
          }

          newUnionClass.getUnionOf().add(newList);

          return RdfLists.parseRdfObjectList(newList, Individual.class);
        }
      }

      // The empty result tells addRange that no union was formed, so it prints no warning.
      return new ArrayList<>();
    }

    protected void addRange(Rdf.Property property, Rdfs.RdfsClass range) {
      Collection<Individual> existing = addToDomainOrRange(property.getRange(), range);

      // A range that has become a union of several classes is printed as a warning; the union is
      // kept.
      if (existing.size() > 1) {
        System.out.println(property + " Warning, multiple values range: " + existing.stream().map(range_ -> range_.toString()).collect(Collectors.joining(", ")));
      }
    }

    /**
     * Used for an element with an inline complex type: the property's range is that element's own
     * class, and the element is recorded as mapping both to the property and to that class. The
     * domain class must not be null.
     */
    protected Owl.ObjectProperty createPropertyForElement(boolean functional, Owl.Class propertyDomainClass, Owl.Class range, org.w3._2001.xmlschema.Element element) {
      String localName = element.getName();

      Owl.ObjectProperty result = owl.assertObjectProperty(expandNameInContext(getTargetNamespace(), localNameForProperty(propertyDomainClass, localName)));

      // an observable OWL property
      elementMapsToObjectProperty(getTargetNamespace(), result, element);
      elementMapsToClass(getTargetNamespace(), range, element);

      addRange(result.asProperty(), range.asRdfsClass());
      addDomain(result.asProperty(), propertyDomainClass.asRdfsClass());

      if (functional) {
        owl.assertFunctionalProperty(result);
      }

      return result;
    }

    /**
     * Used for an element of a named complex type, whose class is given by URI. The domain class
     * must not be null.
     */
    protected Owl.ObjectProperty createPropertyForElement(boolean functional, Owl.Class propertyDomainClass, org.w3._2001.xmlschema.Element element, String range) {
      Owl.ObjectProperty result = owl.assertObjectProperty(expandNameInContext(getTargetNamespace(), localNameForProperty(propertyDomainClass, element.getName())));

      elementMapsToObjectProperty(getTargetNamespace(), result, element);
      elementMapsToClass(getTargetNamespace(), rdfs.newRdfsClass(range), element);

      addRange(result.asProperty(), rdfs.newRdfsClass(range));
      addDomain(result.asProperty(), propertyDomainClass.asRdfsClass());

      if (functional) {
        owl.assertFunctionalProperty(result);
      }

      return result;
    }

    /**
     * Counts maxOccurs absent, "1" or "0" as functional, e.g. "unbounded" or "2" give false;
     * objects of any other kind also give false.
     */
    protected boolean isFunctional(Object schemaElement) {
      // check cardinality: default is 1
      if (schemaElement instanceof org.w3._2001.xmlschema.Element) {
        return ((org.w3._2001.xmlschema.Element) schemaElement).getMaxOccurs() == null //
                || ((org.w3._2001.xmlschema.Element) schemaElement).getMaxOccurs().equals("1") //
                || ((org.w3._2001.xmlschema.Element) schemaElement).getMaxOccurs().equals("0");
      } else if (schemaElement instanceof Group) {
        return ((Group) schemaElement).getMaxOccurs() == null //
                || ((Group) schemaElement).getMaxOccurs().equals("1") //
                || ((Group) schemaElement).getMaxOccurs().equals("0");
      } else if (schemaElement instanceof Any) {
        return ((Any) schemaElement).getMaxOccurs() == null //
                || ((Any) schemaElement).getMaxOccurs().equals("1") //
                || ((Any) schemaElement).getMaxOccurs().equals("0");
      }

      return false;
    }

    /**
     * Top-level elements pass a null domain class, so their properties get no domain.
     */
    protected Owl.DatatypeProperty createDatatypePropertyForElement(boolean functional, Owl.Class propertyDomainClass, org.w3._2001.xmlschema.Element element, String range) {
      Owl.DatatypeProperty result = owl.assertDatatypeProperty(expandNameInContext(getTargetNamespace(), localNameForProperty(propertyDomainClass, element.getName())));

      // an observable OWL property
      elementMapsToDatatypeProperty(getTargetNamespace(), result, element);

      // Lists, unions and types not found give no range.
      if (null != range) {
        addRange(result.asProperty(), rdfs.newRdfsClass(range));
      }

      if (null != propertyDomainClass) {
        addDomain(result.asProperty(), propertyDomainClass.asRdfsClass());
      }

      if (functional) {
        owl.assertFunctionalProperty(result);
      }

      return result;
    }

    /**
     * The range class comes from isRangeValue, so this path is only reached when a subclass maps
     * the simple type to a class.
     */
    protected Owl.ObjectProperty createRangeValuePropertyForElement(boolean functional, Owl.Class propertyDomainClass, org.w3._2001.xmlschema.Element element, Owl.Class rangeClass) {
      Owl.ObjectProperty result = owl.assertObjectProperty(expandNameInContext(getTargetNamespace(), localNameForProperty(propertyDomainClass, element.getName())));

      // an observable OWL property
      elementMapsToObjectProperty(getTargetNamespace(), result, element);

      addRange(result.asProperty(), rangeClass.asRdfsClass());

      addDomain(result.asProperty(), propertyDomainClass.asRdfsClass());

      if (functional) {
        owl.assertFunctionalProperty(result);
      }

      return result;
    }

    /**
     * Every attribute property is asserted functional, whatever the flag passed in.
     */
    protected Owl.DatatypeProperty createDatatypePropertyForAttribute(boolean functional, Owl.Class propertyDomainClass, Attribute attribute, String range) {
      String uri;

      // attributes without a name are references
      if (null != attribute.getName()) {
        uri = expandNameInContext(getTargetNamespace(), localNameForProperty(propertyDomainClass, attribute.getName()));
      } else {
        // A referenced attribute, e.g. ref p:code with prefix p bound to urn:p, gives urn:p#code,
        // so all refs to one global attribute share one property.
        uri = expandNameInContext(attribute.getRef());
      }

      Owl.DatatypeProperty result = owl.assertDatatypeProperty(uri);

      isAnXsdAttribute(result, attribute.getName());

      if (null != range) {
        addRange(result.asProperty(), rdfs.newRdfsClass(range));
      }

      addDomain(result.asProperty(), propertyDomainClass.asRdfsClass());

      owl.assertFunctionalProperty(result);

      return result;
    }

    protected void subClassOf(Owl.Class clazz, String superClass) {
      // The superclass is named by URI only and is not looked up in the type index, so a base from
      // a file that was not loaded still gets a subclass link.
      subClassOf(clazz, owl.newClass(superClass));
    }

    protected void subClassOf(Owl.Class clazz, Owl.Class superClass) {
      clazz.getSubClassOf().add(superClass.asRdfsClass());
    }

    /**
     * Reports properties that are both object and datatype properties.
     */
    protected void validate() {
      // Prints each property that is both an object and a datatype property, which happens when
      // one name is mapped once from a complex type and once from a simple type; serialize writes
      // the file anyway.
      owl.allObjectProperty().stream().filter(objectProperty -> objectProperty.isMemberOf(Owl.DatatypeProperty.class)).forEach(objectProperty -> {
        System.out.println("Error object and data: " + objectProperty);
      });
    }
  }
}
