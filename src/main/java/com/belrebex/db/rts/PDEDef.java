/*
 * Plain holder for one tn_pde_def row, an int id and a name, filled by PDEBindingMgr.fetchPDEDef
 * through its setters.
 */
package com.belrebex.db.rts;

public class PDEDef
{
    
  String strPDEName = null;
  int  nPDEId = 0;


  public PDEDef()
  {
  }


  public void setPDEName(String sPDEName)
  {
    strPDEName = sPDEName;
  }
  
  public void setPDEId(int iPDEId)
  {
    nPDEId = iPDEId;
  }
  
  public String getPDEName()
  {
    return strPDEName;
  }
  
  public int getPDEId()
  {
    return nPDEId;
  }
  
}
