package app.util2;

import java.util.Collection;

public class CollectionUtil {

    /**
     * 检查集合是否为空
     * @param collection 要检查的集合
     * @param <T> 集合中元素的类型
     * @return 如果集合为 null 或不包含任何元素，则返回 true
     */
    public static <T> boolean isNullOrEmpty(Collection<T> collection) {
        return collection == null || collection.isEmpty();
    }
}
