/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import zuo.biao.library.base.BaseApplication;
import zuo.biao.library.util.JSON;

/**
 * Persistent cache of objects, per class, in SharedPreferences (one file per class), each item
 * stored as JSON under its id. A group is an ordered list of item ids, kept in the same file.
 */
public class CacheManager {

	private static final String ITEM = "item:";
	private static final String GROUP = "group:";

	private static CacheManager instance;

	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	private SharedPreferences prefs(Class<?> clazz) {
		return BaseApplication.getInstance().getSharedPreferences("zuo_biao_cache_" + clazz.getName(), Context.MODE_PRIVATE);
	}

	public <T> T get(Class<T> clazz, String id) {
		return JSON.parseObject(prefs(clazz).getString(ITEM + id, null), clazz);
	}

	/** The item, if the group holds it; null otherwise. */
	public <T> T get(Class<T> clazz, String id, String group) {
		return getIds(clazz, group).contains(id) ? get(clazz, id) : null;
	}

	public <T> void save(Class<T> clazz, T data, String id) {
		prefs(clazz).edit().putString(ITEM + id, JSON.toJSONString(data)).apply();
	}

	public void remove(Class<?> clazz, String id) {
		prefs(clazz).edit().remove(ITEM + id).apply();
	}

	/** Up to count items of the group from position start, in the group's order. */
	public <T> List<T> getList(Class<T> clazz, String group, int start, int count) {
		List<T> list = new ArrayList<>();
		List<String> ids = getIds(clazz, group);
		for (int i = Math.max(start, 0); i < ids.size() && list.size() < count; i++) {
			T item = get(clazz, ids.get(i));
			if (item != null) {
				list.add(item);
			}
		}
		return list;
	}

	/** Saves up to count items of the map (id to item) and puts their ids at position start of the group. */
	public <T> void saveList(Class<T> clazz, String group, LinkedHashMap<String, T> map, int start, int count) {
		SharedPreferences.Editor editor = prefs(clazz).edit();
		List<String> ids = getIds(clazz, group);
		List<String> newIds = new ArrayList<>();
		for (Map.Entry<String, T> entry : map.entrySet()) {
			if (newIds.size() >= count) {
				break;
			}
			editor.putString(ITEM + entry.getKey(), JSON.toJSONString(entry.getValue()));
			newIds.add(entry.getKey());
		}
		ids.removeAll(newIds);
		ids.addAll(Math.min(Math.max(start, 0), ids.size()), newIds);
		editor.putString(GROUP + group, JSON.toJSONString(ids)).apply();
	}

	/** Forgets the group, and its items too if removeItems. */
	public void clear(Class<?> clazz, String group, boolean removeItems) {
		SharedPreferences.Editor editor = prefs(clazz).edit();
		if (removeItems) {
			for (String id : getIds(clazz, group)) {
				editor.remove(ITEM + id);
			}
		}
		editor.remove(GROUP + group).apply();
	}

	/** Removes the items from the group and from the cache. */
	public void removeList(Class<?> clazz, String group, List<String> ids) {
		SharedPreferences.Editor editor = prefs(clazz).edit();
		List<String> groupIds = getIds(clazz, group);
		for (String id : ids) {
			editor.remove(ITEM + id);
		}
		groupIds.removeAll(ids);
		editor.putString(GROUP + group, JSON.toJSONString(groupIds)).apply();
	}

	private List<String> getIds(Class<?> clazz, String group) {
		List<String> ids = JSON.parseArray(prefs(clazz).getString(GROUP + group, null), String.class);
		return ids == null ? new ArrayList<String>() : ids;
	}
}
