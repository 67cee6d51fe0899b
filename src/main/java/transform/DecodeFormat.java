package transform;

/**
 * Bitmap decode preferences; DEFAULT is PREFER_RGB_565, and ALWAYS_ARGB_8888 is deprecated.
 */
public enum DecodeFormat {
  @Deprecated
  ALWAYS_ARGB_8888,

  PREFER_ARGB_8888,

  PREFER_RGB_565;

  public static final DecodeFormat DEFAULT = PREFER_RGB_565;
}
