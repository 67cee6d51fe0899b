/*
 * Builds chart data from a JSON payload whose "series" array fills entryList. After parsing,
 * afterParse reads the parallel "subSeries" array and turns each inner array into a SeriesItem
 * list sorted by value. It attaches each list to the entry at the same index, and only then sorts
 * the main list, largest value first. The static toPieDataList turns any such item list into at
 * most eleven pie slices, folding the remaining items into an "other" slice.
 */
package app.metrics;

import android.content.Context;

import app.json.JsonBean;
import app.json.JsonField;
import app.chart.PieItem;
import app.json.AfterParseListener;
import app.json.JsonConverter;
import app.util.DrawableUtil;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.qiyukf.desk.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @describe 多项序列集合类，主要用以绘制统计图
 */
public class SeriesCollection implements AfterParseListener
{

    /**
     * @describe 序列项
     */
    public static class SeriesItem implements JsonBean
    {
        @JsonField("name")
        private String name; // 序列名

        @JsonField("value")
        private int value;   // 统计数值

        @JsonField("preValue")
        private int preValue;// 前期对比值

        @JsonField("flag")
        private boolean flag; // 标记

        public String getName()
        {
            return name;
        }

        public int getPreValue()
        {
            return preValue;
        }

        public int getValue()
        {
            return value;
        }

        public boolean isFlag()
        {
            return flag;
        }

        public void setFlag(boolean flag)
        {
            this.flag = flag;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public void setPreValue(int preValue)
        {
            this.preValue = preValue;
        }

        public void setValue(int value)
        {
            this.value = value;
        }
    }

    /**
     * @describe 在序列项的基础上附加子项列表
     */
    public static class SeriesEntry extends SeriesItem
    {
        private List<SeriesItem> subSeries;

        public List<SeriesItem> getSubSeries()
        {
            return subSeries;
        }

        public void setSubSeries(List<SeriesItem> subSeries)
        {
            this.subSeries = subSeries;
        }
    }

    /* 序列项子数据 */
    @JsonField("series")
    private List<SeriesEntry> entryList;

    /**
     * @describe 将序列项转换为饼状图数据项
     */
    public static List<PieItem> toPieDataList(Context ctx, List<? extends SeriesCollection.SeriesItem> items)
    {
        // The size <= 10 check runs before each pass, so adding stops once data holds 11 slices.
        // Zero-valued items are skipped and don't count toward that limit, and each slice's colour
        // comes from the slice count at the time it is added.
        List<PieItem> data = new ArrayList<PieItem>();
        int i = 0;
        for (; i < items.size() && data.size() <= 10; ++i)
        {
            // 数值为 0 的分项拒绝加入饼图
            if (items.get(i).getValue() == 0)
            {
                continue;
            }

            PieItem pi = new PieItem(items.get(i).getValue(), DrawableUtil.getColor(data.size()), items.get(i).getName());
            data.add(pi);
        }

        // 剩余的分项合并到最后一项
        if (i < items.size())
        {
            int sum = 0;
            for (; i < items.size(); ++i)
            {
                sum += items.get(i).getValue();
            }
            if (sum > 0)
            {
                PieItem last = data.get(data.size() - 1);
                PieItem li = new PieItem(sum + last.getProportion(), DrawableUtil.getColor(data.size()), ctx.getString(R.string.admin_other));
                data.set(data.size() - 1, li);
            }

        }
        return data;
    }

    /**
     * @describe "subSeries": 是单独的序列数组，需单独进行排序
     */
    @Override
    public void afterParse(JSONObject json)
    {
        JSONArray tmp = json.getJSONArray("subSeries");
        for (int i = 0; i < tmp.size(); ++i)
        {
            // Subseries i is attached to entry i of entryList, so entryList must hold at least as
            // many entries as subSeries has arrays. Attaching happens before the main sort because
            // sorting first would break that index match.
            List<SeriesItem> arr = JsonConverter.toObjectList(tmp.getJSONArray(i), SeriesItem.class);
            // 子序列排序
            sortByValueDesc(arr);
            entryList.get(i).setSubSeries(arr);
        }
        // 主序列排序
        sortByValueDesc(entryList);
    }

    /**
     * Compares with < and > instead of subtracting, so extreme int values can't overflow. Equal
     * values return 0, and Collections.sort keeps their original order.
     */
    private static int compareValueDesc(SeriesCollection.SeriesItem left, SeriesCollection.SeriesItem right)
    {
        int a = left.getValue();
        int b = right.getValue();
        if (a < b)
        {
            return 1;
        } else if (a > b)
        {
            return -1;
        }
        return 0;
    }

    private static void sortByValueDesc(List<? extends SeriesCollection.SeriesItem> arr)
    {
        Collections.sort(arr, (l, r) -> compareValueDesc(l, r));
    }

    public List<SeriesEntry> getEntryList()
    {
        return entryList;
    }

    public void setEntryList(List<SeriesEntry> entryList)
    {
        this.entryList = entryList;
    }

}
