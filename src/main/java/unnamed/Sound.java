package unnamed;

/** Sound settings; the game has no sound of its own yet. */
public class Sound {
    public static boolean muted;
}
