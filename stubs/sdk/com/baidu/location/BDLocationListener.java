/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is not on Maven Central.
 * The listener a LocationClient reports its fixes to.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
