package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's map status change; the stand-in map draws nothing, so it carries nothing.
 */
public class MapStatusUpdate {
}
