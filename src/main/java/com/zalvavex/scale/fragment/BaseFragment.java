package com.zalvavex.scale.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base of the older fragments (MineFragment); it adds nothing to the support Fragment.
 */
public class BaseFragment extends Fragment {
}
