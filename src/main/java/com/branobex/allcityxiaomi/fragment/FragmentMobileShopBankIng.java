/*
 * An empty fragment with no views, state or behavior of its own.
 */
package com.branobex.allcityxiaomi.fragment;

import android.support.v4.app.Fragment;

public class FragmentMobileShopBankIng extends Fragment {
}
