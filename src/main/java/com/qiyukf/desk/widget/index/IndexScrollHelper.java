package com.qiyukf.desk.widget.index;

import android.widget.ListView;

import java.util.Map;

/**
 * Scrolls a list to the first row of the section whose letter is touched on a LetterIndexView.
 * The map gives each letter's row position in the adapter; header views are counted on top.
 */
public class IndexScrollHelper implements LetterIndexView.OnLetterTouchListener {

    private final ListView listView;

    private final LetterIndexView indexView;

    private final Map<String, Integer> positions;

    public IndexScrollHelper(ListView listView, LetterIndexView indexView, Map<String, Integer> positions) {
        this.listView = listView;
        this.indexView = indexView;
        this.positions = positions;
    }

    public void attach() {
        indexView.setOnLetterTouchListener(this);
    }

    public void bind() {
        attach();
    }

    @Override
    public void onLetterTouched(String letter) {
        Integer position = positions.get(letter);
        if (position != null) {
            listView.setSelection(position + listView.getHeaderViewsCount());
        }
    }

    @Override
    public void onTouchEnd() {
    }
}
