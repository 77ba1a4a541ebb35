/*
 * Starts the given service class with an explicit Intent built from the context, with no extras.
 */
package com.galvovex.location.service.settings;

import android.content.Context;
import android.content.Intent;

public class ServiceHelper {

	public static void startService(Context context, Class<?> service) {
		context.startService(new Intent(context, service));
	}
}
