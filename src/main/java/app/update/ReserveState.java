package app.update;

// Held by MainActivity.reserveState; nothing reads it yet.
public final class ReserveState {
}
