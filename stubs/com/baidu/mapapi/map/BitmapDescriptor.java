package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's bitmap descriptor (a marker icon).
 */
public class BitmapDescriptor {
}
