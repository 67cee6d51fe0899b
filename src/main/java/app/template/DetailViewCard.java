/*
 * Models a detail-view card with a thumbnail and a detail section. The thumbnail reuses the layout
 * card's group type, so it is rendered from the same cell grid. The section holds a label and rows
 * of left/right text pairs built from the layout card's cells.
 */
package app.template;

import annotation.CommandName;
import annotation.FieldAlias;
import com.qiyukf.desk.protocol.JsonModel;
import java.util.List;

/**
 * 详情样式卡片
 */
@CommandName("detail_view")
public class DetailViewCard extends BaseCard {

    @FieldAlias("detail")
    private DetailSection detail;

    /**
     * Shares CardLayoutGroup, so the thumbnail carries an action and a cell grid rather than an
     * image string.
     */
    @FieldAlias("thumbnail")
    private CardLayoutCard.CardLayoutGroup thumbnail;

    public DetailSection getDetail() {
        return detail;
    }

    public CardLayoutCard.CardLayoutGroup getThumbnail() {
        return thumbnail;
    }

    public static class DetailSection implements JsonModel {

        @FieldAlias("label")
        private String label;

        /**
         * Each inner list holds the row entries that belong together; each entry supplies a left
         * and a right cell.
         */
        @FieldAlias("list")
        private List<List<DetailRow>> list;

        public String getLabel() {
            return label;
        }

        public List<List<DetailRow>> getList() {
            return list;
        }

        public static class DetailRow implements JsonModel {
            @FieldAlias("left")
            private CardLayoutCard.CardLayoutText left;
            @FieldAlias("right")
            private CardLayoutCard.CardLayoutText right;

            /**
             * Builds a new two-element array on every call, with left at index 0 and right at
             * index 1; either slot may be null if that side was missing.
             */
            public CardLayoutCard.CardLayoutText[] getCardItems() {
                return new CardLayoutCard.CardLayoutText[]{left, right};
            }
        }
    }
}
