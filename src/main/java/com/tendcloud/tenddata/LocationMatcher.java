/*
 * Compares Wi-Fi fingerprints and merges matched ones; each fingerprint is a list of access points
 * with signal levels, indexed by BSSID. similarity scores two fingerprints from the access points
 * they share. Each shared pair is weighted by its strength, and the score is reduced for strong
 * access points seen in only one of the two. matchPairs scores every cross pair, sorts the pairs
 * by descending score with ScoreComparator, and greedily keeps disjoint pairs. The averaging
 * methods average the kept scores, and averageSimilarityAndPairs also builds merged fingerprints
 * through mergeFingerprints. MatchConfig supplies the count and level limits, and the static
 * exponents and thresholds shape the scores.
 */
package com.tendcloud.tenddata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

final class LocationMatcher
{
  private static int overlapTolerance = 2;

  private static int rssiExponent = 6;

  private static int weakRssiExponent = 6;

  private static int rssiThreshold = -40;

  private static int penaltyExponent = 4;
  private MatchConfig config;

  LocationMatcher()
  {
    this(new MatchConfig());
  }

  LocationMatcher(MatchConfig matchConfig) {
    this.config = matchConfig;
  }

  /**
   * Returns 0 unless both levels are negative. Otherwise it returns 1 while each level lies within
   * overlapTolerance of their mean, and falls below 1 as the excess is added to the negative mean.
   * Example with -50 and -61: the mean is -55 by integer division, the deviation is 5 and the
   * excess 3, so the result is ((-55+3)/-55)^6, about 0.71.
   */
  double rssiSimilarity(int rssi1, int rssi2) {
    double score = 0D;

    if ((rssi1 < 0) && (rssi2 < 0)) {
      double mean = (rssi1 + rssi2) / 2;
      double deviation = Math.abs(rssi1 - mean);
      if (deviation > overlapTolerance) {
        score = deviation - overlapTolerance;
      }

      score = Math.pow((mean + score) / mean, rssiExponent);
    }
    return score;
  }

  /**
   * For every BSSID of first that second also has, adds rssiSimilarity times rssiWeight to
   * weightSum and the weight alone to sum. Access points found in only one fingerprint go into
   * mbs. With no shared BSSID the result is 0 and the second map is never walked. Otherwise the
   * weighted mean is scaled by 1 - (u/(u+2s))^4, where s is the shared count and u the number of
   * unmatched points stronger than moreThan. Examples: s=4, u=4 gives a factor of about 0.988;
   * s=1, u=8 gives 0.59.
   */
  double similarity(Fingerprint first, Fingerprint second)
  {
    Map map1 = first.getIndex(false);
    Map map2 = second.getIndex(false);
    Set mbs = new HashSet();
    double weightSum = 0D;
    double sum = 0D;
    int rssiSum = 0;
    int moreThan = 0;
    int sameRecord = 0;
    for (Iterator i = map1.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry)i.next();
      AccessPoint ap1 = (AccessPoint)entry.getValue();
      AccessPoint ap2 = (AccessPoint)map2.get(entry.getKey());
      // Every level of first is summed here and every level of second in the loop below, so a
      // shared access point contributes once from each side.
      rssiSum = rssiSum + ap1.getLevel();
      if (ap2 == null) {
        mbs.add(ap1);
      } else {
        sameRecord++;
        double weight = rssiWeight(ap1.getLevel(), ap2.getLevel());
        weightSum += rssiSimilarity(ap1.getLevel(), ap2.getLevel()) * weight;
        sum += weight;
      }
    }

    double result;
    if (sameRecord == 0) {
      result = 0D;
    }else{
      for (Iterator i = map2.entrySet().iterator(); i.hasNext();) {
        Map.Entry entry = (Map.Entry)i.next();
        rssiSum += ((AccessPoint)entry.getValue()).getLevel();
        if (!map1.containsKey(entry.getKey()))
          mbs.add(entry.getValue());
      }
      // Integer mean level over both entry lists. For example, levels totalling -700 over 10
      // entries give -70.
      rssiSum /= first.getEntries().size() + second.getEntries().size() - 0;

      // The cutoff is the mean plus 1.2, truncated toward zero, and never below minRssi. A mean of
      // -70 gives (int)(-68.8) = -68, so only unmatched points above -68 count as strong.
      moreThan = Math.max(this.config.getMinRssi(), (int)(rssiSum + 1.2D)); 

      // count unmatched access points that are stronger than the threshold
      double strongUnmatched = 0D;
      for (Iterator i = mbs.iterator(); i.hasNext();) {
        AccessPoint ap = (AccessPoint)i.next();
        if (ap.getLevel() > moreThan) {
          strongUnmatched += 1;
        }
      }

      result = weightSum / sum * (1.0D - Math.pow(strongUnmatched / (strongUnmatched + sameRecord * 2), penaltyExponent));
    }

    return result;
  }

  /**
   * Returns the highest similarity between fingerprint and any candidate, or 0 for an empty list.
   * Each candidate is passed as similarity's first argument.
   */
  double bestSimilarity(Fingerprint fingerprint, List<Fingerprint> candidates)
  {
    double best = 0.0D;
    for (Iterator iterator = candidates.iterator(); iterator.hasNext(); ) {
      Fingerprint fp = (Fingerprint)iterator.next();
      best = Math.max(similarity(fp, fingerprint), best);
    }
    return best;
  }

  /**
   * Returns the mean score of the pairs matchPairs actually matched, ignoring leftovers paired
   * with null, or 0 when either list is empty. With both lists non-empty, the first sorted pair is
   * always kept, so size is at least 1.
   */
  double averageSimilarity(List<Fingerprint> list1, List<Fingerprint> list2)
  {
    double avg = 0.0D;
    if ((!list1.isEmpty()) && (!list2.isEmpty())) {
      List pairs = new LinkedList();
      matchPairs(list1, list2, pairs);
      int size = 0;

      for (Iterator iterator = pairs.iterator(); iterator.hasNext(); ) {
        ScoredPair pair = (ScoredPair)iterator.next();
        if ((pair.first != null) && (pair.second != null)) {
          avg += pair.score;
          size++;
        }
      }
      avg /= size;
    }
    return avg;
  }

  /**
   * Computes the same average as averageSimilarity while filling merged. Each matched pair adds a
   * mergeFingerprints result. A leftover adds a copy only while merged has fewer than minMatches
   * entries, and by then merged already holds every merged pair, plus anything it held on entry.
   * With 2 matched pairs and minMatches 3, one leftover is copied. When either list is empty, 0 is
   * returned and both lists are appended uncopied.
   */
  double averageSimilarityAndPairs(List<Fingerprint> list1, List<Fingerprint> list2, List<Fingerprint> merged)
  {
    double retVal = 0.0D;
    if ((!list1.isEmpty()) && (!list2.isEmpty())) {
      List pairs = new LinkedList();
      matchPairs(list1, list2, pairs);
      int size = 0;
      for (Iterator iterator = pairs.iterator(); iterator.hasNext(); ) {
        ScoredPair pair = (ScoredPair)iterator.next();
        if ((pair.first != null) && (pair.second != null)) {
          retVal += pair.score;
          size++;
          merged.add(mergeFingerprints(pair.first, pair.second));
        } else {
          if (merged.size() >= this.config.getMinMatches())
            continue;
          merged.add(pair.first == null ? pair.second.copy() : pair.first.copy());
        }
      }
      retVal /= size;
    } else {
      merged.addAll(list1);
      merged.addAll(list2);
    }
    return retVal;
  }

  /**
   * Returns 0 unless both levels are negative, and 1 when the stronger level is at or above -40.
   * Otherwise it returns ((128+max)/88)^6. For example, a stronger level of -84 gives (44/88)^6 =
   * 1/64, about 0.016.
   */
  double rssiWeight(int rssi1, int rssi2)
  {
    double weight = 0D;
    if ((rssi1 < 0) && (rssi2 < 0)) {
      double maxRssi = Math.max(rssi1, rssi2);
      if (maxRssi >= rssiThreshold)
        weight = 1.0D;
      else
        weight = Math.pow((128.0D + maxRssi) / (128 + rssiThreshold), weakRssiExponent);
    }
    return weight;
  }

  /**
   * Returns a new fingerprint carrying current's timestamp and version. Shared BSSIDs come first,
   * taking current's fields with the integer average of both levels; these are never dropped. The
   * unmatched access points from both sides follow, strongest first, until the list holds maxPairs
   * entries or a level falls below minRssi. Those unmatched entries are the original objects, not
   * copies.
   */
  Fingerprint mergeFingerprints(Fingerprint previous, Fingerprint current)
  {
    Map lfpMap = previous.getIndex(false);
    Map cfpMap = current.getIndex(false);
    SortedMap map3 = new TreeMap();
    Fingerprint fp3 = new Fingerprint();
    fp3.setTimestamp(current.getTimestamp());
    fp3.setVersion(current.getVersion());
    LinkedList entries = new LinkedList();
    fp3.setEntries(entries);
    AccessPoint ap1;
    AccessPoint ap2;
    // unmatched access points keyed by negated level; keys are nudged to stay unique
    double sortKey;
    for (Iterator iterator = lfpMap.entrySet().iterator(); iterator.hasNext(); ) {
      Map.Entry entry = (Map.Entry)iterator.next();
      ap1 = (AccessPoint)entry.getValue();
      ap2 = (AccessPoint)cfpMap.get(entry.getKey());
      if (ap2 == null) {
        for (sortKey = -ap1.getLevel(); map3.containsKey(sortKey); sortKey += 0.0001D){
        }
        map3.put(sortKey, ap1);
      } else {
        // Integer division truncates toward zero, so -61 and -50 average to -55. The mean of two
        // byte values always fits back in a byte.
        int rssi = (ap1.getLevel() + ap2.getLevel()) / 2;
        entries.add(new AccessPoint(ap2.getSsid(), ap2.getBssid(), (byte)rssi, ap2.getWeight(), ap2.getChannel()));
      }
    }

    for (Iterator iterator = cfpMap.entrySet().iterator(); iterator.hasNext(); ) {
      Map.Entry entry = (Map.Entry)iterator.next();
      if (!lfpMap.containsKey(entry.getKey())) {
        for (sortKey = -((AccessPoint)entry.getValue()).getLevel(); map3.containsKey(sortKey); sortKey += 0.0001D){

        }
        map3.put(sortKey, entry.getValue());
      }
    }
    for (Iterator iterator = map3.entrySet().iterator(); iterator.hasNext(); ) {
      Map.Entry entry = (Map.Entry)iterator.next();
      // Casting the key back truncates the tie-breaking nudge, so a key of 60.0001 yields level
      // -60 again.
      byte level = (byte)(int)-(Double)entry.getKey();
      if (entries.size() >= this.config.getMaxPairs()) {
        break;
      }
      // Levels arrive in descending order, so once one is below minRssi all later ones are too.
      if (level < this.config.getMinRssi())
        break;
      entries.add(entry.getValue());
    }
    return fp3;
  }

  /**
   * Scores all |list1|×|list2| pairs and clears resultList before filling it. Only the minimum of
   * the two list sizes can be matched, so leftovers come only from the longer list. They are
   * appended after the matched pairs, with a null partner and score 0, in HashSet iteration order.
   * Collections.sort is stable, so pairs with equal scores keep their list1-then-list2 order.
   */
  void matchPairs(List<Fingerprint> list1, List<Fingerprint> list2, List<ScoredPair> resultList)
  {
    ScoredPair pair;

    ArrayList pairList = new ArrayList();

    HashSet mbs = new HashSet();
    Set mbc = new HashSet();
    for (Iterator iterator1 = list1.iterator(); iterator1.hasNext(); ) {
      Fingerprint lfp = (Fingerprint)iterator1.next();
      for (Iterator iterator2 = list2.iterator(); iterator2.hasNext(); ) {
        Fingerprint cfp = (Fingerprint)iterator2.next();
        mbc.add(cfp);
        double sime = similarity(lfp, cfp);
        pairList.add(new ScoredPair(lfp, cfp, sime));
      }
      mbs.add(lfp);
    }
    // greedily pick the best-scoring pairs, each fingerprint used at most once
    Collections.sort(pairList, new ScoreComparator(this));
    resultList.clear();

    for (Iterator iterator = pairList.iterator(); iterator.hasNext(); ) {
      pair = (ScoredPair)iterator.next();
      if ((mbs.contains(pair.first)) && (mbc.contains(pair.second))) {
        mbs.remove(pair.first);
        mbc.remove(pair.second);
        resultList.add(pair);
      }
    }

    for (Iterator iterator = mbs.iterator(); iterator.hasNext(); ) {
      Fingerprint lfp = (Fingerprint)iterator.next();
      resultList.add(new ScoredPair(lfp, null, 0.0D));
    }
    for (Iterator iterator = mbc.iterator(); iterator.hasNext(); ) {
      Fingerprint cfp = (Fingerprint)iterator.next();
      resultList.add(new ScoredPair(null, cfp, 0.0D));
    }

  }

  /**
   * One fingerprint pair with its similarity. For a fingerprint that matchPairs left unmatched,
   * one side is null and the score is 0.
   */
  class ScoredPair
  {
    LocationMatcher.Fingerprint first;
    LocationMatcher.Fingerprint second;
    double score;

    ScoredPair(LocationMatcher.Fingerprint fingerprint1, LocationMatcher.Fingerprint fingerprint2, double score)
    {
      this.first = fingerprint1;
      this.second = fingerprint2;
      this.score = score;
    }
  }

  class Pair2
  {
    Object first;
    Object second;

    Pair2(Object first, Object second)
    {
      this.first = first;
      this.second = second;
    }
  }

  /**
   * One scanned access point. The scoring methods only give weight to negative levels, and the
   * no-arg constructor uses -127 as its level.
   */
  class AccessPoint {
    private String ssid;
    private String bssid;
    private byte level;
    private byte weight;
    private byte channel;

    AccessPoint() {
      this.ssid = "";
      this.bssid = "00:00:00:00:00:00";
      this.level = -127;
      this.weight = 1;
      this.channel = 1;
    }

    AccessPoint(String ssid, String bssid, byte level, byte weight, byte channel)
    {
      this.ssid = ssid;
      this.bssid = bssid;
      this.level = level;
      this.weight = weight;
      this.channel = channel;
    }

    String getSsid() {
      return this.ssid;
    }

    void setSsid(String ssid) {
      this.ssid = ssid;
    }

    String getBssid() {
      return this.bssid;
    }

    void setBssid(String bssid) {
      this.bssid = bssid;
    }

    byte getLevel() {
      return this.level;
    }

    void setLevel(byte level) {
      this.level = level;
    }

    void setWeight(byte weight) {
      this.weight = weight;
    }

    byte getWeight() {
      return this.weight;
    }

    void setChannel(byte channel) {
      this.channel = channel;
    }

    byte getChannel() {
      return this.channel;
    }

    LocationMatcher.AccessPoint copy() {
      return new LocationMatcher.AccessPoint(this.ssid, this.bssid, this.level, this.weight, this.channel);
    }
  }

  class Fingerprint
  {
    private int version;
    private long timestamp;
    private List<LocationMatcher.AccessPoint> entries;
    private Map<String, LocationMatcher.AccessPoint> index;

    int getVersion()
    {
      return this.version;
    }

    void setVersion(int version)
    {
      this.version = version;
    }

    long getTimestamp() {
      return this.timestamp;
    }

    void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
    }

    List<LocationMatcher.AccessPoint> getEntries() {
      return this.entries;
    }

    void setEntries(List<LocationMatcher.AccessPoint> entries) {
      this.entries = entries;
    }

    // index of entries by BSSID, rebuilt on demand
    Map getIndex(boolean rebuild)
    {
      // The map is cached after the first call, so later changes to entries stay invisible until a
      // caller passes true. Entries sharing a BSSID collapse to the last one, and entries must be
      // non-null.
      if ((this.index == null) || (rebuild)) {
        this.index = new HashMap();
        for (Iterator iterator = this.entries.iterator(); iterator.hasNext(); ) {
          LocationMatcher.AccessPoint entry = 
            (LocationMatcher.AccessPoint)iterator.next();
          this.index.put(entry.getBssid(), entry);
        }
      }
      return this.index;
    }

    /**
     * Copies every entry, but not the index, which the copy rebuilds on its first getIndex call.
     */
    LocationMatcher.Fingerprint copy() {
      LocationMatcher.Fingerprint fp = new LocationMatcher.Fingerprint();
      fp.setVersion(this.version);
      fp.setTimestamp(this.timestamp);
      LinkedList entries = new LinkedList();
      for (Iterator iterator = this.entries.iterator(); iterator.hasNext(); ) {
        LocationMatcher.AccessPoint ap = 
          (LocationMatcher.AccessPoint)iterator.next();
        entries.add(ap.copy());
      }
      fp.setEntries(entries);
      return fp;
    }
  }

  /**
   * minMatches limits how many unmatched fingerprints averageSimilarityAndPairs copies, and
   * maxPairs caps the entries mergeFingerprints adds. minRssi is both the floor for similarity's
   * strong-unmatched cutoff and the weakest level mergeFingerprints keeps.
   */
  static class MatchConfig
  {
    static final int DEFAULT_MIN_COMMON = 10;

    static final int DEFAULT_MIN_MATCHES = 3;

    static final int DEFAULT_MAX_PAIRS = 50;

    static final int DEFAULT_MIN_RSSI = -85;
    private int minCommon;
    private int minMatches;
    private int maxPairs;
    private int minRssi;

    MatchConfig()
    {
      this.minCommon = DEFAULT_MIN_COMMON;
      this.minMatches = DEFAULT_MIN_MATCHES;
      this.maxPairs = DEFAULT_MAX_PAIRS;
      this.minRssi = DEFAULT_MIN_RSSI;
    }

    int getMinCommon() {
      return this.minCommon;
    }

    void setMinCommon(int minCommon) {
      this.minCommon = minCommon;
    }

    int getMinMatches() {
      return this.minMatches;
    }

    void setMinMatches(int minMatches) {
      this.minMatches = minMatches;
    }

    int getMaxPairs() {
      return this.maxPairs;
    }

    void setMaxPairs(int maxPairs) {
      this.maxPairs = maxPairs;
    }

    int getMinRssi() {
      return this.minRssi;
    }

    void setMinRssi(int minRssi) {
      this.minRssi = minRssi;
    }
  }
}
