/* Stand-in for Baidu's overlay options (map SDK), written for this app. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
