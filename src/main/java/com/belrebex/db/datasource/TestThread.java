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
			e.printStackTrace(System.err);
		}
		finally{
			if(conn != null){
				try
				{
					conn.close();
				}
				catch (SQLException e)
				{
					e.printStackTrace(System.err);
				}
			}
			// Counted whether or not a connection was had; CheckThread waits for SUM threads.
			synchronized (CheckThread.class) {
				CheckThread.COUNT++;
			}
		}
	}
	
	
}
