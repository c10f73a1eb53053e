/*
 * Binds a list of V4Task items to a task map, choosing one of three row layouts per item and
 * drawing each task's icon, label, score, progress and hint from its lock, score and status
 * fields. getView reuses rows through a Holder tag, stops any running ripple, then checks the
 * states in a fixed priority: locked, scored, done, otherwise in progress. Each picture area gets
 * a TaskOnClickListener that calls back into the host that built the adapter; each of the two
 * argument constructors sets only one of the fragment and activity fields. notifyDataSetChanged
 * with arguments swaps the list, current task and share flag before redrawing.
 */
package com.bridalia.app.v4.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.activities.V4TaskMapActivity;
import com.bridalia.app.v4.commom.TaskState;
import com.bridalia.app.v4.entity.V4Task;
import com.bridalia.app.v4.fragment.V4TaskMapFragment;
import com.bridalia.app.v4.utils.Util;
import com.skyfishjy.library.RippleBackground;

import java.util.List;

public class V4TaskMapAdapter extends BaseAdapter {

    private final String TAG = "V4TaskMapAdapter";
    private Context context;
    private List<V4Task> mItems;

    /**
     * Row layout kinds returned by getItemViewType; TYPE_COUNT must equal their number because
     * ListView keeps one recycle pool per type reported by getViewTypeCount.
     */
    private static final int TYPE_FIRST = 0;
    private static final int TYPE_EVE = 1;
    private static final int TYPE_ODD = 2;
    private static final int TYPE_COUNT = 3;
    private int currentType;
    /**
     * When true, an in-progress task shows a pulsing lock icon, and tapping it opens the
     * fragment's share dialog instead of the course; the activity constructor leaves it false.
     */
    private boolean isNeedShare;
    /**
     * Source of the class id and career copied onto a tapped item before navigation.
     */
    private V4Task currTask;

    private V4TaskMapFragment v4TaskMapFragment;
    private V4TaskMapActivity v4TaskMapActivity;

    public V4TaskMapAdapter() {
    }

    public V4TaskMapAdapter(V4TaskMapFragment v4TaskMapFragment, List<V4Task> mItems, V4Task currTask, boolean isNeedShare) {
        LogUtil.d(TAG, "new V4TaskMapAdapter");
        this.context = v4TaskMapFragment.getContext();
        this.mItems = mItems;
        this.currTask = currTask;
        this.v4TaskMapFragment = v4TaskMapFragment;
        this.isNeedShare = isNeedShare;
    }

    /**
     * For the full task map screen, which has no share dialog: a task in progress opens like any
     * other.
     */
    public V4TaskMapAdapter(V4TaskMapActivity v4TaskMapActivity, List<V4Task> mItems, V4Task currTask) {
        this.context = v4TaskMapActivity;
        this.mItems = mItems;
        this.currTask = currTask;
        this.v4TaskMapActivity = v4TaskMapActivity;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        // Recycled views come only from rows of the same view type, so the Holder read from the
        // tag always matches the layout inflated below.
        currentType = getItemViewType(position);
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            switch (currentType) {
                // Only the first-row layout gets a stage name view; for the other types
                // holder.stageName stays null, and the null check further down relies on that.
                case TYPE_FIRST:
                    convertView = View.inflate(context, R.layout.item_v4_task_map_first, null);
                    holder.stageName = (TextView) convertView.findViewById(R.id.v4_tv_stage_name);
                    break;
                case TYPE_EVE:
                    convertView = View.inflate(context, R.layout.item_v4_task_map_eve, null);
                    break;
                case TYPE_ODD:
                    convertView = View.inflate(context, R.layout.item_v4_task_map_odd, null);
                    break;
            }

            // These views are looked up by the same ids from whichever of the three layouts was
            // inflated.
            holder.way = convertView.findViewById(R.id.v4_img_task_way);
            holder.taskPic = (ImageView) convertView.findViewById(R.id.v4_img_task_pic);
            holder.rippleBackground = (RippleBackground) convertView.findViewById(R.id.v4_ripple_background);
            holder.taskName = (TextView) convertView.findViewById(R.id.v4_tv_task_name);
            holder.tvProgress = (TextView) convertView.findViewById(R.id.v4_tv_percent);
            holder.tvScore = (TextView) convertView.findViewById(R.id.v4_tv_score);
            holder.tips = (TextView) convertView.findViewById(R.id.v4_tv_task_tips);
            holder.picLayout = convertView.findViewById(R.id.v4_img_task_pic_layout);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A recycled row may still be rippling from the task it showed before; stopping it first
        // means only the branches below that call startRippleAnimation leave one running.
        if (holder.rippleBackground != null && holder.rippleBackground.isRippleAnimationRunning()) {
            holder.rippleBackground.stopRippleAnimation();
        }

        V4Task item = mItems.get(position);
        holder.taskName.setText(String.valueOf(item.getTask_name()));

        if (!TextUtils.isEmpty(item.getStageName()) && holder.stageName != null) {
            holder.stageName.setVisibility(View.VISIBLE);
            holder.stageName.setText(String.valueOf(item.getStageName()));
        }

        if (!TextUtils.isEmpty(item.getTask_progress())) {
            Integer.parseInt(item.getTask_progress());
        }
        holder.taskPic.setVisibility(View.VISIBLE);

        // States are checked in priority order: a locked task ignores score and status, a score
        // hides progress, DONE is checked only when there is no score, and everything else shows
        // its percentage.
        if (item.isTask_is_locked()) {
            if (item.isTask_can_be_unlocked()) {
                holder.taskPic.setImageResource(R.drawable.v4_fetch_task);
                holder.tips.setText("点击领取任务");
                holder.tips.setTextColor(context.getResources().getColor(R.color.v4_blue));
                holder.tips.setVisibility(View.VISIBLE);
                holder.rippleBackground.startRippleAnimation();
            } else {
                holder.taskPic.setImageResource(R.drawable.v4_task_lock);
                holder.tips.setVisibility(View.GONE);
            }
            holder.tvProgress.setVisibility(View.GONE);
            holder.tvScore.setVisibility(View.GONE);

        } else if (!TextUtils.isEmpty(item.getTask_score())) {
            holder.tvScore.setVisibility(View.VISIBLE);
            holder.tvProgress.setVisibility(View.GONE);
            holder.tips.setVisibility(View.GONE);

            // Status REDOING wins over any score and score "D" is drawn as failed, both shrunk to
            // 0.6 scale with the warning icon; any other score text, for example "A", is shown at
            // full scale with the empty-pass icon.
            if (String.valueOf(TaskState.REDOING).equals(item.getTask_status())) {
                holder.taskPic.setImageResource(R.drawable.v4_task_warn);
                holder.tvScore.setText("重修中");
                holder.tvScore.setScaleX(0.6f);
                holder.tvScore.setScaleY(0.6f);
            } else if ("D".equals(item.getTask_score())) {
                holder.taskPic.setImageResource(R.drawable.v4_task_warn);
                holder.tvScore.setText("未通过");
                holder.tvScore.setScaleX(0.6f);
                holder.tvScore.setScaleY(0.6f);
            } else {
                holder.taskPic.setImageResource(R.drawable.v4_task_pass_empty);
                holder.tvScore.setText(String.valueOf(item.getTask_score()));
                holder.tvScore.setScaleX(1f);
                holder.tvScore.setScaleY(1f);
            }

        } else if (String.valueOf(TaskState.DONE).equals(item.getTask_status())) {
            holder.taskPic.setImageResource(R.drawable.v4_task_pass);
            holder.tvScore.setVisibility(View.GONE);
            holder.tvProgress.setVisibility(View.GONE);
            holder.tips.setVisibility(View.GONE);
        } else {
            holder.tvScore.setVisibility(View.GONE);
            holder.tvProgress.setVisibility(View.VISIBLE);
            // The progress string is shown with a percent sign appended, so "40" becomes "40%".
            holder.tvProgress.setText(item.getTask_progress() + "%");
            if (String.valueOf(TaskState.DOING).equals(item.getTask_status())) {
                // In share mode the in-progress task hides its percentage and pulses a lock icon,
                // matching the click listener that opens the share dialog in the same case.
                if (isNeedShare) {
                    holder.taskPic.setImageResource(R.drawable.v4_lock_icon);
                    holder.tvProgress.setVisibility(View.GONE);
                    holder.rippleBackground.startRippleAnimation();
                } else {
                    holder.taskPic.setImageResource(R.drawable.v4_task_working);
                    holder.tips.setText("进行中");
                    holder.tips.setTextColor(context.getResources().getColor(R.color.v4_blue));
                    holder.tips.setVisibility(View.VISIBLE);
                }
            } else {
                // A task that is not locked, scored, done or in progress is flagged in red when
                // timed out, otherwise shown with the empty-pass icon.
                if (item.isTask_timeout()) {
                    holder.taskPic.setImageResource(R.drawable.v4_task_warn);
                    holder.tips.setText("任务已超时");
                    holder.tips.setTextColor(context.getResources().getColor(R.color.v4_red));
                    holder.tips.setVisibility(View.VISIBLE);
                } else {
                    holder.taskPic.setImageResource(R.drawable.v4_task_pass_empty);
                    holder.tips.setVisibility(View.GONE);
                }
            }
        }

        // A new listener is attached on every bind so a recycled row always acts on the item it
        // now shows.
        holder.picLayout.setOnClickListener(new TaskOnClickListener(item));

        if (holder.way != null) {
            // The last task hides its connector view; INVISIBLE rather than GONE keeps the row's
            // space.
            if (item.isLast()) {
                holder.way.setVisibility(View.INVISIBLE);
            } else {
                holder.way.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The type follows the item's own position field, not the adapter position: 0 gives
        // TYPE_FIRST, even values such as 4 give TYPE_ODD, and odd values such as 3 give TYPE_EVE.
        V4Task item = mItems.get(position);
        if (item.getPosition() == 0) {
            return TYPE_FIRST;
        } else if (item.getPosition() % 2 == 0) {
            return TYPE_ODD;
        } else {
            return TYPE_EVE;
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Replaces the backing list reference along with the current task and share flag, then asks
     * the base adapter to redraw.
     */
    public void notifyDataSetChanged(List<V4Task> mItems, V4Task currTask, boolean isNeedShare) {
        this.mItems = mItems;
        this.currTask = currTask;
        this.isNeedShare = isNeedShare;
        super.notifyDataSetChanged();
    }

    /**
     * Keeps the item bound during getView, while isNeedShare and currTask are read at click time,
     * so they reflect the latest notifyDataSetChanged.
     */
    private class TaskOnClickListener implements View.OnClickListener {
        private V4Task item;

        public TaskOnClickListener(V4Task item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // A locked task is fetched through the host when it can be unlocked; otherwise a toast
            // asks the user to finish the earlier tasks first.
            if (item.isTask_is_locked()) {
                if (item.isTask_can_be_unlocked()) {
                    if (v4TaskMapActivity != null) {
                        v4TaskMapActivity.fetchTask(item);
                    } else {
                        v4TaskMapFragment.fetchTask(item);
                    }
                } else {
                    Util.toastMessage(context, "请先完成前面的任务");
                }
            } else {
                // Share mode intercepts taps on an in-progress task with the fragment's share
                // dialog; every other unlocked task is opened.
                if (isNeedShare && String.valueOf(TaskState.DOING).equals(item.getTask_status())) {
                    v4TaskMapFragment.showShareDialog();
                } else {
                    // The tapped item is changed in place with the current task's class id and
                    // career, so the host receives them on the same object.
                    item.setClass_id(currTask.getClass_id());
                    item.setCareer(currTask.getCareer());
                    if (v4TaskMapActivity != null) {
                        v4TaskMapActivity.jumpToIndex(item);
                    } else {
                        v4TaskMapFragment.jumpToCourse(item);
                    }
                }
            }

        }
    }

    /**
     * Cached child views for one row; stageName is set only for the first-row layout.
     */
    private static class Holder {
        TextView stageName;
        View way;
        ImageView taskPic;
        RippleBackground rippleBackground;
        TextView taskName;
        TextView tvProgress;
        TextView tvScore;
        TextView tips;
        View picLayout;
    }

}
