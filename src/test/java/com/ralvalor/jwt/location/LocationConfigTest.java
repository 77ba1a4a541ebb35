/*
 * Checks that LocationConfig's setters return the config for chaining and that the LBS port reads
 * 8097 when none is set. It also checks the BuildConfig version values, and that Platform.get()
 * returns one shared executor that runs submitted tasks.
 */
package com.ralvalor.jwt.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralvalor.jwt.location.thread.Platform;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LocationConfigTest {

	@Test
	public void configurationChainsAndTheSharedPoolRunsTasks() throws Exception {
		LocationConfig config = new LocationConfig().setUserId("u-1").setLbsServerIp("lbs.local").setUploadLoopTime(8000);
		assertEquals("u-1", config.getUserId());
		assertEquals("lbs.local", config.getLbsServerIp());
		assertEquals("8097", config.getLbsServerPort());
		assertEquals(8000, config.getUploadLoopTime());
		assertEquals("1.2.8", BuildConfig.VERSION_NAME);
		assertEquals(30, BuildConfig.VERSION_CODE);

		assertSame(Platform.get(), Platform.get());
		Future<String> task = Platform.get().submit(() -> Thread.currentThread().getName());
		// pool- is the thread name prefix given by the default thread factory of
		// java.util.concurrent.Executors.
		assertTrue(task.get(30, TimeUnit.SECONDS).startsWith("pool-"));
	}
}
