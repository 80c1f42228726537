/*
 * Declares two operations, both able to throw SQLException: rewriting SQL text and setting a
 * syntax by id.
 */
package com.fs.util.db;

import java.sql.SQLException;

public interface DatabaseShardingInterface {
	String getShardingSql(String realsql) throws SQLException;
	void setShardingSyntax(String id) throws SQLException;
}
