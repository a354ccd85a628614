/*
 * Helpers for 11-digit phone numbers that begin with 1.
 */
package cn.valratia.zhiboutil;

import android.text.TextUtils;

public class PhoneUtils {
	/**
	 * Keeps the last 11 characters only if they start with 1: "+8613812345678" gives
	 * "13812345678". Input shorter than 11 gives "", and a null str throws.
	 */
	public static String extractPhoneNumber( String str ){
		String number = "";
		
		int total = str.length();
		if ( total >= 11 ){
			number = str.substring( total - 11, total );
			
			String prefix = "1";	// 以1开头
			
			if( !number.startsWith( prefix ) ){
				number = "";
			}
		}//# endof if
		
		return number;
	}
	
	public static boolean isValidPhone( String str ){
		boolean bIsValid = false;
		
		if( TextUtils.isEmpty( str ) ){
			bIsValid = false;
			
		}else{
			// The whole string must match 1, then 3, 5, 7 or 8, then nine more digits; for
			// example, 14912345678 fails on its second digit.
			String regEx="[1][3578]\\d{9}";   
			bIsValid = str.matches(regEx);
			
		}//# endof if
		
		return bIsValid;
	}

}
