package com.belrebex.db.address;

import java.io.Serializable;

/**
 * Most of the time, this class represents a street address.
 * 
 * Supports auto parsing where the user only enters 
 * 1 line that contains the First Line of an address.
 */
public class Street implements Serializable {

	/**
	 * The parser below fills these fields. getFirstLine can rebuild the first line from them when
	 * it is blank.
	 */
	private static final long serialVersionUID = -4514638366558859229L;
	private String m_strFirstLine = "";
	private String m_strStreetNumber = "";
	private String m_strStreetName = "";
	private String m_strXStreetName = "";
	/**
	 * Joins the two street names when an intersection line is rebuilt. Parsing sets it to " and "
	 * when that word joined the streets.
	 */
	private String m_strXStreetConnector = " at ";
	private int streetNoHigh = 0;
	private int streetNoLow = 0;
	
	/**
	 * Once set, setFirstLine stores new text without parsing it again.
	 */
	private boolean m_bParsedStreet = false;
	/**
	 * Set by the component setters and cleared when getFirstLine rebuilds the line.
	 */
	private boolean m_bAlterStreet = false;
	private boolean m_bIsAnIntersection = false;
        private String country = "";
        

	/** Creates a new instance of Street */
    public Street() {
    }

    /**
     * Copies the parts and flags only. Connector, country and number range keep their defaults, so
     * a rebuilt intersection line uses " at ".
     */
    public Street(Street st) {
        this.m_strStreetName = st.getStreetName();

        this.m_strFirstLine = st.getFirstLine();
        this.m_strStreetNumber = st.getStreetNumber();

        this.m_strXStreetName = st.getXstreetName();

        this.m_bParsedStreet = st.isParsed();
        this.m_bAlterStreet = st.isAltered();
        this.m_bIsAnIntersection = st.isAnIntersection();
    }

    /** Creates a new instance of Street       */
    public Street(String streetNumber, String streetName) {
        // Each setter marks the street altered, so getFirstLine can later build the line from
        // these parts.
        if (streetNumber != null)
            setStreetNumber(streetNumber);

        if (streetName != null)
            setStreetName(streetName);
    }

    /**
     * Use this constructor when you want the receiver to parse the first line of a Street
     * and automatically determine its components.
    */
    public Street(String strFirstLine) {
        if (strFirstLine != null)
            parseStreetComponents(strFirstLine);
    }

    
    /**
    *
    * Method to set Street Number Low/High Fields
    */
    public void setStreetNumberRange(int iLow, int iHigh){
        streetNoLow = iLow;
        streetNoHigh=iHigh;
    }

    public void setStreetNumberHigh(int iLow){streetNoHigh=iLow;}
    public void setStreetNumberLow(int iLow){streetNoLow=iLow;}
    public int getStreetNumberLow(){return streetNoLow;}
    public int getStreetNumberHigh(){return streetNoHigh;}
    
    /**
     * 
     * Method to determine if a street token is a street number.
     * A token must start with a digit or '-'. Ordinals such as "1st" in
     * "1st st" are treated as part of the street name, not as a street number.
     */
    private boolean isStreetNumber(String sString){
    	// Whitespace-only counts as empty. "1234", "-5" and "12B" count as numbers; "1st" and
    	// "22nd" do not.
    	if(isNullOrEmpty(sString)){
    		return false;
    	}
    	
    	sString = sString.toLowerCase().trim();
    	if(!Character.isDigit(sString.charAt(0))
    				&&
    		('-' != sString.charAt(0)) ){    			
    			return false;
    	}
    	// Only the last two characters are checked. "3rd" and "11th" are rejected, while a
    	// one-character token such as "7" skips this check.
    	if (sString.length() >= 2) {
    	    char cSecondLast = sString.charAt(sString.length() - 2);
    	    char cLast = sString.charAt(sString.length() - 1);

    	    // Check for st, nd, rd, th of a name like 1st st, 11th st etc etc
    	    if ('s' == cSecondLast && 't' == cLast) {
    	    	return false;
    	    }
    	    else if( 'n' == cSecondLast && 'd' == cLast) {
    	    	return false;
    	    }
    	    else if( 'r' == cSecondLast && 'd' == cLast) {
    	    	return false;
    	    }
    	    else if( 't' == cSecondLast && 'h' == cLast) {
    	    	return false;
    	    }
    	}
    	
    	return true;
    }

    /**
     * Breaks up the first line of the address into its components.
     * If for some reason, this method does not do a proper job of breaking up the first line into
     * its components, then the client object must make the right calls to the Street object
     * to populate the desired component fields.
     * However, if this method has rightly broken the first line into its components, then the client
     * object can simply read the diff components off this object.
     *
    */
    private void parseStreetComponents(String strStreetAddr)
    {
        if (strStreetAddr == null)
            return;

        strStreetAddr = strStreetAddr.trim();
        if (strStreetAddr.length() == 0)
            return;

        int nPos = 0;
        // Everything from the last '#' on is dropped, e.g. "12 Main St #4" becomes "12 Main St".
        nPos = strStreetAddr.lastIndexOf("#");
        if (-1 != nPos)
        {
           strStreetAddr = strStreetAddr.substring(0, nPos).trim();
        }

        nPos = -1;
        strStreetAddr = strStreetAddr.trim();
        // The first token ends at any whitespace, tabs included.
        for (int i=0;i < strStreetAddr.length();i++) {
            if (Character.isWhitespace(strStreetAddr.charAt(i))) {
                nPos = i;
                break;
            }
        }

        String strFirstTok = (-1 == nPos) ? strStreetAddr  : strStreetAddr.substring(0, nPos);
        boolean bHasStreetNumber = isStreetNumber(strFirstTok);
        
        String strStreetAddrLow = strStreetAddr.toLowerCase();
        // Connectors are searched case-insensitively. The index then cuts the original text, so
        // the names keep their case.
        int idx = strStreetAddrLow.indexOf(" at ");
        int idx2 = strStreetAddrLow.indexOf(" and ");

        // An intersection needs a first token that is not a street number and a connector after
        // the start. " at " is tried before " and ", so "Main St and 1st Ave" gives "Main St" and
        // "1st Ave".
        if (!bHasStreetNumber && 0 < idx)
        {
            m_strXStreetConnector = " at ";
            m_bIsAnIntersection = true;
            m_strStreetName = strStreetAddr.substring(0, idx);
            m_strXStreetName = strStreetAddr.substring(idx+4);
        }
        else if (!bHasStreetNumber && 0 < idx2)
        {
            m_strXStreetConnector = " and ";
            m_bIsAnIntersection = true;
            m_strStreetName = strStreetAddr.substring(0, idx2);
            m_strXStreetName = strStreetAddr.substring(idx2+5);
        }
        else
        {
            m_bIsAnIntersection = false;
            if (bHasStreetNumber) {
                m_strStreetName = strStreetAddr.trim();
                // The number ends at the first whitespace found above, a tab too. For "1234" alone
                // idx is -1, the substring throws and is ignored, the number stays unset and the
                // whole line becomes the name.
                idx = nPos;

                try{
                    String tempNumber = strStreetAddr.substring(0,idx);
                    m_strStreetNumber=tempNumber;
                } catch(Exception e){}


                m_strStreetName = strStreetAddr.substring(idx+1,strStreetAddr.length());
            }
            else {
            	// "One Market St" gives number "1" and name "Market St".
            	if( strStreetAddrLow.startsWith("one ")){
            		m_strStreetNumber = "1";
            		m_strStreetName = strStreetAddr.substring(4); 
            	}
            	else{
            		m_strStreetNumber = "";
            		m_strStreetName = strStreetAddr;
            	}
            }            
        }
       
        
        m_bParsedStreet = true;
    }

    public boolean isAnIntersection() {
        return m_bIsAnIntersection;
    }
    public void setAnIntersection(boolean isAnIntersection) {
        m_bIsAnIntersection = isAnIntersection;
    }

    private boolean isParsed() {
        return  m_bParsedStreet;
    }

    private boolean isAltered() {
        return  m_bAlterStreet;
    }

    public String getXstreetName() {
        return m_strXStreetName;
    }
    public void setXstreetName(String strXStreetName) {
        this.m_strXStreetName = strXStreetName;
        m_bAlterStreet = true;
    }

    public String getStreetName(){
        return m_strStreetName;
    }
    public void setStreetName(String strStreetName){
        m_strStreetName = strStreetName;
        m_bAlterStreet = true;
    }

    public String getStreetNumber() {
        return m_strStreetNumber;
    }
    public void setStreetNumber(String strStreetNumber) {
        this.m_strStreetNumber = strStreetNumber;
        m_bAlterStreet = true;
    }

    public void setFirstLine(String strFirstLine) {
        m_strFirstLine = strFirstLine;
        // Only the first call on an unparsed street splits the text. Later calls replace the
        // stored line but leave the parts as they were.
        if(!isParsed() && strFirstLine != null)
            parseStreetComponents(strFirstLine);
    }

    public String getFirstLine() {
        // Rebuilt only when blank and the parts were set or parsed. A non-blank line is returned
        // as is, even after the parts change.
        if((m_strFirstLine == null || m_strFirstLine.trim().length() == 0) &&
            (isAltered() || isParsed())) {

            if (getXstreetName()!= null && getXstreetName().trim().length()>0){
                m_strFirstLine = getStreetName() + m_strXStreetConnector + getXstreetName(); // Intersection
            }

            else if(getStreetNumber() != null && getStreetNumber().trim().length()>0) {
                // For "MX" the number follows the name ("Reforma 222"); otherwise it leads ("222
                // Reforma").
                if( "MX".equals(getCountry()) ) {
                    m_strFirstLine = getStreetName() + " " + getStreetNumber();
                }
                else {
                    m_strFirstLine = getStreetNumber() + " " + getStreetName();
                }
            }

            else{m_strFirstLine = getStreetName();} // Street only
            m_bAlterStreet = false;
        }

        return m_strFirstLine;
    }


    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean equals(Object obj) {
        if( !(obj instanceof Street) )
            return false;

        Street streetObj = (Street)obj;

        // Compares first lines ignoring case, and two blank lines are equal. getFirstLine may
        // build and store a line on either object.
        if ((isNullOrEmpty(getFirstLine())) && (isNullOrEmpty( streetObj.getFirstLine())))
            return true;
        else if((!isNullOrEmpty(getFirstLine())) && (!isNullOrEmpty( streetObj.getFirstLine())))
            return ( (getFirstLine()).equalsIgnoreCase(streetObj.getFirstLine()));

        return false;
    }

    public int hashCode() {
        String strLine = getFirstLine();
        if (isNullOrEmpty(strLine))
            return 0;
        int iHash = 0;
        for (int i = 0; i < strLine.length(); i++)
            iHash = 31 * iHash + Character.toLowerCase(Character.toUpperCase(strLine.charAt(i)));
        return iHash;
    }

    public String toString() {
        if (getFirstLine() != null)
            return getFirstLine();
        else
            return "";
    }

    private boolean isNullOrEmpty(String strInp) {
        if ( strInp == null || strInp.trim().length() <= 0)
            return true;
        else
            return false;
    }
	
	private boolean isNumeric(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (Character.isDigit(str.charAt(i)) != true) {
				return (false);
			}
		}
		return (true);
	}

	public static void main(String args[]){
		Street street = new Street();
        // Prints false, false, false, false, true.
        System.out.println(street.isStreetNumber(null));
        System.out.println(street.isStreetNumber(""));
        System.out.println(street.isStreetNumber(" "));
        System.out.println(street.isStreetNumber("1st"));        
        System.out.println(street.isStreetNumber("1234"));
				
		java.lang.System.exit(0);
	}
}
