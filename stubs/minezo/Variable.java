/*
 * Stand-in for the minezo knowledge-base library, which no registry serves: only the members that
 * XSD2OWL and XSD2Mustache call, backed by Apache Jena.
 */
package minezo;

/**
 * A query variable; query results are keyed by the Variable instances that were asked for.
 */
public class Variable {

	private final String name;

	public Variable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
