/*
 * Base for the classes that copy the current ResultSet row into a Poi, keeping the search property
 * for subclasses.
 */
package com.belrebex.db.poi.tnf;

import com.belrebex.db.poi.Poi;

import java.sql.ResultSet;
import java.sql.SQLException;

abstract class PoiSetter {
    protected TnfProperty property = null;

    protected PoiSetter(TnfProperty property) {
        this.property = property;
    }

    abstract void setPoi(ResultSet rs, Poi poi) throws SQLException;
}
