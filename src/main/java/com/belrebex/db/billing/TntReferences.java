/*
 * Per-company holder of eleven long values keyed by term (one-year, trial, monthly) and tier,
 * together with the company's ID and name, a commission flag and a collection of phones. Every
 * field is read and written only through its own getter and setter; nothing here totals, validates
 * or relates the values to each other or to the phone collection.
 */
package com.belrebex.db.billing;

import java.util.Vector;

public class TntReferences {
	
	/**
	 * All eleven term-and-tier values start at 0 and change only through their setters, so an
	 * unset value reads the same as an explicit 0.
	 */
	private long 	oneyearPremium = 0;
	private long	oneyearPlus = 0;
	private long	oneyearBasic = 0;
	private long 	trialPremium = 0;
	private long	trialPlus = 0;
	private long	trialBasic = 0;
	private long	monthlyPremium = 0;
	private long	monthlyPlus = 0;
	private long	monthlyBasic = 0;
	private long	oneyearTeleNav = 0;
	private long	monthlyTeleNav = 0;
	
	private long	companyId = 0;
	/**
	 * Starts as an empty string rather than null, unlike the phone collection below.
	 */
	private String	companyName = "";
	private boolean	isCommissionApplied = false;
	
	/**
	 * Raw, untyped Vector that stays null until setTntPhones is called; the getter hands back the
	 * stored Vector itself, so callers share it and any changes they make show here, and nothing
	 * enforces the element type.
	 */
	private Vector tntPhones = null;
	
	public TntReferences() {
		
	}

	
	public long getCompanyId() {
		return companyId;
	}
	
	public String getCompanyName() {
		return companyName;
	}
	
	public boolean isCommissionApplied() {
		return isCommissionApplied;
	}

    public long getMonthlyBasic() {
        return monthlyBasic;
    }

    public long getMonthlyPlus() {
        return monthlyPlus;
    }

    public long getMonthlyPremium() {
        return monthlyPremium;
    }

    public long getOneyearBasic() {
        return oneyearBasic;
    }

    public long getOneyearPlus() {
        return oneyearPlus;
    }

    public long getOneyearPremium() {
        return oneyearPremium;
    }

    public long getTrialBasic() {
        return trialBasic;
    }

    public long getTrialPlus() {
        return trialPlus;
    }

    public long getTrialPremium() {
        return trialPremium;
    }

    public void setCompanyId(long l) {
        companyId = l;
    }

    public void setCompanyName(String string) {
        companyName = string;
    }

    public void setIsCommissionApplied(boolean b) {
        isCommissionApplied = b;
    }

    public void setMonthlyBasic(long l) {
        monthlyBasic = l;
    }

    public void setMonthlyPlus(long l) {
        monthlyPlus = l;
    }

    public void setMonthlyPremium(long l) {
        monthlyPremium = l;
    }

    public void setOneyearBasic(long l) {
        oneyearBasic = l;
    }

    public void setOneyearPlus(long l) {
        oneyearPlus = l;
    }

    public void setOneyearPremium(long l) {
        oneyearPremium = l;
    }

    public void setTrialBasic(long l) {
        trialBasic = l;
    }

    public void setTrialPlus(long l) {
        trialPlus = l;
    }

    public void setTrialPremium(long l) {
        trialPremium = l;
    }


	public long getMonthlyTeleNav() {
		return monthlyTeleNav;
	}

	public long getOneyearTeleNav() {
		return oneyearTeleNav;
	}

	public void setMonthlyTeleNav(long l) {
		monthlyTeleNav = l;
	}

	public void setOneyearTeleNav(long l) {
		oneyearTeleNav = l;
	}


	public Vector getTntPhones() {
		return tntPhones;
	}

	public void setTntPhones(Vector vector) {
		tntPhones = vector;
	}

}
