package app.model;

// A type that the library parts name; no member of it is called.
public interface SnapshotKind {
}
