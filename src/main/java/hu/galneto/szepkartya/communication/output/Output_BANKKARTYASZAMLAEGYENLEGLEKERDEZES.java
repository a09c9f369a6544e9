/*
 * Holds the result of a balance query: three amount strings, a balance date and a status, all kept
 * exactly as passed to the constructor. The account history records are attached separately
 * through setRecords.
 */
package hu.galneto.szepkartya.communication.output;

import java.util.List;

public class Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES extends OutputAncestor {

	private String osszeg1, osszeg2, osszeg3, egyenleg_datum, tir_statusz;
	/**
	 * Stays null until setRecords is called. Sorting it with Collections.sort uses
	 * Record_AccountHistory.compareTo.
	 */
	private List<Record_AccountHistory> records;

	/**
	 * No value is parsed or checked; each string is stored as given, null included.
	 */
	public Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES(String osszeg1, String osszeg2, String osszeg3,
			String egyenleg_datum, String tir_statusz) {
		super();
		this.osszeg1 = osszeg1;
		this.osszeg2 = osszeg2;
		this.osszeg3 = osszeg3;
		this.egyenleg_datum = egyenleg_datum;
		this.tir_statusz = tir_statusz;
	}

	public String getEgyenleg_datum() {
		return egyenleg_datum;
	}

	public String getOsszeg1() {
		return osszeg1;
	}

	public String getOsszeg2() {
		return osszeg2;
	}

	public String getOsszeg3() {
		return osszeg3;
	}

	public List<Record_AccountHistory> getRecords() {
		return records;
	}

	public String getTir_statusz() {
		return tir_statusz;
	}

	public void setEgyenleg_datum(String egyenleg_datum) {
		this.egyenleg_datum = egyenleg_datum;
	}

	public void setOsszeg1(String osszeg1) {
		this.osszeg1 = osszeg1;
	}

	public void setOsszeg2(String osszeg2) {
		this.osszeg2 = osszeg2;
	}

	public void setOsszeg3(String osszeg3) {
		this.osszeg3 = osszeg3;
	}

	public void setRecords(List<Record_AccountHistory> records) {
		this.records = records;
	}

	public void setTir_statusz(String tir_statusz) {
		this.tir_statusz = tir_statusz;
	}

}
