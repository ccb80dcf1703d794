/*
 * Stand-in for Qt for Android's base activity. Qt, the engine that runs the app's C++/QML
 * screens, is not in this repo, so this is a plain android.app.Activity that lets
 * RMS_Mix_Activity build and run in its Android host.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity
{
}
