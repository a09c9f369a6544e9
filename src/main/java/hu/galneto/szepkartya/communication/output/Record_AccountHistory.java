/*
 * Holds one account history row as raw strings and makes rows sortable by erteknap.
 */
package hu.galneto.szepkartya.communication.output;

public class Record_AccountHistory implements Comparable<Record_AccountHistory> {

	private String erteknap, alszamla, osszeg, ellenoldali_nev;

	/*
	 * Orders records by erteknap, newest first.
	 */
	@Override
	public int compareTo(Record_AccountHistory another) {
		// Uses plain String order with the arguments swapped, so lexical order must match date
		// order: "2020-05-01" sorts before "2020-04-30". A null erteknap throws
		// NullPointerException.
		return another.getErteknap().compareTo(this.getErteknap());
	}

	public String getAlszamla() {
		return alszamla;
	}

	public String getEllenoldali_nev() {
		return ellenoldali_nev;
	}

	public String getErteknap() {
		return erteknap;
	}

	public String getOsszeg() {
		return osszeg;
	}

	public void setAlszamla(String alszamla) {
		this.alszamla = alszamla;
	}

	public void setEllenoldali_nev(String ellenoldali_nev) {
		this.ellenoldali_nev = ellenoldali_nev;
	}

	public void setErteknap(String erteknap) {
		this.erteknap = erteknap;
	}

	public void setOsszeg(String osszeg) {
		this.osszeg = osszeg;
	}
}
