/*
 * Spells a digit string as an uppercase Chinese amount with units, using list insertions and regex
 * passes. Each digit becomes a numeral, and other characters are dropped. The text is reversed so
 * the ones digit comes first, and a unit or a space is inserted before each numeral from the tens
 * place on. Reversing back then leaves each unit after its digit. Three regex passes remove the
 * leading zeros, turn each run of three "零 " into 万, and collapse the other runs into one 零.
 */
package com.fs.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmountConvert1 {

	public static void main(String[] args) {
		// 将数字转为汉字
		String number = "00541320024165";
		
		String strqian = number;
		System.out.println(strqian);
		
		char[] btqian = strqian.toCharArray();
		StringBuilder sbBuilder = new StringBuilder();
		for (char b : btqian) {
			switch (b) {
			case '0':
				sbBuilder.append("零");
				break;
			case '1':
				sbBuilder.append("壹");
				break;
			case '2':
				sbBuilder.append("贰");
				break;
			case '3':
				sbBuilder.append("叁");
				break;
			case '4':
				sbBuilder.append("肆");
				break;
			case '5':
				sbBuilder.append("伍");
				break;
			case '6':
				sbBuilder.append("陆");
				break;
			case '7':
				sbBuilder.append("柒");
				break;
			case '8':
				sbBuilder.append("捌");
				break;
			case '9':
				sbBuilder.append("玖");
				break;
				
			default:
				break;
			}
		}
		//反转字符串
		sbBuilder = sbBuilder.reverse();
		System.out.println(sbBuilder.toString());
		
		
		//对汉字重新排序
		
		String fhanzi = sbBuilder.toString();
		char[] charhan = fhanzi.toCharArray();
		ArrayList<Character> fhanlist = new ArrayList<>();
		for (char c : charhan) {
			fhanlist.add(c);
		}
		
		// Each insertion lengthens the list by one, so stepping by 2 lands on the next original
		// digit. Index 1 is the tens digit, 7 the ten-thousands and 15 the hundred-millions. A
		// zero digit gets a space instead of a unit, and indices above 21 fall to default and
		// insert nothing.
		for (int i = 1; i < fhanlist.size(); i = i+2) {
			switch (i) {
			case 1:
				if (fhanlist.get(i).equals('零')) {
					//从1位置开始插入
					fhanlist.add(i,' ');
				}else {
					fhanlist.add(i,'拾');
				}
				break;
			case 3:
				if (fhanlist.get(i).equals('零')) {
					fhanlist.add(i,' ');
				}else {
					fhanlist.add(i,'佰');
				}				
				break;
			case 5:
				if (fhanlist.get(i).equals('零')) {
					fhanlist.add(i,' ');
				}else {
					fhanlist.add(i,'仟');
				}				
				break;
			case 7:
				if (fhanlist.get(i).equals('零')) {
					fhanlist.add(i,' ');
				}else {
					fhanlist.add(i,'万');
				}
				break;
			case 9:
				if (fhanlist.get(i).equals('零')) {
					fhanlist.add(i,' ');
				}else {
					fhanlist.add(i,'拾');
				}	
				break;
			case 11:
				if (fhanlist.get(i).equals('零')) {
					fhanlist.add(i,' ');
				}else {
					fhanlist.add(i,'佰');
				}	
				break;
			case 13:
				if (fhanlist.get(i).equals('零')) {
					fhanlist.add(i,' ');
				}else {
					fhanlist.add(i,'仟');
				}
				break;
			case 15:
				if (fhanlist.get(i).equals('零')) {
					fhanlist.add(i,' ');
				}else {
					fhanlist.add(i,'亿');
				}
				break;
			case 17:
				if (fhanlist.get(i).equals('零')) {
					fhanlist.add(i,' ');
				}else {
					fhanlist.add(i,'拾');
				}
				break;
			case 19:
				if (fhanlist.get(i).equals('零')) {
					fhanlist.add(i,' ');
				}else {
					fhanlist.add(i,'佰');
				}	
				break;
			case 21:
				if (fhanlist.get(i).equals('零')) {
					fhanlist.add(i,' ');
				}else {
					fhanlist.add(i,'仟');
				}
				break;
			default:
				break;
			}
			
		}
		
		StringBuilder sq = new StringBuilder();
		for (Character character : fhanlist) {
			sq.append(character);
		}
		// Reversing again puts each unit after the digit it was inserted in front of.
		sq = sq.reverse();
		String reString = sq.toString();
		
		// With the sample input the text arrives here as 零零伍仟肆佰壹拾叁亿贰仟零 零 贰万肆仟壹佰陆拾伍. The ^零+
		// alternative strips the leading 零零, and the last pass turns "零 零 " into one 零, which
		// gives 伍仟肆佰壹拾叁亿贰仟零贰万肆仟壹佰陆拾伍.
		Pattern strBlank = Pattern.compile("^(零\\s)+|^零+");//去除开头的零和空格
		Matcher matcher = strBlank.matcher(reString);
		StringBuffer sbf = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(sbf, "");
		}
		matcher.appendTail(sbf);
		String reString2 = sbf.toString();
		
		Pattern strBlank1 = Pattern.compile("(零\\s){3}"); //遇到零+空格
		Matcher matcher1 = strBlank1.matcher(reString2);
		StringBuffer sbf1 = new StringBuffer();
		while (matcher1.find()) {
			matcher1.appendReplacement(sbf1, "万");
		}
		matcher1.appendTail(sbf1);
		System.out.println(sbf1.toString());
		
		
		String reString3 = sbf1.toString();
		Pattern strBlank2 = Pattern.compile("(零\\s)+"); //遇到零+空格
		Matcher matcher2 = strBlank2.matcher(reString3);
		StringBuffer sbf2 = new StringBuffer();
		while (matcher2.find()) {
			System.out.println(matcher2.start());
			System.out.println(matcher2.group());
			
			matcher2.appendReplacement(sbf2, "零");
		}
		matcher2.appendTail(sbf2);
		System.out.println(sbf2.toString());
		
	
	}

}
