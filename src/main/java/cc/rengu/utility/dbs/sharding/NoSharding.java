/*
 * Pass-through sharding hook: getShardingSql returns the SQL unchanged and setShardingSyntax
 * ignores its id.
 */
package cc.rengu.utility.dbs.sharding;

import com.fs.util.db.DatabaseShardingInterface;

/**
 * 默认不分区
 */
public class NoSharding implements DatabaseShardingInterface {
	public String getShardingSql(String realsql) {
		return realsql;
	}

	public void setShardingSyntax(String id) {
	}
}
