package com.belrebex.db;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * The pooled datasource that DataSourceMgr keeps per pool name.
 */
public class TeleNavDataSource extends BasicDataSource {
}
