/*
 * Shrinks the activity's content view to the part of the window the soft keyboard leaves visible.
 * The constructor takes the first child of the content frame and registers a global-layout
 * listener on it. On each layout pass the visible height is compared with the last one seen. When
 * it changes, the child's layout height is set and a new layout is requested. Call assistActivity
 * only after setContentView; otherwise getChildAt(0) returns null and the constructor throws.
 */
package com.pritario.h5game.webview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    public static void assistActivity (Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;
    /**
     * Last visible height acted on. It starts at 0, so the first layout pass always sets a height.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);

        this.mChildOfContent = content.getChildAt(0);

        // 监听布局变化以感知软键盘显示/隐藏
        this.mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });

        // The child of a FrameLayout carries FrameLayout.LayoutParams, so this cast holds, and
        // changing height on this object resizes the child.
        this.frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            // 计算键盘高度
            if (mChildOfContent.getRootView().getHeight() - usableHeightNow > (mChildOfContent.getRootView().getHeight() / 4)) {
                // 键盘显示，计算内容区域应该有的高度
                int keyboardHeight = mChildOfContent.getRootView().getHeight() - usableHeightNow;
                // 内容区域应该高度 = 原始高度 - 键盘高度
                frameLayoutParams.height = mChildOfContent.getRootView().getHeight() - keyboardHeight;
            } else {
                // 键盘隐藏
                frameLayoutParams.height = mChildOfContent.getRootView().getHeight();
            }
            
            // Writing the height alone does not resize the view; requestLayout makes the new value
            // take effect.
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        // The visible display frame excludes window areas covered by system UI such as the soft
        // keyboard, so its height shrinks while the keyboard is up.
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

}
