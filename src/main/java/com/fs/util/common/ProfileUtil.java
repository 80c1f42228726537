/*
 * Records the nested timing of named operations for each thread as a tree of ProfileDataImpl
 * nodes, and formats reports from that tree. start_record adds a child under the thread's current
 * node and makes it current. end_record closes that node only when the name matches: it stores the
 * elapsed nanoseconds, adds them to the parent's inheritedCost, and moves current back to the
 * parent, so calls must nest like brackets. Reports flatten the tree by dot-separated name prefix,
 * merging nodes that share a prefix, and can append the raw call tree. cleanup saves and restores
 * whole per-thread profiles through profileStack. Operations that start with a configured ignore
 * prefix are never recorded.
 */
package com.fs.util.common;

import com.fs.util.annotation.ComplexType;
import com.fs.util.annotation.Element;
import com.fs.util.annotation.Schema;
import com.fs.util.character.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ProfileUtil extends ProfileSwitcher{
	
	/**
	 * Holds no state of its own; every call works on the ThreadLocalProfile of the calling thread.
	 */
	private static final ApplicationProfileImpl ap = new ApplicationProfileImpl();
	/**
	 * Holds profiles set aside by cleanup(false, true); cleanup(false, false) pops them back in
	 * last-in, first-out order.
	 */
	private static final ThreadLocalStack profileStack = new ThreadLocalStack();

	public static void cleanup(boolean before) {
		cleanup(false, before);
	}

	public static void cleanup(boolean force, boolean before) {
		ap.cleanup(force, before);
	}

	public static PerformanceData getPerformanceData() {
		return ap.getPerformanceData();
	}

	/**
	 * Entries come back in the TreeMap's key order, not by cost.
	 */
	public static ProfileData[] getProfileData(int level) {
		List<? extends ProfileData> ret = ap.getProfileData(level);
		return ret.toArray(new ProfileData[ret.size()]);
	}

	public static String getProfileMessage(long totalCostInMs) {
		return getProfileMessage(get().defaultProfileLevel, totalCostInMs);
	}

	/**
	 * A totalCostInMs of 0 means the root's PerformanceData total cost is used as the denominator
	 * for the percent columns.
	 */
	public static String getProfileMessage(int maxlevel, long totalCostInMs) {
		if (totalCostInMs == 0)
			totalCostInMs = ap.getPerformanceData().getTotalCost();
		
		final long total_cost = totalCostInMs;
		
		// Root is never closed by end_record, so its cost is set here as the time since the
		// thread's profile was created; each call overwrites the previous value.
		long root_cost = System.nanoTime() - ThreadLocalProfile.get().root.start ;
		ThreadLocalProfile.get().record(ThreadLocalProfile.get().root, root_cost);

		
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		// Prints one table per name level, from 1 (the first dot segment) up to maxlevel.
		for (int level = 1; level <= maxlevel; level++) {
			List<? extends ProfileData> profiles = ap.getProfileData(level);
			if (profiles != null && profiles.size() > 0) {
				sb.append("---------------------------------------------------------------------------------------------\n");
				sb.append("[operation] [cost] [avg_cost] [total_cost] [total_avg_cost] [total_percent] [percent] [times]\n");
				sb.append("---------------------------------------------------------------------------------------------\n");
				sb.append("order by #percent# desc.\n");
				sb.append("------------------------\n");
				final ArrayList<ProfileData> items = new ArrayList<ProfileData>();

				for (ProfileData d : profiles) {
					// The ignore prefixes are checked here only for keys that contain '[', which
					// are keys built from the part of the name after '_'; plain prefix keys were
					// already filtered when recording.
					if (get().ignoreOperation != null && d.getOperation().indexOf('[') != -1) {
						boolean found = false;
						for (String ignore : get().ignoreOperation) {
							if (ignore != null && !ignore.isEmpty() && d.getOperation().startsWith(ignore)) {
								found = true;
								break;
							}
						}
						if (found)
							continue;
					}
					// Keeps only entries whose own time, cost minus time spent in children, is
					// over 1 ms; for example, 3,500,000 ns minus 2,000,000 ns gives 1.5 ms, which
					// is kept.
					if (((d.getCost() - d.getInheritedCost()) / 1000000d) > 1)
						items.add(d);
				}

				// total_cost is the same for every entry, so this orders entries by own time,
				// largest first.
				Collections.sort(items, new Comparator<ProfileData>() {
					@Override
					public int compare(ProfileData o1, ProfileData o2) {
						double percent1 = ( o1.getCost() - o1.getInheritedCost() ) / 1000000d / total_cost;
						double percent2 = (o2.getCost() - o2.getInheritedCost()) / 1000000d / total_cost;

						return percent1 > percent2 ? -1 : (percent1 == percent2 ? 0 : 1);
					}
				});

				for (ProfileData d : items) {
					sb.append(d.getOperation());
					if (d.getObject() != null) {
						sb.append(d.getObject()).append("]");
					}
					sb.append(String.format(" %.3fms ", (d.getCost() - d.getInheritedCost()) / 1000000d));//本身执行时间
					// The division by times is done on whole nanoseconds before the conversion to
					// ms, so fractions of a nanosecond are dropped.
					sb.append(String.format("%.3fms ",  (d.getCost() - d.getInheritedCost()) / d.getTimes() / 1000000d));//本身平均执行时间
					sb.append(String.format("%.3fms ", d.getCost() / 1000000d));//累计执行时间
					sb.append(String.format("%.3fms ", d.getCost() / d.getTimes() / 1000000d));//累计平均执行时间
					// Dividing nanoseconds by 10000 gives hundredths of a ms, so dividing by the
					// total in ms gives a percent; for example, 50,000,000 ns against 200 ms gives
					// 5000 / 200 = 25%.
					sb.append(String.format("%.2f%% ", (d.getCost() / 10000d) / totalCostInMs));//累计百分比
					sb.append(String.format("%.2f%% ", (d.getCost() - d.getInheritedCost()) / 10000d / totalCostInMs));//本身百分比
					sb.append(d.getTimes()).append("\n");//次数
					if (get().printDescription && d.getOperation().indexOf('[') != -1 && d.getDescription() != null) {
						sb.append("<<\n").append(d.getDescription()).append("\n>>\n");
					}
				}
			}
		}
		sb.append("------------------\n");
		sb.append(getCallStackProfileMessage());
		return sb.toString();
	}

	/**
	 * Returns an empty string unless forcePrintCallTree is set; otherwise it walks the live tree
	 * from root, as XML or as dash-indented text.
	 */
	public static String getCallStackProfileMessage() {

		if (get().forcePrintCallTree) {
			StringBuilder sb = new StringBuilder();
			if (get().PrintXmlCallTree) {
				getXmlCallStackProfileMessage(sb, ap.getProfileData(), 0, get().ignoreOperation);
			} else {
				getCallStackProfileMessage(sb, ap.getProfileData(), 0, get().ignoreOperation);
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * A node whose name starts with an ignore prefix is dropped together with its whole subtree.
	 * Each level indents by two spaces, and the closing tag uses the same indent as the opening
	 * tag.
	 */
	private static void getXmlCallStackProfileMessage(StringBuilder sb, ProfileDataImpl d, int level, List<String> ignores) {
		if (ignores != null) {
			for (String ignore : ignores) {
				if (ignore != null && !ignore.isEmpty() && d.getOperation().startsWith(ignore))
					return;
			}
		}
		
		for (int j = 0; j < level; j++) {
			sb.append("  ");
		}
		sb.append("<").append(d.getOperation()).append(" ");
		// 存值
		sb.append("cost='").append((d.getCost()) / 1000000d).append("ms' ");//累计执行时间
		sb.append("avgcost='").append((d.getCost()) / d.getTimes() / 1000000d).append("ms' ");//累计平均执行时间
		sb.append("times='").append(d.getTimes()).append("' ");// 执行次数
		sb.append("netcost='").append((d.getCost() - d.getInheritedCost()) / 1000000d).append("ms' ");//本身执行时间
		sb.append("avgnetcost='").append(((d.getCost() - d.getInheritedCost()) / d.getTimes()) / 1000000d).append("ms' ");// 本身平均执行时间
		PerformanceData perf = d.getPerformanceData();
		sb.append("total='").append(perf.getTotalCost()).append("ms' ");
		sb.append("cpu='").append((int) (perf.getCpuTimePercent())).append("%' ");
		sb.append("user='").append((int) (perf.getUserTimePercent())).append("%' ");
		sb.append("block='").append((int) (perf.getBlockedTimePercent())).append("%' ");
		sb.append("wait='").append((int) (perf.getWaitedTimePercent())).append("%' ");
		sb.append(">\n");
		// 存子值
		if (d.getObject() != null) {
			for (int k = 0; k < level; k++) {
				sb.append("  ");
			}
			sb.append("  <object><![CDATA[").append(d.getObject()).append("]]></object>\n");
		}

		// Children print at level + 1, in the order they were started.
		if (d.children != null) {
			for (ProfileDataImpl c : d.children) {
				getXmlCallStackProfileMessage(sb, c, level + 1, ignores);
			}
		}
		// 方法结束的标记
		for (int k = 0; k < level; k++) {
			sb.append("  ");
		}
		sb.append("</").append(d.getOperation()).append(">\n");
	}

	/**
	 * Columns in order: own average, own total, cumulative average, cumulative total, times, and
	 * then the node's PerformanceData figures. An ignored node hides its whole subtree.
	 */
	private static void getCallStackProfileMessage(StringBuilder sb, ProfileDataImpl d, int level, List<String> ignores) {
		if (ignores != null) {
			for (String ignore : ignores) {
				if (ignore != null && !ignore.isEmpty() && d.getOperation().startsWith(ignore))
					return;
			}
		}

		for (int j = 0; j < level; j++)
			sb.append("--");
		sb.append(d.getOperation()).append(" ");
		sb.append((d.getCost() - d.getInheritedCost()) / d.getTimes() / 1000000d).append("ms ");
		sb.append((d.getCost() - d.getInheritedCost()) / 1000000d).append("ms ");
		sb.append((d.getCost()) / d.getTimes() / 1000000d).append("ms ");
		sb.append((d.getCost()) / 1000000d).append("ms ");
		sb.append(d.getTimes()).append(" ");

		PerformanceData perf = d.getPerformanceData();
		sb.append(perf.getTotalCost()).append("ms ");
		sb.append((int) (perf.getCpuTimePercent())).append("% ");
		sb.append((int) (perf.getUserTimePercent())).append("% ");
		sb.append((int) (perf.getBlockedTimePercent())).append("% ");
		sb.append((int) (perf.getWaitedTimePercent())).append("%");
		sb.append("\n");

		if (d.children != null) {
			for (ProfileDataImpl c : d.children) {
				getCallStackProfileMessage(sb, c, level + 1, ignores);
			}
		}
	}

	/**
	 * An ignored operation still runs, but without being timed. Otherwise the work is timed
	 * through ap, which closes the record even when run throws.
	 */
	public static <T> T doProfile(String operation, RunnableWithReturn<T> run) {
		if (!canIgnore(operation)) {
			return (T) ap.doProfile(operation, run);
		} else {
			return run.execute();
		}
	}

	/**
	 * Null and empty prefixes are skipped; an empty prefix would otherwise match every operation.
	 */
	private static boolean canIgnore(String operation) {
		if (get().ignoreOperation != null) {
			for (String ignore : get().ignoreOperation) {
				if (ignore != null && !ignore.isEmpty() && operation.startsWith(ignore)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each start_record needs a later end_record with the same operation on the same thread.
	 * Ignored names skip both calls, so the pairing stays consistent.
	 */
	public static void start_record(String operation) {
		if (!canIgnore(operation))
			ap.start_record(operation);
	}

	public static void start_record(String operation, String description) {
		if (!canIgnore(operation))
			ap.start_record(operation, description);
	}

    public static void end_record(String operation) {
        if (!canIgnore(operation))
            ap.end_record(operation);
    }

    private static class ApplicationProfileImpl{
        /**
         * The finally block pops the node even on failure, so later records still attach to the
         * right parent. The Throwable is rethrown as whatever LangUtil.wrapThrow returns.
         */
        public <T> Object doProfile(String operation, RunnableWithReturn<T> run) {
            start_record(operation);
            Object result;
            try {
                result = run.execute();
            } catch (Throwable t) {
                throw LangUtil.wrapThrow(t);
            } finally {
                end_record(operation);
            }
            return result;
        }

        public ProfileDataImpl getProfileData() {
            return ThreadLocalProfile.get().root;
        }

        public PerformanceData getPerformanceData() {
        	 return ThreadLocalProfile.get().root.getPerformanceData();
        }

        public void start_record(String operation) {
            // The node's constructor links it into the current node's children before it becomes
            // current.
            ThreadLocalProfile.get().current = new ProfileDataImpl(ThreadLocalProfile.get().current, operation, System.nanoTime(), 0L, 0L);
        }

        public void start_record(String operation, String description) {
            ThreadLocalProfile.get().current = new ProfileDataImpl(ThreadLocalProfile.get().current, operation, description, System.nanoTime(), 0L, 0L);
        }

        public void end_record(String operation) {
            // Nothing happens if current is root or the name differs. In that case the open node
            // keeps a cost of 0 and stays current.
            if (ThreadLocalProfile.get().current != null && ThreadLocalProfile.get().current != ThreadLocalProfile.get().root && operation.equals(ThreadLocalProfile.get().current.getOperation())) {
                long cost = System.nanoTime() - ThreadLocalProfile.get().current.start;
                ThreadLocalProfile.get().record(ThreadLocalProfile.get().current, cost);
                ThreadLocalProfile.get().current = ThreadLocalProfile.get().current.parent;
            }

        }

        public List<? extends ProfileData> getProfileData(int maxlevel) {
            return ThreadLocalProfile.get().getProfileData(maxlevel);
        }

        /**
         * force drops the thread's profile and empties the whole stack, and with before it creates
         * a new profile at once. Non-forced before saves the live profile and leaves a fresh one
         * to be created on the next get(). Non-forced after restores the last saved profile, or
         * null when the stack is empty.
         */
        public void cleanup(boolean force, boolean before) {
            if (force) {
                ThreadLocalProfile.set(null);
                if (before) {
                    ThreadLocalProfile.get();
                }

                ProfileUtil.profileStack.clear();
            } else if (before) {
                ThreadLocalProfile ret = ThreadLocalProfile.get();
                if (ret != null) {
                    ProfileUtil.profileStack.push(ret);
                    ThreadLocalProfile.set(null);
                } else {
                    ThreadLocalProfile.get();
                }
            } else if (ProfileUtil.profileStack.empty()) {
                ThreadLocalProfile.set(null);
            } else {
                ThreadLocalProfile.set((ThreadLocalProfile)ProfileUtil.profileStack.pop());
            }

        }

    }

	/**
	 * Costs are in nanoseconds. times starts at 1 and grows only through merge.
	 */
	private static class ProfileDataImpl implements ProfileData, Serializable {
		private static final long serialVersionUID = -8237421348941150901L;
		public String operation;
		public String object = null;
		/**
		 * Holds the dot-separated prefixes of the part of the name before the first '_', from
		 * shortest to longest.
		 */
		public List<String> operationWithLevel;

		public long start = 0;
		public long cost = 0;
		public int times = 1;
		public long inheritedCost = 0;
		public ProfileDataImpl parent;
		public List<ProfileDataImpl> children;
		
		/**
		 * base is captured when the node is created. The PerformanceData relative to base is built
		 * once, on the first getPerformanceData call, which record makes when the node ends.
		 */
		public PerformanceData base = PerformanceData.get();
		public PerformanceData performance;
		
		public String description;

		/**
		 * Appends this node to the parent's children, creating that list on first use.
		 */
		private ProfileDataImpl(ProfileDataImpl parent, String operation, long start, long cost, long inheritedCost) {
			this(operation, start, cost, inheritedCost, true);
			init();
			this.parent = parent;
			if (this.parent != null) {
				if (this.parent.children == null)
					this.parent.children = new ArrayList<ProfileDataImpl>();
				this.parent.children.add(this);
			}
		}

		private ProfileDataImpl(ProfileDataImpl parent, String operation, String description, long start, long cost, long inheritedCost) {
			this(parent, operation, start, cost, inheritedCost);
			this.description = description;
		}

		/**
		 * Sets only the fields it is given. It skips init and parent linking, so
		 * operationWithLevel and object stay unset; copy uses this constructor.
		 */
		private ProfileDataImpl(String operation, long start, long cost, long inheritedCost, boolean t) {
			this.operation = operation;

			this.start = start;
			this.cost = cost;
			this.inheritedCost = inheritedCost;
		}

		/**
		 * Example: "db.query.select_users" sets object to "users" and operationWithLevel to "db",
		 * "db.query", "db.query.select". Only the first '_' splits the name.
		 */
		private void init() {
			operationWithLevel = new ArrayList<String>(5);

			String s = operation;
			int index = operation.indexOf('_');
			if (index != -1) {
				object = operation.substring(index + 1);
				s = operation.substring(0, index);
			}
			for(index = s.indexOf('.'); index != -1; index = s.indexOf('.', index + 1)) {
				operationWithLevel.add(s.substring(0, index));
			}
			operationWithLevel.add(s);
		}

		public PerformanceData getPerformanceData() {
			if (performance == null) {
				performance = PerformanceData.get(base);
			}
			return performance;
		}

		/**
		 * For the example above, levels 1 to 3 return the prefixes, level 4 returns
		 * "db.query.select[users]", and any other level returns null.
		 */
		public String getOperation(int level) {
			if (object != null && level == operationWithLevel.size() + 1) {
				return operationWithLevel.get(level - 2) + "[" + object + "]";
			} else if (level <= 0 || level > operationWithLevel.size()) {
				return null;
			}
			return operationWithLevel.get(level - 1);
		}

		/**
		 * The copy carries cost, inheritedCost, times and description under the grouping key. It
		 * has no parent or children, so merging into it leaves the live tree untouched.
		 */
		public ProfileDataImpl copy(String op, int level) {
			ProfileDataImpl ret = new ProfileDataImpl(op, start, cost, inheritedCost, true);
			ret.description = description;
			ret.times = times;
			return ret;
		}

		/**
		 * Sums costs and counts so one report row covers every node that shares a key.
		 */
		public void merge(ProfileDataImpl o) {
			this.cost += o.cost;
			this.inheritedCost += o.inheritedCost;
			this.times += o.times;
		}

		@Override
		public String getOperation() {
			return operation;
		}

		@Override
		public String getObject() {
			return object;
		}

		@Override
		public long getCost() {
			return cost;
		}

		@Override
		public int getTimes() {
			return times;
		}

		@Override
		public long getInheritedCost() {
			return inheritedCost;
		}

		@Override
		public String getDescription() {
			return description;
		}
	}

	@ComplexType(longname = "性能数据ProfileData",description = "ProfileData",owner = BaseUtil.class)
	public interface ProfileData extends Serializable {

		@Element(longname="操作")
		String getOperation();
		@Element(longname="操作对象")
		String getObject();
		@Element(longname="耗时")
		long getCost();
		@Element(longname="执行次数")
		int getTimes();
		@Element(longname="子调用的执行时间总和")
		long getInheritedCost();
		@Element(longname="描述信息")
		String getDescription();
	}

	@Schema(id = "LttsBaseUtil",  longname = "状态信息" , description = "")
	public class BaseUtil  {}
	
	/**
	 * Pairs a root node with a current pointer; current marks the innermost open operation for the
	 * thread.
	 */
	public static class ThreadLocalProfile {
		
		private static ThreadLocal<ThreadLocalProfile> instances = new ThreadLocal<ThreadLocalProfile>() {
			@Override
			protected ThreadLocalProfile initialValue() {
				return new ThreadLocalProfile();
			}
		};
		
		/**
		 * Its start time is the creation time of the profile, which getProfileMessage uses to time
		 * the root.
		 */
		private final ProfileDataImpl root = new ProfileDataImpl(null, "root", "", System.nanoTime(), 0, 0);
		private ProfileDataImpl current = root;

		private ThreadLocalProfile() {
		}//只允许这个类内部用。

		public static ThreadLocalProfile get() {
			ThreadLocalProfile ret = instances.get();
			// After set(null), ThreadLocal.get returns null instead of calling initialValue again,
			// so a fresh profile is created here.
			if (ret == null)
				instances.set(ret = new ThreadLocalProfile());
			return ret;
		}

		public static void set(ThreadLocalProfile instance) {
			instances.set(instance);
		}

		/**
		 * Overwrites the node's cost rather than adding to it, then takes the node's performance
		 * snapshot.
		 */
		public void record(ProfileDataImpl pd, long cost) {
			pd.cost = cost;
			if (pd.parent != null)
				pd.parent.inheritedCost += cost;

			pd.getPerformanceData();
		}

		/**
		 * Walks the whole tree depth-first and groups nodes by getOperation(level). The root's
		 * name "root" has no '.' or '_', so it appears as its own row at level 1.
		 */
		public List<ProfileDataImpl> getProfileData(int level) {
			TreeMap<String, ProfileDataImpl> ret = new TreeMap<String, ProfileDataImpl>();
			getProfileData(root, ret, level);
			return new ArrayList<ProfileDataImpl>(ret.values());
		}

		private void getProfileData(ProfileDataImpl data, Map<String, ProfileDataImpl> ret, int level) {
			// A node with no key at this level adds no row, but its children are still walked.
			String op = data.getOperation(level);
			if (StringUtil.isNotEmpty(op)) {
				ProfileDataImpl existing = ret.get(op);
				if (existing != null)
					existing.merge(data);
				else
					ret.put(op, data.copy(op, level));
			}

			if (data.children != null) {
				for (ProfileDataImpl d : data.children) {
					getProfileData(d, ret, level);
				}
			}
		}
	}
}
