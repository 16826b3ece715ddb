// A plain stand-in for the Baidu map SDK (com.baidu.mapapi), so that the map screen runs without it.
package com.baidu.mapapi;

import android.app.Activity;

/** The activity a map screen extends. */
public class MapActivity extends Activity {
}
