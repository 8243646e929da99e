package qsbk.app.live.model;

import java.io.Serializable;

/**
 * A family in the weekly ranking: i its id, n its name, b its badge, l its level, c its avatar,
 * r its rank, u the rank's change since last week, f its fame. t names the template of the
 * response's "t" object that c is filled into. Two entries are equal when their ids are.
 */
public class FamilyRankData implements Serializable {
    public long i;
    public String c;
    public String n;
    public String b;
    public int r;
    public long f;
    public int u;
    public int l;
    public String t;

    @Override
    public boolean equals(Object o) {
        return o instanceof FamilyRankData && ((FamilyRankData) o).i == i;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(i);
    }
}
