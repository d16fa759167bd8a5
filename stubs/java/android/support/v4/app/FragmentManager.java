// Stand-in for the support library's android.support.v4.app.FragmentManager (not served here):
// a view onto the activity's framework FragmentManager, which holds the fragments.
package android.support.v4.app;

public class FragmentManager {

    private final android.app.FragmentManager mFragmentManager;

    FragmentManager(android.app.FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /**
     * The fragment with this id (from its layout tag or its container), or null if none is added.
     */
    public Fragment findFragmentById(int id) {
        return (Fragment) mFragmentManager.findFragmentById(id);
    }
}
