/*
 * Exercises GeofenceClient directly. Rules with point, polygon or polyline fences are added, and
 * doCheck is called with a gps id and a longitude/latitude coordinate. The alarm listener set in
 * the constructor collects the ids of the rules that fired. Closing of an open polygon and the
 * refusal of null or invalid rules and inputs are checked too.
 */
package com.galvovex.location.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.galvovex.location.geofence.conditions.TriggerCondition;
import com.galvovex.location.geofence.conditions.TriggerWhenOutofGeofence;
import com.galvovex.location.geofence.conditions.TriggerWhenWithinGeofence;
import com.galvovex.location.geofence.fences.GeoFence;
import com.galvovex.location.geofence.fences.PointGeoFence;
import com.galvovex.location.geofence.fences.PolygonGeoFence;
import com.galvovex.location.geofence.fences.PolylineGeoFence;
import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GeofenceClientTest {

	private final GeofenceClient client = new GeofenceClient();
	/**
	 * Filled by the listener; check clears it before each doCheck and returns a copy, so each
	 * result holds only that call's alarms.
	 */
	private final List<String> alarmed = new ArrayList<String>();

	public GeofenceClientTest() {
		client.setGeofenceAlarmListener(rules -> {
			for (GeoFenceRule rule : rules) {
				alarmed.add(rule.getId());
			}
		});
	}

	private static GeoFenceRule rule(String id, GeoFence fence, TriggerCondition condition) {
		// Every rule from this helper belongs to gps id car-1 and carries exactly one trigger
		// condition.
		return new GeoFenceRule(id, null, "car-1", fence, null, null, new TriggerCondition[] { condition });
	}

	private List<String> check(double x, double y) throws GeoFenceException {
		alarmed.clear();
		client.doCheck("car-1", new Coordinate(x, y));
		return new ArrayList<String>(alarmed);
	}

	private static List<String> ids(String... ids) {
		List<String> list = new ArrayList<String>();
		for (String id : ids) {
			list.add(id);
		}
		return list;
	}

	@Test
	public void pointPolygonAndPolylineFencesAlarmForTheRightPoints() throws GeoFenceException {
		// A point fence of radius 0.01 degrees around (116.40, 39.90); the check at 116.405 lies
		// 0.005 away, inside it.
		client.addRule(rule("near-depot", new PointGeoFence("depot", 0.01, new Coordinate(116.40, 39.90)),
				new TriggerWhenWithinGeofence(null)));
		PolygonGeoFence area = new PolygonGeoFence();
		area.setId("area");
		area.setCoords(new Coordinate[] { new Coordinate(116, 39), new Coordinate(117, 39), new Coordinate(117, 40),
				new Coordinate(116, 40), new Coordinate(116, 39) });
		client.addRule(rule("left-area", area, new TriggerWhenOutofGeofence("out")));
		// A polyline along latitude 39 from longitude 116 to 117, with 0.01 as for the point
		// fence; (116.5, 39.005) lies 0.005 from it and inside the area, so only on-road fires.
		client.addRule(rule("on-road", new PolylineGeoFence("road", 0.01,
				new Coordinate[] { new Coordinate(116, 39), new Coordinate(117, 39) }), new TriggerWhenWithinGeofence("in")));
		// Another vehicle's rule is never checked for car-1.
		client.addRule(new GeoFenceRule("other", "other", "car-2", area, null, null,
				new TriggerCondition[] { new TriggerWhenWithinGeofence("in") }));

		assertEquals(ids("near-depot"), check(116.405, 39.90));
		assertEquals(ids("on-road"), check(116.5, 39.005));
		// (116.5, 39.5) is inside the area, 0.5 from the road and far from the depot, so no rule
		// fires.
		assertEquals(ids(), check(116.5, 39.5));
		// Longitude 118 is east of the area's span from 116 to 117.
		assertEquals(ids("left-area"), check(118, 39.5));
		// Back inside: the out-of-fence rule stops alarming.
		assertEquals(ids(), check(116.5, 39.5));
	}

	@Test
	public void polygonWithoutItsClosingNodeIsClosed() throws GeoFenceException {
		PolygonGeoFence open = new PolygonGeoFence();
		open.setId("open");
		// Four corners without repeating the first; the fence must still contain (116.5, 39.5) and
		// exclude (118, 39.5).
		open.setCoords(new Coordinate[] { new Coordinate(116, 39), new Coordinate(117, 39), new Coordinate(117, 40),
				new Coordinate(116, 40) });
		client.addRule(rule("in-area", open, new TriggerWhenWithinGeofence("in")));
		assertEquals(ids("in-area"), check(116.5, 39.5));
		assertEquals(ids(), check(118, 39.5));
	}

	@Test
	public void nullOrInvalidRulesAndInputAreRefused() {
		PolygonGeoFence open = new PolygonGeoFence();
		open.setId("open");
		open.setCoords(new Coordinate[] { new Coordinate(116, 39), new Coordinate(117, 39) });
		// Each of these must be refused: a null rule, a polygon of only two points, a point fence
		// of radius 0, and a rule with neither gps id nor conditions.
		GeoFenceRule[] refused = { null, rule("two-points", open, new TriggerWhenWithinGeofence("in")),
				rule("no-radius", new PointGeoFence("p", 0, new Coordinate(116, 39)), new TriggerWhenWithinGeofence("in")),
				new GeoFenceRule("no-gps", "x", null, new PointGeoFence("p", 1, new Coordinate(116, 39)), null, null, null) };
		for (GeoFenceRule rule : refused) {
			try {
				client.addRule(rule);
				fail("accepted " + rule);
			} catch (GeoFenceException expected) {
			}
		}
		try {
			client.doCheck(null, new Coordinate(116, 39));
			fail("accepted a null gpsId");
		} catch (GeoFenceException expected) {
		}
		try {
			client.doCheck("car-1", null);
			fail("accepted a null coordinate");
		} catch (GeoFenceException expected) {
		}
	}
}
