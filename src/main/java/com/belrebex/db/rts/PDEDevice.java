/*
 * Holds one device's positioning settings as a plain mutable record: numeric ids for the device,
 * port, PDE type, error size and device type, a relay address and port, a comment, a timestamp,
 * display names stored alongside the ids, and a Vector of bindings. Callers fill it through the
 * setters and read it back through the getters. No setter validates its value, and the calls can
 * come in any order. toString renders the fields as a multi-line text block.
 */
package com.belrebex.db.rts;

import java.sql.Timestamp;
import java.util.Vector;

public class PDEDevice 	{

    //nPDEId definitions
    public static final int PDE_UNKNOWN                   = 0;
    /**
     * setPDEId stores any int without checking it against these codes, and a device whose PDE id
     * was never set reads back 0, the same as PDE_UNKNOWN.
     */
    public static final int PDE_USWIRELESS                = 1;
    public static final int PDE_CELL_LOC                  = 2;
    public static final int PDE_SIGNALSOFT                = 3;
    public static final int PDE_SNAPTRACK                 = 4;
    public static final int PDE_GPS_STANDALONE            = 5;
    public static final int PDE_ATROAD_UNIT               = 6;
    public static final int PDE_AQ_PINPOINT               = 7;

    //nErrorSizeId definitions
    public static final int ERROR_SIZE_GPS30   = 0;
    /**
     * A fresh object reads back ERROR_SIZE_GPS30, because nErrorSizeId starts at 0.
     */
    public static final int ERROR_SIZE_GPS10   = 1;
    public static final int ERROR_SIZE_GPS15   = 2;

    //device types (nDeviceTypeId)
    public static final int DEV_TYPE_AIRLINK    = 0;
    /**
     * Likewise, an unset nDeviceTypeId reads as DEV_TYPE_AIRLINK, since both are 0.
     */
    public static final int DEV_TYPE_ANCOR      = 1;


	//PDE Data
	long   nDeviceId = 0;
	int    nPort = 0;
	int    nPDEId = 0;
	int    nErrorSizeId = 0;
	String strRelayIp = null;
	int    nRelayPort = 0;
	String strComment = null;
	/**
	 * Written and read only through setUpdateTime and getUpdateTime, but labelled dtCreateTime in
	 * toString.
	 */
	Timestamp dtCreateTime = null;

    /**
     * The name and value fields beside the ids are set independently, so nothing keeps them
     * matching nPDEId, nErrorSizeId or nDeviceTypeId.
     */
    String strPDEName = null;
    String strErrorSizeName = null;
    int    nErrorValue = 0;
    int    nDeviceTypeId = 0;
    String strDeviceTypeName = null;

	/**
	 * Holds whatever Vector the caller passes to setMinBindings and stays null until then.
	 */
	Vector vMinBindings = null;


	//set methods
	public void setDeviceId    (long iDeviceId)        { nDeviceId     = iDeviceId ;   }
	public void setPort        (int iPort)             { nPort         = iPort     ;   }

	public void setPDEId       (int iPDEId)            { nPDEId        = iPDEId  ;     }
	public void setErrorSizeId (int iErrorSizeId)      { nErrorSizeId  = iErrorSizeId; }

	public void setRelayIp     (String sRelayIp)      { strRelayIp    = sRelayIp;     }
	public void setRelayPort   (int iRelayPort)       { nRelayPort    = iRelayPort ;  }
	public void setComment     (String sComment)      { strComment    = sComment;     }
	public void setUpdateTime  (Timestamp iCreateTime){ dtCreateTime  = iCreateTime;  }
	public void setPDEName     (String sPDEName)      { strPDEName    = sPDEName ;    }
	public void setErrorSizeName (String sErrorSizeName){ strErrorSizeName = sErrorSizeName ; }
	public void setErrorValue    (int iErrorValue){ nErrorValue = iErrorValue ; }
	public void setDeviceTypeId(int iDeviceTypeId) { nDeviceTypeId = iDeviceTypeId; }
	public void setDeviceTypeName(String sDeviceTypeName) { strDeviceTypeName = sDeviceTypeName; }

	//get methods
	public long   getDeviceId   () { return nDeviceId ;    }
	public int    getPort        () { return nPort;         }

	public int    getPDEId       () { return nPDEId;          }
	public int    getErrorSizeId (){ return nErrorSizeId ;     }
	public String getRelayIp     (){ return strRelayIp ;       }
	public int    getRelayPort   (){ return nRelayPort ;       }
	public String getComment     (){ return strComment ;       }
	public Timestamp getUpdateTime  (){ return dtCreateTime ;   }
	public String getPDEName     (){ return strPDEName ;       }
	public String getErrorSizeName(){ return strErrorSizeName; }
	public int    getErrorValue  (){ return nErrorValue; }
	public int getDeviceTypeId(){ return nDeviceTypeId ; }
	public String getDeviceTypeName(){ return strDeviceTypeName ; }
	/**
	 * Stores the caller's Vector reference itself, so later changes to that Vector show through
	 * getMinBindings.
	 */
	public void   setMinBindings (Vector  vMinBinding)    { vMinBindings =  vMinBinding; }
	public Vector getMinBindings (                   ){ return vMinBindings; }

	public String toString(){
	   StringBuffer sb = new StringBuffer();
       sb.append("\n----------------------------------\n");
	   sb.append("nDeviceId = ");    sb.append( nDeviceId );
	   sb.append(" nPort = ");       sb.append( nPort         );
	   sb.append(" nPDEId = ");      sb.append( nPDEId  );
	   sb.append(" nErrorSizeId = ");sb.append( nErrorSizeId );
       sb.append(" strRelayIp = ");  sb.append( strRelayIp );
       sb.append(" nRelayPort = ");  sb.append( nRelayPort );

       // StringBuffer appends null String and Timestamp fields as the text null.
       sb.append("\nstrComment = ");    sb.append( strComment);
       sb.append(" dtCreateTime = ");       sb.append( dtCreateTime);

       sb.append(" strPDEName = "); sb.append(strPDEName);
       sb.append(" strErrorSizeName = "); sb.append( strErrorSizeName);
	   sb.append(" nDeviceTypeId = "); sb.append(nDeviceTypeId);
	   sb.append(" strDeviceTypeName = "); sb.append(strDeviceTypeName);

       // A null Vector prints EMPTY, while a non-null Vector with no elements prints [] through
       // Vector.toString, so the two cases can be told apart.
       sb.append("\nvMinBindings") ;
	   if ( vMinBindings != null ){
		   sb.append ( vMinBindings.toString() );
       }
	   else {
		   sb.append(" EMPTY ");
       }
	   sb.append("\n----------------------------------\n");
	   return sb.toString();
	}
}
