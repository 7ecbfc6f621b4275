package tips.ads;

/** What a tips screen puts beside an ad it shows; the screens hand in an empty one. */
public abstract class AdContent {
}
