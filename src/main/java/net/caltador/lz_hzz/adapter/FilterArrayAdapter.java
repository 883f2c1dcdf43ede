/*
 * List adapter that narrows a caller-owned list by field conditions using Android's Filter.
 * performFiltering builds a new list from mOriginalValues on a worker thread. publishResults then
 * swaps that list into mObjects and refreshes the view. Each condition reads a bean field by
 * reflection, searching up the class chain, and an item is kept only if every condition matches.
 * mOriginalValues is the caller's own list, so clear() empties the caller's list too. Subclasses
 * supply getView.
 */
package net.caltador.lz_hzz.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 可按字段过滤的列表适配器。构造时传入的列表按引用保存（调用方 addAll 后 notifyDataSetChanged 即可显示）。
 * 过滤条件以空格分隔，每个条件为 "字段名%文字"（字段值包含该文字）或 "字段名=值"（字段值等于该值），
 * 字段名为 bean 的成员变量名，例如 "Name%张 usertag=河长"；空串表示不过滤，恢复完整列表。
 */
public abstract class FilterArrayAdapter<T> extends BaseAdapter implements Filterable {

    private Context mContext;
    // 当前显示的数据（过滤后）
    protected List<T> mObjects;
    // 完整数据，即调用方传入的列表
    private List<T> mOriginalValues;
    private ArrayFilter mFilter;

    public FilterArrayAdapter(Context context, int resource, List<T> objects) {
        mContext = context;
        // Both fields start as the same list object, so items the caller adds show through
        // getCount until a filter publishes a separate list.
        mObjects = objects;
        mOriginalValues = objects;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 清空数据（调用方传入的列表也被清空）
     */
    public void clear() {
        mOriginalValues.clear();
        // Points the view back at the now-empty full list, in case a filtered copy was showing.
        mObjects = mOriginalValues;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Null or blank input returns the full list itself, not a copy, so later additions by
            // the caller still appear.
            String query = constraint == null ? "" : constraint.toString().trim();
            if (query.length() == 0) {
                results.values = mOriginalValues;
                results.count = mOriginalValues.size();
                return results;
            }
            // 只在下一个 "字段名%" 或 "字段名=" 前的空格处分开，文字中的空格保留
            String[] conditions = query.split(" (?=[^ %=]+[%=])");
            // Filtering works on a snapshot of the full list, because this method runs off the
            // main thread.
            List<T> values = new ArrayList<>(mOriginalValues);
            List<T> newValues = new ArrayList<>();
            for (T value : values) {
                boolean match = true;
                for (String condition : conditions) {
                    if (!matches(value, condition)) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    newValues.add(value);
                }
            }
            results.values = newValues;
            results.count = newValues.size();
            return results;
        }

        private boolean matches(T value, String condition) {
            int like = condition.indexOf('%');
            int equal = condition.indexOf('=');
            // Whichever operator comes first decides the kind of test. In "a=b%c", '=' at index 1
            // comes before '%' at index 3, so field a is tested for equality with "b%c".
            boolean isLike = like >= 0 && (equal < 0 || like < equal);
            int index = isLike ? like : equal;
            // If there is no operator at all, or the operator is at index 0 with no field name
            // before it, the item is rejected.
            if (index <= 0) {
                return false;
            }
            String fieldValue = getFieldValue(value, condition.substring(0, index));
            // A field that is missing, inaccessible or null makes the condition fail instead of
            // throwing.
            if (fieldValue == null) {
                return false;
            }
            String text = condition.substring(index + 1);
            // Both tests are case-sensitive and compare against the field's toString, so a boolean
            // field is matched with text such as "selected=true".
            return isLike ? fieldValue.contains(text) : fieldValue.equals(text);
        }

        private String getFieldValue(T value, String name) {
            // The loop walks up the class chain to Object, so fields declared in a superclass are
            // found, such as RiverBase.name for AllRiverBean. The nearest declaration wins.
            for (Class<?> c = value.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field field = c.getDeclaredField(name);
                    field.setAccessible(true);
                    Object o = field.get(value);
                    return o == null ? null : o.toString();
                } catch (NoSuchFieldException e) {
                    // 在父类中继续查找
                } catch (IllegalAccessException e) {
                    return null;
                }
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list with the filter's list. For an empty query, this is the
            // caller's list again.
            mObjects = (List<T>) results.values;
            notifyDataSetChanged();
        }
    }
}
