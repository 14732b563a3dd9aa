package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map controller: it keeps the overlays it is given and draws nothing.
 */
public class BaiduMap {

	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	public void setMapType(int type) {
	}

	public void setMapStatus(MapStatusUpdate update) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void clear() {
		overlays.clear();
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	/** The overlays on the map now (what a real map would draw). */
	public List<OverlayOptions> getOverlays() {
		return overlays;
	}
}
