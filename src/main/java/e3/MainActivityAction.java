/*
 * Pairs a MainActivity with a fragment, both fixed at construction, so MainActivity can hold them
 * as one value.
 */
package e3;

import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;

public class MainActivityAction {
    public final MainActivity activity;
    public final Fragment fragment;

    public MainActivityAction(MainActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }
}
