/*
 * Subclass of BaseFragment that adds nothing of its own.
 */
package com.privalio.mian.ui.fragment;

import com.privalio.mian.ui.base.BaseFragment;

public class TestFrament extends BaseFragment {
}
