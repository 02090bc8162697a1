/*
 * Stand-in for the minezo knowledge-base library, which no registry serves: only the members that
 * XSD2OWL and XSD2Mustache call, backed by Apache Jena.
 */
package minezo.rdf;

import java.util.AbstractCollection;
import java.util.Iterator;

import minezo.Individual;
import minezo.KnowledgeBase;

/**
 * A live view of one subject's values of one predicate: add asserts a triple, clear retracts them
 * all, size, iterator and contains read them. Values are Individual views or nodes.
 */
public class PropertyValues<T> extends AbstractCollection<T> {

	private final KnowledgeBase model;
	private final RdfNode subject;
	private final String predicate;
	private final Class<T> type;

	public PropertyValues(Individual subject, String predicate, Class<T> type) {
		this.model = subject.getModel();
		this.subject = subject.getResource();
		this.predicate = predicate;
		this.type = type;
	}

	/**
	 * The node as a T: an Individual view built on it, or the node itself.
	 */
	public static <T> T wrap(KnowledgeBase model, RdfNode node, Class<T> type) {
		if (!Individual.class.isAssignableFrom(type)) {
			return type.cast(node);
		}
		try {
			return type.getConstructor(KnowledgeBase.class, RdfNode.class).newInstance(model, node);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(type + " cannot view " + node, e);
		}
	}

	@Override
	public Iterator<T> iterator() {
		return model.getObjectPropertyValues(subject, predicate).stream().map(node -> wrap(model, node, type)).iterator();
	}

	@Override
	public int size() {
		return model.getObjectPropertyValues(subject, predicate).size();
	}

	@Override
	public boolean add(T value) {
		model.addObjectPropertyValue(subject, predicate, value instanceof Individual ? ((Individual) value).getResource() : (RdfNode) value);
		return true;
	}

	@Override
	public void clear() {
		model.removePropertyValues(subject, predicate);
	}
}
