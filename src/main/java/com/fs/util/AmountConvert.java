/*
 * Converts a digit string into uppercase Chinese numerals and splits the result into groups of
 * four, starting from the least significant digit. Each nested enum builds an immutable two-way
 * map and keeps it in a public static field. One map goes from digit to numeral, the other from
 * power-of-ten exponent to unit character. Both fields stay null until their init method runs, so
 * main calls both init methods before any lookup.
 */
package com.fs.util;

import com.fs.util.character.StringUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableMap;

public class AmountConvert {

	public static void main(String[] args) {
		AmountEnum.initAmountEnum();
		AmountUnit.initUnitMap();
		
		String number = "00541320024165";
		StringBuilder numberStrb = new StringBuilder(number);
		numberStrb = StringUtil.delStart(numberStrb, '0');
		System.out.println(numberStrb.toString());
		
		StringBuilder chineseStrb = new StringBuilder();
		for (int i = 0; i < numberStrb.length(); i++) {
			char n = numberStrb.charAt(i);
			chineseStrb.append(AmountEnum.convertMap.get(n));
		}
		System.out.println(chineseStrb.toString());
		System.out.println(chineseStrb.length());
		
		chineseStrb.reverse();
		
		// Groups are cut from the reversed text, so group 0 holds the lowest four digits. For
		// example, 10 numerals give 10/4 = 2, plus 1 for the remainder, so 3 groups of 4, 4 and 2.
		ImmutableMap.Builder<Integer,char[]> quaterbuilder = ImmutableMap.builder();
		
		int leng = chineseStrb.length()/4;
		if (chineseStrb.length() % 4 != 0)
			leng += 1;
		for (int i = 0; i < leng; i++) {
			// Math.min keeps the last, shorter group from reading past the end, and delete(0, 4)
			// then removes at most what remains.
			char[] chars = new char[Math.min(4, chineseStrb.length())];
			for (int c = 0; c < chars.length; c++) {
				// c stays below chars.length, which is at most 4, so this check passes on every
				// iteration.
				Preconditions.checkPositionIndex(c, 4);
				chars[c] = chineseStrb.charAt(c);
			}
			chineseStrb.delete(0, 4);
			quaterbuilder.put(i, chars);
		}
		

		ImmutableMap<Integer,char[]> quamap = quaterbuilder.build();
		System.out.println(quamap.get(2));
	}
	
	
	/**
	 * 转换枚举
	 */
	private enum AmountEnum {
		zero('0', '零'),
		one('1', '壹'),
		two('2', '贰'),
		tree('3', '叁'),
		four('4', '肆'),
		five('5', '伍'),
		six('6', '陆'),
		seven('7', '柒'),
		eight('8', '捌'),
		nine('9', '玖');
		
		private char number;
		private char chinese;
		public static ImmutableBiMap<Character, Character> convertMap;
		
		private AmountEnum(char number, char chinese){
			this.number = number;
			this.chinese = chinese;
		}
		
		/**
		 * Later calls return the cached map. ImmutableBiMap's builder throws if any digit or
		 * numeral appears twice.
		 */
		public static ImmutableBiMap<Character, Character> initAmountEnum(){
			if(convertMap != null){
				return convertMap;
			}
			
			ImmutableBiMap.Builder<Character, Character> mapbuilder = ImmutableBiMap.builder();
			
			for (AmountEnum amountEnum : AmountEnum.values()) {
				mapbuilder.put(amountEnum.number, amountEnum.chinese);
			}
			convertMap = mapbuilder.build();
			return convertMap;
		}
	}
	
	public enum AmountUnit{
		ten(1, '拾'),
		hundred(2,'佰'),
		thousand(3,'仟'),
		tenThousand(4,'万'),
		hundredMillion(8,'亿');
		
		private int num;
		private char chinese;
		/**
		 * Keys are the exponent of ten each unit stands for, such as 4 for 万 and 8 for 亿.
		 */
		public static ImmutableBiMap<Integer, Character> unitMap;

		AmountUnit(int num, char chinese){
			this.num = num;
			this.chinese = chinese;
		}
		
		public static ImmutableBiMap<Integer, Character> initUnitMap(){
			if(unitMap != null){
				return unitMap;
			}
			ImmutableBiMap.Builder<Integer, Character> mapBuilder = ImmutableBiMap.builder();
			for (AmountUnit unit : AmountUnit.values()) {
				mapBuilder.put(unit.num, unit.chinese);
			}
			unitMap = mapBuilder.build();
			return unitMap;
		}
	}

}
