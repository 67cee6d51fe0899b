/*
 * Maps an integer priority to a display label, a drawable id and a color resource id. The label
 * recognizes 2, 8 and 10, while icon and color recognize 10, 5, 25 and 20; any other value falls
 * back to "一般" or the common icon and color.
 */
package app.util2;

import com.qiyukf.desk.R;

/**
 * 优先级工具类
 */
public class PriorityUtil {

    /**
     * 根据优先级返回对应的标签
     *
     * @param priority
     * @return
     */
    public static String getPriorityLabel(int priority) {

        switch (priority) {
            case 2:
                return "低";
            case 8:
                return "紧急";
            case 10:
                return "非常紧急";
            default:
                return "一般";
        }
    }

    /**
     * 根据优先级返回对方的图标
     *
     * @param priority
     * @return
     */
    public static int getPriorityIcon(int priority) {

        // For example 10 gives the very-important icon, while 8 is labeled "紧急" yet falls through
        // to the common icon.
        if (priority == 10) {
            return R.drawable.icon_priority_very_important;
        } else if (priority == 5) {
            return R.drawable.icon_priority_common;
        } else if (priority == 25) {
            return R.drawable.icon_priority_low;
        } else if (priority == 20) {
            return R.drawable.icon_priority_not_so_important;
        }

        return R.drawable.icon_priority_common;
    }

    /**
     * 根据优先级返回对方的文字颜色值
     *
     * @param priority
     * @return
     */
    public static int getPriorityColor(int priority) {

        // Returns a color resource id, not a color value, so it must be resolved through resources
        // before use as a color.
        if (priority == 10) {
            return R.color.very_urgent;
        } else if (priority == 5) {
            return R.color.common_priority;
        } else if (priority == 25) {
            return R.color.normal_priority;
        } else if (priority == 20) {
            return R.color.low_priority;
        }

        return R.color.common_priority;
    }
}
