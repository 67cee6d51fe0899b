package meeting;

/**
 * The local video resolutions a meeting offers (480p, 720p, 1080p).
 */
public enum VideoRatio {
    RATIO_480, RATIO_720, RATIO_1080
}
