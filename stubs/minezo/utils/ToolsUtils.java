/*
 * Stand-in for the minezo knowledge-base library, which no registry serves: only the members that
 * XSD2OWL and XSD2Mustache call, backed by Apache Jena.
 */
package minezo.utils;

import java.util.List;

public class ToolsUtils {

	/**
	 * Removes "--name" and the value after it from params and returns that value; null when
	 * "--name" is absent or has no value after it.
	 */
	public static String getOptionWithParam(String name, List<String> params) {
		int index = params.indexOf("--" + name);
		if (index < 0) {
			return null;
		}
		params.remove(index);
		return index < params.size() ? params.remove(index) : null;
	}
}
