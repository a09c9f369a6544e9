/*
 * Converts between bytes and text over a 41-symbol alphabet of digits, capital letters and five
 * punctuation marks, mapped to the values 0 to 40. Encoding takes bytes in pairs, reads each pair
 * as a big-endian number from 0 to 65535 and writes it as three base-41 digits, since 41³ = 68921
 * covers that range. A lone last byte is written as one or two digits. Decoding reads three
 * characters at a time and turns each group back into bytes, and digits are turned into characters
 * by scanning the map's entries.
 */
package hu.galneto.szepkartya.communication.webservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Base41 {
	
	public static String separate = "*";
	
	public static final HashMap<String, Integer> BASE41_MAP = new HashMap<String, Integer>() {{
		    put("0", 0);
		    put("1", 1);
		    put("2", 2);
		    put("3", 3);
		    put("4", 4);
		    put("5", 5);
		    put("6", 6);
		    put("7", 7);
		    put("8", 8);
		    put("9", 9);
		    put("A", 10);
		    put("B", 11);
		    put("C", 12);
		    put("D", 13);
		    put("E", 14);
		    put("F", 15);
		    put("G", 16);
		    put("H", 17);
		    put("I", 18);
		    put("J", 19);
		    put("K", 20);
		    put("L", 21);
		    put("M", 22);
		    put("N", 23);
		    put("O", 24);
		    put("P", 25);
		    put("Q", 26);
		    put("R", 27);
		    put("S", 28);
		    put("T", 29);
		    put("U", 30);
		    put("V", 31);
		    put("W", 32);
		    put("X", 33);
		    put("Y", 34);
		    put("Z", 35);
		    put("$", 36);
		    put("+", 37);
		    put("-", 38);
		    put("/", 39);
		    put(":", 40);
		}};
		
	public static byte[] base41DecodeToByteArray(String data){
		
		//Parse data in threes
		int pointer = 0;
		ArrayList<Byte> byteList = new ArrayList<Byte>();
		
		while(pointer < data.length()){
			
			String act;
			// Because the comparison is strict, a group ending exactly at the string's end goes to
			// the else branch, which takes the same three characters.
			if(pointer+3<data.length()){
				act = data.substring(pointer,pointer+3);
			}else{
				// A final group of one or two characters comes from the single-byte path used for
				// an odd byte count.
				act= data.substring(pointer,data.length());
			}
			forgatDecode(act,byteList);
			pointer += 3;
		}
		byte[] out = new byte[byteList.size()];
		for(int i = 0; i < byteList.size();i++){
			out[i] = byteList.get(i);
		}
		return out;
		
	}
	
	public static String base41Encode(String input){
		
		String out = "";
		int index = 0;
		int index2 = 0;
		while(index < input.length()){
			try {
				//Read two byte
				index2 = index+1;
				// Each character is encoded on its own in ISO-8859-2, and only the first resulting
				// byte is kept.
				byte firstByte = input.substring(index, index2).getBytes("ISO-8859-2")[0];
				// index moves ahead by two before the bound check, so index <= length means a
				// second character exists.
				index += 2;
				
				if(index <= input.length()){
					byte  scndByte = input.substring(index2, index).getBytes("ISO-8859-2")[0];
					out += forgat2(firstByte, scndByte);
				}else{
					out += forgat1(firstByte);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception makes the whole result null rather than a partial string.
				return null;
			}
		}
		return out;
	}
	
	public static String base41Encode(byte[] data){
		
		String out = "";
		int index = 0;
		while(index < data.length){
			try {
				//Read two byte
				byte firstByte = data[index];
				// Works as the String overload does, but reads the bytes directly with no charset
				// step.
				index += 2;
				
				if(index <= data.length){
					byte  scndByte = data[index-1];
					out += forgat2(firstByte, scndByte);
				}else{
					out += forgat1(firstByte);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return out;
	}
	
	public static String base41Encode2(String data){
		String out = "";
		int index = 0;
		while(index < data.length()){
			try {
				//Read two byte
				int firstByte = Integer.parseInt(data.substring(index, index+8),2);
				index += 16;
				
				if(index <= data.length()){
					int  scndByte = Integer.parseInt(data.substring(index-8, index),2);
					out += forgat2(firstByte, scndByte);
				}else{
					out += forgat1(firstByte);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return out;
	}
	
	/**
	 * Negative bytes are first shifted into 0..255. A value up to 40 becomes one digit, and a
	 * larger one becomes two digits, quotient then remainder; for example 200 = 4*41+36 gives
	 * "4$".
	 */
	private static String forgat1(int input){
		
		int inputToForgat = 0;
		if(input < 0){
			input = 256 + input;
		}
		inputToForgat = input/41;
		int inputMaradek = input>40 ? input - (inputToForgat * 41) : input;
		String forgat1 = "";
		String forgat2 = "";
		for (Map.Entry<String, Integer> entry : BASE41_MAP.entrySet()) {
			if(input>40 &&entry.getValue().equals(inputToForgat)){
				forgat1 += entry.getKey();
			}
			if(entry.getValue().equals(inputMaradek)){
				forgat2 += entry.getKey();
			}
		}
		return (forgat1+forgat2);
	}
	
	private static String forgat2(int firstByte,int scndByte){
		
		// Firstbyte & negative ( ?)
		if(firstByte < 0){
			firstByte = firstByte + 256;
		}
		// Scndbyte & negative ( ?)
		if(scndByte <0){
			scndByte = scndByte + 256;
		}
		//Split to 3 41base number
		int inputToForgat = (firstByte*256+scndByte);
		
		// For example, bytes 1 and 2 give 258, which is 0*1681 + 6*41 + 12, so the output is
		// "06C".
		int firstForgat = (inputToForgat) / (41*41);
		
		int maradek = (inputToForgat ) - (firstForgat*41*41);
		int scndForgat = maradek / 41;
		maradek = maradek - (scndForgat * 41);
		int thirdForgat = maradek;
		
		//Search String values for input
		String forgat1 = "";
		String forgat2 = "";
		String forgat3 = "";
		
		for (Map.Entry<String, Integer> entry : BASE41_MAP.entrySet()) {
			if(entry.getValue().equals(firstForgat)){
				forgat1 = entry.getKey();
			}
			if(entry.getValue().equals(scndForgat)){
				forgat2 = entry.getKey();
			}
			if(entry.getValue().equals(thirdForgat)){
				// Each value appears once in the map, so += and = both yield exactly one character
				// here.
				forgat3+= entry.getKey();
			}
		}
		return (forgat1+forgat2+forgat3);
	}
	
	/**
	 * Every character must be a key of BASE41_MAP; for an unknown one, get returns null and
	 * intValue throws a NullPointerException.
	 */
	private static void forgatDecode(String act,ArrayList<Byte> list){
		
		int decodeInt = 0;
		//Digit 1,2,3
		if(act.length() == 3){
			int digit1 = BASE41_MAP.get(act.substring(0, 1)).intValue();
			int digit2 = BASE41_MAP.get(act.substring(1, 2)).intValue();
			int digit3 = BASE41_MAP.get(act.substring(2, 3)).intValue();

			decodeInt = (digit1 * 41 * 41  + digit2 * 41 + digit3);
			
		}else if(act.length() == 2){
			int digit1 = BASE41_MAP.get(act.substring(0, 1)).intValue ();
			int digit2 = BASE41_MAP.get(act.substring(1, 2)).intValue();
			decodeInt = (digit1 * 41   + digit2); 
		}else{
			int digit1 = BASE41_MAP.get(act.substring(0, 1)).intValue ();
			decodeInt = (digit1);
		}
		
		byte byte1 = 0;
		byte byte2 = 0;
		// The cast to byte wraps modulo 256, so for "06C" = 258, byte1 is 1 and byte2 is 258 - 256
		// = 2.
		if(decodeInt!=0){
			byte1 = (byte) (decodeInt/256);
			byte2 = (byte) (decodeInt - (byte1 * 256));

			if(byte1 >=128){
				byte1 -= 256; 
			}
			
			if(byte2 >=128){
				byte2 -= 256; 
			}
		}
		// For one- or two-character groups, the high byte is kept only if it is nonzero, so a
		// forgat1 group decodes to a single byte; a three-character group always yields two bytes,
		// even when the first is zero.
		if(byte1 != 0|| act.length()>=3){
			list.add(byte1);	
		}
		list.add(byte2);
	}

	public static void main(String[] args){
		
		// Nineteen bytes form an odd count, so the last byte goes through the single-byte path.
		String encoded = Base41.base41Encode(new byte[]{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18});
		byte[] decoded = Base41.base41DecodeToByteArray(encoded);
		
		for(int i = 0; i <decoded.length; i++){
			// Prints the indices of the decoded array, not its byte values.
			System.out.println(i);
		}
		
	}
}
