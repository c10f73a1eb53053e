/*
 * Shows a list of careers as a horizontal strip inside a full-width drop-down popup. The
 * constructor inflates the layout, wires the list and the tap-to-close areas in initView, then
 * wraps the view in a PopupWindow, and showAsDropDown displays it under an anchor. Picking an item
 * passes its position to the listener's onChoose and closes the popup. Each close then reaches
 * onDismiss through the popup's dismiss listener, once showAsDropDown has set it.
 */
package com.bridalia.app.v4.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.bridalia.app.R;
import com.bridalia.app.v4.adapter.V4SquareCourseAdapter;
import com.bridalia.app.v4.entity.V41Career;

import java.util.List;

public class DropCourseDialog {

    private Context mContext;

    private List<V41Career> mDatas;

    private OnChooseListener onChooseLisenter;

    private PopupWindow popupWindow;

    private RecyclerView recyclerView;

    private V4SquareCourseAdapter v4SquareCourseAdapter;


    /**
     * Replaces the list with a new adapter over the given data, re-attaching the same click
     * behaviour, and returns this so calls can be chained.
     */
    public DropCourseDialog setData(List<V41Career> mDatas) {
        this.mDatas = mDatas;
        v4SquareCourseAdapter = new V4SquareCourseAdapter(mContext, mDatas);
        v4SquareCourseAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (null != onChooseLisenter) onChooseLisenter.onChoose(i);
                dismiss();
            }
        });
        recyclerView.setAdapter(v4SquareCourseAdapter);
        return this;
    }

    public interface OnChooseListener {
        void onChoose(int position);

        void onDismiss();
    }

    public DropCourseDialog(Context mContext, List<V41Career> mDatas, OnChooseListener onChooseLisenter) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.onChooseLisenter = onChooseLisenter;

        // Inflated with a null parent, so the popup's own width and height set below define its
        // size.
        View v = LayoutInflater.from(mContext).inflate(R.layout.drop_dialog_course, null);
        initView(v);
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    public void showAsDropDown(View v) {
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Relays each close to the listener, so the listener given to the constructor must
                // be non-null by the time the popup closes.
                onChooseLisenter.onDismiss();
            }
        });
        // Focus, outside touch and background are set after showing, so update() is needed to
        // apply them to the popup already on screen.
        popupWindow.showAsDropDown(v, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();

    }

    private void initView(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.rc_square_course_list);

        // Taps on the container or on the spacer area close the popup.
        v.findViewById(R.id.linear_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        v.findViewById(R.id.space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        v4SquareCourseAdapter = new V4SquareCourseAdapter(mContext, mDatas);
        recyclerView.setAdapter(v4SquareCourseAdapter);

        v4SquareCourseAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (null != onChooseLisenter) onChooseLisenter.onChoose(i);
                dismiss();
            }
        });
    }

    /**
     * Closes through the popup, which triggers the dismiss listener if showAsDropDown has set one.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }
}
