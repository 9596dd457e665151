package it.garlevan.app.queuemetrics.asterisk;

import java.util.HashMap;

/** Simple wrapper to check if a given agent is a member of a set
 *
 *
 */
public class MemberFilter  {
  HashMap hmDati = new HashMap();
  int nMembri = 0;
  boolean NoFilterYet = true;
  boolean ZeroLengthString = true;

  public void addMember(String id) {
      if (id.length() > 0) {
          // Empty ids are never stored, because isMember_ answers them separately.
          hmDati.put(id.intern(), 1);
          nMembri = hmDati.size();
      }
  }

  public boolean isMember_(String id) {
    // Empty ids always match, whatever the set contains.
    if (id.length() == 0) return ZeroLengthString;
    // Until the first member is added, every id matches; after that, only exact, case-sensitive
    // ids match.
    if (nMembri > 0) return hmDati.containsKey(id);
    else return NoFilterYet;
  }

  public boolean isMember(String id) {
    return isMember_(id);

  }

  public int nMembers() {
    return nMembri;
  }
}
