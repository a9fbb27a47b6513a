/*
 * Holds one snapshot's origin, entry list, kind and label in public final fields; the constructor
 * stores each reference exactly as passed, with no copying, checks or defaults.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Snapshot {

    public final SnapshotOrigin origin;

    public final List entries;

    public final SnapshotKind kind;

    public final String label;

    public static final int DEFAULT_FLAGS = 0;

    static {
        Collections.unmodifiableList(new ArrayList<>());
    }

    public Snapshot(SnapshotOrigin origin, List entries, SnapshotKind kind, String label) {
        this.origin = origin;
        this.entries = entries;
        this.kind = kind;
        this.label = label;
    }
}
