/*
 * Builds a POI from an existing Poi and adds a shape-point index that starts at -1 and sets its
 * sort order.
 */
package com.belrebex.db.poi;

public class ShapePointPoi extends Poi implements Comparable {
	private static final long serialVersionUID = -8084518491980638017L;
	private int shapePtIndex = -1;

	public ShapePointPoi(Poi p) {
		super(p);
	}

	public int getShapePtIndex() {
		return shapePtIndex;
	}
	public void setShapePtIndex(int newShapePtIndex) {
		shapePtIndex = newShapePtIndex;
	}

	/**
	 * Orders by ascending shape-point index, so index 2 sorts before 5. A null argument compares
	 * as equal, and an argument of any other type fails the cast.
	 */
	public int compareTo(Object obj) {
		if (obj == null) return 0;
		ShapePointPoi p = (ShapePointPoi) obj;
		if (this.getShapePtIndex() < p.getShapePtIndex()) return -1;
		if (this.getShapePtIndex() > p.getShapePtIndex()) return 1;
		return 0;
	}
}
