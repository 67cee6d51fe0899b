/*
 * Builds stable identifiers for screens and views, hashing either an activity's canonical class
 * name (page id) or that name joined to a path from the window down to the view (view id).
 * getViewPath walks from the view up through its ViewGroup ancestors and prepends one segment per
 * level. Each segment holds the class name, a position and any resource name. The position comes
 * from the adapter, the RecyclerView, the ViewPager's current page, or a count of same-class
 * siblings. Views that are a fragment's root are labelled with the fragment class instead, using
 * the per-activity fragment map kept by ScreenLifecycleCallbacks. Small helpers also test
 * clickability and on-screen bounds.
 */
package com.netease.mobidroid.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.tuple.Pair;
import com.netease.mobidroid.autotrack.ResourceReader;
import com.netease.mobidroid.pageview.ScreenLifecycleCallbacks;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewUtil {
    /**
     * Log tag for every exception caught in this class.
     */
    public static final String EXCEPTION = "DA.Exception";
    private static final int NO_POSITION = -1;
    private static final int MAX_CLASS_NAME_CACHE_SIZE = 255;
    /**
     * Shared cache of class names, limited to 255 entries; getChildIndex reads the child's name
     * through it.
     */
    public static final ClassNameCache sClassnameCache = new ClassNameCache(MAX_CLASS_NAME_CACHE_SIZE);
    /**
     * Returns the map of fragment hash to (root view hash, simple class name) for the current
     * activity. It is the very map stored in ScreenLifecycleCallbacks, not a copy, so
     * getViewPath's puts land there. An empty new map is returned when there is no callbacks
     * instance, no live activity or no entry.
     */
    private static HashMap<Integer, Pair<Integer, String>> getAliveFragments() {
        HashMap<Integer, Pair<Integer, String>> aliveFragments =  new HashMap<Integer, Pair<Integer, String>>();
        if (ScreenLifecycleCallbacks.sInstance == null) {
            return aliveFragments;
        }
        Activity activity = ScreenLifecycleCallbacks.sInstance.getActivityWeakRefer();
        if (activity == null) {
            return aliveFragments;
        }
        int hashcode = activity.hashCode();
        HashMap<Integer, Pair<Integer, String>> fragmentsTmp = ScreenLifecycleCallbacks.sActivityFragmentMaps.get(hashcode);
        if (fragmentsTmp != null) {
            aliveFragments = fragmentsTmp;
        }

        return aliveFragments;
    }

    /**
     * Fallback position used when no adapter or pager gives one. A child with a non-empty resource
     * name always gets 0. Otherwise the result counts siblings whose class is the child's class or
     * a subclass, until the child itself. For example, children [ImageView, Button,
     * TextView(child)] give 2, because Button extends TextView. Returns -1 if the child is not
     * found or the parent is null.
     */
    private static int getChildIndex(final ViewGroup parent, final View child) {
        if (parent == null) {
            return -1;
        }
        int viewIndex = NO_POSITION;
        String resId = getResName(parent.getContext().getApplicationContext(), child);
        if (!TextUtils.isEmpty(resId)) {
            return 0;
        }
        String className = sClassnameCache.get(child.getClass());
        // i walks every child, while index only advances for siblings that pass the class and
        // resource checks.
        for (int i = 0, count = parent.getChildCount(), index = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            if (hasClassName(view, className)) {
                String resIdTmp = getResName(parent.getContext().getApplicationContext(), view);
                if (resId == null || resId.equals(resIdTmp)) {
                    if (view == child) {
                        return index;
                    }
                    ++index;
                }
            }
        }
        return viewIndex;
    }

    /**
     * Returns the child's adapter position, or -1 if RecyclerView is neither linked directly nor
     * cached for reflection, or if the reflective call fails. getChildAdapterPosition is preferred
     * when ReflectorUtil reports it exists; the older getChildPosition is used otherwise.
     */
    public static int getChildPositionForRecyclerView(View child, ViewGroup parent) {
        int childPos = -1;

        if (ReflectorUtil.isV7RecyclerViewLoaded && parent instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) parent;
            if (ReflectorUtil.hasChildAdapterPosition) {
                childPos = recyclerView.getChildAdapterPosition(child);
            } else {
                childPos = recyclerView.getChildPosition(child);
            }
        } else if (ReflectorUtil.isV7RecyclerViewCached && parent.getClass().equals(ReflectorUtil.sClassRecyclerView)) {
            try {
                Method m = ReflectorUtil.methodItemPosition;
                Object ret = m.invoke(parent, child);
                childPos = (Integer) ret;
            } catch (final Exception e) {
                LogUtil.e(EXCEPTION, e.getLocalizedMessage());
            }
        }

        return childPos;
    }

    /**
     * The page id depends only on the activity's class, so two instances of one activity share an
     * id; a null activity hashes an empty name.
     */
    public static String getPageId(Activity activity) {
        String pageName = getPageName(activity);
        return StringEncrypt.Encrypt(pageName, "SHA-256");
    }

    /**
     * curPageId must not be null, since equals is called on it.
     */
    public static boolean isTheSamePage(String curPageId, Activity activity) {
        String pageId = getPageId(activity);
        return curPageId.equals(pageId);
    }

    private static String getPageName(Activity activity) {
        String pageName = "";
        if (activity != null) {
            // getCanonicalName gives null for anonymous and local activity classes.
            pageName = activity.getClass().getCanonicalName();
        }
        return pageName;
    }

    /**
     * Find the resource name of the view ID, if Any.
     */
    public static String getResName(Context context, View v) {
        // -1 is View.NO_ID, so views without an id get null. A set id may still map to null if
        // ResourceReader cannot name it.
        final int id = v.getId();
        if (-1 == id) {
            return null;
        }
        ResourceReader.Ids resourceIds = ResourceReader.Ids.getInstance(context);
        return resourceIds.nameForId(id);
    }

    /**
     * like @getResName but with param int resid
     * @param context
     * @param resid
     * @return
     */
    public static String getResName(Context context, int resid) {
        if (-1 == resid) {
            return null;
        }
        ResourceReader.Ids resourceIds = ResourceReader.Ids.getInstance(context);
        return resourceIds.nameForId(resid);
    }

    /**
     * Compares canonical names up the superclass chain, so a subclass instance matches its
     * ancestor's name. The loop stops at Object, or at once if a class has a null canonical name.
     * An anonymous subclass therefore returns false even when its superclass would match.
     */
    public static boolean hasClassName(Object object, String className) {
        Class clazz = object.getClass();
        while (clazz.getCanonicalName() != null) {
            if (clazz.getCanonicalName().equals(className)) {
                return true;
            }
            if (clazz == Object.class) {
                break;
            }
            clazz = clazz.getSuperclass();
        }
        return false;
    }

    /**
     * True if any one of three holds: the view sits directly in an AbsListView with an item click
     * listener, it has an OnClickListener (API 15+, where hasOnClickListeners exists), or its
     * clickable flag is set.
     */
    public static boolean isViewClickable(final View view) {
        if (view == null) {
            return false;
        }
        ViewParent parent = view.getParent();
        // The AdapterView cast is valid because AbsListView extends AdapterView.
        if (parent != null && parent instanceof AbsListView) {
            AdapterView.OnItemClickListener listener = ((AdapterView) parent).getOnItemClickListener();
            if (listener != null) {
                return true;
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= 15 && view.hasOnClickListeners()) {
            return true;
        }

        if (view.isClickable()) {
            return true;
        }

        return false;
    }

    /**
     * False when no part of the view is visible. Otherwise the visible rectangle, in global
     * coordinates, must lie within (0,0)-(parent width, parent height). For example, a 1080x1920
     * parent rejects a rect with bottom 2000.
     */
    public static boolean isViewRectInPhoneWindow(View view, View parent) {
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        return rect.left >= 0
            && rect.right <= parent.getWidth()
            && rect.top >= 0
            && rect.bottom <= parent.getHeight();
    }

    /**
     * Hashes "PageName:" plus getViewPath, so the same view path in two activities gives two ids.
     */
    public static String getViewId(Activity activity, View view) {
        return StringEncrypt.Encrypt(getViewPath(activity, view), "SHA-256");
    }

    public static String getPageIdMD5(Activity activity) {
        // Takes the 16 characters at offsets 8 to 23 of the MD5 string, so that string must be at
        // least 24 characters long or substring throws.
        return StringEncrypt.Encrypt(ViewUtil.getPageId(activity), "MD5").substring(8, 8 + 16);
    }

    public static String getMainWindowType() {
        return "/MainWindow";
    }

    /**
     * Yields strings such as "com.example.MainActivity:/MainWindow/LinearLayout[0]/TextView[1]".
     */
    private static String getViewPath(Activity activity, View view) {
        return getPageName(activity) + ":" + getViewPath(view);
    }

    /**
     * Builds the path of the view from the main window down to the view itself.
     * @param view
     * @return
     */
    public static String getViewPath(View view) {
        StringBuilder viewPathBuilder = new StringBuilder();

        String exListIndicator = "";
        // Pager fragments found below are added to this shared map, so later calls for the same
        // activity also see them.
        HashMap<Integer, Pair<Integer, String>> aliveFragments = getAliveFragments();//all alive fragments
        // Local to this call: fragment hash to the pager index at which it was found.
        HashMap<Integer, Integer> fragmentArrayIndexes =  new HashMap<Integer, Integer>();
        View child = view;
        ViewParent viewParent = view.getParent();

        // Each pass builds the segment for child inside parent, then moves one level up. The walk
        // ends when the parent is not a ViewGroup, which happens at the top of the window
        // hierarchy.
        while (viewParent != null && (viewParent instanceof ViewGroup)) {
            boolean isExpandableListView = false;
            int index = NO_POSITION;
            ViewGroup parent = (ViewGroup) viewParent;

            if (parent instanceof AdapterView) {
                AdapterView adapterView = (AdapterView) parent;
                // getPositionForView returns -1 (INVALID_POSITION) when the child is not an item,
                // which triggers the sibling-count fallback below.
                index = adapterView.getPositionForView(child);
                if (adapterView instanceof ExpandableListView) {
                    isExpandableListView = true;
                    ExpandableListView exListView = (ExpandableListView) adapterView;
                    long packedPos = exListView.getExpandableListPosition(index);
                    // Header and footer rows have no packed group position. A footer's index is
                    // its offset past the last non-footer row: with count 10, 2 footers and index
                    // 9, it is 9-(10-2)=1, giving "[footer:1]".
                    if (ExpandableListView.getPackedPositionType(packedPos) == ExpandableListView.PACKED_POSITION_TYPE_NULL) {
                        if (index < exListView.getHeaderViewsCount()) {
                            exListIndicator = "[header:" + index + "]";
                        } else {
                            exListIndicator = "[footer:" + (index - (exListView.getCount() - exListView.getFooterViewsCount())) + "]";
                        }
                    } else {
                        int group = ExpandableListView.getPackedPositionGroup(packedPos);
                        int childPosition = ExpandableListView.getPackedPositionChild(packedPos);
                        // A child position of -1 means the row is a group header, so only the
                        // group is recorded.
                        if (childPosition != -1) {
                            exListIndicator = "[group:" + group + ",child:" + childPosition + "]";
                        } else {
                            exListIndicator = "[group:" + group + "]";
                        }
                    }
                    LogUtil.d("DA.ExpandableListViewItem", "@index = " + index + ", @exListIndicator = " + exListIndicator);
                }
            } else if (ReflectorUtil.isInstanceOfV7RecyclerView(parent)) {
                index = getChildPositionForRecyclerView(child, parent);
            } else if(ReflectorUtil.isInstanceOfV4ViewPager(parent)) {
                ViewPager viewpager = (ViewPager)parent;
                boolean foundPage = false;
                Object pageObject = null;
                try {
                    // The reflected ViewPager fields are cached lazily; if caching fails, the
                    // block is skipped and index stays -1.
                    if (!ReflectorUtil.isV4ViewPagerCached) {
                        ReflectorUtil.cacheV4ViewPager();
                    }
                    if (ReflectorUtil.isV4ViewPagerCached) {
                        // Reads the pager's private item list by reflection and looks for the item
                        // at the current page whose object the adapter says owns child. Only the
                        // visible page can ever match, so off-screen pages fall back to
                        // getChildIndex.
                        List<Object> items = (List<Object>) ReflectorUtil.fieldmItems.get(viewpager);
                        int currentItem = viewpager.getCurrentItem();
                        for (int i = 0; items != null && i < items.size(); i++) {
                            Object viewPagerItem = items.get(i);
                            // Unboxing a null position throws; the catch below logs it and the
                            // page is treated as not found.
                            if ((Integer) ReflectorUtil.fieldPosition.get(viewPagerItem) == currentItem) {
                                Object objectValue = ReflectorUtil.fieldObject.get(viewPagerItem);
                                boolean isViewFromObject = viewpager.getAdapter().isViewFromObject(child, objectValue);
                                LogUtil.d("DA.ViewPagerItemView", "@items.size = " + items.size()
                                        + ", @isViewFromObject = " + isViewFromObject
                                        + ", @position = " + currentItem
                                        + ", @child = " + child.getClass().getSimpleName());
                                if (isViewFromObject) {
                                    // the child is the page currently shown by the pager
                                    pageObject = objectValue;
                                    index = currentItem;
                                    foundPage = true;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(EXCEPTION, e.getLocalizedMessage());
                }

                // When the matched page object is a framework or AndroidX fragment, it is
                // registered with its root view's hash. The fragment check below then labels this
                // child with the fragment class and this pager index.
                if (foundPage) {
                    try {
                        if ((pageObject instanceof Fragment) || ReflectorUtil.isInstanceOfV4Fragment(pageObject)) {
                            View pageView = (pageObject instanceof Fragment)
                                    ? ((Fragment) pageObject).getView()
                                    : ((androidx.fragment.app.Fragment) pageObject).getView();
                            // A fragment with no view yet makes getView return null; the resulting
                            // exception is caught and the fragment is not registered.
                            int hashCodeView = pageView.hashCode();
                            aliveFragments.put(pageObject.hashCode(), new Pair<Integer, String>(hashCodeView, pageObject.getClass().getSimpleName()));
                            fragmentArrayIndexes.put(pageObject.hashCode(), index);
                        }
                    } catch (Exception e) {
                        LogUtil.e(EXCEPTION, e.getLocalizedMessage());
                    }
                }
            }

            // Any parent that gave no position, including a pager child that did not match, uses
            // the sibling count.
            if (index == NO_POSITION) {
                index = getChildIndex(parent, child);
            }

            boolean hasFragmentPath = false;
            StringBuilder viewSpecBuilder = new StringBuilder();
            //check fragment
            if (aliveFragments != null) {
                // A child is a fragment root when its hash equals a recorded root view hash. Then
                // the segment is "/FragmentClass[index]", or "[-]" when the fragment was not found
                // in a pager during this call, and no resource name is added.
                for (Map.Entry map : aliveFragments.entrySet()) {
                    int hashCode = (int)map.getKey();
                    Pair aliveFrag = (Pair)map.getValue();
                    int hashCodeView = (int)aliveFrag.first;
                    String fragClassName = (String)aliveFrag.second;
                    if (hashCodeView == child.hashCode()) {
                        int fragIndex = NO_POSITION;
                        if (fragmentArrayIndexes.containsKey(hashCode)) {
                            fragIndex = fragmentArrayIndexes.get(hashCode);
                        }

                        viewSpecBuilder.append("/").append(fragClassName).append("[")
                                .append((fragIndex != NO_POSITION) ? index : "-").append("]");
                        hasFragmentPath = true;
                        LogUtil.d(fragClassName, "@fragIndex = " + fragIndex + "@view = " + child + ", @fragment = " + fragClassName);
                        break;
                    } //end hashCode
                }
            }

            if (!hasFragmentPath) {
                viewSpecBuilder.append("/").append(child.getClass().getSimpleName())
                        .append(isExpandableListView ? exListIndicator : ("[" + (index != NO_POSITION ? index : "-") + "]"));
                String resName = getResName(parent.getContext().getApplicationContext(), child);
                if (resName != null) {
                    viewSpecBuilder.append("#").append(resName);
                }
            }

            // Prepending keeps the path ordered from the top ancestor down to the original view.
            viewPathBuilder.insert(0, viewSpecBuilder.toString());
            viewParent = parent.getParent();
            child = parent;
        }
        // For example "/MainWindow/LinearLayout[0]/FrameLayout[0]#content/TextView[1]".
        return getMainWindowType() + viewPathBuilder.toString();
    }
}
