// Stand-in for the HttpUtils2 module of Basic-for-Android: only its type is used here (fields that nothing calls).
package anywheresoftware.b4a.samples.httputils2;

public class httputils2service {
}
