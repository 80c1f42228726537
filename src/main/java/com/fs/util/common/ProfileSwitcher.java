/*
 * Holds a per-thread set of switches for data mapping, OGNL, JDBC and MyBatis handling, paging and
 * profiling output. Each thread gets its own instance from get, built lazily by initByGlobalOpts
 * from the static globalProfileOptions map and globalProfileLogEnabled. reset drops it so the next
 * get rebuilds it. Some defaults are read from system properties at construction, and
 * setProfileFlag overrides fields from a map of short keys.
 */
package com.fs.util.common;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ProfileSwitcher {
	public static boolean dev = true;
	public static boolean newCallModeUseExtensionPoint = true;
	/**
	 * True unless the JmxEnabled property is exactly "false"; an absent property leaves it on.
	 */
	public static boolean jmxEnabled = false == "false".equals(System.getProperty("JmxEnabled"));
	public static Map<String,Object> globalProfileOptions = null;
	public static boolean globalProfileLogEnabled = false;

	public static enum DataMappingAccessor{
		cglib,map,apache,ref;
	}

	/**
	 * One instance per thread, so changes made through get affect only the calling thread.
	 */
	private static ThreadLocal<ProfileSwitcher> instance = new ThreadLocal<ProfileSwitcher>();
	/**
	 * Defaults to map; a property naming no constant (names are case-sensitive) makes construction
	 * throw IllegalArgumentException.
	 */
	public DataMappingAccessor dataMappingAccessor = DataMappingAccessor.valueOf(getProperty("DataMappingAccessor",DataMappingAccessor.map.toString()));
	public boolean ProfileLogEnabled = false;
	public boolean initModelObjectField = true;
	public boolean sysLogDumpSqlEnable = true;
	public boolean retCacheCopy = false;
	/**
	 * Property-backed flags are re-read on every construction, and getProperty treats an empty
	 * property like a missing one.
	 */
	public boolean firstUseEnumValueOf = "true".equals(getProperty("FirstUseEnumValueOf","true"));
	public boolean createMapForGeneratedClass = "true".equals(getProperty("createMapForGeneratedClass","true"));
	public boolean firstUseMapCopyProperties = true;
	public boolean firstUseBeanMapCopyProperties = true;
	public boolean checkParmArgsLengthWithIndexFieldsLength = false;
	public boolean useMapDataForBean = "true".equals(getProperty("userMapDataForBean","false"));
	public boolean compileOgnlExpr = false;

	public boolean autoCreateNullObjectInOgnl = true;
	public boolean profileRawJdbc = "true".equals(getProperty("profileRawJdbc","false"));
	public boolean getConnectionOnSocketEstablished = true;
	public boolean enabledMybatisCache = false;
	public boolean useProperAccessorWithMybatis = false;
	public boolean profileMybatis = false;
	public boolean AutoMappingBehavior = false;
	public boolean compileDao = false;

	public boolean dumyDaoForUpdate = false;
	public boolean dumyDaoForQuery = false;
	public boolean closeConnOnRollbackOrCommitError = true;
	public boolean cursorImplByPage = false;
	public boolean usePhysicalPage = false;
	public boolean enablePageIntercept = false;
	public int defaultPageSize = 10000;

	public int defaultProfileLevel = 2;
	public boolean forceCollectPerformanceData = false;
	public boolean forcePrintCallTree = false;
	public boolean profileTransactionProcessCallback = false;
	public boolean PrintXmlCallTree = false;

	public List<String> ignoreOperation = Arrays.asList("log", "enum",
			"bean", "ognl");


	public boolean dataMapping2 = true;
	public boolean dataMapping3 = false;
	public boolean dataMapping4 = false;
	public boolean dataMapping5 = true;

	public boolean printGenCode = false;
	public boolean printDataMappingStack = true;
	public static boolean GenCodeMode = "true".equals(System.getProperty("GenCodeMode"));

	public boolean eagerrun = false;
	public boolean enabledSqlResultCache = false;
	public boolean jdbcOnly = false;
	public boolean printDescription = false;
	public boolean useDebugListener = false;
	public boolean getCompinstFromCache = true;


	public static ProfileSwitcher initByGlobalOpts(){
		ProfileSwitcher ret = new ProfileSwitcher();
		if(globalProfileOptions != null){
			// Global options go through the same rules as a request, so they only act when they
			// contain pm set to "true".
			ret.setProfileFlag(globalProfileOptions);
		}
		// setProfileFlag never touches this flag, so it always comes from the global setting.
		ret.ProfileLogEnabled = globalProfileLogEnabled;
		return ret;
	}

	public static ProfileSwitcher get(){
		ProfileSwitcher ret = instance.get();
		if(ret == null){
			instance.set(ret = initByGlobalOpts());
		}
		return ret;
	}

	/**
	 * Only the calling thread's instance is dropped; the next get on that thread rebuilds it from
	 * the current globals.
	 */
	public static void reset(){
		instance.set(null);
	}

	private static String getProperty(String name,String defaultValue){
		String ret = System.getProperty(name);
		if(ret == null || ret.length() == 0){ret = defaultValue;}
		return ret;
	}


	public void setProfileFlag(Map<String,Object> request){
		// Cleared on every call, even when pm is not "true" and nothing else changes.
		this.useDebugListener = false;
		// Other keys are read only when pm is "true", and then every flag is reassigned, so an
		// absent key restores a default: keys tested against "false" become true, keys tested
		// against "true" become false, e.g. without rj profileRawJdbc becomes false even if its
		// property set it.
		if("true".equals(request.get("pm"))){
			this.initModelObjectField = !"false".equals(request.get("imof"));
			// dm, pl, io and dps must hold String values or a ClassCastException follows; dm must
			// name a DataMappingAccessor constant exactly.
			String mappingMethod = (String) request.get("dm");
			if(mappingMethod != null){
				this.dataMappingAccessor = DataMappingAccessor.valueOf(mappingMethod);
			}
			this.dataMapping2 = ! "false".equals(request.get("dm2"));
			this.dataMapping3 = "true".equals(request.get("dm3"));
			this.dataMapping4 = "true".equals(request.get("dm4"));
			this.dataMapping5 = ! "false".equals(request.get("dm5"));
			this.printGenCode = "true".equals(request.get("pg"));
			this.printDataMappingStack = ! "false".equals(request.get("pds"));

			this.firstUseEnumValueOf = ! "false".equals(request.get("ev"));
			this.firstUseMapCopyProperties = ! "false".equals(request.get("mc"));
			this.compileOgnlExpr = "true".equals(request.get("co"));
			this.autoCreateNullObjectInOgnl = ! "false".equals(request.get("ac"));
			this.profileRawJdbc = "true".equals(request.get("rj"));
			this.enabledMybatisCache = "true".equals(request.get("ec"));
			this.useProperAccessorWithMybatis = "true".equals(request.get("pa"));
			this.profileMybatis = "true".equals(request.get("mp"));
			this.AutoMappingBehavior = "true".equals(request.get("am"));
			this.compileDao = "true".equals(request.get("cd"));
			this.dumyDaoForUpdate = "true".equals(request.get("du"));
			this.dumyDaoForQuery = "true".equals(request.get("dq"));

			this.enabledSqlResultCache = "true".equals(request.get("rc"));
			this.profileTransactionProcessCallback = "true".equals(request.get("pc"));

			this.getConnectionOnSocketEstablished = ! "false".equals(request.get("cs"));
			this.forceCollectPerformanceData = "true".equals(request.get("pd"));
			this.createMapForGeneratedClass = ! "false".equals(request.get("cm"));

			this.useMapDataForBean = "true".equals(request.get("um"));

			this.forcePrintCallTree = "true".equals(request.get("ct"));
			this.PrintXmlCallTree = ! "false".equals(request.get("xml"));
			// pl and dps keep their current value when absent; non-numeric text throws
			// NumberFormatException.
			if(request.get("pl") != null){
				this.defaultProfileLevel = Integer.parseInt((String) request.get("pl"));
			}
			String io = (String) request.get("io");
			if(io != null){
				// Splits on runs of whitespace, commas or hyphens, e.g. "log, enum-bean" gives
				// [log, enum, bean]; a leading separator yields an empty first entry.
				this.ignoreOperation = Arrays.asList(io.split("[\\s,-]+"));
			}

			this.eagerrun = "true".equals(request.get("er"));
			this.printDescription = "true".equals(request.get("ps"));
			this.jdbcOnly = "true".equals(request.get("jo"));
			this.useDebugListener = "true".equals(request.get("dl"));
			this.getCompinstFromCache = !"false".equals(request.get("cfc"));
			this.closeConnOnRollbackOrCommitError =!"false".equals(request.get("cc"));
			this.sysLogDumpSqlEnable =!"false".equals(request.get("psql"));
			this.retCacheCopy = "true".equals(request.get("rcc"));
			this.cursorImplByPage = "true".equals(request.get("cibp"));
			this.usePhysicalPage = "true".equals(request.get("upp"));
			if(request.get("dps") != null){
				this.defaultPageSize = Integer.parseInt((String) request.get("dps"));
			}

		}
	}

}
