// Stand-in for the AMap SDK (search services: a walking route answer, never produced here), not the real library.
package com.amap.api.services.route;

/**
 * Empty here, while the AMap walk result carries the walking paths found.
 */
public class WalkRouteResult {
}
