/*
 * Shows short custom toasts whose background and icon are picked by a ToastType. The constructor
 * inflates one toast_layout view and wraps it in one Toast. Each showToast call restyles and
 * refills that same view and shows that same Toast, so a later call overwrites the look and text
 * of an earlier one. dismiss cancels that shared Toast.
 */
package com.beltatix.wheelen;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ToastMessage {
    Context context;
    Activity activity;
    View toastView;
    Toast toast;

    public ToastMessage(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        LayoutInflater inflater = this.activity.getLayoutInflater();
        // The parent is looked up by id in the activity's current layout; when it is absent, null
        // is passed and the inflated layout's own root becomes the toast view.
        toastView = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) this.activity.findViewById(R.id.toast_layout_root));
        toast = new Toast(this.context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
    }

    /**
     * Hides the shared toast if it is showing; the next showToast can show it again.
     */
    void dismiss() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Sets the background and icon for the given type first, then the text, then shows the toast.
     */
    void showToast(String text, ToastType type) {
        ImageView image = toastView.findViewById(R.id.image);
        // Only used to hand each case's icon to the ImageView; its initial 0 is never applied.
        int drawableId = 0;
        switch (type) {
            case OK:
                toastView.setBackgroundResource(R.drawable.toastbg_correct);
                drawableId = R.drawable.correct1;
                image.setImageResource(drawableId);
                break;
            case WRONG:
                toastView.setBackgroundResource(R.drawable.toastbg_wrong);
                drawableId = R.drawable.wrong1;
                image.setImageResource(drawableId);
                break;
            case NEXT:
                toastView.setBackgroundResource(R.drawable.toastbg_next);
                drawableId = R.drawable.next1;
                image.setImageResource(drawableId);
                break;
            case EXTRA:
                toastView.setBackgroundResource(R.drawable.toastbg_retry);
                drawableId = R.drawable.retry1;
                image.setImageResource(drawableId);
                break;
            case BANKRUPT:
                toastView.setBackgroundResource(R.drawable.toastbg_bankrupt);
                drawableId = R.drawable.blackcat1;
                image.setImageResource(drawableId);
                break;
            case NOTIFY:
                toastView.setBackgroundResource(R.drawable.toastbg_notify);
                drawableId = R.drawable.notify1;
                image.setImageResource(drawableId);
                break;
            // Every ToastType constant has its own case, so this branch changes nothing and the
            // previous background and icon would stay.
            default:
                break;
        }

        TextView toastTextView = toastView.findViewById(R.id.text);
        toastTextView.setText(text);

        // The same Toast instance is shown on every call, carrying whatever styling was just
        // applied.
        toast.show();
    }

    /**
     * Each constant maps to one background and icon pair in showToast.
     */
    enum ToastType {
        OK,
        WRONG,
        NEXT,
        EXTRA,
        BANKRUPT,
        NOTIFY
    }
}
