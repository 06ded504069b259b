/*
 * Hands out reference numbers from one shared instance. Each generator formats a date with a
 * SimpleDateFormat picture and fills the picture's first run of # with a zero-padded running
 * count, kept in memory per kind and formatted text. Customer fix numbers instead append or verify
 * a Luhn mod 10 check digit.
 */
package com.fs.generate;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GenerateRefer {
	private static final GenerateRefer instance = new GenerateRefer();
	// running numbers by key and formatted picture
	private final Map<String,Integer> counters = new HashMap<String,Integer>();

	public static GenerateRefer getInstance(){
		return instance;
	}

	public String generateSeqNo(String picture,String tabname,String date){
		return generateNo("SEQNO "+tabname, picture, date);
	}

	public String generateRefNo(String picture,String reftype,String refdate){
		return generateNo("REFER "+reftype, picture, refdate);
	}

	public String generateCustomerNo(String picture){
		return generateNo("CUST", picture, null);
	}

	// date yyyy-MM-dd or none for today; the picture's first run of # takes the number
	private synchronized String generateNo(String key,String picture,String date){
		Date day = (date==null || date.isEmpty()) ? new Date() : java.sql.Date.valueOf(LocalDate.parse(date));
		String text = new SimpleDateFormat(picture).format(day);
		Matcher run = Pattern.compile("#+").matcher(text);
		if (!run.find()) throw new IllegalArgumentException("picture has no #: "+picture);
		// The key includes the formatted text, so a picture like 'INV'yyMM-#### restarts at 1 each
		// month: 2026-12-17 and 2026-12-01 both format to INV2612-####, and the second call gets
		// 2.
		int no = counters.merge(key+" "+text, 1, Integer::sum);
		// A count wider than the run is not cut down; String.format just prints more digits.
		return text.substring(0,run.start()) + String.format("%0"+(run.end()-run.start())+"d", no) + text.substring(run.end());
	}

	public String generateCustomerFixNo(String fixcustno){
		// Appends the digit that makes the Luhn sum of the result zero: if the sum with a trailing
		// 0 is 7, the digit is (10-7)%10 = 3.
		return fixcustno + (10 - luhnSum(fixcustno+"0")) % 10;
	}

	public boolean checkCustomerFixNo(String fixcustno){
		return fixcustno!=null && fixcustno.length()>1 && luhnSum(fixcustno)==0;
	}

	// Luhn mod 10 sum, every second digit from the right doubled
	private int luhnSum(String digits){
		int sum = 0;
		for (int i=0; i<digits.length(); i++) {
			int d = digits.charAt(digits.length()-1-i) - '0';
			if (d<0 || d>9) throw new NumberFormatException("not a digit in "+digits);
			// A doubled 7 gives 14, which is counted as 5, the sum of its digits.
			if (i%2==1) d = (d*2>9) ? d*2-9 : d*2;
			sum += d;
		}
		return sum % 10;
	}
}
