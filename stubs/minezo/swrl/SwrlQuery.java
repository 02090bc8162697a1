/*
 * Stand-in for the minezo knowledge-base library, which no registry serves: only the members that
 * XSD2OWL and XSD2Mustache call, backed by Apache Jena.
 */
package minezo.swrl;

import java.util.ArrayList;

import org.apache.jena.graph.Triple;

/**
 * A conjunctive query: atoms made by EasySwrl.atom, all of which must hold at once.
 */
public class SwrlQuery extends ArrayList<Triple> {

	private static final long serialVersionUID = 1L;
}
