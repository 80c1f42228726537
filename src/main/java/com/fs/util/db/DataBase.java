/*
 * Hands out one cached JDBC Connection per named pool and wraps common query, metadata and
 * transaction calls around it. getConn first looks in the static connectionMap, then asks
 * DataBasePool.getSession, and only if both give nothing calls getPool. getPool reads each
 * DatabasePool entry of cfg/Resource.xml, decrypts the password when a full cipher block is
 * present, and opens a DriverManager connection for each pool not yet cached. The helpers below
 * all go through getConn, so they share one connection per pool name; closeConn drops entries so
 * the next getConn reconnects.
 */
package com.fs.util.db;

import com.fs.util.character.StringUtil;
import com.fs.util.cipher.AESCiphertextByPrivateKeyFile;
import com.fs.util.object.ObjectUtil;
import com.fs.util.xml.XmlDocument;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBase {
	private static String driverName;
	/**
	 * jdbc oracle driver
	 */
	private static final String oracleDriver = "oracle.jdbc.driver.OracleDriver";
	private static final String mysqlDriver = "com.mysql.jdbc.Driver";
	/**
	 * Maps a pool name to its open connection; a name mapped to null marks a pool whose direct
	 * connect failed in getPool.
	 */
	private static Map<String, Connection> connectionMap = new HashMap<String, Connection>();

	/**
	 * 获取连接池
	 * @param dpool 连接池名
	 */
	public static Connection getConn(String dpool) {
		if(dpool == null)
			return null;
		Connection conn = connectionMap.get(dpool);
		if (conn == null) {
			try {
				// Only a non-null session is cached, so a failed attempt is tried again on the
				// next call.
				conn = DataBasePool.getSession(dpool, 10);
				if(conn != null)
					connectionMap.put(dpool, conn);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (conn == null) {
			// After building direct connections, the name may be absent because it is not
			// configured, or mapped to null because connecting failed; both cases return null.
			getPool();
			if (!connectionMap.containsKey(dpool)) {
				return null;
			}
			conn = connectionMap.get(dpool);
		}
		return conn;
	}
	/**
	 * 关闭连接池
	 * @param dpool 连接池名
	 */
	public static void closeConn(String dpool) {
		// Removing before closing means the map never hands out this connection again, even if
		// close throws.
		Connection conn = connectionMap.remove(dpool);
		if(conn != null)
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
	}
	public static void closeConn() {
		for(String dbpool : connectionMap.keySet()){
			Connection conn = connectionMap.get(dbpool);
			if(conn != null)
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		connectionMap.clear();
	}
	/**
	 * Walks DatabasePool[1], [2] and onward until an entry's name is null; failures are printed,
	 * never thrown.
	 */
	public static void getPool() {
		String resource = "cfg/Resource.xml";
		XmlDocument xmlConfigUtil = new XmlDocument(resource);
		int i = 0;
		// Each attribute's value lands in Value at the same index, e.g. Value[0] is name, Value[2]
		// type, Value[6] password, Value[8] url and Value[9] driver.
		String[] Name = { "name", "sid", "type", "host", "port", "username","password", "size","url","driver" };
		String[] Value = new String[20];
		String[] cipherName = { "keystore", "storepass", "keypass", "alias","aeskey" };
		Map<String, String> cipValue = new HashMap<String, String>();
		boolean isEncrypt = false;
		while (true) {
			i++;
			isEncrypt = false;
			String value = null;
			int j =0 ;
			for (j = 0; j < Name.length; j++) { 
				String path = String.format("Database/DatabasePool[%d]/@%s" ,i , Name[j]);
				value = xmlConfigUtil.getNodeValue(path);
				Value[j] = value;
			}
			//密钥获取 
			int propertySize = xmlConfigUtil.getCount("Database/DatabasePool[" + i +"]/cipher/property");
			// Decryption needs at least five cipher properties, one per cipherName entry; with
			// fewer, a message is printed and the password is used as read.
			if (propertySize >= 5) {
				isEncrypt = true;
			} else if (propertySize > 0) {
				System.out.println("\u89e3\u5bc6\u7f3a\u5931\u5fc5\u8981\u914d\u7f6e\uff01");
			}
			// For each wanted cipher key, keep the value of the first property element whose name
			// attribute matches.
			for (j = 0; j < cipherName.length; j++) {	
				for(int jmpro = 1; jmpro <=  propertySize; jmpro++){
					String path = String.format("Database/DatabasePool[%d]/cipher/property[%d]/@%s", i, jmpro, "name" );
					String cipName = xmlConfigUtil.getNodeValue(path);        
					if(cipherName[j].equals(cipName)){  
						String valPath = String.format("Database/DatabasePool[%d]/cipher/property[%d]/@%s" , i , jmpro , "value");
						value = xmlConfigUtil.getNodeValue(valPath);
						cipValue.put(cipName, value);
						break; 
					}  
				} 
			} 
			if (Value[0] == null)
				return;
			// Pools with a live connection are skipped, while a name mapped to null after an
			// earlier failure passes and is retried.
			if (connectionMap.get(Value[0]) != null)
				continue;
			String type = Value[2];
			String driver = Value[9];
			if(driver != null){
				driverName = driver;
			}else {
				if (type.equalsIgnoreCase("oracle")) {
					driverName = oracleDriver;
				}else if(type.equalsIgnoreCase("mysql")){
					driverName = mysqlDriver;
				}
				else {
					System.out.println("\u4e0d\u652f\u6301\u7684\u6570\u636e\u5e93\u7c7b\u578b");
				}
			}
			String url = Value[8];
			if(url == null){
				url = String.format(type.equalsIgnoreCase("mysql") ? "jdbc:mysql://%s:%s/%s" : "jdbc:oracle:thin:@%s:%s/%s", Value[3], Value[4],Value[1]);
			}
			String user = Value[5];
			String password = null;
			if (isEncrypt) {
				AESCiphertextByPrivateKeyFile cipher = new AESCiphertextByPrivateKeyFile();
				try {
					// If decryption throws, password stays null and the pool is skipped below
					// without a map entry.
					password = cipher.getInstance(cipValue).decrypt(Value[6]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				password = Value[6];
			}
			if (password == null) {
				System.out.println("dbPool:" + Value[0] + "--\u5bc6\u7801\u83b7\u53d6\u5931\u8d25\uff01");
				continue;
			}
			try {
				Class.forName(driverName);
				Connection conn = DriverManager.getConnection(url, user, password);
				connectionMap.put(Value[0], conn);
				System.out.println(String.format("\u521b\u5efa%s\u8fde\u63a5\u6c60\u6210\u529f\uff01", Value[0]));
			} catch (SQLException e) {
				// The failed pool is recorded as null, so getConn returns null for it until a
				// later getPool run connects.
				connectionMap.put(Value[0], null);
				System.out.println(String.format("\u521b\u5efa%s\u8fde\u63a5\u5931\u8d25 url\uff1a%s\uff0cuser\uff1a%s\uff0cpassword\uff1a%s", Value[0], url, user, "******"));
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 查询语句 获取游标中的值
	 * @param dPool 连接池
	 * @param sql 执行语句
	 * @param index 索引
	 * @return 返回值
	 */
	public static String getValue(String dPool, String sql, int index) {	
		// Every row is read and the value of the last one is kept at the 1-based column index, so
		// the result is null when there are no rows or on an SQL error.
		Connection conn = getConn(dPool);
		String value = null;
		try (PreparedStatement preparedStatement = conn.prepareStatement(sql);
				ResultSet resultSet = preparedStatement.executeQuery()) {
			while (resultSet.next()) {
				value = resultSet.getString(index);	 
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return value;
	}
	/** 
	 * 查询语句 获取游标中的值 （返回的参数名 ，忽略大小写）
	 * @param dPool 连接池
	 * @param sql 执行语句
	 * @param columnName 字段名
	 * @return 返回值
	 */  
	public static String getValue(String dPool, String sql, String columnName) {
		Connection conn = getConn(dPool);
		String value = null;
		try (PreparedStatement preparedStatement = conn.prepareStatement(sql);
				ResultSet resultSet = preparedStatement.executeQuery()) {
			while (resultSet.next()) {
				value = resultSet.getString(columnName);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return value;
	}
	/** 
	 * 查询返回游标
	 * @param dPool 连接池
	 * @param sql 执行语句
	 * @return 返回游标
	 */
	public static ResultSet getResultset(String dPool, String sql) {
		Connection conn = getConn(dPool);
		ResultSet resultSet = null;
		try {
			// The statement and result set stay open so the caller can read the rows, and the
			// caller must close them; null is returned on an SQL error.
			PreparedStatement preparedStatement = conn.prepareStatement(sql);
			resultSet = preparedStatement.executeQuery();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return resultSet;
	}

	/**
	 * 获取表中字段
	 * @param dbpool 连接池
	 * @param tableName 表名
	 * @return 字段列表
	 */
	public static List<String> getColumns(String dbpool, String tableName){
		List<String> list = new ArrayList<String>();
		try {
			DatabaseMetaData metaData = DataBase.getConn(dbpool).getMetaData();
			// A null catalog is ignored, schema pattern % matches all schemas, and tableName is
			// itself a LIKE pattern, so _ and % in it act as wildcards; column 4 of each metadata
			// row is COLUMN_NAME.
			ResultSet resultSet = metaData.getColumns(null, "%", tableName, "%");
			while (resultSet.next()) {
				String label = resultSet.getString(4);
				list.add(label);
			}
			resultSet.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 在表中获取指定字段的值到对应类中
	 * @param object 类对象
	 * @param columns 字段列表
	 * @param resultSet 游标
	 * @return 是否执行成功
	 */
	public static boolean fetchCursor(Object object, List<String> columns, ResultSet resultSet) {
		boolean hasNext = false ;
		try {
			// Advances exactly one row, so callers loop on the result to fill one object per row;
			// each column is set as a String on the field named by StringUtil.lineToHump.
			hasNext = resultSet.next();
			if (hasNext) {
				for (String column : columns) {
					String fieldName = StringUtil.lineToHump(column); 
					ObjectUtil.setObjField(object, fieldName, resultSet.getString(column));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return hasNext;
	}
	/**
	 * 设置不自动提交
	 * @param conn 连接池
	 */
	public static void setFalseCommit(Connection conn){
		try {
			conn.setAutoCommit(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 设置不自动提交
	 * @param dbpool 连接池
	 */
	public static void setFalseCommit(String dbpool){
		try {
			// Acts on the cached connection for this pool, so later helper calls with the same
			// name share the open transaction.
			getConn(dbpool).setAutoCommit(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 手动提交
	 * @param dbpool 连接池
	 */
	public static void commit(String dbpool){
		try {
			getConn(dbpool).commit();
		} catch (Exception e) {
			// Unlike the other helpers, a failed commit reaches the caller as a RuntimeException,
			// who can then call rollback.
			throw new RuntimeException(e);
		}
	}
	/**
	 * 回滚
	 * @param dbpool 连接池
	 */
	public static void rollback(String dbpool){
		try {
			getConn(dbpool).rollback();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
