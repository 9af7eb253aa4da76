/*
 * Backs a contact list whose rows are either a header row, marked by a friend id of -1, or friend
 * rows showing avatar, nickname, a message count and an optional alphabet letter. getView inflates
 * one of two layouts by row type, and setData fills it. The Filter matches typed text against
 * nickname, pinyin and initials, takes candidates from originalList and writes the matches back
 * into useList. setOriginalList has to be called before searching: otherwise every search finds
 * nothing, and clearing the search empties the list.
 */
package com.privalio.mian.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.privalio.mian.R;
import com.privalio.mian.entity.Friend;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.ui.base.SuperAdapter;
import com.privalio.mian.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendsAdapter extends SuperAdapter<Friend> implements Filterable {

    /**
     * Full unfiltered set that each search starts from; it is kept apart from useList so that
     * clearing a search can bring back every row.
     */
    protected List<Friend> originalList = new ArrayList<Friend>();

    protected String filterName;

    protected Activity mActivity;

    private MyFilter mFilter;

    private final Object mLock = new Object();

    /**
     * True while a non-empty search is applied; setData then hides the alphabet letter on every
     * friend row.
     */
    private boolean filter = false;

    /**
     * The very list passed in as mData, not a copy; getCount and getItem read it, and
     * publishResults clears and refills it in place, so the caller's list changes with each
     * search.
     */
    private List<Friend> useList;
    private int layoutRes;
    private int layoutResTag;
    /**
     * Avatar size in pixels, converted once from 50 by the app's size helper and passed to each
     * avatar download.
     */
    private final int headWidth;
    private static final int TAG = 0, FRIEND = 1;

    public FriendsAdapter(Context context, List<Friend> mData, int layoutRes, int layoutResTag) {
        super(context, mData, layoutRes);
        useList = mData;
        this.layoutRes = layoutRes;
        this.layoutResTag = layoutResTag;
        headWidth = App.getInstance().getSizeUtil().dip2px(50);
    }

    public List<Friend> getOriginalList() {
        return originalList;
    }

    public void setOriginalList(List<Friend> originalList) {
        // Appends rather than replaces, so calling it twice leaves every friend in the list twice.
        this.originalList.addAll(originalList);
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    @Override
    public int getCount() {
        return useList != null ? useList.size() : 0;
    }

    @Override
    public Friend getItem(int position) {
        return useList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Id -1 marks the header row; getView and setData use this test to pick layout and
        // binding, and isEnabled uses it so the header cannot be clicked.
        return getItem(position).getId() == -1 ? TAG : FRIEND;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values from getItemViewType, so the list recycles header and friend
        // views in separate pools and never hands one layout to the other kind.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).getId() == -1 ? false : true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            if (getItemViewType(position) == TAG) {
                convertView = View.inflate(getContext(), layoutResTag, null);
            } else {
                convertView = View.inflate(getContext(), layoutRes, null);
            }
        }
        setData(position, convertView, getItem(position));
        return convertView;
    }

    @Override
    protected void setData(int pos, View convertView, Friend itemData) {
        if (getItemViewType(pos) == TAG) {
            TextView text_tag = getViewFromHolder(convertView, R.id.text_tag);
            text_tag.setText(getContext().getString(R.string.constact_friend_star));
        } else {
            ImageView headpic = getViewFromHolder(convertView, R.id.headpic);
            TextView text_name = getViewFromHolder(convertView, R.id.text_name);
            TextView text_msg = getViewFromHolder(convertView, R.id.text_msg);
            TextView text_letter = getViewFromHolder(convertView, R.id.text_letter);
            App.downloadImage(headpic, itemData.getFriend_headpic(), headWidth);
            text_msg.setText(itemData.getFriend_msg_size() + "");
            text_name.setText(StringUtil.nullToEmpty(itemData.getFriend_nickname()));
            // The letter shows only on a row flagged as first of its letter group, and never while
            // a search is active.
            if (itemData.isFirstLetter() && !filter) {
                text_letter.setText(itemData.getLetter());
                text_letter.setVisibility(View.VISIBLE);
            } else {
                text_letter.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null)
            mFilter = new MyFilter();
        return mFilter;
    }

    private class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // An empty or null search turns the letters back on and returns originalList itself,
            // which publishResults copies into useList.
            if (prefix == null || prefix.length() == 0) {
                filter = false;
                synchronized (mLock) {
                    results.values = originalList;
                    if (originalList != null) {
                        results.count = originalList.size();
                    } else {
                        results.count = 0;
                    }
                }

            } else {
                filter = true;
                // Only the typed text is lowercased; nicknames are lowercased for the test, but
                // pinyin and initials are compared as stored, so typing ZS searches for zs and
                // misses initials stored as ZS.
                String prefixString = prefix.toString().toLowerCase();

                final List<Friend> values = new ArrayList<Friend>();
                values.addAll(originalList);
                final int count = values.size();

                final List<Friend> newValues = new ArrayList<Friend>();

                for (int i = 0; i < count; i++) {
                    final Friend value = values.get(i);
                    final String nickname = value.getFriend_nickname();
                    final String nickname_py = value.getFriend_nickname_py();
                    final String nickname_first_letters = value
                            .getFriend_nickname_first_letters();
                    // A friend is kept only if it is not the header row, all three name fields are
                    // non-null, and any one of them contains the text; a friend missing pinyin or
                    // initials is dropped even when its nickname matches.
                    if (value.getId() != -1
                            && nickname != null
                            && nickname_py != null
                            && nickname_first_letters != null
                            && (nickname.toLowerCase().contains(prefixString)
                                    || nickname_first_letters.contains(prefixString) || nickname_py
                                    .contains(prefixString))) {
                        newValues.add(value);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<Friend> list = (List<Friend>) results.values;
            // Cleared and refilled rather than replaced, so the constructor's list always holds
            // what is shown when notifyDataSetChanged redraws.
            useList.clear();
            if (list != null) {
                useList.addAll(list);
            }
            notifyDataSetChanged();
        }
    }
}
