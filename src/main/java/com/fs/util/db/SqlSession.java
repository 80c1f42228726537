/*
 * Holds the state of one SQL execution: the SQL text, its prepared statement and result set, flags
 * for select, DML, batch and sequence handling, ordered descriptions of outputs, inputs and
 * parameters, and a text log of bound parameter values. Each instance draws a key from a counter
 * shared by all instances, and records a start time, both at construction and again when cloned.
 * Names and types are appended to parallel lists, so index i of a name list matches index i of its
 * type list. Callers only set and read fields here; no method executes SQL.
 */
package com.fs.util.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class SqlSession implements Cloneable {
	public static final int TYPE_NUMBER = 0;
	public static final int TYPE_STRING = 1;
	public static final int TYPE_BINARY = 2;
	public static final int TYPE_UNKNOWN = 3;
	public static final int TYPE_CIPHER = 4;

	/**
	 * Shared by every instance, so keys are unique across sessions until the counter wraps.
	 */
	private static AtomicLong keyindex=new AtomicLong(0);

	private static ReentrantLock lock = new ReentrantLock();

	private ResultSet 					result = null;
	private ArrayList<String> 			OutputName = new ArrayList<String>();
	private ArrayList<Integer> 			OutputType = new ArrayList<Integer>();
	
	private ArrayList<String> 			InputName = new ArrayList<String>();
	private ArrayList<Integer> 			InputType = new ArrayList<Integer>();
	/**
	 * Each entry is a two-element array {type, length}, read back by getParameterType and
	 * getParameterLen.
	 */
	private ArrayList<int[]>			InputParameter = new ArrayList<int[]>();
	
	private StringBuilder		InputParamterlog;

	private PreparedStatement 			pstmt = null;

	private boolean 					SelectType = false;
	private boolean 					DMLType = false;

	private long 						begintime;
	private String 						sql;
	public Long key;
	private boolean                      mysqlSequenceType = false;

	private boolean                      isBatch;

	public SqlSession() {
		reset();
	}
	
	/**
	 * The lock makes the draw and the wrap check one step for all instances. Example: drawing
	 * Long.MAX_VALUE - 1 leaves the counter at Long.MAX_VALUE, the compareAndSet turns it back to
	 * 0, and the next key is 0, so Long.MAX_VALUE itself is never handed out.
	 */
	private void reset(){
		begintime = System.currentTimeMillis();
		InputParamterlog = new StringBuilder();
		lock.lock();  
        try {  
            key = keyindex.getAndIncrement();  
            keyindex.compareAndSet(Long.MAX_VALUE, 0);  
        }finally {         
            lock.unlock();  
        }
	}

	@Override
	protected SqlSession clone() throws CloneNotSupportedException {
		final SqlSession s = (SqlSession) super.clone();  
		s.OutputName = new ArrayList<String>(OutputName);
		s.OutputType = new ArrayList<Integer>(OutputType);
		s.InputName = new ArrayList<String>(InputName);
		s.InputType = new ArrayList<Integer>(InputType);
		s.InputParameter = new ArrayList<int[]>(InputParameter);
        s.reset(); 
		return s;
	}

	public long getTime() {
		return begintime;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql){
		this.sql = sql;
	}
	
	public boolean isSelect() {
		return SelectType;
	}

	public void setSelectType(boolean isSelect) {
		SelectType = isSelect;
	}

	public PreparedStatement getStatement(){
		return pstmt;
	}

	public void setStatement(PreparedStatement pstmt){
		this.pstmt=pstmt;
	}

	/**
	 * Adds to both output lists together so their indexes stay aligned; the return value is always
	 * 0.
	 */
	public int addOutput(int type,String name){
		OutputType.add(type);
		OutputName.add(name);

		return 0;
	}

	public int getOutputNum(){
		return OutputName.size();
	}

	public String getOutputName(int index){
		return OutputName.get(index);
	}

	public int getOutputType(int index){
		return OutputType.get(index);
	}

	public int addInput(int type,String name){
		InputType.add(type);
		InputName.add(name);
		return 0;
	}

	public int addParameter(int type,int len){
		int[] newvalue={type,len};
		InputParameter.add(newvalue);
		return 0;
	}

	public int getParameterType(int index){
		return InputParameter.get(index)[0];
	}

	public int getParameterLen(int index){
		return InputParameter.get(index)[1];
	}

	public int getInputNum() {
		return InputName.size();
	}

	public String getInputName(int index) {
		return InputName.get(index);
	}

	public int getInputType(int index) {
		return InputType.get(index);
	}

	public ResultSet getResultSet() {
		return result;
	}

	public void setResultSet(ResultSet result) {
		this.result=result;
	}

	public void setMysqlSequence(boolean type){
		mysqlSequenceType = type;
	}

	public boolean isMysqlSequence(){
		return mysqlSequenceType;
	}

	public void setDML(boolean type){
		DMLType = type;
	}

	public boolean isDML(){
		return DMLType;
	}

	public void setBatch(boolean isBatch){ this.isBatch = isBatch;}

	public boolean isBatch(){return this.isBatch;}

	public String getInputParamterlog(){
		return InputParamterlog.toString();
	}

	/**
	 * Each call appends "name:[value],", for example "id:[5],", so the log keeps a trailing comma.
	 */
	public  void AddInputParamterlog(String paramter,String value){
		InputParamterlog.append(paramter+":["+value+"],");
	}
}
