/*
 * Shared singleton that shows a bottom dialog listing a course's videos, flags the one now playing
 * and scrolls near it. Tapping a row asks the activity to switch to that video and closes the
 * dialog. init must come first, since it supplies the activity and context used to build the
 * dialog. The dialog and adapter are built once and kept until destroyDialog clears the dialog
 * reference.
 */
package com.bridalia.app.v4.builder;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v4.adapter.V4PlayerListAdapter;
import com.bridalia.app.v4.entity.V4Video;

import java.util.List;

public class V4PlayerListBuilder extends V4BaseBuilder implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static V4PlayerListBuilder instance;

    private CoursePlayingActivityVtm mActivity;
    private ListView mListView;
    private V4PlayerListAdapter mAdapter;
    private Dialog listDialog;

    /**
     * Lazily creates the one shared instance, with a locked second null check so that two threads
     * racing here create only one.
     */
    public static V4PlayerListBuilder getInstance() {
        if (instance == null) {
            synchronized (V4PlayerListBuilder.class) {
                if (instance == null) {
                    instance = new V4PlayerListBuilder();
                }
            }
        }
        return instance;
    }

    public V4PlayerListBuilder init(Context context) {
        // The cast throws ClassCastException unless the context is a CoursePlayingActivityVtm.
        mActivity = (CoursePlayingActivityVtm) context;
        this.context = context;
        return this;
    }

    public void displayVideoList(List<V4Video> mItems, V4Video mVideo) {
        // position ends as the number of non-playing items seen before the last match; with
        // exactly one matching lesson id that is the playing video's list index. It stays 0 when
        // nothing matches.
        int position = 0;
        int index = 0;
        for (V4Video v: mItems) {
            long id = v.getLesson_id();
            if (id == mVideo.getLesson_id()) {
                v.setPlaying(true);
                position = index;
            } else {
                v.setPlaying(false);
                index++;
            }
        }

        // The adapter is bound to the list passed on the first build. Later calls only update the
        // playing flags on items, so they show through the existing adapter only if they are the
        // same objects.
        if (listDialog == null) {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.v4_player_list_dialog, null);
            dialogView.findViewById(R.id.v4_img_close).setOnClickListener(this);
            mListView = (ListView) dialogView.findViewById(R.id.v4_lv_download);
            mListView.setOnItemClickListener(this);

            mAdapter = new V4PlayerListAdapter(context, mItems);
            mListView.setAdapter(mAdapter);

            listDialog = DialogUtil.createBottomDialog(dialogView, context);
        }
        resetStatus(position);
        listDialog.show();

    }

    /**
     * Only drops the dialog reference without dismissing it, so the next displayVideoList inflates
     * a new view and adapter, using whatever context init last set.
     */
    public void destroyDialog() {
        listDialog = null;
    }

    public void dismissDialog() {
        if (listDialog != null) {
            listDialog.dismiss();
        }
    }

    private void resetStatus(int position) {
        // Scrolls so that two rows above the playing video stay visible. Example: position 5
        // selects row 3; position 1 would give -1 and is clamped to 0.
        position -= 2;
        if (position < 0) {
            position = 0;
        }
        mListView.setSelection(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        V4Video item = (V4Video) mAdapter.getItem(position);
        if (item != null) {
            // Passes the adapter position along with the item, so the activity receives the row
            // index from this list.
            mActivity.changeVideo(item, position);
            listDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v4_img_close:
                listDialog.dismiss();
                break;
        }
    }
}
