package com.privalio.mian.ui.base;

import android.app.Instrumentation;

/**
 * The Instrumentation that App.init puts into the ActivityThread.
 */
public class InstrumentationBean extends Instrumentation {
}
