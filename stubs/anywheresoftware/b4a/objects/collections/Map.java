// Stand-in for the Basic-for-Android runtime's Map: a map that keeps insertion order, read by index.
package anywheresoftware.b4a.objects.collections;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import anywheresoftware.b4a.AbsObjectWrapper;

/**
 * Only Put, Size and reads by index are here; the B4A Map also has Get, ContainsKey and Remove.
 */
public class Map extends AbsObjectWrapper<LinkedHashMap<Object, Object>> {
	public void Initialize() {
		setObject(new LinkedHashMap<Object, Object>());
	}

	public int getSize() {
		return getObject().size();
	}

	public Object GetKeyAt(int index) {
		return new ArrayList<Object>(getObject().keySet()).get(index);
	}

	public Object GetValueAt(int index) {
		return new ArrayList<Object>(getObject().values()).get(index);
	}

	public Object Put(Object key, Object value) {
		return getObject().put(key, value);
	}
}
