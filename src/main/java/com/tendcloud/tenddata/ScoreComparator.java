/*
 * Lets matchPairs sort ScoredPair lists with the highest score first. Equal scores compare as 0,
 * so a stable sort keeps their existing order.
 */
package com.tendcloud.tenddata;

import java.util.Comparator;

// Orders scored pairs by descending score
class ScoreComparator
  implements Comparator
{
  final LocationMatcher outer;

  public int compareScores(LocationMatcher.ScoredPair lsp, LocationMatcher.ScoredPair csp)
  {
    int compareVal = 0;

    if (lsp.score == csp.score)
      compareVal = 0;
    else if (lsp.score < csp.score)
      compareVal = 1;
    else {
      compareVal = -1;
    }
    return compareVal;
  }

  @Override
  public int compare(Object first, Object second)
  {
    // The raw Comparator casts both arguments, so sorting a list that holds anything other than
    // ScoredPair throws ClassCastException.
    return compareScores((LocationMatcher.ScoredPair)first, (LocationMatcher.ScoredPair)second);
  }
  ScoreComparator(LocationMatcher matcher) {
    this.outer = matcher;
  }
}
