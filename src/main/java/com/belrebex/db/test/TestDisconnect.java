/*
 * Probes the "mypna" pool every five seconds, without end, by running one query on a pooled
 * connection and printing the pool's info whether the query succeeds or fails.
 */
package com.belrebex.db.test;

import com.belrebex.db.DbUtil;
import com.belrebex.db.datasource.DataSourceMgr;

import java.sql.Connection;
import java.sql.Statement;

public class TestDisconnect {

  public static void run() {
    Connection c = null;
    Statement s = null;
    try {
      c = DataSourceMgr.getInstance().getConnection("mypna");
      System.out.println(c);
      s = c.createStatement();
      s.execute("select * from TNP_ECA");
      System.out.println("normal");
      System.out.println(DataSourceMgr.getInstance().getInfo("mypna"));
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(DataSourceMgr.getInstance().getInfo("mypna"));
      return;
    } finally {
      // Runs on success and on the early return from the catch block, so each probe releases its
      // connection and statement.
      DbUtil.cleanUp(c, s, null);
    }
  }

  public static void main(String[] args) {
    while (true) {
      run();
      try {
        Thread.sleep(5000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
