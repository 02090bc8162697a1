/*
 * Stand-in for the minezo knowledge-base library, which no registry serves: only the members that
 * XSD2OWL and XSD2Mustache call, backed by Apache Jena.
 */
package minezo;

/**
 * The knowledge base's settings; this stand-in reads none.
 */
public class FastConfig {
}
