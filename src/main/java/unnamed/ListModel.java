package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A Vector seen flat: an element that is itself a Vector (the children of an
 * expanded group) is expanded in place. Index-based access, search and removal
 * work on that flat view; addElement and removeAllElements act on the top level.
 */
public class ListModel extends Vector {

	public ListModel() {
		super();
	}

	private static int width(Object o) {
		return (o instanceof Vector) ? ((Vector) o).size() : 1;
	}

	/** Element match: identity for nested Vectors (their equals compares contents), equals otherwise. */
	private static boolean same(Object e, Object o) {
		return e == o || (o != null && !(o instanceof Vector) && o.equals(e));
	}

	/** {top-level index, index inside the nested Vector or -1} of flat index idx, or null. */
	private int[] locate(int idx) {
		if (idx >= 0) {
			for (int i = 0; i < elementCount; i++) {
				Object o = elementData[i];
				int w = width(o);
				if (idx < w) return new int[] {i, (o instanceof Vector) ? idx : -1};
				idx -= w;
			}
		}
		return null;
	}

	public synchronized int size() {
		int n = 0;
		for (int i = 0; i < elementCount; i++) n += width(elementData[i]);
		return n;
	}

	public synchronized Object elementAt(int idx) {
		int[] p = locate(idx);
		if (p == null) throw new ArrayIndexOutOfBoundsException(idx);
		return (p[1] < 0) ? elementData[p[0]] : ((Vector) elementData[p[0]]).elementAt(p[1]);
	}

	public synchronized Enumeration elements() {
		Vector flat = new Vector(elementCount + 4);
		for (int i = 0; i < elementCount; i++) {
			Object o = elementData[i];
			if (o instanceof Vector) {
				for (Enumeration e = ((Vector) o).elements(); e.hasMoreElements();) flat.addElement(e.nextElement());
			} else flat.addElement(o);
		}
		return flat.elements();
	}

	/** Flat index of o; for a nested Vector, the flat index of its first element. -1 if absent. */
	public synchronized int indexOf(Object o) {
		int flat = 0;
		for (int i = 0; i < elementCount; i++) {
			Object e = elementData[i];
			if (same(e, o)) return flat;
			if (e instanceof Vector) {
				int j = ((Vector) e).indexOf(o);
				if (j >= 0) return flat + j;
			}
			flat += width(e);
		}
		return -1;
	}

	public boolean contains(Object o) {
		return indexOf(o) >= 0;
	}

	/** Inserts o so that it gets flat index idx (inside a nested Vector when idx falls within one). */
	public synchronized void insertElementAt(Object o, int idx) {
		int[] p = locate(idx);
		if (p == null) {
			if (idx != size()) throw new ArrayIndexOutOfBoundsException(idx);
			super.insertElementAt(o, elementCount);
		} else if (p[1] > 0) {
			((Vector) elementData[p[0]]).insertElementAt(o, p[1]);
		} else {
			super.insertElementAt(o, p[0]);
		}
	}

	/** Removes the element at flat index idx. */
	public synchronized void removeElementAt(int idx) {
		int[] p = locate(idx);
		if (p == null) throw new ArrayIndexOutOfBoundsException(idx);
		if (p[1] < 0) super.removeElementAt(p[0]);
		else ((Vector) elementData[p[0]]).removeElementAt(p[1]);
	}

	/** Removes o: a top-level element (a whole nested Vector too) or an element of a nested Vector. */
	public synchronized boolean removeElement(Object o) {
		for (int i = 0; i < elementCount; i++) {
			Object e = elementData[i];
			if (same(e, o)) {
				super.removeElementAt(i);
				return true;
			}
		}
		for (int i = 0; i < elementCount; i++) {
			Object e = elementData[i];
			if (e instanceof Vector && ((Vector) e).removeElement(o)) return true;
		}
		return false;
	}
}
