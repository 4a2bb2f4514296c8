// Stand-in for the Basic-for-Android runtime's AbsObjectWrapper: a wrapper around one Android object.
package anywheresoftware.b4a;

public abstract class AbsObjectWrapper<T> {
	private T object;

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}

	public static <T> AbsObjectWrapper<T> ConvertToWrapper(AbsObjectWrapper<T> wrapper, T object) {
		wrapper.setObject(object);
		return wrapper;
	}
}
