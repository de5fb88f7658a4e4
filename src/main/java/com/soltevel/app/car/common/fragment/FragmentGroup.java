package com.soltevel.app.car.common.fragment;

import android.support.v4.app.Fragment;

/**
 * The fragment that BaseFragmentGroup builds on: a support Fragment; BaseFragmentGroup adds the
 * host and placeholder handling.
 */
public abstract class FragmentGroup extends Fragment {
}
