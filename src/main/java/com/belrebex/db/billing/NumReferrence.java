/*
 * Carries a set of long counters for one sales id and affiliate over a period given as start and
 * end date strings, plus a phone model id and an optional array of numbers. Every counter starts
 * at 0 and changes only through its setter, with no arithmetic or cross-checks among them, so any
 * totals must be worked out by the caller.
 */
package com.belrebex.db.billing;

public class NumReferrence {

    /**
     * Has no initializer and so starts at 0 like the counters; setSalesId accepts any long.
     */
    private long salesId;
    /**
     * The capitalised fields are assigned directly in their setters, which works because the
     * parameter names differ from them in case.
     */
    private String AffiliateId;
    private String AffiliateName;
    private long sub3month =0;
    private long sub6month =0;
    private long sub12month =0;
    private long renew3month =0;
    private long renew6month =0;
    private long renew12month =0;
    private long tn0001 = 0;
	private long tn0002 = 0;
	private long tn0003 = 0;
    /**
     * Null until setNumbers is called; the setter keeps the caller's array and the getter hands
     * back that same reference, so a change made through either side is seen by the other.
     */
    private long []numbers;
    /**
     * Kept as plain strings with no parsing, so their format and whether start comes before end
     * are whatever the caller supplies.
     */
    private String startdate;
    private String enddate;
    /**
     * The trial counters are independent; nothing keeps signups or renewals at or below numTrials.
     */
    private long numTrials = 0;
	private long numTrialSignups = 0;
	private long numTrialRenew = 0;
	private String phoneModelId;
	private long sub12monthflat=0;
	private long renew12monthflat=0;
	private long nxflat=0;
	private long nxppu10=0;



    public String getAffiliateId() {
        return AffiliateId;
    }

    public long[] getNumbers() {
        return numbers;
    }

    public long getSalesId() {
        return salesId;
    }

    public void setAffiliateId(String affiliateId) {
        AffiliateId = affiliateId;
    }

    public void setNumbers(long[] numbers) {
        this.numbers = numbers;
    }

    public void setSalesId(long salesId) {
        this.salesId = salesId;
    }





   public String getEnddate() {
        return enddate;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }





	public long getNumTrials() {
		return numTrials;
	}





	public long getNumTrialSignups() {
		return numTrialSignups;
	}





	public void setNumTrials(long numTrials) {
		this.numTrials = numTrials;
	}





	public void setNumTrialSignups(long numTrialSignups) {
		this.numTrialSignups = numTrialSignups;
	}

	public String getAffiliateName() {
		return AffiliateName;
	}

	public void setAffiliateName(String affiliateName) {
		AffiliateName = affiliateName;
	}

	public long getNumTrialRenew() {
		return numTrialRenew;
	}

	public void setNumTrialRenew(long numTrialRenew) {
		this.numTrialRenew = numTrialRenew;
	}

	public String getPhoneModelId() {
		return phoneModelId;
	}

	public void setPhoneModelId(String phoneModelId) {
		this.phoneModelId = phoneModelId;
	}




    public long getRenew12month() {
        return renew12month;
    }

    public long getRenew3month() {
        return renew3month;
    }

    public long getRenew6month() {
        return renew6month;
    }

    public long getSub12month() {
        return sub12month;
    }

    public long getSub3month() {
        return sub3month;
    }

    public long getSub6month() {
        return sub6month;
    }

    public void setRenew12month(long renew12month) {
        this.renew12month = renew12month;
    }

    public void setRenew3month(long renew3month) {
        this.renew3month = renew3month;
    }

    public void setRenew6month(long renew6month) {
        this.renew6month = renew6month;
    }

    public void setSub12month(long sub12month) {
        this.sub12month = sub12month;
    }

    public void setSub3month(long sub3month) {
        this.sub3month = sub3month;
    }

    public void setSub6month(long sub6month) {
        this.sub6month = sub6month;
    }

    public long getTn0001() {
        return tn0001;
    }

    public long getTn0002() {
        return tn0002;
    }

    public long getTn0003() {
        return tn0003;
    }

    public void setTn0001(long tn0001) {
        this.tn0001 = tn0001;
    }

    public void setTn0002(long tn0002) {
        this.tn0002 = tn0002;
    }

    public void setTn0003(long tn0003) {
        this.tn0003 = tn0003;
    }


    public long getNxflat() {
		return nxflat;
	}

	public long getNxppu10() {
		return nxppu10;
	}

	public long getRenew12monthflat() {
		return renew12monthflat;
	}

	public long getSub12monthflat() {
		return sub12monthflat;
	}

	public void setNxflat(long nxflat) {
		this.nxflat = nxflat;
	}

	public void setNxppu10(long nxppu10) {
		this.nxppu10 = nxppu10;
	}

	public void setRenew12monthflat(long renew12monthflat) {
		this.renew12monthflat = renew12monthflat;
	}

	public void setSub12monthflat(long sub12monthflat) {
		this.sub12monthflat = sub12monthflat;
	}
}
