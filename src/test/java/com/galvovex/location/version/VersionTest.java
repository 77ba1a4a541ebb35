/*
 * Checks the release information held by the static Version class and the ordering of VersionImpl.
 */
package com.galvovex.location.version;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

	@Test
	public void releaseInformationOfTheCurrentVersion() {
		String current = Version.getReleaseInfo(true);
		// split drops the trailing empty string left by the final CRLF, so seven lines means the
		// header plus six description lines.
		String[] lines = current.split("\r\n");
		assertEquals("v1.0.0.201404111800 beta", lines[0]);
		assertEquals("[1]发布新版本，包括如下功能：", lines[1]);
		assertEquals("[6]5、wifi采集", lines[6]);
		assertEquals(7, lines.length);
		assertTrue(current.endsWith("\r\n"));
		// With false, the header carries a current-version marker before its CRLF.
		assertTrue(Version.getReleaseInfo(false).startsWith("v1.0.0.201404111800 beta(*当前版本*)\r\n[1]"));

		assertEquals("v1.0.0.201404111800", Version.getVersion());
		assertEquals(1, Version.getVersionCount());
		assertEquals("beta", Version.getVersionType(0));
		assertEquals(6, Version.getVersionDescription(0).length);
		assertArrayEquals(new String[0], Version.getVersionErrors(0));
	}

	@Test(expected = IndexOutOfBoundsException.class)
	public void anIndexPastTheListIsRefused() {
		Version.getVersion(1);
	}

	@Test
	public void theNewestReleaseSortsFirst() {
		VersionImpl older = new VersionImpl("v1.0.0.201404111800", "beta");
		VersionImpl newer = new VersionImpl("v1.0.1.201405010900", "release");
		// A newer release compares as smaller, so an ascending sort puts it first.
		assertTrue(newer.compareTo(older) < 0);
		assertTrue(older.compareTo(newer) > 0);
	}
}
