package unnamed;

/** A level's progress record; the levels only create it. */
public final class Progress {
}
