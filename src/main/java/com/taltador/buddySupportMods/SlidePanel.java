/*
 * Slides a panel vertically through its translation, where 0 means shown and the panel's height
 * means hidden. It installs itself as the panel's touch listener, so a drag moves the panel
 * directly and a release animates it to one end. One ValueAnimator drives show, hide and release,
 * and its callbacks set visibility. An optional SlideListener receives progress as a percentage
 * and each visibility change. show() animates from hiddenY, which is 0 until a touch-down or a
 * deferred hide sets it from the height.
 */
package com.taltador.buddySupportMods;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

public final class SlidePanel implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, View.OnTouchListener {
    private float density;
    private float hiddenY;
    private float lastRawY;
    public SlideListener listener;
    private boolean hidePending;
    private ValueAnimator animator;
    private int duration = 300;
    private boolean canSlide = true;
    private float threshold, startTranslationY, touchStartY, targetY;
    private View panel;

    public SlidePanel(View panel) {
        this.panel = panel;
        density = panel.getResources().getDisplayMetrics().density;
        // Touches that start more than 300 dp below the panel top do not drag it; with density 2.0
        // the limit is 600 px.
        threshold = 300.0f * density;
        panel.setOnTouchListener(this);
        panel.setPivotY(0f);
        animator = ValueAnimator.ofFloat();
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(this);
        animator.addListener(this);

        panel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A hide requested before layout, while the height was still 0, is replayed here
                // once the height is known. The listener removes itself after the first layout
                // either way.
                if (hidePending) {
                    hiddenY = panel.getHeight();
                    hideImmediately();
                }
                //noinspection deprecation
                panel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public void show() {
        targetY = 0;
        animator.setFloatValues(hiddenY, targetY);
        animator.start();
    }

    public void hide() {
        targetY = panel.getHeight();
        animator.setFloatValues(panel.getTranslationY(), targetY);
        animator.start();
    }

    public void hideImmediately() {
        if (panel.getHeight() > 0) {
            panel.setTranslationY(hiddenY);
            panel.setVisibility(View.GONE);
            notifyVisibility(View.GONE);
        } else {
            hidePending = true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float top = event.getRawY() - panel.getTop();

        // While an animation runs, the touch is not consumed, so a new drag cannot fight the
        // animator.
        if (animator == null || !animator.isRunning()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    hiddenY = panel.getHeight();
                    touchStartY = event.getRawY();
                    startTranslationY = panel.getTranslationY();
                    if (threshold < top) {
                        canSlide = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float fromTransY = panel.getTranslationY();
                    // lastRawY holds the largest raw Y seen during the drag, so moveUp means the
                    // finger ended above its lowest point.
                    boolean moveUp = lastRawY > event.getRawY();
                    // Hides only when the panel is past a fifth of its height and the last move
                    // was not upward. With height 500 the bound is 100, so a release at
                    // translation 150 hides and one at 80 snaps back. The division is integer, so
                    // height 502 also gives 100.
                    if (panel.getTranslationY() > (panel.getHeight() / 5) && !moveUp) {
                        targetY = panel.getHeight();
                    } else {
                        targetY = 0;
                    }

                    animator.setFloatValues(fromTransY, targetY);
                    animator.start();

                    canSlide = true;
                    lastRawY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The new translation is the start translation plus the finger's travel.
                    // Starting from 0, a touch moving from 400 to 520 gives 120, which on a 600 px
                    // panel reports 20 percent.
                    float newTransY = event.getRawY() - touchStartY + startTranslationY;
                    float progress = (100f * newTransY) / panel.getHeight();
                    // Only positive values are applied, so the panel never rises above its shown
                    // position.
                    if (newTransY > 0 && canSlide) {
                        notifyProgress(progress);
                        panel.setTranslationY(newTransY);

                    }
                    if (event.getRawY() > lastRawY) {
                        lastRawY = event.getRawY();
                    }
                    break;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float newTrans = (float) animation.getAnimatedValue();
        panel.setTranslationY(newTrans);
        notifyProgress((panel.getY() - panel.getTop()) * 100f / hiddenY);
    }


    private void notifyProgress(float progress) {
        if (listener != null) {
            listener.notifyProgress(progress);
        }
    }

    private void notifyVisibility(int visibility) {
        if (listener != null) {
            listener.notifyVisibility(visibility);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Every run makes the panel visible, hide runs included, because a GONE panel would not be
        // drawn while it slides.
        panel.setVisibility(View.VISIBLE);
        notifyVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A positive target means a hide, so GONE is set only when a hide finishes; a show leaves
        // the panel visible.
        if (targetY > 0) {
            panel.setVisibility(View.GONE);
            notifyVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationRepeat(Animator animation) {}

    public interface SlideListener {
        void notifyProgress(float progress);

        void notifyVisibility(int visibility);
    }
}
