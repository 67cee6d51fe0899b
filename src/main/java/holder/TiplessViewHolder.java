package holder;

/**
 * Marks a message view holder that never shows the sub-text (tip or quote) row under its bubble.
 */
public interface TiplessViewHolder {
}
