/*
 * Builds the pieces of a paged POI search query on a SQLStatementWrapper, appending SQL text and
 * binding values in the order of the placeholders. commonSelectSql opens an inner query with the
 * columns and a computed distance. commonRownumberSql numbers the rows into srow, commonFromSql
 * and commonWhereSql add the table and the geocoding filter, getNameSearchRule adds category and
 * brand conditions, and commonEndSql closes the inner query and pages on srow. The text is only
 * valid SQL when the pieces are appended in that order. A latitude and longitude that are both
 * zero mean a canonical search, with no distance.
 */
package com.belrebex.db.poi.tnf;

import com.belrebex.db.sqlutil.SQLStatementWrapper;

class PoiCommonSql extends CommonSql {
    PoiCommonSql(TnfProperty property) {
        super(property);
    }

    protected SQLStatementWrapper commonEndSql(SQLStatementWrapper sqlWrapper,
            boolean bRange, boolean bBrandCat, boolean bOrderBy) {
        // Closes the "select * from ( " that commonSelectSql opens.
        sqlWrapper.appendSql(")");
        // Limit the rows to the requested page.
        if (bRange) {
            // Page numbers start at 0. With page 2 and size 20 the bounds are srow > 40 and srow
            // <= 60, so rows 41 to 60 come back.
            sqlWrapper.append(" where srow > ? ",
                    (long) (this.property.getPageNo() * this.property.getPageSize()));
            sqlWrapper.append(" and srow <= ? ",
                    (long) (this.property.getPageNo() * this.property.getPageSize()
                            + this.property.getPageSize()));
        }
        // In a canonical search, distance is 0.0 on every row.
        if (bOrderBy)
            sqlWrapper.appendSql(" order by distance ");
        return sqlWrapper;
    }

    protected SQLStatementWrapper commonFromSql(SQLStatementWrapper sqlWrapper) {
        sqlWrapper.appendSql("from " + getPoiTable() + " p ");
        return sqlWrapper;
    }

    protected SQLStatementWrapper commonRownumberSql(SQLStatementWrapper sqlWrapper,
            double lat, double lon) {
        // Both coordinates at zero mean there is no anchor point, so rows are numbered by brand
        // name and then poi_id, with null brand names last.
        if (lat == 0 && lon == 0) {
            // Canonical search.
            // If this is a canonical search, assign row number according to name
            sqlWrapper.appendSql("row_number() OVER ( order by ");
            sqlWrapper.appendSql("brand_name, poi_id ");
            sqlWrapper.appendSql("asc nulls last ) as srow ");
            return sqlWrapper;
        }

        sqlWrapper.appendSql("row_number() OVER ( order by ");
        // Orders rows by the spherical law of cosines angle between each row and the anchor.
        // Rounding the cosine to 12 places keeps floating error from pushing it just above 1,
        // which is outside the domain of acos, when a row lies at the anchor.
        sqlWrapper.appendSql("acos(round(sin(latitude * ? ) * sin( ? * ?) + ");
        sqlWrapper.appendSql("cos(latitude * ?) *cos(? * ? ) * cos((longtitude - ?)* ?),12)) ");

        // Eight values are bound in placeholder order: DEGTORAD for latitude; lat and DEGTORAD;
        // DEGTORAD for latitude again; lat and DEGTORAD; lon; then DEGTORAD for the longitude
        // difference. Reordering these lines computes a different angle without any error.
        sqlWrapper.append(TnfConstant.DEGTORAD);
        sqlWrapper.append(lat);
        sqlWrapper.append(TnfConstant.DEGTORAD);

        sqlWrapper.append(TnfConstant.DEGTORAD);
        sqlWrapper.append(lat);
        sqlWrapper.append(TnfConstant.DEGTORAD);
        sqlWrapper.append(lon);
        sqlWrapper.append(TnfConstant.DEGTORAD);

        sqlWrapper.appendSql("asc nulls last ) as srow ");

        return sqlWrapper;

    }

    protected SQLStatementWrapper commonSelectSql(SQLStatementWrapper sqlWrapper,
            String chosenColumn, double lat, double lon, String ordercol) {
        // The inner query is wrapped so that commonEndSql can filter and sort on the srow and
        // distance aliases, which the inner where clause cannot see.
        sqlWrapper.appendSql("select * from ( ");

        sqlWrapper.appendSql(getPoiColumnList(chosenColumn));

        if (lat == 0 && lon == 0)
            // Canonical search
            sqlWrapper.appendSql("0.0 distance ");
        else {
            // Uses the same angle as commonRownumberSql, multiplies it by EARTH_RADIUS, divides by
            // the property's unit factor, and rounds to 2 decimals. The bound values follow the
            // same eight as before, plus those two.
            sqlWrapper
                    .appendSql("round(acos(round(sin(latitude * ? ) * sin( ? * ?) + ");
            sqlWrapper.appendSql("cos(latitude * ?) *cos(? * ? ) * cos((longtitude - ?)* ?),12)) * ? /?,2) distance ");

            sqlWrapper.append(TnfConstant.DEGTORAD);
            sqlWrapper.append(lat);
            sqlWrapper.append(TnfConstant.DEGTORAD);

            sqlWrapper.append(TnfConstant.DEGTORAD);
            sqlWrapper.append(lat);
            sqlWrapper.append(TnfConstant.DEGTORAD);
            sqlWrapper.append(lon);
            sqlWrapper.append(TnfConstant.DEGTORAD);

            sqlWrapper.append(TnfConstant.EARTH_RADIUS);
            sqlWrapper.append(this.property.getDUnit());
        }

        // The trailing comma lets the row_number column from commonRownumberSql follow the
        // distance column.
        sqlWrapper.appendSql(" , ");

        return sqlWrapper;

    }

    protected SQLStatementWrapper commonWhereSql(SQLStatementWrapper sqlWrapper) {
        // Keeps rows whose gc_successful is 1 or null, and drops rows with any other value.
        sqlWrapper
                .appendSql(" where (gc_successful = 1 or gc_successful is null) ");
        return sqlWrapper;
    }

    /**
     * Every fragment starts with "and", so this must follow a where clause such as the one from
     * commonWhereSql. Brand name searches get a gas price category rule, an optional category leaf
     * rule and a brand LIKE; other searches get only the category leaf rule, and only when a
     * category is set. bIgnoreBrandCat drops just the brand LIKE.
     */
    protected SQLStatementWrapper getNameSearchRule(SQLStatementWrapper sqlWrapper, boolean bIgnoreBrandCat) {
        if (this.property.isBrandNameSearch()) {
            // For YP30 or YP31 with the gas price root category, results must fall inside the gas
            // price category range (30000 to 30025 for the TELEATLAS tree); in every other case
            // that range is excluded. Category 0 is excluded in both branches. The range bounds
            // are concatenated into the text as literals, not bound as values.
            if ((TnfConstant.VERSION_YP30.equals(this.property.getVersion()) ||
                    TnfConstant.VERSION_YP31.equals(this.property.getVersion()) ||
                    TnfConstant.VERSION_YP31.equals(this.property.getVersion())) &&
                    property.getCategoryId() == TnfConstant.YP30_GAS_PRICE_ROOT) {
                sqlWrapper.appendSql("and p.category_id != 0 ");
                sqlWrapper.appendSql("and (p.category_id >= "
                        + this.property.getMinGPCatId());
                sqlWrapper.appendSql(" and p.category_id <= "
                        + this.property.getMaxGPCatId() + ") ");
            } else {
                sqlWrapper.appendSql("and p.category_id != 0 ");
                sqlWrapper.appendSql("and (p.category_id < "
                        + this.property.getMinGPCatId());
                sqlWrapper.appendSql(" or p.category_id > "
                        + this.property.getMaxGPCatId() + ") ");
            }
            // Add category rule unless the category is the business root.
            if (property.getCategoryId() > -1 && property.getCategoryId() > 0
                    && property.getCategoryId() != TnfConstant.YP30_BUSINESS_ROOT) {
                // Matches rows whose category is a leaf under the requested category in
                // TN_CATEGORY_LEAFS. The business root and ids of 0 or less skip this rule.
                sqlWrapper
                        .appendSql("and exists ( select 1 from TN_CATEGORY_LEAFS s ");
                sqlWrapper.appendSql("where p.category_id = s.LEAF_CATEGORY_ID ");
                sqlWrapper.append("and s.category_id = ? ", property.getCategoryId());
                // A hierarchy id of 0 or less leaves the leaf lookup unrestricted by hierarchy.
                if (property.getHierarchyId() > 0L)
                    sqlWrapper.append("and s.hierarchy_id = ?",
                            property.getHierarchyId());
                sqlWrapper.appendSql(") ");
            }

            // Ignore brand name for search by Poi ids.
            if (!bIgnoreBrandCat) {
                // Prefix head matching accepts a name that starts with the brand, or that has the
                // brand at the start of a later word. By default the brand "shell" gives "SHELL%"
                // or "% SHELL%".
                if (this.property.isPrefixHeadSearch()) {
                    sqlWrapper.append("and (brand_name like ? ",
                            this.property.getPrefixBrandName()
                                    + this.property.getBrandName().toUpperCase()
                                    + this.property.getSuffixBrandName());
                    sqlWrapper.append(" or brand_name like ? ) ",
                            this.property.getPrefixHeadBrandName()
                                    + this.property.getBrandName().toUpperCase()
                                    + this.property.getSuffixBrandName());
                } else {
                    // The brand is upper-cased and wrapped in the property's wildcards, so the
                    // default gives "%SHELL%" and EXACT gives "SHELL".
                    sqlWrapper.append(" and brand_name like ? ",
                            this.property.getPrefixBrandName()
                                    + this.property.getBrandName().toUpperCase()
                                    + this.property.getSuffixBrandName());
                }
            }
        } else if (this.property.getCategoryId() > -1) {
            // Add category rule if category is specified in a search without Brand
            // Name
            sqlWrapper.appendSql("and exists ( select 1 from TN_CATEGORY_LEAFS s ");
            // Without a brand name, any category of 0 or more adds this leaf rule, including 0 and
            // the business root, which the brand name branch skips.
            sqlWrapper.appendSql("where p.category_id = s.LEAF_CATEGORY_ID ");
            sqlWrapper.append("and s.category_id = ? ", property.getCategoryId());
            if (this.property.getHierarchyId() > 0L)
                sqlWrapper.append("and s.hierarchy_id = ? ",
                        this.property.getHierarchyId());
            sqlWrapper.appendSql(") ");
        }
        return sqlWrapper;
    }
}
