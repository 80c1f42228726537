/*
 * Holds the settings of one connection pool: name, URL, size limits, credentials, database type,
 * driver properties, extra parameters, and the loaded cipher and sharding objects. DataBasePool
 * fills one per pool while reading its configuration and reads the URL, limits, properties and
 * parameters whenever it opens or returns connections. Database types are stored as the int
 * constants below and converted from and to their lowercase names by setDbType and parseDbType.
 */
package com.fs.util.db;

import com.fs.util.cipher.CiphertextImpl;

import java.util.Map;
import java.util.Properties;

public class DataBasePoolConfig {
	//连接池名称
	private String 	 	poolName;
	//数据库连接地址
	private String		connectUrl;
	//空闲时最少连接数
	private int			minSize;
	//最多连接数
	private int			maxSize;
	//用户名
	private String 		userName;
	//连接密码
    private	String		passWord;
    //数据库类型
    private int			dbType;
    //数据库连接配置属性（驱动属性等）
    private	Properties  properties;
    //加密类
    private CiphertextImpl ciphertext;
    //分区类
    private DatabaseShardingInterface sharding;
    //数据库连接池配置其它信息（事务，自动提交等）
	private	Map<String, String> parameter;
	
	/**
	 * Oracle database
	 */
	public static final int  DB_TYPE_ORACLE 	= 0;
	/**
	 * DB2 database
	 */
	public static final int  DB_TYPE_DB2 		= 1;
	/**
	 * Mysql database
	 */
	public static final int  DB_TYPE_MYSQL 		= 2;
	/**
	 * Derby database
	 */
	public static final int  DB_TYPE_DERBY 		= 3;
	/**
	 * MariaDB database
	 */
	public static final int  DB_TYPE_MARIADB 	= 4;
	/**
	 * PostgreSQL database
	 */
	public static final int  DB_TYPE_POSTGRESQL = 5;
	/**
	 * Other database
	 */
	public static final int  DB_TYPE_OTHER 		= 6;
	
	public String getPoolName() {
		return poolName;
	}
	
	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}
	
	public String getConnectUrl() {
		return connectUrl;
	}
	
	public void setConnectUrl(String connectUrl) {
		this.connectUrl = connectUrl;
	}
	
	public int getMinSize() {
		return minSize;
	}
	
	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}
	
	/**
	 * Integer.MAX_VALUE when the pool was configured with a size of zero or less, which leaves no
	 * upper bound on connections.
	 */
	public int getMaxSize() {
		return maxSize;
	}
	
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getPassWord() {
		return passWord;
	}
	
	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
	
	public int getDbType() {
		return dbType;
	}
	
	/**
	 * Reverse of setDbType: gives the lowercase name for a constant, or null for any other number,
	 * such as the 999 that getSessionType returns for an unknown pool.
	 */
	public String parseDbType(int dbType) {
		switch(dbType){
			case DB_TYPE_ORACLE:
				return "oracle";
			case DB_TYPE_DB2:
				return "db2";
			case DB_TYPE_MYSQL:
				return "mysql";
			case DB_TYPE_DERBY:
				return "derby";
			case DB_TYPE_MARIADB:
				return "mariadb";
			case DB_TYPE_POSTGRESQL:
				return "postgresql";
			case DB_TYPE_OTHER:
				return "other";
			default:
				return null;
		}
	}
	
	/**
	 * Matches names in any letter case, so MySQL and MYSQL both give DB_TYPE_MYSQL; an unknown
	 * name returns false and keeps the previous type, and a null name throws NullPointerException.
	 */
	public boolean setDbType(String dbType) {
		if (dbType.equalsIgnoreCase("oracle")) {
			this.dbType = DB_TYPE_ORACLE;
		}else if (dbType.equalsIgnoreCase("db2")) {
			this.dbType = DB_TYPE_DB2;
		}else if (dbType.equalsIgnoreCase("mysql")) {
			this.dbType = DB_TYPE_MYSQL;
		}else if (dbType.equalsIgnoreCase("derby")) {
			this.dbType = DB_TYPE_DERBY;
		}else if (dbType.equalsIgnoreCase("mariadb")) {
			this.dbType = DB_TYPE_MARIADB;
		}else if (dbType.equalsIgnoreCase("postgresql")) {
			this.dbType = DB_TYPE_POSTGRESQL;
		}else if (dbType.equalsIgnoreCase("other")) {
			this.dbType = DB_TYPE_OTHER;
		}else {
			return false;
		}
		return true;
	}
	
	public Properties getProperties() {
		return properties;
	}
	
	public void setProperties(Properties properties) {
		// Stores the given object itself, so later changes to it reach every connection opened
		// after the change.
		this.properties = properties;
	}
	
	public Map<String, String> getParameter() {
		return parameter;
	}
	
	public void setParameter(Map<String, String> parameter) {
		this.parameter = parameter;
	}
	
	public CiphertextImpl getCiphertext() {
		return ciphertext;
	}
	

	/**
	 * 设置加密类
	 * @param ciphertext
	 */
	public void setCiphertext(CiphertextImpl ciphertext) {
		this.ciphertext = ciphertext;
	}
	
	/**
	 * 获得分区表类
	 * @return
	 */
	public DatabaseShardingInterface getSharding() {
		return sharding;
	}
	
	/**
	 * 设置分区表类
	 * @param sharding
	 */
	public void setSharding(DatabaseShardingInterface sharding) {
		this.sharding = sharding;
	}
	
	
	
}
