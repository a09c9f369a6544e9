/*
 * Parses an XML reply into an account balance output. The SAX callbacks from ParserTemplate fill
 * three formatted amount strings, a status string and a list of history records, and parseData
 * then sorts the records and wraps everything, with the current time, into one output object.
 * handleStartElement opens a new record when a record element begins. handleEndElement fills that
 * record from currentText field by field and appends it to the list when the record element
 * closes. The four record fields are set only while both the resultset and record flags are on, so
 * the order of start and end events matters.
 */
package hu.galneto.szepkartya.communication.parser;

import hu.galneto.szepkartya.communication.output.Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES;
import hu.galneto.szepkartya.communication.output.Record_AccountHistory;
import hu.galneto.szepkartya.util.MathUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;

public class Parser_Accounts  extends ParserTemplate{
	
	Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES output;
	private String osszeg1;
	private String osszeg2;
	private String osszeg3;
	private String egyenleg_datum;
	private boolean inResultSet = false;
	private boolean inRecord = false;
	/**
	 * Created once in the constructor and never cleared, so records from earlier parseData calls
	 * on the same instance stay in the list.
	 */
	private List<Record_AccountHistory> records;
	private Record_AccountHistory record;
	private String tir_statusz;
	
	public Parser_Accounts(){
		records = new ArrayList<Record_AccountHistory>();
	}

	@Override
	protected void handleEndElement(String localName) {
		if("resultset".equals(localName)){
			inResultSet = false;
		}else if("record".equals(localName)){
			inRecord = false;
			records.add(record);
			record = null;
		}else if("szamla_osszeg7".equals(localName)){
			osszeg1 = currentText;
			
			// Empty or whitespace-only text becomes "0" without parsing. Otherwise the regex
			// removes a leading run of '+' signs only when a '0' follows, together with that one
			// '0', so "+0123" becomes "123" before Integer.parseInt and the MathUtil spacing.
			if("".equals(osszeg1)|| osszeg1.matches("^\\s+$")){
				osszeg1 = "0";
			}else{
				// strip left side '+0's
				osszeg1 = osszeg1.replaceAll("^\\++?0", "");
				osszeg1 = ""+MathUtil.divideNumberWithSpaces(Integer.parseInt(osszeg1));
			}
		}else if("szamla_osszeg8".equals(localName)){
			osszeg2 = currentText;
			
			if("".equals(osszeg2)|| osszeg2.matches("^\\s+$")){
				osszeg2 = "0";
			}else{
				// strip left side '+0's
				osszeg2 = osszeg2.replaceAll("^\\++?0", "");
				osszeg2 = ""+MathUtil.divideNumberWithSpaces(Integer.parseInt(osszeg2));
			}
		}else if("szamla_osszeg9".equals(localName)){
			osszeg3 = currentText;
			
			if("".equals(osszeg3)|| osszeg3.matches("^\\s+$")){
				osszeg3 = "0";
			}else{
				// strip left side '+0's
				osszeg3 = osszeg3.replaceAll("^\\++?0", "");
				osszeg3 = ""+MathUtil.divideNumberWithSpaces(Integer.parseInt(osszeg3));
			}
		}else if("egyenleg_datum".equals(localName)){
			egyenleg_datum = currentText;
		}else if("tir_statusz".equals(localName)){
			tir_statusz = currentText;
		}
		
		// The fields above are matched wherever they appear, while these four are copied only
		// inside a record within a resultset, where record is non-null.
		if(inResultSet && inRecord){
			if("osszeg".equals(localName)){
				record.setOsszeg(currentText);
				if("".equals(record.getOsszeg()) || record.getOsszeg().matches("^\\s+$")){
					record.setOsszeg("0");
				}else{
					
					// strip left side '+0's
					record.setOsszeg(record.getOsszeg().replaceAll("^\\++?0", ""));
					
					record.setOsszeg(MathUtil.divideNumberWithSpaces(Integer.parseInt(record.getOsszeg())));
				}
			}else if("erteknap".equals(localName)){
				// A dot is appended to the value date text as received.
				record.setErteknap(currentText+".");		
			}else if("ellenoldali_nev".equals(localName)){
				record.setEllenoldali_nev(currentText);		
			}else if("alszamla".equals(localName)){
				record.setAlszamla(currentText);		
			}
		}
	}

	@Override
	protected void handleStartElement(String localName, Attributes attr) {
		if("resultset".equals(localName)){
			inResultSet = true;
		}else if("record".equals(localName)){
			inRecord = true;
			record = new Record_AccountHistory();
		}
	}

	@Override
	public Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES parseData(String data) {
		parseXml(data);
		// construct output
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		
		// Sorting uses the natural ordering of Record_AccountHistory, so that class must implement
		// Comparable.
		Collections.sort(records);
		
		// The fourth argument is the device's current time at parsing, formatted as year.month.day
		// hour:minute.
		output = new Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES(osszeg1, osszeg2, osszeg3, sdf.format(c.getTime()), tir_statusz);
		output.setRecords(records);
		
		applyMessages(output);
		
		return output;
	}	
	
}
