package com.belrebex.util;

import java.util.Vector;

/**
 * A list of at most maxSize elements, the most recently put first.
 */
public class LRUBuffer {

	private Vector elements;

	private int maxSize;

	public LRUBuffer(Vector elements, int maxSize) {
		this.elements = elements == null ? new Vector() : elements;
		this.maxSize = maxSize;
		while (this.elements.size() > maxSize) {
			this.elements.removeElementAt(this.elements.size() - 1);
		}
	}

	/**
	 * Moves an equal element to the front, or adds this one there; returns the element pushed out
	 * of the end, or null.
	 */
	public synchronized Object put(Object obj) {
		elements.removeElement(obj);
		elements.insertElementAt(obj, 0);
		if (elements.size() > maxSize) {
			Object last = elements.lastElement();
			elements.removeElementAt(elements.size() - 1);
			return last;
		}
		return null;
	}

	public synchronized void delete(Object obj) {
		elements.removeElement(obj);
	}

	public Vector getElementVector() {
		return elements;
	}
}
