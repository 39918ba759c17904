package com.belrebex.db.datasource;

import java.sql.Connection;
import java.sql.SQLException;

class TestThread extends Thread
{
	public void run(){
		Connection conn = null;
		try {
			conn = DataSourceMgr.getInstance().getConnection("mypna");
			
		} catch (Exception e) {
		}
		finally{
			if(conn != null){
				try
				{
					conn.close();
					// Counted only after a successful close; CheckThread waits for SUM such
					// closes.
					synchronized (CheckThread.class) {
						CheckThread.COUNT++;
					}
				}
				catch (SQLException e)
				{
					e.printStackTrace(System.err);
				}
			}
		}
	}
	
	
}
