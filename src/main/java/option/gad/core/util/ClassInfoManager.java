/*
 * Keeps one ClassInfo per class in a process-wide map and builds it on the first request.
 */
package option.gad.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * クラスごとにClassInfoを1つ保持します。
 */
public class ClassInfoManager {

	private static final ClassInfoManager INSTANCE = new ClassInfoManager();

	private final Map<Class<?>, ClassInfo> mClassInfoMap = new ConcurrentHashMap<Class<?>, ClassInfo>();

	public static ClassInfoManager getInstance() {
		return INSTANCE;
	}

	/**
	 * クラスのClassInfoを返します。
	 */
	public ClassInfo getClassInfo(Class<?> type) {
		// computeIfAbsent on a ConcurrentHashMap builds each entry at most once, even under
		// concurrent first requests, so every caller sees the same field list.
		return mClassInfoMap.computeIfAbsent(type, ClassInfo::new);
	}
}
