package com.renlarel.webapp.plugins.face.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/** 居中弹出的对话框: a click on one of the listened views dismisses it and tells the listener. */
public class CenterDialog extends Dialog implements View.OnClickListener {
    private OnCenterItemClickListener mListener;

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(CenterDialog dialog, View view);
    }

    public CenterDialog(Context context, int layoutResID, int[] listenedItems) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResID);
        for (int id : listenedItems) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        mListener.OnCenterItemClick(this, view);
    }
}
