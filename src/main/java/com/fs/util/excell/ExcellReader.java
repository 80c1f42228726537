/*
 * Reads one sheet of an .xls or .xlsx workbook with Apache POI and hands each row to the
 * subclass's getRows callback, in row order, as a list of display strings. readExcel opens the
 * file, lets WorkbookFactory detect the format and walks every row index up to the last one. Each
 * cell is formatted into the text the sheet would show. The finally block closes the workbook and
 * then the stream, even when a callback throws.
 */
package com.fs.util.excell;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * 逐行读取Excel，每行回调getRows
 */
public abstract class ExcellReader {

	/**
	 * @param file 文件路径(.xls或.xlsx)
	 * @param sheetIndex sheet页编号，从1开始
	 */
	public void readExcel(String file, int sheetIndex) throws Exception {
		InputStream inputStream = new FileInputStream(file);
		Workbook workbook = null;
		try {
			workbook = WorkbookFactory.create(inputStream);
			DataFormatter dataFormatter = new DataFormatter();
			// Shifts the caller's 1-based sheet number to POI's 0-based index, so 2 reads the
			// second sheet.
			Sheet sheet = workbook.getSheetAt(sheetIndex - 1);
			// getLastRowNum is 0-based and inclusive, hence <=; a sheet with rows 0..3 gives four
			// callbacks.
			for (int r = 0; r <= sheet.getLastRowNum(); r++) {
				List<String> rowList = new ArrayList<String>();
				Row row = sheet.getRow(r);
				// A row with no content comes back null and is still reported, with an empty list,
				// so curRow values stay continuous.
				if (row != null) {
					// getLastCellNum is one past the last cell index, hence <; it is negative for
					// a row without cells, so the loop is skipped.
					for (int c = 0; c < row.getLastCellNum(); c++) {
						// getCell returns null for a gap, and DataFormatter turns null into "", so
						// column positions stay aligned.
						rowList.add(dataFormatter.formatCellValue(row.getCell(c)));
					}
				}
				getRows(sheetIndex, r, rowList);
			}
		} finally {
			if (workbook != null) workbook.close();
			inputStream.close();
		}
	}

	/**
	 * 每读一行回调一次
	 * @param sheetIndex sheet页编号
	 * @param curRow 行号，从0开始
	 * @param rowList 该行各单元格的显示文本
	 */
	public abstract void getRows(int sheetIndex, int curRow, List<String> rowList);
}
