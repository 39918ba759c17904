package com.belrebex.db.datasource;

class CheckThread extends Thread
{
	static int COUNT = 0;
	static int SUM = 500;
	public void run()
	{
		// Wakes every second until SUM threads were counted, then prints the pool state.
		while(COUNT < SUM) {
			synchronized (this) {
				try
				{
					this.wait(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace(System.err);
				}
			}			
		}
		System.out.println("Finished");
		DataSourceMgr.DataSourceInformation info = DataSourceMgr.getInstance().getInfo("mypna");
		System.out.println(info);
	}
}
