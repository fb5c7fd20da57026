/*
 * Shared superclass for the app's fragments; it adds nothing to Fragment itself.
 */
package com.pribevo.app.asiptest.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
