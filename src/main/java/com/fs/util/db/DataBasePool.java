/*
 * Keeps named JDBC connection pools in static maps, built once from an XML file by the
 * constructor: each DatabasePool element is turned into a PoolNode by createNode, then
 * createDataBasePool opens its minimum connections into a blocking queue. Callers borrow with
 * getSession and hand back with releseSession or closeSession; these methods keep the node's
 * nowSize counter in step with connections opened and closed. A background ConnectionKeepAlive
 * thread checks idle connections every minute. A second map of SessionNode records holds SQL text
 * and start times reported through putSqlSession and removeSqlSession. All state is static, so
 * every instance and caller shares the same pools.
 */
package com.fs.util.db;

import com.fs.util.character.StringUtil;
import com.fs.util.cipher.CiphertextImpl;
import com.fs.util.date.DateUtil;
import com.fs.util.object.ClassUtil;
import com.fs.util.xml.XmlDocument;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DataBasePool {
	
	//数据库连接池map
	private static ConcurrentHashMap<String, PoolNode> poolMaps = new ConcurrentHashMap<>();
	//执行sql记录的map
	private static ConcurrentHashMap<String, SessionNode> sessionMaps = new ConcurrentHashMap<>();
	
	/**
	 * Shared by all pools, so the purge in removeSqlSession runs for whichever pool calls first
	 * after the interval; it starts at 0, so the first call always purges.
	 */
	private static long lasttime;			//上次清理执行sql记录的时间
	private static boolean bootMonitor = false;	//是否启动监控线程的标志
	private static boolean openDebug = false;	//debug模式标志
	/**
	 * Set under the class lock so only the first constructor call loads the configuration; later
	 * calls return at once.
	 */
	private static boolean isBoot = false;		//是否调用过构造函数标志

	/*
     * 连接池启动方法，由程序调用
     * 
     * @param 		filename	配置文件路径
     */
    public DataBasePool(String filename){
        // Unlocked read first; the second check inside the synchronized block stops two threads
        // that both saw false from both loading the file.
        if (isBoot == false){
        	//双重校验锁，防止并发问题
            synchronized (DataBasePool.class){
                if (isBoot == true){
                    return;
                }
                isBoot = true;
            }
        }else{
        	return;
        }
        
        //解析配置文件
        XmlDocument cfgfile = new XmlDocument(filename);
        PoolNode node;
        int i = 0, j, ret;
        String value;
        // Value[j] receives the attribute Name[j], so Value[0] is name, Value[4] port and Value[7]
        // size; only the first ten of the twenty slots are filled.
        String[] Name = {"name","sid","type","host","port","username","password","size","url","driver"};
        String[] Value = new String[20];

        // Walks DatabasePool[1], [2], and so on, since XPath indexes start at 1, until an element
        // has no name attribute.
        while (true){
        	i++;
        	//读取连接池配置信息
            for (j=0; j<Name.length; j++){
                String path = String.format("Database/DatabasePool[%d]/@%s", i, Name[j]);
                value = cfgfile.getNodeValue(path);
                Value[j] = value; 
            }
            // A missing name ends the scan, so any pool elements after the first one without a
            // name are not read.
            if (Value[0] == null)
            	//连接池信息都没了，跳出循环
                break;
            //连接池属性
            j = 1;
            Properties prop = new Properties();
            // Reads property[j] pairs into JDBC driver properties; j is incremented inside the
            // first format call, so the value path uses j-1 to address the same element.
            while (true){
                String path = String.format("Database/DatabasePool[%d]/property[%d]/@name", i, j++);
                String name = cfgfile.getNodeValue(path);
                if (name == null)
                    break;
                path = String.format("Database/DatabasePool[%d]/property[%d]/@value", i, j-1);
                value = cfgfile.getNodeValue(path);
                prop.put(name, value);
            }
            
            //连接池其他参数
            j = 1;
            HashMap<String, String> userprop = new HashMap<String, String>();
            // These parameter pairs are read later as transaction, autocommit, instantdetection
            // and shardingClass.
            while (true){
                String path = String.format("Database/DatabasePool[%d]/parameter[%d]/@name", i, j++);
                String parameter = cfgfile.getNodeValue(path);
                if (parameter == null)
                    break;
                path = String.format("Database/DatabasePool[%d]/parameter[%d]/@value", i, j-1);
                value = cfgfile.getNodeValue(path);
                userprop.put(parameter, value);
            }
            
            //加密配置项
            j = 1;
            HashMap<String, String> cipherprop = new HashMap<String, String>();
            // The cipher property pairs choose the cipher class under the key class and are handed
            // whole to the cipher instance when the password is decrypted.
            while (true){
                String path = String.format("Database/DatabasePool[%d]/cipher/property[%d]/@name", i, j++);
                String property = cfgfile.getNodeValue(path);
                if (property == null)
                    break;
                path = String.format("Database/DatabasePool[%d]/cipher/property[%d]/@value", i, j-1);
                value = cfgfile.getNodeValue(path);
                cipherprop.put(property, value);
            }
            
            //创建连接池
            node = createNode(Value[0], Value[1], Value[2], Value[3], Value[4]==null?0:Integer.parseInt(Value[4]), 
            		Value[5], Value[6], Integer.parseInt(Value[7]), Value[8], Value[9],prop,userprop,cipherprop);
            // On a nonzero result the loop moves on to the next pool; the failed pool stays in
            // poolMaps because createDataBasePool registers it before opening connections.
            ret = createDataBasePool(node);
            if (ret != 0){
                System.err.format("创建数据库连接池[%s]失败: 返回值[%d]!\n", Value[0], ret);
                continue;
            }
            System.out.format("创建数据库连接池[%s]成功.\n", Value[0]);
        }
        
        //Connection存活检查线程
        ConnectionKeepAlive keepAlive = new ConnectionKeepAlive();
        // Started after all pools are created; it reads poolMaps on every pass, so pools added
        // later are checked too.
        keepAlive.start();
        
        //根据开关标志开启连接池监控线程
        value = cfgfile.getNodeValue("Database/@boot_monitor");
        // Only the word yes, in any letter case, starts the monitor, which receives the parsed
        // document.
        if ((null != value) && value.equalsIgnoreCase("yes")) {
        	DataBasePool.bootMonitor = true;
        	//数据库连接池状态监控器
        	DataBaseMonitor monitor = new DataBaseMonitor(cfgfile);
        	monitor.start();
        	System.err.println("数据库连接池监控器启动.");
        }
        //debug模式开关，只打印提示信息
        value = cfgfile.getNodeValue("Database/@open_debug");
        if ((null != value) && value.equalsIgnoreCase("yes")) {
        	// Turns on the timestamped size lines printed by getSession, releseSession and the
        	// keep-alive thread.
        	DataBasePool.openDebug = true;
        	System.err.println("数据库连接池调试模式开启.");
        }
    }
    
    /*
	 * 初始化数据库连接池连接池
	 * 
	 * @param 		Name		连接池名称
	 * @param 		DataBase	数据库名
	 * @param 		Type		数据库类型
	 * @param 		Ip			数据库IP地址
	 * @param 		Port		数据库端口
	 * @param 		UserName	用户名
	 * @param 		PassWord	密码
	 * @param 		Size		连接池大小
	 * @param 		url			jdbc连接url，若无写null
	 * @param 		driver		jdbc驱动名
	 * @param 		prop		用户属性
	 * @param 		userprop	其他配置项，如事务隔离级别，自动提交等
	 * @param		cipherprop 	加密配置项
	 */
	private PoolNode createNode(String Name, String DataBase, String Type, String Ip, int Port,
								String UserName, String PassWord, int Size, String url, String driver,
								Properties prop, Map<String, String> userprop, Map<String, String> cipherprop) {
		// Returns null without filling anything when the type string is not one of the names
		// accepted by setDbType.
		PoolNode node = new PoolNode();
		DataBasePoolConfig poolConfig = node.poolConfig;
		if (!poolConfig.setDbType(Type)) {
			return null;
		}
	
		String 	driverUrl = null;
	    // Each known type fixes both a URL template and a driver class; for other the driver comes
	    // from the driver attribute and there is no template, so such a pool needs an explicit
	    // url.
	    switch (poolConfig.getDbType() ){
	    	case DataBasePoolConfig.DB_TYPE_ORACLE:
	    		driverUrl = "jdbc:oracle:thin:@%s:%d:%s";
	    		node.driverName = "oracle.jdbc.OracleDriver";
	    		break;
	    	case DataBasePoolConfig.DB_TYPE_DB2:
	    		driverUrl = "jdbc:db2://%s:%d/%s";
	    		node.driverName = "com.ibm.db2.jcc.DB2Driver";
	    		break;
	    	case DataBasePoolConfig.DB_TYPE_MYSQL:
	    		driverUrl = "jdbc:mysql://%s:%d/%s";
	    		node.driverName = "com.mysql.jdbc.Driver";
	    		break;
	    	case DataBasePoolConfig.DB_TYPE_DERBY:
                driverUrl = "jdbc:derby://%s:%d/%s";
                node.driverName = "org.apache.derby.jdbc.ClientDriver";
		    	break;
	    	case DataBasePoolConfig.DB_TYPE_MARIADB:
	    		driverUrl = "jdbc:mariadb://%s:%d/%s";
                node.driverName = "org.mariadb.jdbc.Driver";
		    	break;
	    	case DataBasePoolConfig.DB_TYPE_POSTGRESQL:
                driverUrl = "jdbc:postgresql://%s:%d/%s";
                node.driverName = "org.postgresql.Driver";
	    		break;
	    	default:	//Other
	    		driverUrl = null;
	    		node.driverName = driver;
	    }
	    
	    //连接url
	    if (url == null) {
	    	poolConfig.setConnectUrl(String.format(driverUrl, Ip, Port, DataBase));
	    }else {
	    	poolConfig.setConnectUrl(url);			
	    }
	    //连接池名字
	    poolConfig.setPoolName(Name);
	    //连接池大小
	    if (Size > 0) {
			poolConfig.setMinSize(Size);
			poolConfig.setMaxSize(Size);
	    }else {
	    	poolConfig.setMinSize(0 - Size);
			poolConfig.setMaxSize(Integer.MAX_VALUE);
	    }
	    //划分，加密的实现类
	    try {
		    //实现分区接口的类（默认不分区）
			DatabaseShardingInterface sharding = null;
			// When shardingClass is missing or empty a default class name is used; either way the
			// class is loaded and instantiated through ClassUtil.
			String shardingClass = userprop.get("shardingClass");
			if (shardingClass == null || shardingClass.isEmpty())
				shardingClass = "cc.rengu.utility.dbs.sharding.NoSharding";
		    //动态加载shardingClass对应的类
			ClassUtil Classload = new ClassUtil();
			Class<?> c = Classload.loadClass(shardingClass, null);
			sharding = (DatabaseShardingInterface) Classload.newInstance(c);
			poolConfig.setSharding(sharding);
			
			//实现加密接口的类（默认不加密）
			CiphertextImpl ciphertextEntity = null;
			String cipherClass = cipherprop.get("class");
			if (cipherClass == null || cipherClass.isEmpty())
				cipherClass = "cc.rengu.privacy.ciphertext.NoCiphertext";
		    //动态加载加密类class对应的类
			c = Classload.loadClass(cipherClass, null);
			ciphertextEntity = (CiphertextImpl) Classload.newInstance(c);
			poolConfig.setCiphertext(ciphertextEntity);
			
			//解密加密存储的口令
	    	if (PassWord != null) {
	    		PassWord = ciphertextEntity.getInstance(cipherprop).decrypt(PassWord);
	    	}
	    }catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
		//用户名及密码
	    poolConfig.setUserName(UserName);
	    poolConfig.setPassWord(PassWord);
	    // The user name and decrypted password go into the driver properties as user and password,
	    // which createDataBasePool and getSession pass to DriverManager.
	    if (UserName!=null) {
	    	prop.put("user", UserName);
	    }
	    if (PassWord!=null) {
	    	prop.put("password", PassWord);
	    }
		
	    //连接池配置信息
		poolConfig.setProperties(prop);
		//连接池参数
		poolConfig.setParameter(userprop);	
		return node;
	}
	
	/*
     * 设置事务隔离级别
     * 
     * @param 		params			连接池参数
     * @param 		singleconnect	连接
     */
	private static void setTransactionIsolation(Map<String, String> params, Connection singleconnect) throws SQLException {
		// The value is matched in lower case, so READ_COMMITTED works too; a missing or
		// unrecognised value leaves the driver's default isolation.
		String transaction = params.get("transaction");
		if (transaction != null) {
			switch (transaction.toLowerCase()) {
				case "read_uncommitted":
					singleconnect.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
					break;
				case "read_committed":
					singleconnect.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
					break;
				case "repeatable_read":
					singleconnect.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
					break;
				case "serializable":
					singleconnect.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
					break;
			}
		}
	}
	
	/*
     * 从连接池读取连接前是否做检查的标志方法
     * 
     * @param 		params			连接池参数
     * @return					true：检查，false：不检查
     */
	private static boolean instantDetection(Map<String, String> params) throws SQLException {
		// Anything other than a missing value or the exact lowercase no turns checking on, so No
		// or false both enable it.
		String instantDete = params.get("instantdetection");
		if (instantDete == null || instantDete.equals("no")) {
			return false;
		}else {
			return true;
		}
	}
	
	/*
     * 设置自动提交的标志
     * 
     * @param 		params			连接池参数
     * @param 		singleconnect	连接
     */
	private static void setAutoCommit(Map<String, String> params, Connection singleconnect) throws SQLException {
		// Auto-commit is off by default: missing or exactly no disables it, and any other value,
		// including yes or No, enables it.
		String autocommit = params.get("autocommit");
		if ((autocommit == null) || (autocommit.equals("no"))) {
			singleconnect.setAutoCommit(false);
		}else {
			singleconnect.setAutoCommit(true);
		}
	}
	
    /*
     * 创建一个数据库连接池
     * 
     * @param 		node	连接池配置信息
     */
    public int createDataBasePool(PoolNode node){
        // Registers the pool and its SQL record map before loading the driver, so the name is in
        // poolMaps even if connecting then fails. Returns 0 on success, the SQLException error
        // code, -1 for driver class errors, or -2 when interrupted.
        try {
        	//记录执行的sql相关信息
        	sessionMaps.put(node.poolConfig.getPoolName(), new SessionNode());
        	//登记连接池
        	poolMaps.put(node.poolConfig.getPoolName(), node);
        	//加载驱动程序
        	Class.forName(node.driverName).newInstance();
        	//连接池连接数初始化
	        for (int i=0; i<node.poolConfig.getMinSize(); i++) {
	        	// Each of the minSize connections is configured before it is queued and counted,
	        	// so a failure part way leaves the earlier ones pooled and counted.
	        	Connection singleconnect = DriverManager.getConnection(node.poolConfig.getConnectUrl(), node.poolConfig.getProperties()) ;
	        	try {
	        		setTransactionIsolation(node.poolConfig.getParameter(), singleconnect);
	        		setAutoCommit(node.poolConfig.getParameter(), singleconnect);
	        	} catch (SQLException e) {
	        		// The connection that could not be configured is closed before the error is
	        		// rethrown, so it is never queued or counted.
	        		singleconnect.close();
	        		throw e;
	        	}
	        	node.connects.put(singleconnect);
				node.nowSize++;			
	        }
        }catch(SQLException e) {
        	System.err.println(StringUtil.ExceptionToString(e));
        	return e.getErrorCode();
        }catch(IllegalAccessException | ClassNotFoundException | InstantiationException e) {
        	return -1;
        }catch (InterruptedException e) {
        	return -2;
		}
        return 0;
    }
    
	/*
     * 取指定连接池的数据库类型
     * 
     * @param 		ConnectionName					连接池名字
     * @return								数据库类型
     */
    public static int getSessionType(String ConnectionName){
		PoolNode node = poolMaps.get(ConnectionName);
        if (node != null){
        	return node.poolConfig.getDbType();
        }
        // 999 lies outside the DB_TYPE constants 0 to 6 and marks an unknown pool name.
        return 999;
    }
     
    /*
     * 取指定连接
     * 
     * @param 		ConnectionName					连接池名字
     * @param 		Timeout							超时时间s
     * @return								数据库连接
     */
    public static Connection getSession(String ConnectionName, int Timeout) throws SQLException{
    	// Waits only 10 ms for an idle connection, then opens a new one while nowSize is below
    	// maxSize, and otherwise waits up to Timeout seconds for a returned one. Returns null for
    	// an unknown pool, on interruption, or when that wait times out.
    	Connection conn = null;
        PoolNode node = poolMaps.get(ConnectionName);
        try {
        	if (null == node){
                return null;
	        }
	    	//取连接
	        conn = node.connects.poll(10, TimeUnit.MILLISECONDS);
	        if (conn == null){
	        	//连接为空，取的下一步动作
	        	//未达到连接池最大值，新加连接
	            node.poolLock.lock();
	            // The size check and increment happen under poolLock so concurrent callers cannot
	            // together go past maxSize; the finally releases the lock even when getConnection
	            // throws, leaving nowSize unchanged.
	            if (node.nowSize < node.poolConfig.getMaxSize()){
	            	try {
	            		conn = DriverManager.getConnection(node.poolConfig.getConnectUrl(), node.poolConfig.getProperties());
	            		node.nowSize++;
	            	} finally {
	            		node.poolLock.unlock();
	            	}
	            	// Runs after the lock is released; if it throws, the catch below closes the
	            	// connection through closeSession, which also lowers nowSize.
	            	setTransactionIsolation(node.poolConfig.getParameter(), conn);
	            	setAutoCommit(node.poolConfig.getParameter(), conn);
	            }else {
	            	// This branch does not reach the finally above, so it unlocks here; the wait
	            	// below runs without holding the lock.
	            	node.poolLock.unlock();
	            	//连接达到上限，等小于上限了再返回
	                conn = node.connects.poll(Timeout, TimeUnit.SECONDS);
	            }
	        }
	        // Validation runs only when instantdetection enables it; isValid waits up to 1 second
	        // and any exception counts as invalid.
	        if (conn != null && instantDetection(node.poolConfig.getParameter())) {
	        	//检查结果是否可用（如oracle被重启，原来连接池连接需要删除，然后重新加入）
		        boolean isvalid = true;
		        try{
		        	isvalid = conn.isValid(1);
		        } catch (Exception e) {
		        	isvalid = false;
		        }
		        if (!isvalid) {
		        	//连接不可用，断开连接，减少连接数
		        	closeSession(ConnectionName, conn);
		        	conn = null;		//重连失败时不再重复断开
		        	//重新连接，取新的数据库连接
		        	conn = DriverManager.getConnection(node.poolConfig.getConnectUrl(), node.poolConfig.getProperties());
	            	node.poolLock.lock();
	            	node.nowSize++;
	            	node.poolLock.unlock();
	            	setTransactionIsolation(node.poolConfig.getParameter(), conn);
	            	setAutoCommit(node.poolConfig.getParameter(), conn);
		        }
	        }
    	}catch(SQLException e){
    		// Any connection obtained so far is closed and uncounted before the SQLException is
    		// rethrown.
    		if (conn != null) {
    			closeSession(ConnectionName, conn);
    		}
    		throw e;
    	}catch (InterruptedException e) {
			return null;
		}finally{
    		if (openDebug && node != null) {
    	        System.err.println(DateUtil.getDateTimeByPattern("yyyyMMdd HH:mm:ss.SSS")+":"+node+ " getSession, now size:"+node.nowSize+" ,free size:"+node.connects.size());
            }
        }
        return conn;
    }

    /*
     * 归还指定连接
     * 
     * @param 		ConnectionName					连接池名字
     * @param 		ConnectionId					连接
     * @return 	       					0 成功，-1 失败
     */
    public static int releseSession(String ConnectionName, Connection ConnectionId){
    	// A null name or connection returns 0 without doing anything.
    	if (null == ConnectionName){
    		return 0;
    	}
    	if (null == ConnectionId){
    		return 0;
    	}
    	//从连接池读该连接
    	PoolNode node = poolMaps.get(ConnectionName);
    	try {
	    	if (node != null) {
		    	// A returned connection is queued only while fewer than minSize connections are
		    	// idle; otherwise it is closed and nowSize drops. With a configured size of 0,
		    	// minSize is 0 and every returned connection is closed.
		    	if (node.connects.size() < node.poolConfig.getMinSize()) {
		    		//连接池数量不到最小连接数
		    		//放回连接池
		    		try {
		    			// put blocks only on a bounded queue; this queue is created without a
		    			// capacity, so the catch is reached only when the thread is interrupted.
		    			node.connects.put(ConnectionId);
		    		}catch (InterruptedException e) {
		    			//直接断开连接，减少连接数
			    		node.poolLock.lock();
			    		node.nowSize--;
			    		node.poolLock.unlock();
			    		ConnectionId.close();
		    		}
		    	}else {
		    		//连接池数量超过最小连接数，断开连接，减少连接数量
		    		node.poolLock.lock();
		    		node.nowSize--;
		    		node.poolLock.unlock();
		    		ConnectionId.close();
		    	}
	    	}else {
	    		//连接池没找到，断开连接
	    		ConnectionId.close();
	    	}
    	}catch (SQLException e){
    		e.printStackTrace();
    		return -1;
    	}finally{
    		if (openDebug && node != null) {
    	        System.err.println(DateUtil.getDateTimeByPattern("yyyyMMdd HH:mm:ss.SSS")+":"+node+ " releaseSession, now size:"+node.nowSize+" ,free size:"+node.connects.size());
            }
        }
    	return 0;
    }

	/*
     * 断开指定连接的方法
     * 
     * @param 		ConnectionName					连接池名字
     * @param 		ConnectionId					连接
     */
    public static int closeSession(String ConnectionName, Connection ConnectionId){
    	// The connection is closed in both branches, but nowSize is lowered only when the pool
    	// name is known. Returns -1 if close throws, after the counter has already been lowered.
    	PoolNode node = poolMaps.get(ConnectionName);
    	try {
    		if (node != null){
    			//减少连接数,断开连接
                node.poolLock.lock();
                node.nowSize--;
                node.poolLock.unlock();
                ConnectionId.close();	    		
    		}else {
    			ConnectionId.close();
    		}
    	}catch (SQLException e) {
    		e.printStackTrace();
    		return -1;
    	}
		return 0;
    }
    
    /*
     * 取连接池名字列表
     */
    public static String[] getPoolList(){
    	// A copy of the names at the time of the call.
    	return poolMaps.keySet().toArray(new String[0]);
    }
    
    /*
     * 取连接池配置信息
     */
    public static List <DataBasePoolConfig> getPoolConfigList(){
    	// The list holds the pools' own config objects, so changes made through them affect the
    	// pools.
    	List <DataBasePoolConfig> poolConfigList = new ArrayList<DataBasePoolConfig>();
    	for (PoolNode node : poolMaps.values()) {
    		poolConfigList.add(node.poolConfig);
		}
    	return poolConfigList;
    }
    
    /*
     * 取连接池剩余连接数量
     * 
     * @param 		poolName				连接池名字
     * @return   					剩余连接数量
     */
    public static int getPoolFreeConnectNum(String poolName){
    	PoolNode pool = poolMaps.get(poolName);
    	if (pool != null) {
    		//可用连接数＝已建立未取用连接数＋连接池最大数－已建立数
    		int size = pool.connects.size() + pool.poolConfig.getMaxSize() -  pool.nowSize;
    		return (size > 0) ? size : 0;
    	}
    	return 0;
    }
    
    /*
     * 取实际连接池剩余连接数量
     * 
     * @param 		poolName				连接池名字
     * @return   					剩余连接数量
     */
    public static int getPoolRealFreeConnectNum(String poolName) {
    	PoolNode pool = poolMaps.get(poolName);
    	if (pool != null) {
    		// Counts only connections already open and waiting in the queue, unlike
    		// getPoolFreeConnectNum.
    		return pool.connects.size();
    	}
    	return 0;
    }
    
    /*
     * 获得这个连接池的正在执行的sql相关信息
     * 
     * @param 		poolName				连接池名字
     * @return   					[执行时长][sql 语句]列表，连接池不存在时为null
     */
    public static String[][] getBusySession(String poolName){
    	SessionNode sessionnode = sessionMaps.get(poolName);
    	if (sessionnode != null){
    		String[][] result;
    		// Each row holds the milliseconds since the record's time and its SQL text, both as
    		// strings.
    		synchronized (sessionnode){
    			//申请空间(存[连接时长][sql 语句])
	    		result = new String[sessionnode.session.size()][2];
	    		int i = 0;
	    		long now = System.currentTimeMillis();
	    		for (SqlSession Session : sessionnode.session.values()){
	    			result[i][0] = String.format("%d", now - Session.getTime());
	    			result[i][1] = String.format("%s", Session.getSql());
	    			i++;
	    		}
			}
    		return result;
    	}
        return null;
    }
    
    /*
     * 记录指定连接池执行的sql相关信息，并放入连接池的map中
     * 
     * @param 		poolName				连接池名字
     * @param 		Session					sql相关信息
     */
    public static void putSqlSession(String poolName, SqlSession Session){
    	SessionNode sessionnode = sessionMaps.get(poolName);
    	if (sessionnode != null){
    		// Records are keyed by the SqlSession key field, so a second record with the same key
    		// replaces the first.
    		sessionnode.session.put(Session.key, Session);
    	}
    	return;
    }
    
    /*
     * 移除这个连接池执行完毕sql相关信息
     * 
     * @param 		poolName				连接池名字
     * @param 		Session					sql相关信息
     */
    public static void removeSqlSession(String poolName, SqlSession Session){
    	SessionNode sessionnode = sessionMaps.get(poolName);
    	if (sessionnode != null){
    		sessionnode.session.remove(Session.key);
    		//每5分钟清理一次超过1小时的记录
        	long now = System.currentTimeMillis();
        	// Once the 300000 ms interval has passed, records older than 3600000 ms are dropped,
        	// but only from the calling pool's map; other pools are purged only on their own calls
        	// after a later interval.
        	if (now - lasttime > 300 * 1000){
         		lasttime = now;
        		for (SqlSession sessionevery : sessionnode.session.values()){
           			if ((sessionevery != null) && (now - sessionevery.getTime() > 3600000)){
           				sessionnode.session.remove(sessionevery.key);
           			}
           		}
            }
    	}
    	return;        	
    }	

    /*
     * 修改连接池的连接数量
     * 
     * @param 		poolName				连接池名字
     * @param 		size					连接池大小
     */
    public static void resetSize(String poolName, int size){
    	PoolNode pool = poolMaps.get(poolName);
    	if (pool != null){
    		// Only the limits change: existing connections stay open and are trimmed as they come
    		// back through releseSession. Unlike createNode, a non-positive size sets minSize to 0
    		// rather than to -size.
    		if (size > 0){
    			pool.poolConfig.setMinSize(size);
    			pool.poolConfig.setMaxSize(size);
    		}else {
    			pool.poolConfig.setMinSize(0);
    			pool.poolConfig.setMaxSize(Integer.MAX_VALUE);
    		}
    	}
    }
    
    /*
     * 获得这个连接池连接的总数
     * 
     * @param 		poolName				连接池名字
     * @return   					连接池总数
     */
    public static int getSize(String poolName){
    	PoolNode pool = poolMaps.get(poolName);
    	if (pool != null){
    		// Counts connections opened and not yet closed through this class, whether idle or
    		// lent out.
    		return pool.nowSize;
    	}
    	return 0;
    }
    
    /*
     * 获取数据库连接池状态监控是否已经启动
     */
    public static boolean isBootMonitor() {
    	return bootMonitor;
    }
    
    /*
     * 获取是否是debug模式标志（需要打印详细信息）
     */
    public static boolean isOpenDebug() {
    	return openDebug;
    }
    
    /*
     * 取指定数据库连接池的参数
     * 
     * @param 		dataBasePoolName	数据库连接池名字
     * @return   					            连接池参数
     */
    public static Map<String, String> getPoolConfigParameter(String dataBasePoolName){
    	PoolNode node = poolMaps.get(dataBasePoolName);
    	if (node!=null) {
    		return node.poolConfig.getParameter();
    	}
    	return null;
    }
    
	/*
     * 取数据库连接池配置
     * 
     * @param 		dataBasePoolName	数据库连接池名字
     * @return   					            连接池配置
     */
    public static DataBasePoolConfig getPoolConfig(String dataBasePoolName){
    	PoolNode node = poolMaps.get(dataBasePoolName);
    	if (node!=null) {
    		return node.poolConfig;
    	}
    	return null;
    }

	/**
	 * Per-pool state: connects holds idle connections only, while nowSize counts every open
	 * connection, idle or lent out; the borrow, return and close paths change nowSize under
	 * poolLock.
	 */
	private class PoolNode {
	    public	DataBasePoolConfig	poolConfig = new DataBasePoolConfig();
	    public  String 				driverName;
	    public 	LinkedBlockingQueue <Connection> connects = new LinkedBlockingQueue<Connection>();
	    public 	int					nowSize;
	    public	ReentrantLock 		poolLock = new ReentrantLock();
	}
	
	//连接存活检测线程
	private class ConnectionKeepAlive extends Thread{
		@Override
		public void run() {
			// Each pass takes at most as many connections as were idle when it began, so each idle
			// connection is tested once and valid ones go back to the tail; connections lent out
			// meanwhile are not touched.
			while(true) {
				for (String poolname : poolMaps.keySet()) {
					PoolNode pool = poolMaps.get(poolname);
					//当前空闲连接数
					int size = pool.connects.size();
					//循环次数
					int i = 0;
					while (i++ < size) {
						//从队头取
						Connection conn = pool.connects.poll();
						if (conn == null) {
							//找不到连接，跳出循环
							break;
						}else {
							//进行连接是否可用的验证
							boolean isvalid = true;
							try{
					        	isvalid = conn.isValid(1);
					        } catch (Exception e) {
					        	isvalid = false;
					        }
							// An invalid connection is uncounted and closed, which lets getSession
							// open a replacement within maxSize.
							if (isvalid == false) {
								try {
									if (openDebug) {
										System.err.println(DateUtil.getDateTimeByPattern("yyyyMMdd HH:mm:ss.SSS")+":"+poolname+ " remove broken link, now size:"+pool.nowSize+" ,free size:"+pool.connects.size());
						            }
									//连接不可用，断开连接，减少连接数
									pool.poolLock.lock();
									pool.nowSize--;
									pool.poolLock.unlock();
									conn.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else {
								try {
									//连接可用，放回队尾
									pool.connects.put(conn);
								} catch (InterruptedException e) {
									//放回队尾出现错误，断开连接，减少连接数
									try {
										if (openDebug) {
											System.err.println(DateUtil.getDateTimeByPattern("yyyyMMdd HH:mm:ss.SSS")+":"+poolname+ " remove broken link, now size:"+pool.nowSize+" ,free size:"+pool.connects.size());
							            }
										pool.poolLock.lock();
										pool.nowSize--;
										pool.poolLock.unlock();
										conn.close();
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							}
						}
					}
				}
				try {
					//每分钟检查一次
					Thread.sleep(60*1000L);
				} catch (InterruptedException e) {
					// An interruption only ends the current sleep early; the loop goes on, so the
					// thread never stops on its own.
					e.printStackTrace();
				}
			}
		}
		
    }
	//连接池执行sql的记录map
	private class SessionNode {
		/**
		 * Maps each SqlSession key to its record; getBusySession reads it while holding the node's
		 * monitor.
		 */
		public 	ConcurrentHashMap<Long, SqlSession> session = new ConcurrentHashMap<Long, SqlSession>();
	}
}
