/* Stand-in for Baidu's forward geocode result (search SDK), written for this app: never produced. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
