package app.update;

// What the activity shows: the loading view, the page, or the error screen.
public enum LoadState {
    LOADING,
    CONTENT,
    FAILURE
}
