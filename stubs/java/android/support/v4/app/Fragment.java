// Stand-in for the support library's android.support.v4.app.Fragment (not served here): the
// framework's own Fragment does the work, so a <fragment> tag in an Activity layout creates it
// through the framework inflater and FragmentManager, with the usual lifecycle callbacks.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
