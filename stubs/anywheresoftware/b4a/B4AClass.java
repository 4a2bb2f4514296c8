// Stand-in for the Basic-for-Android runtime's B4AClass: what a class module extends.
package anywheresoftware.b4a;

public interface B4AClass {
	abstract class ImplB4AClass implements B4AClass {
		public BA ba;
	}
}
