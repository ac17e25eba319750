package com.tendcloud.tenddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationMatcherJobsTest {
    private final LocationMatcher matcher = new LocationMatcher();

    /** Fingerprint from "bssid:level" entries. */
    private LocationMatcher.Fingerprint scan(String... aps) {
        LocationMatcher.Fingerprint fp = matcher.new Fingerprint();
        List<LocationMatcher.AccessPoint> entries = new ArrayList<>();
        for (String ap : aps) {
            String[] p = ap.split("/");
            entries.add(matcher.new AccessPoint("wifi", p[0], Byte.parseByte(p[1]), (byte) 1, (byte) 1));
        }
        fp.setEntries(entries);
        return fp;
    }

    private final LocationMatcher.Fingerprint home = scan("aa:01/-50", "aa:02/-60", "aa:03/-70");
    private final LocationMatcher.Fingerprint office = scan("bb:01/-45", "bb:02/-55", "bb:03/-65");

    @Test
    public void aScanIsPairedWithTheMatchingPlace() {
        LocationMatcher.Fingerprint now = scan("bb:01/-47", "bb:02/-58", "bb:03/-66", "aa:03/-88");
        List<LocationMatcher.ScoredPair> pairs = new ArrayList<>();

        matcher.matchPairs(Arrays.asList(now), Arrays.asList(home, office), pairs);

        assertSame(now, pairs.get(0).first);
        assertSame(office, pairs.get(0).second);
        assertTrue(pairs.get(0).score > 0.9);
        assertNull(pairs.get(1).first);
        assertSame(home, pairs.get(1).second);
    }

    @Test
    public void placesWithoutACommonAccessPointDoNotMatch() {
        assertEquals(0.0, matcher.similarity(home, office), 0);
        assertEquals(1.0, matcher.similarity(office, office), 1e-9);
    }

    @Test
    public void onlyAStrongAccessPointMissingOnOneSideLowersTheMatch() {
        LocationMatcher.Fingerprint now = scan("bb:01/-47", "bb:02/-58", "bb:03/-66");
        double base = matcher.similarity(now, office);
        double weakExtra = matcher.similarity(now, scan("bb:01/-45", "bb:02/-55", "bb:03/-65", "cc:01/-90"));
        double strongExtra = matcher.similarity(now, scan("bb:01/-45", "bb:02/-55", "bb:03/-65", "cc:01/-40"));

        assertEquals(base, weakExtra, 0);
        assertTrue(strongExtra < base);
    }
}
