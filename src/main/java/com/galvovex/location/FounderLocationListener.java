/*
 * Receives each polled fix from LocationEngine; the fix is null when the pool has none.
 */
package com.galvovex.location;

import com.galvovex.location.entity.FounderLocation;

public interface FounderLocationListener {
	
	public void onReceiveLocation(FounderLocation location);
}
