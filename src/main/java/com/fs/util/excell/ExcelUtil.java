/*
 * Reads or writes one spreadsheet file through Apache POI, choosing the .xls (HSSF) or .xlsx
 * (XSSF) workbook by the file suffix. In read mode the constructor loads every sheet into the
 * sheets list; getRowValue and getColValue turn a sheet into maps of formatted strings keyed from
 * 1, and readByVertical builds objects from those columns by reflection. In write mode the
 * constructor opens an output stream and an empty workbook; callers add sheets with setSheet, fill
 * rows with setRowValue and finish with write, which writes the workbook and closes the stream.
 * The sheets list serves lookups in both modes.
 */
package com.fs.util.excell;

import com.fs.util.character.StringUtil;
import com.fs.util.io.IOUtil;
import com.fs.util.object.ObjectUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 文件读写文件工具类
 * */
public class ExcelUtil {

	private List<Sheet> sheets = new ArrayList<Sheet>();
	private Workbook writeWorkbook;
	private OutputStream outputStream;
	private String defaultSheet = "sheet1";
	
	/**
	 * 读取所有sheet页，写文件不存在，创建文件
	 * @param file 文件路径
	 * @param in boolean 为读是true，则为写
	 * */
	public ExcelUtil(String file, boolean in){
		loadExcel(file, in);
	}
	
	/**
	 * 加载对应的文件内容
	 * @param file 文件路径
	 * @param in boolean 为读是true，则为写
	 * */
	private void loadExcel(String file,boolean in){
		String suffix_03 = ".xls";
		String suffix_07 = ".xlsx";
		String fileName = IOUtil.getFileName(file,"/");
		if(in){
			Workbook workbook = null;
			try (InputStream inputStream = new FileInputStream(file)) {
				
				// Only the two suffixes are recognised; the check is against the name returned by
				// IOUtil.getFileName.
				if(fileName.endsWith(suffix_03)){
					workbook = new HSSFWorkbook(inputStream);
				}else if(fileName.endsWith(suffix_07)){
					workbook = new XSSFWorkbook(inputStream);
				}
				
				for (int i = 0; i < workbook.getNumberOfSheets(); i++) {  
					sheets.add(workbook.getSheetAt(i));
				} 
				
			} catch (FileNotFoundException e) {
				throw new RuntimeException(e);
			} catch (IOException e) {
				throw new RuntimeException(e);
			} 
		}else{
			// Missing parent directories are created before FileOutputStream creates or truncates
			// the file.
			try {
				File file1 = new File(file);
				File parentFile = file1.getParentFile();
				if (parentFile != null && !parentFile.exists()) {
					parentFile.mkdirs();
				}
				outputStream = new FileOutputStream(file1);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} 
			
			if(file.endsWith(suffix_03)){
				this.writeWorkbook = new HSSFWorkbook();
			}else if(file.endsWith(suffix_07)){
				this.writeWorkbook = new XSSFWorkbook();
			}
		}
		
	}
	
	/**
	 * 获取Excel sheet页
	 * @param sheetName
	 * @return Sheet sheet页
	 * */
	public Sheet getSheet(String sheetName){
		// Exact-name linear search; prints a message and returns null when the list is empty or no
		// name matches.
		if(sheets.isEmpty()){
			System.out.println("还没有sheet页，请新建sheet页。");
		}else{
			for(int i =0; i < sheets.size(); i++){
				Sheet sheet = sheets.get(i);
				if(sheetName.equals(sheet.getSheetName())){
					return sheet;
				}
			}
			System.out.println(String.format("不存在[%s]sheet页！", sheetName));
		}
		return null;
	}
	
	/**
	 * 根据索引编号读取sheet页
	 * @param sheetIndex 索引编号，从1开始
	 * @return Sheet sheet页
	 * */
	public Sheet getSheet(int sheetIndex){
		// Index is 1-based: 1 returns sheets.get(0); an index outside 1..size prints a message and
		// returns null.
		if(sheets.isEmpty()){
			System.out.println("还没有sheet页，请新建sheet页。");
		}else{
			for(int i =0; i < sheets.size(); i++){
				Sheet sheet = sheets.get(i);
				if(sheetIndex == (i+1)){
					return sheet;
				}
			}
			System.out.println(String.format("不存在第[%d]个sheet页！", sheetIndex));
		}
		return null;
	}
	
	/**
	 * 获取所有sheet页
	 * @return List 所有sheet页
	 * */
	public List<Sheet> getAllShhet(){
		return sheets;
	}
	
	/**
	 * 横向获取单元格数据
	 * @param sheet
	 * @return Map rowM 单元格数据，索引编号从1开始。
	 * */
	public Map<Integer, String[]> getRowValue(Sheet sheet){
		Map<Integer, String[]> rowM = new HashMap<Integer, String[]>();
		String value = null;
		DataFormatter dataFormatter = new DataFormatter();
		Row row1 = sheet.getRow(0);
		int rowNum = row1.getLastCellNum();
		
		for(int r = 0; r <= sheet.getLastRowNum(); r++) {
		    String[] values= new String[rowNum];
		    for(int c = 0; c < rowNum; c++) {

		        Cell cell = sheet.getRow(r) == null ? null : sheet.getRow(r).getCell(c);
		        value = dataFormatter.formatCellValue(cell);
		        values[c] = value;
		    }
		    rowM.put(r+1, values);
		}
		
		return rowM;
	}
	
	/**
	 * 竖向获取单元格数据
	 * @param sheet
	 * @return Map columnM 单元格数据，索引编号从1开始。
	 * */
	public Map<Integer, String[]> getColValue(Sheet sheet){
		// Transposes getRowValue: column i is stored under key i+1 with one entry per row.
		// Example: 4 rows by 3 columns gives keys 1 to 3, each holding 4 strings.
		Map<Integer, String[]> rowM = this.getRowValue(sheet);
		
		Map<Integer, String[]> columnM = new HashMap<Integer, String[]>();
		Row row = sheet.getRow(0);
		for (int i = 0; i < row.getLastCellNum(); i++) {
			String[] strCol = new String[sheet.getLastRowNum() + 1];
			for(int r = 0; r < rowM.size(); r++){
				String colVal = rowM.get(r+1)[i];
				strCol[r] = colVal;
			}
			columnM.put(i+1, strCol);
		}
		return columnM;
	}
	
	/**
	 * 根据实体类 Object 写入单元数据
	 * @param sheet
	 * @param tittles 列名
	 * @param object 实体类
	 * @param rowIndex 行
	 * */
	public void setRowValue(Sheet sheet,List<String> tittles,Object object,int rowIndex){
		
		// Each title is converted by StringUtil.lineToHump into a field name, looked up with
		// getDeclaredField on the object's own class only, and read as a String. A title without a
		// matching field prints a stack trace and leaves its cell blank.
		Class clazz = object.getClass();

		Row row = sheet.createRow(rowIndex);
		
		for (int i = 0; i < tittles.size(); i++) {
			Cell cell = row.createCell(i);

			try {
				Field field = clazz.getDeclaredField(StringUtil.lineToHump(tittles.get(i)));
				field.setAccessible(true);
				cell.setCellValue((String) field.get(object));
				
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 新建sheet页
	 * @param sheetNm 名称
	 * @return sheet
	 * */
	public Sheet setSheet(String sheetNm){
		// Needs write mode, since writeWorkbook is only created there; the new sheet is also added
		// to sheets so getSheet can find it.
		Sheet sheet = writeWorkbook.createSheet(sheetNm);
		sheets.add(sheet);
		return sheet;
	}
	
	public Sheet setSheet(){
		Sheet sheet = writeWorkbook.createSheet();
		sheets.add(sheet);
		return sheet;
	}
	/**
	 * 写入单元数据
	 * @param sheet
	 * @param listTittle 数据
	 * @param rowIndex 行
	 * */
	public void setRowValue(Sheet sheet,List<String> listTittle,int rowIndex){
		
		Row row = sheet.createRow(rowIndex);
		
		for (int i = 0; i < listTittle.size(); i++) {
			
			Cell cell = row.createCell(i);
			cell.setCellValue(listTittle.get(i));
		}
	}
	
	/**
	 * 写入文件
	 * */
	public void write(){
		// try-with-resources closes this.outputStream after writing; an IOException is rethrown
		// unchecked.
		try (OutputStream outputStream = this.outputStream) {
			this.writeWorkbook.write(outputStream);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 根据Excel列读取内容
	 * @param tabColIndex 表头列数，从1开始
	 * @param sheet Sheet 页
	 * @param clazz 对应对象
	 * @return 实体List
	 * */
	public List<Object> readByVertical(int tabColIndex, Sheet sheet, Class clazz){

		// Column tabColIndex (1-based) holds field names, one per row; each column to its right,
		// up to the first row's cell count, becomes one new instance of clazz, and the value in
		// row j goes to the field named in row j. Example: tabColIndex 1 and a first row of 4
		// cells gives objects from columns 2, 3 and 4.
		Map<Integer, String[]> colM = this.getColValue(sheet);
		String[] columns = colM.get(tabColIndex);
		List<Object> list = new ArrayList<Object>();
		Object obj;
		try {
			Row firstRow = sheet.getRow(0);
			for(int i = tabColIndex + 1; i <= firstRow.getLastCellNum(); i++){
				String[] excVals = colM.get(i);
				obj = clazz.newInstance();  
				for (int j = 0; j < columns.length; j++) {
					String excColumn = StringUtil.lineToHump(columns[j]);
					ObjectUtil.setObjField(obj, excColumn, excVals[j]);
				}
				list.add(obj);
			}
			
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return list;
	}
}
