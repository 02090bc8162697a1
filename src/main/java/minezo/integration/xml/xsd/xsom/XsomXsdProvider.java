/*
 * Parses one XSD file with XSOM and turns each top-level element declaration of that file's own
 * target namespace into a tree of XsdElement nodes, with attributes and child elements. The
 * constructor parses the file and finds the parsed document whose system id is the file's URI,
 * which gives the target namespace. It then calls build on each top-level declaration. build and
 * addSubElements call each other through particles and model groups, and they share a stack of
 * ancestor declarations that stops a recursive declaration from expanding forever. accept hands
 * only the finished top-level trees to a visitor.
 */
package minezo.integration.xml.xsd.xsom;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import com.sun.xml.xsom.XSAttributeDecl;
import com.sun.xml.xsom.XSAttributeUse;
import com.sun.xml.xsom.XSComplexType;
import com.sun.xml.xsom.XSElementDecl;
import com.sun.xml.xsom.XSParticle;
import com.sun.xml.xsom.XSSchema;
import com.sun.xml.xsom.XSTerm;
import com.sun.xml.xsom.XSType;
import com.sun.xml.xsom.parser.SchemaDocument;
import com.sun.xml.xsom.parser.XSOMParser;

import minezo.integration.xml.xsd.IXsdElements;
import minezo.integration.xml.xsd.IXsdVisitor;
import minezo.integration.xml.xsd.XsdAttribute;
import minezo.integration.xml.xsd.XsdElement;

/**
 * The top-level elements of one XSD file, parsed with XSOM, as trees of XsdElement. Imports are
 * resolved beside the file.
 */
public class XsomXsdProvider implements IXsdElements {

	private List<XsdElement> elements = new ArrayList<>();

	/**
	 * Any parse error, in the file or in what it imports, is thrown as an IOException.
	 */
	public XsomXsdProvider(File xsdFile) throws IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Schema references to types and elements are qualified names, so the SAX parser must
		// report namespaces.
		factory.setNamespaceAware(true);
		XSOMParser parser = new XSOMParser(factory);
		// Warnings are dropped. Errors and fatal errors are rethrown, which stops the parse and
		// reaches the catch below.
		parser.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException exception) {
			}

			public void error(SAXParseException exception) throws SAXException {
				throw exception;
			}

			public void fatalError(SAXParseException exception) throws SAXException {
				throw exception;
			}
		});
		// This stays null unless a parsed document's system id equals the file's URI string
		// exactly.
		String targetNamespace = null;
		try {
			parser.parse(xsdFile);
			for (SchemaDocument document : parser.getDocuments()) {
				// getDocuments also returns every imported document, so only the one parsed from
				// this file sets the namespace.
				if (xsdFile.toURI().toString().equals(document.getSystemId())) {
					targetNamespace = document.getTargetNamespace();
				}
			}
			// Only declarations in the file's own namespace are collected, so top-level elements
			// of imported schemas are not listed.
			XSSchema schema = parser.getResult().getSchema(targetNamespace);
			for (XSElementDecl decl : schema.getElementDecls().values()) {
				// Each top-level tree starts with no parent and an empty ancestor stack.
				elements.add(build(decl, null, new ArrayDeque<>()));
			}
		} catch (Exception e) {
			// Any exception, checked or not, is wrapped with its message and cause kept.
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * ancestors holds the declarations above this one, so that a recursive declaration is added
	 * but not expanded again.
	 */
	private XsdElement build(XSElementDecl decl, XsdElement parent, Deque<XSElementDecl> ancestors) {
		XSType type = decl.getType();
		XsdElement element = new XsdElement(decl.getName(), decl.getTargetNamespace(), parent, type.isSimpleType(), type.isComplexType());
		element.setType(type.getName());
		if (type.isComplexType()) {
			XSComplexType complexType = type.asComplexType();
			element.setMixed(complexType.isMixed());
			for (XSAttributeUse use : complexType.getAttributeUses()) {
				XSAttributeDecl attribute = use.getDecl();
				// The optional flag is the negation of isRequired.
				element.addAttribute(new XsdAttribute(attribute.getName(), attribute.getType().getName(), attribute.getTargetNamespace(), !use.isRequired()));
			}
			// Attributes are read even for a recursive declaration and only its children are
			// skipped. For example, a declaration node whose content holds node again gives node,
			// then an inner node with attributes and no children.
			if (!ancestors.contains(decl)) {
				// The push comes before the recursion and the pop after it, so the stack holds
				// only the current path. A declaration reused by siblings is therefore still
				// expanded in each of them.
				ancestors.push(decl);
				// A content type that is not a particle gives null here, which addSubElements
				// ignores.
				addSubElements(element, complexType.getContentType().asParticle(), ancestors);
				ancestors.pop();
			}
		}
		return element;
	}

	/**
	 * Flattens nested model groups and group references, so every element particle inside them
	 * becomes a direct child of element. Terms that are neither an element nor a group add
	 * nothing.
	 */
	private void addSubElements(XsdElement element, XSParticle particle, Deque<XSElementDecl> ancestors) {
		if (particle == null) {
			return;
		}
		XSTerm term = particle.getTerm();
		if (term.isElementDecl()) {
			// The child gets element as its parent and shares the same ancestor stack.
			element.addSubElements(build(term.asElementDecl(), element, ancestors));
		} else if (term.isModelGroup() || term.isModelGroupDecl()) {
			// A group reference stands for the model group it names.
			for (XSParticle child : term.isModelGroup() ? term.asModelGroup() : term.asModelGroupDecl().getModelGroup()) {
				addSubElements(element, child, ancestors);
			}
		}
	}

	/**
	 * Only the top-level elements are visited; visitors descend themselves.
	 */
	@Override
	public void accept(IXsdVisitor visitor) {
		// Top-level elements are visited in the iteration order of the schema's declaration map.
		elements.forEach(visitor::visitElement);
	}
}
