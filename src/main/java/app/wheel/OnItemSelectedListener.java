package app.wheel;

/**
 * The Interface OnItemSelectedListener.
 */
public interface OnItemSelectedListener {

    /**
     * On item selected.
     *
     * @param index the index
     */
    void onItemSelected(int index);
}
