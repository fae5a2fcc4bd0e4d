package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment (the support library is not served): the app's
 * fragments stand on the framework's android.app.Fragment, which has every member they call, and
 * the activities show them through getFragmentManager().
 */
public class Fragment extends android.app.Fragment {
}
