/*
 * Value object for one channel definition; equals and hashCode both use id, title and importance,
 * so two specs with equal fields match in sets and as map keys.
 */
package app.update;

// A notification channel: its id, title string resource and importance.
public final class NotificationChannelSpec {
    public final String id;
    public final int title;
    public final int importance;

    public NotificationChannelSpec(String id, int title, int importance) {
        this.id = id;
        this.title = title;
        this.importance = importance;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificationChannelSpec)) return false;
        NotificationChannelSpec that = (NotificationChannelSpec) o;
        return this.id.equals(that.id)
            && this.title == that.title
            && this.importance == that.importance;
    }

    @Override public int hashCode() {
        // Example: with id.hashCode() of 1, title 2 and importance 3, this gives 31 * (31 + 2) + 3
        // = 1026.
        return 31 * (31 * id.hashCode() + title) + importance;
    }

    @Override public String toString() {
        return "Channel(id=" + id + ", title=" + title + ", importance=" + importance + ")";
    }
}
