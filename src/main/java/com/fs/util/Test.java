/*
 * Manual checks for the utility classes. main calls only dbTest, so the other private methods run
 * only if main is changed to call them.
 */
package com.fs.util;

import com.fs.util.character.StringUtil;
import com.fs.util.date.DateUtil;
import com.fs.util.db.DataBase;
import com.fs.util.excell.ExcellReader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Test {
	
	public static void main(String[] args) {
		dbTest();
	}

	private static void dateUtilTest(){
		int days = DateUtil.getDaysDiff("20180101", "20180120");
		
		double d =  0.3/9;
		d = d*days;
		System.out.println(d);
	}
	
	private static void stringUtilSunlineTst(){
		String string = StringUtil.rFillStr("1", '0', 3);
		System.out.println(string);
	}
	
	
	private static void dbTest(){
		DataBase.getConn("localYizhi");
	}
	
	/**
	 * Returns the whole days between two yyyyMMdd dates, e.g. 20180101 to 20180120 gives 19. It
	 * returns 0 when end is equal or earlier, and also when parsing fails, since lDiff is still 0
	 * after the stack trace prints.
	 */
	private static long calDaysTest(String begin, String end){
		if(begin.equals(end)){
			return 0;
		}
		
		long lDiff = 0;
		DateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
		try {
			Date beginDate = dateformat.parse(begin);
			Date endDate = dateformat.parse(end);
			lDiff = endDate.getTime() - beginDate.getTime() ;
			if(lDiff <= 0){
				return 0;
			}
			// 毫秒换算为天数
			lDiff = lDiff / 86400000L;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return lDiff;
	}
	
	private static void excellTest(){
		String file = "file/某公司669存在挂起和逾期违约金减免5笔数据.xls";
		// getRows in the anonymous subclass is the callback for each row read, and it prints the
		// sheet index, the row index and the cell values.
		ExcellReader reader = new ExcellReader(){

			@Override
			public void getRows(int sheetIndex, int curRow, List<String> rowList) {
				System.out.println("sheetIndex:"+sheetIndex+"   currentRow:"+curRow+"   data:"+rowList);
			}

		};
		
		try {
			reader.readExcel(file, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
