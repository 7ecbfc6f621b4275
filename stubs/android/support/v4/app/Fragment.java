// Stand-in for the old support library's android.support.v4.app.Fragment, which Glide 3's Glide.with overloads name; nothing uses it.
package android.support.v4.app;

public class Fragment {
}
