/*
 * Plays a card flip between two views, each backed by an Overlay: one side turns edge-on around
 * the Y axis from 0 to 90 degrees, and then the other turns in from -90 to 0. flip picks which
 * side goes first from the front overlay's enabled flag and hands the pair to flipInOrder, which
 * builds both animators and an AnimatorSet. Listeners on the animators switch each overlay on or
 * off and add or remove its content in the view's parent, passing the shared overlay map through.
 */
package com.quavomex.lacateespaiculturalfigueres.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.quavomex.lacateespaiculturalfigueres.overlays.Overlay;

import java.util.LinkedHashMap;

public class FlipClass {

    /**
     * Kept from the latest flip so a flip started mid-animation can cancel them.
     */
    private AnimatorSet animatorSet;
    private ObjectAnimator animation1;
    private ObjectAnimator animation2;
    /**
     * Milliseconds per half-turn, so a full flip lasts 800.
     */
    int flipTime = 400;

    public FlipClass(){}

    public void flip(View frontView, View backView, Overlay frontOverlay, Overlay backOverlay, LinkedHashMap<Integer, Overlay> overlayHashMap) {

        if (animatorSet != null && animatorSet.isRunning()){
            animation1.cancel();
            animation2.cancel();
        }

        // When the front overlay is disabled the roles are swapped, so the back view is passed as
        // the side turning away.
        if (frontOverlay.getIsEnabled())
            flipInOrder(frontView, backView, frontOverlay, backOverlay, overlayHashMap);
        else
            flipInOrder(backView, frontView, backOverlay, frontOverlay, overlayHashMap);

    }

    public void flipInOrder(View frontView, View backView, Overlay frontOverlay, Overlay backOverlay, LinkedHashMap<Integer, Overlay> overlayHashMap){

        // Ending one side at 90 and starting the other at -90 means the listeners change content
        // while a side is edge-on.
        animation1 = ObjectAnimator.ofFloat(frontView,"rotationY",0f,90f);
        animation2 = ObjectAnimator.ofFloat(backView,"rotationY",-90f,0f);

        animation1.setDuration(flipTime);
        animation1.setInterpolator(new LinearInterpolator());
        animation2.setDuration(flipTime);
        animation2.setInterpolator(new LinearInterpolator());

        animatorSet = new AnimatorSet();

        // Both halves run one after the other; with a disabled front overlay the incoming half
        // plays first.
        if (frontOverlay.getIsEnabled())
            animatorSet.playSequentially(animation1,animation2);
        else
            animatorSet.playSequentially(animation2, animation1);


        animation1.addListener(new Animator.AnimatorListener() {
            // Stays true when the overlay was already enabled at start; the listener then disables
            // it and removes its content at the end instead of showing it.
            boolean turnInvisible = true;
            @Override
            public void onAnimationStart(Animator animation) {
                if(!frontOverlay.getIsEnabled()){
                    frontOverlay.setIsEnabled(true, overlayHashMap);
                    frontOverlay.setContentInView((ViewGroup) frontView.getParent(), true, overlayHashMap);
                    turnInvisible = false;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(turnInvisible) {
                    frontOverlay.setIsEnabled(false, overlayHashMap);
                    frontOverlay.removeContentFromView((ViewGroup) frontView.getParent(), true, overlayHashMap);
                }
                else {
                    frontOverlay.setIsEnabled(true, overlayHashMap);
                    frontOverlay.setContentInView((ViewGroup) frontView.getParent(), true, overlayHashMap);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if(turnInvisible) {
                    // Replaces the fields with fresh animators for the same views, so the
                    // cancelled ones are no longer referenced.
                    animation1 = ObjectAnimator.ofFloat(frontView,"rotationY",0f,90f);
                    animation2 = ObjectAnimator.ofFloat(backView,"rotationY",-90f,0f);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });

        animation2.addListener(new Animator.AnimatorListener() {
            boolean turnInvisible = true;

            @Override
            public void onAnimationStart(Animator animation) {
                if(!backOverlay.getIsEnabled()){
                    backOverlay.setIsEnabled(true, overlayHashMap);
                    backOverlay.setContentInView((ViewGroup) backView.getParent(), true, overlayHashMap);
                    turnInvisible = false;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(turnInvisible) {
                    animation1 = ObjectAnimator.ofFloat(frontView,"rotationY",0f,90f);
                    animation2 = ObjectAnimator.ofFloat(backView,"rotationY",-90f,0f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // On cancel, an overlay that was already enabled when this half began is disabled
                // and its content removed, while one enabled by onAnimationStart stays shown.
                if(turnInvisible) {
                    backOverlay.setIsEnabled(false, overlayHashMap);
                    backOverlay.removeContentFromView((ViewGroup) backView.getParent(), true, overlayHashMap);
                }
                else {
                    backOverlay.setIsEnabled(true, overlayHashMap);
                    backOverlay.setContentInView((ViewGroup) backView.getParent(), true, overlayHashMap);
                }

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        animatorSet.start();

    }

}
