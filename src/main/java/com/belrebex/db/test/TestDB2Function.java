/*
 * Runs JUnit 3 checks against the "mypna" pool held by the DataSourceMgr singleton. Each test
 * reloads pool.properties, splits the "jdbc.datasource.mypna" entry into its own settings, then
 * compares the pool's live counts from getInfo with those settings or with hard-coded defaults.
 * Every test shares the one pool, so connections opened, closed or evicted by one test carry over
 * into the counts the next test sees.
 */
package com.belrebex.db.test;

import com.belrebex.db.datasource.DataSourceMgr;
import com.belrebex.util.Configurable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

import junit.framework.TestCase;

/**
 * 测试数据库连接池数据源是否正常.
 */
public class TestDB2Function extends TestCase {
  /**
   * 测试链接池是否正常运作，因为有链接正常，所以正常.*/
  public void testPoolable() throws SQLException, ClassNotFoundException {
    /**
     * 1.Get a pool connection; 2.Get a non-pool connection.Compare the cost of
     * time.*/
    Properties p = new Properties();
    Configurable c = new Configurable("pool.properties");
    p = c.getProperties();
    String info = p.getProperty("jdbc.datasource.mypna");
    p = new Properties();
    // The entry is a comma-separated list such as "user=u,password=p"; tokens with no "=" are
    // skipped, and a later duplicate key overwrites an earlier one.
    StringTokenizer st = new StringTokenizer(info, ",");
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      // Splitting at the first "=" keeps any later "=" in the value, so "url=a=b" gives key url
      // and value "a=b".
      int i = token.indexOf("=");
      if (i != -1) {
        String key = token.substring(0, i);
        String val = token.substring(i + 1);
        p.setProperty(key, val);
      }
    }
    String driver = p.getProperty("driver");
    String url = p.getProperty("url");
    String user = p.getProperty("user");
    String password = p.getProperty("password");
    DataSourceMgr dsm = DataSourceMgr.getInstance();
    long costA = 0;
    long costB = 0;
    // Each timed span covers only obtaining a connection; closing falls outside both.
    long begin = System.currentTimeMillis();
    Connection cnn = dsm.getConnection("mypna");
    costA = System.currentTimeMillis() - begin;
    assertNotNull(cnn);
    cnn.close();
    cnn = null;
    begin = System.currentTimeMillis();
    Class.forName(driver);
    cnn = DriverManager.getConnection(url, user, password);
    costB = System.currentTimeMillis() - begin;
    assertNotNull(cnn);
    // Passes only if the direct DriverManager connection took at least as many milliseconds as the
    // pooled one, so two readings of 0 also pass.
    assertTrue(costB >= costA);
    cnn.close();
    System.out.println("CostB:" + costB + "|CostA:" + costA);
  }

  /**
   * 测试默认建立的连接数目.*/
  public void testInitialize() {
    DataSourceMgr dsm = DataSourceMgr.getInstance();
    DataSourceMgr.DataSourceInformation dsi = dsm.getInfo("mypna");
    Properties p = new Properties();
    Configurable c = new Configurable("pool.properties");
    p = c.getProperties();
    String info = p.getProperty("jdbc.datasource.mypna");
    p = new Properties();
    StringTokenizer st = new StringTokenizer(info, ",");
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      int i = token.indexOf("=");
      if (i != -1) {
        String key = token.substring(0, i);
        String val = token.substring(i + 1);
        p.setProperty(key, val);
      }
    }
    String initSize = p.getProperty("initSize", "6");
    // With no initSize in the entry the expected count is 6, and idle plus active must match it
    // exactly.
    int iSize = Integer.parseInt(initSize);
    // 如果间隔回收存在，空闲加活动的连接数可能小于默认应该建立的连接数目
    assertEquals(iSize, dsi.idleNow + dsi.activeNow);
    System.out.println("testInitialize");
    System.out.println(dsi);
  }

  /**
   * 测试间隔回收长期空闲连接的可用性.*/
  public void testRemoveLongIdle() {
    DataSourceMgr dsm = DataSourceMgr.getInstance();
    Properties p = new Properties();
    Configurable c = new Configurable("pool.properties");
    p = c.getProperties();
    String info = p.getProperty("jdbc.datasource.mypna");
    p = new Properties();
    StringTokenizer st = new StringTokenizer(info, ",");
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      int i = token.indexOf("=");
      if (i != -1) {
        String key = token.substring(0, i);
        String val = token.substring(i + 1);
        p.setProperty(key, val);
      }
    }
    String timeBetweenEvictionRunsMillis = p.getProperty(
        "timeBetweenEvictionRunsMillis", "900000");
    // Nothing here calls notify, so wait is a timed pause of two eviction intervals: 2 × 900000 =
    // 1800000 ms with the default. An interrupt or a non-numeric interval is only printed, and the
    // check still runs.
    synchronized (this) {
      try {
        // 等待两个回收周期
        wait(2 * Long.parseLong(timeBetweenEvictionRunsMillis));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    DataSourceMgr.DataSourceInformation dsi = dsm.getInfo("mypna");
    System.out.println("testRemoveIdle");
    System.out.println(dsi);
    assertEquals(dsi.idleNow, 0);
  }

  static final int SUM = 500;
  /**
   * Incremented only under the class lock, because ++ on a volatile field is a separate read and
   * write that threads could interleave.
   */
  static volatile int COUNT = 0;

  /**
   * 测试一个时间点有大量请求，回收后idle的连接是否不应该大于配置的defaultMaxIdle
   * .*/
  public void testWait() {
    DataSourceMgr dsm = DataSourceMgr.getInstance();
    Properties p = new Properties();
    Configurable c = new Configurable("pool.properties");
    p = c.getProperties();
    String info = p.getProperty("jdbc.datasource.mypna");
    p = new Properties();
    StringTokenizer st = new StringTokenizer(info, ",");
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      int i = token.indexOf("=");
      if (i != -1) {
        String key = token.substring(0, i);
        String val = token.substring(i + 1);
        p.setProperty(key, val);
      }
    }
    // Starts 500 threads that each borrow and at once return one connection, giving the pool a
    // burst of near-simultaneous requests.
    for (int i = SUM; i > 0; i--) {
      new Thread() {
        public void run() {
          Connection c = null;
          try {
            c = DataSourceMgr.getInstance().getConnection("mypna");
          } catch (Exception e) {
            // 获取失败也计入完成数
            return;
          } finally {
            if (c != null) {
              try {
                c.close();
              } catch (SQLException e1) {
                e1.printStackTrace();
              }
            }
            // Sits in finally so that a thread whose getConnection threw still counts; otherwise
            // the polling loop would never reach SUM.
            synchronized (TestDB2Function.class) {
              COUNT++;
            }
          }
        }
      }.start();
    }
    // 等待所有线程完成
    while (COUNT < SUM) {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    // Read only after polling once a second has seen COUNT reach SUM, so every worker has already
    // closed its connection.
    DataSourceMgr.DataSourceInformation dsi = dsm.getInfo("mypna");
    System.out.println("testWait");
    System.out.println(dsi);
    // Idle connections left after the burst must not exceed defaultMaxIdle, which is 24 when the
    // entry omits it.
    String defaultMaxIdle = p.getProperty("defaultMaxIdle", "24");
    int maxIdle = Integer.parseInt(defaultMaxIdle);
    assertTrue(dsi.idleNow <= maxIdle);
  }
}
