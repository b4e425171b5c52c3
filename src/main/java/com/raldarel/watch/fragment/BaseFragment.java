/*
 * Base fragment whose two hooks do nothing until a subclass overrides them.
 */
package com.raldarel.watch.fragment;

import android.app.Fragment;

public class BaseFragment extends Fragment {
    /** HomeActivity 把手表的应答交给当前显示的界面 */
    public void handleCode(String code) {
    }

    /** HomeActivity 显示该界面时调用 */
    public void onFragmentResume() {
    }
}
