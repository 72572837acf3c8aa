/*
 * Builds one on-screen button overlay and wires its click behaviour according to its ButtonAction:
 * video and audio controls, scrolling the article pager, opening an embedded web page, sending
 * email, flipping two target views, and toggle or radio-style switching of target overlays.
 * Targets come from the shared overlays map, looked up by the plain id first and by id plus
 * Constants.SHIFT_VALUE when the plain id is absent. Showing and hiding a target goes through
 * turnButtonOn and turnButtonOff, which fade the target's view and change its enabled flag at the
 * start of the fade in or the end of the fade out. returnView must create the view, and the view
 * must sit inside its parent before addFunctionality runs, because the handlers and the flip setup
 * reach targets through the button's parent. The fields round-trip through a Parcel in a fixed
 * order.
 */
package com.quavomex.lacateespaiculturalfigueres.overlays;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quavomex.lacateespaiculturalfigueres.Constants;
import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.activities.InterpreterActivity;
import com.quavomex.lacateespaiculturalfigueres.auxclasses.MyWebFragment;
import com.quavomex.lacateespaiculturalfigueres.auxclasses.NewScrollToArticle;
import com.quavomex.lacateespaiculturalfigueres.customviews.AudioView;
import com.quavomex.lacateespaiculturalfigueres.customviews.MyGroupView;
import com.quavomex.lacateespaiculturalfigueres.customviews.MyVideoView;
import com.quavomex.lacateespaiculturalfigueres.listener.DoubleClick;
import com.quavomex.lacateespaiculturalfigueres.listener.DoubleClickListener;
import com.quavomex.lacateespaiculturalfigueres.utils.FlipClass;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class ButtonOverlay extends Overlay{

    /**
     * Ids of the overlays or views this button acts on. Position matters: flip uses index 0 as the
     * front face and index 1 as the back face, link-app uses index 0 as a 1-based article id and
     * index 1 as an anchor, and radio-on turns on index 0 and turns off every later index.
     */
    public ArrayList<Integer> target_ids = new ArrayList<>();
    /**
     * Text targets read at index 0: a URL-encoded web link for link-web, or the recipient address
     * for link-mail.
     */
    public ArrayList<String> string_targets = new ArrayList<>();
    /**
     * Decides both the view type that returnView builds and the listener that addFunctionality
     * installs.
     */
    public ButtonAction buttonAction;
    public boolean initEnabled;
    /**
     * Passed to NewScrollToArticle by the link-app and link-page handlers.
     */
    public boolean animated;
    /**
     * Extra radio button ids that the all-off button fades out, each with its shifted twin when
     * that view is present. A null value skips that loop.
     */
    public ArrayList<Integer> allOffCorrespondingRadioOffId;

    /**
     * Appends without checking for duplicates. The handlers read this list by index, so the order
     * of calls sets each target's role.
     */
    public void addTargetId(int targetId){
        target_ids.add(targetId);
    }
    public void addStringTargetId(String targetildString){
        string_targets.add(targetildString);
    }


    /**
     * Only syncs visibility with isEnabled. INVISIBLE keeps the button's layout space, so its
     * neighbours do not move. A view with this id must already exist under view.
     */
    public  void setContentInView(final ViewGroup view, boolean animate, LinkedHashMap<Integer, Overlay> overlays) {
        View doneButton = view.findViewById(id);
        if(isEnabled){
            doneButton.setVisibility(View.VISIBLE);
        } else {
            doneButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Only flip buttons do more than the superclass here. When enabled, both faces get rotationY
     * reset to 0 so a face left turned by an earlier flip lies flat again, and the button becomes
     * visible and clickable. When disabled, it stops taking clicks and is hidden.
     */
    public void activateView(ViewGroup view, boolean animate, LinkedHashMap<Integer, Overlay> overlays) {
        super.activateView(view, animate, overlays);
        if(buttonAction.equals(ButtonAction.ButtonActionFlip)){
            View flipButton = view.findViewById(id);
            if(isEnabled){
                // Each face id resolves separately. For example, with target_ids [12, 13] and a
                // map that holds 12 but not 13, the faces are 12 and 13 + SHIFT_VALUE.
                int targetTop = overlays.containsKey(target_ids.get(0)) ? target_ids.get(0): target_ids.get(0) + Constants.SHIFT_VALUE;
                int targetBottom = overlays.containsKey(target_ids.get(1)) ? target_ids.get(1): target_ids.get(1) + Constants.SHIFT_VALUE;
                view.findViewById(targetTop).setRotationY(0);
                view.findViewById(targetBottom).setRotationY(0);
                flipButton.setVisibility(View.VISIBLE);
                flipButton.setClickable(true);
            } else {
                flipButton.setClickable(false);
                flipButton.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Hides the view only. The enabled flag and the layout are left unchanged.
     */
    public void removeContentFromView(ViewGroup view, boolean animate, LinkedHashMap<Integer, Overlay> overlays) {
        View buttonView = view.findViewById(id);
        buttonView.setVisibility(View.INVISIBLE);

    }

    /**
     * Play and pause video get an ImageView and every other action gets a bare View. Every branch
     * reassigns view and sets this overlay's id on it, so findViewById calls elsewhere can reach
     * it.
     */
    @Override
    public View returnView(Context context) {
        View view = new View(context);
        switch (buttonAction) {
            case ButtonActionPlayVideo:
                ImageView playButton = new ImageView(context);
                playButton.setId(id);
                view = playButton;
                break;
            case ButtonActionPauseVideo:
                ImageView pauseButton = new ImageView(context);
                pauseButton.setId(id);
                view = pauseButton;
                break;
            case ButtonActionStopVideo:
                View stopButton = new View(context);
                stopButton.setId(id);
                view = stopButton;
                break;
            case ButtonActionLinkApp:
                View linkButtonApp = new View(context);
                linkButtonApp.setId(id);
                view = linkButtonApp;
                break;
            case ButtonActionLinkPage:
                View linkButtonPage = new View(context);
                linkButtonPage.setId(id);
                view = linkButtonPage;
                break;
            case ButtonActionLinkWeb:
                View linkButtonWeb = new View(context);
                linkButtonWeb.setId(id);
                view = linkButtonWeb;
                break;
            case ButtonActionLinkMail:
                View linkButtonMail = new View(context);
                linkButtonMail.setId(id);
                view = linkButtonMail;
                break;
            case ButtonActionFlip:
                View buttonFlip = new View(context);
                buttonFlip.setId(id);
                view = buttonFlip;
                break;
            case ButtonActionToggle:
                View buttonToggle = new View(context);
                buttonToggle.setId(id);
                view = buttonToggle;
                break;
            case ButtonActionRadioOn:
                View radioButtonOn = new View(context);
                radioButtonOn.setId(id);
                view = radioButtonOn;
                break;
            case ButtonActionRadioOff:
                View radioButtonOff = new View(context);
                radioButtonOff.setId(id);
                view = radioButtonOff;
                break;
            case ButtonActionRadioAllOff:
                View radioButtonAllOff = new View(context);
                radioButtonAllOff.setId(id);
                view = radioButtonAllOff;
                break;
            default:
                View button = new View(context);
                button.setId(id);
                view = button;
                break;
        }

        // Bounds are truncated to ints. For example, x = 10.7 and w = 20.5 give left 10 and right
        // (int) 31.2 = 31.
        view.layout((int) x, (int) y, (int) (x + w), (int) (y + h));
        return view;
    }



    /**
     * Stops a flip button that is already enabled from resetting its faces when it is enabled
     * again. It is cleared when the button is disabled and when addFunctionality sets up an
     * enabled flip.
     */
    boolean alreadyOpened;
    boolean firstFlip;

    /**
     * The first enable of a flip button shows face 0 and hides face 1. Later enables skip this
     * until a disable clears alreadyOpened. Other actions only reach the superclass.
     */
    public void setIsEnabled(boolean isEnabled, LinkedHashMap<Integer, Overlay> overlays) {
        switch (buttonAction){
            case ButtonActionFlip:
                if(isEnabled){
                    if(!(alreadyOpened)){
                        int target1_id = overlays.containsKey(target_ids.get(0)) ? target_ids.get(0): target_ids.get(0) + Constants.SHIFT_VALUE;
                        int target2_id = overlays.containsKey(target_ids.get(1)) ? target_ids.get(1): target_ids.get(1) + Constants.SHIFT_VALUE;

                        Overlay activatedView = overlays.get(target1_id);
                        Overlay hiddenView = overlays.get(target2_id);

                        activatedView.setIsEnabled(true, overlays);

                        hiddenView.setIsEnabled(false, overlays);

                        alreadyOpened = true;
                    }
                } else {
                    alreadyOpened = false;
                }
                break;
        }
        // Runs for every action, after the flip targets have changed, so the faces are settled
        // before this button's own state.
        super.setIsEnabled(isEnabled, overlays);
    }

    /**
     * Installs one listener per action. Most use DoubleClick, where a single tap performs the
     * action and a double tap calls Overlay.displayTopBar. Play video and the three audio actions
     * use a plain click listener instead.
     */
    public void addFunctionality(final View button, final LinkedHashMap<Integer, Overlay> overlays) {
        switch (buttonAction) {
            case ButtonActionPlayVideo:
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
//						DISPLAY VIDEO AND LAUNCH:
                        MyVideoView videoView = (MyVideoView) ((FrameLayout) v.getParent())
                                .findViewById(target_ids.get(0)+Constants.SHIFT_VALUE);
                        // The companion overlay at id + SHIFT_VALUE is cast to ImageOverlay and
                        // faded out when playback starts. If the video is already playing, a tap
                        // does nothing.
                        ImageOverlay otherButton = (ImageOverlay) overlays.get(id+Constants.SHIFT_VALUE);

                        if(!(videoView.videoView.isPlaying())){
                            videoView.start();
                            turnButtonOff(otherButton, (ViewGroup)v.getParent(), overlays);
                        }

                    }

                });
                break;
            case ButtonActionPauseVideo:
                button.setOnClickListener(new DoubleClick(new DoubleClickListener() {

                    @Override
                    public void onSingleClick(View v) {

                        // The video view is found at target_ids[0] + SHIFT_VALUE inside the
                        // button's FrameLayout parent.
                        MyVideoView videoView = (MyVideoView) ((FrameLayout) v.getParent())
                                .findViewById(target_ids.get(0)+Constants.SHIFT_VALUE);

                        videoView.pause();


                    }

                    @Override
                    public void onDoubleClick(View v) {
                        Overlay.displayTopBar(v.getContext());

                    }

                }));
                break;
            case ButtonActionStopVideo:
                button.setOnClickListener(new DoubleClick(new DoubleClickListener() {

                    @Override
                    public void onSingleClick(View v) {


                        // Brings back the companion overlay that play hid, then stops the video,
                        // so the play control is visible again after a stop.
                        Overlay otherButton = overlays.get(id+Constants.SHIFT_VALUE);
                        turnButtonOn(otherButton, (ViewGroup)v.getParent(), overlays);
//						STOPS THE VIDEO
                        MyVideoView videoView = (MyVideoView) ((FrameLayout) v.getParent())
                                .findViewById(target_ids.get(0)+Constants.SHIFT_VALUE);

                        videoView.stop();
                    }

                    @Override
                    public void onDoubleClick(View v) {
                        Overlay.displayTopBar(v.getContext());

                    }

                }));
                break;
            case ButtonActionLinkApp:
                button.setOnClickListener(new DoubleClick(new DoubleClickListener() {

                    @Override
                    public void onSingleClick(View v) {

                        // The button's context must be the InterpreterActivity, which owns the
                        // pager and the article fragments.
                        ViewPager mPager = ((InterpreterActivity)button.getContext()).mPager;
                        int initialArticleId = target_ids.get(0);
                        // When target_ids[0] is -1, index 1 is never read, so a one-element list
                        // is allowed. For example, [3, 7] with 4 fragments scrolls to pager index
                        // 2 at anchor 7.
                        int toAnchorId = target_ids.get(0) == -1 ? 0: target_ids.get(1);
                        // Only article ids 1..articleFragments.size() scroll. With 4 fragments,
                        // ids 1 to 4 are accepted and 0 or 5 do nothing. Article id n is pager
                        // index n-1.
                        if(initialArticleId>0 && initialArticleId<(((InterpreterActivity) button.getContext()).articleFragments.size()+1)){
                            new NewScrollToArticle(mPager.getCurrentItem(), initialArticleId - 1, 0, toAnchorId, animated)
                                    .execute(mPager);

                        }
                    }

                    @Override
                    public void onDoubleClick(View v) {
                        Overlay.displayTopBar(v.getContext());
                    }

                }));
                break;
            case ButtonActionLinkPage:
                button.setOnClickListener(new DoubleClick(new DoubleClickListener() {

                    @Override
                    public void onSingleClick(View v) {
                        // Scrolls within the current page: the start and destination are both the
                        // current item, and target_ids[0] is the anchor.
                        ViewPager mPager = ((InterpreterActivity)button.getContext()).mPager;
                        int finalIdLink = mPager.getCurrentItem();
                        int finalAnchor = target_ids.get(0);
                        new NewScrollToArticle(mPager.getCurrentItem(), finalIdLink, 0, finalAnchor, animated).execute(mPager);
                    }

                    @Override
                    public void onDoubleClick(View v) {
                        Overlay.displayTopBar(v.getContext());

                    }

                }));
                break;
            case ButtonActionLinkWeb:
                button.setOnClickListener(new DoubleClick(new DoubleClickListener() {

                    @Override
                    public void onSingleClick(View v) {
                        // The current fragment's root must have a FrameLayout as its second child.
                        // The web view is added only while that frame is empty, so repeated taps
                        // never stack pages.
                        ViewGroup view =  (ViewGroup) getCurrentFragment(button.getContext()).getView();
                        FrameLayout parentLayout = (FrameLayout) view.getChildAt(1);
                        String webLink = string_targets.get(0);
                        if(parentLayout.getChildAt(0)==null){
                            MyWebFragment webFragment = new MyWebFragment();
                            LinearLayout wrapper = new LinearLayout(button.getContext());
                            // URLDecoder.decode turns escapes such as %20, and also '+', back into
                            // characters before the link is loaded.
                            LinearLayout fragment = webFragment.getWebView(wrapper, URLDecoder.decode(webLink), "", true, true, false, false);
                            parentLayout.addView(fragment, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                            fragment.setBackgroundColor(Color.WHITE);
                            webFragment.setScrollEnabled(true);
                        }

                    }

                    @Override
                    public void onDoubleClick(View v) {
                        Overlay.displayTopBar(v.getContext());

                    }

                }));
                break;
            case ButtonActionLinkMail:
                button.setOnClickListener(new DoubleClick(new DoubleClickListener() {

                    @Override
                    public void onSingleClick(View v) {

                        // Builds a send intent typed message/rfc822 with string_targets[0] as the
                        // only recipient and an empty subject and body, then shows a chooser. If
                        // no activity can take it, a short toast with the email_failed string is
                        // shown.
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.setType("message/rfc822");
                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{string_targets.get(0)});
                        email.putExtra(Intent.EXTRA_SUBJECT, "");
                        email.putExtra(Intent.EXTRA_TEXT, "");
                        try {
                            v.getContext().startActivity(Intent.createChooser(email, "Send mail..."));
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(v.getContext(), v.getResources().getString(R.string.email_failed), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onDoubleClick(View v) {
                        Overlay.displayTopBar(v.getContext());
                    }

                }));
                break;
            case ButtonActionFlip:
                ((ViewGroup)button.getParent()).postInvalidate();
                // Face ids and overlays are resolved once, when the listener is wired, and
                // captured as finals. Later changes to the map's keys do not change which faces a
                // tap flips.
                final int target1_id = overlays.containsKey(target_ids.get(0)) ? target_ids.get(0): target_ids.get(0) + Constants.SHIFT_VALUE;
                final int target2_id = overlays.containsKey(target_ids.get(1)) ? target_ids.get(1): target_ids.get(1) + Constants.SHIFT_VALUE;


                final Overlay aOverlay = overlays.get(target1_id);
                final Overlay bOverlay = overlays.get(target2_id);
                // An enabled flip starts with face 0 shown and face 1 hidden. alreadyOpened is
                // cleared so a later enable can set the faces up again.
                if(isEnabled){
                    alreadyOpened = false;
                    aOverlay.setIsEnabled(true, overlays);
                    bOverlay.setIsEnabled(false, overlays);

                }

                button.setOnClickListener(new DoubleClick(new DoubleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Both faces are looked up under the button's parent, and FlipClass
                        // receives the views along with their overlays.
                        View target1 = ((ViewGroup)v.getParent()).findViewById(target1_id);
                        View target2 = ((ViewGroup)v.getParent()).findViewById(target2_id);
                        new FlipClass().flip(target1, target2, aOverlay, bOverlay, overlays);

                    }
                    @Override
                    public void onDoubleClick(View v) {
                        Overlay.displayTopBar(v.getContext());
                    }
                }));
                break;
            case ButtonActionToggle:
                button.setOnClickListener(new DoubleClick(new DoubleClickListener() {

                    @Override
                    public void onSingleClick(View v) {
                        // Resolves the target by its plain id, or by its shifted id when the plain
                        // id maps to nothing, then fades it out if enabled or in if not. Because
                        // turnButtonOff clears the flag only when its fade ends, the target reads
                        // as enabled until then.
                        FrameLayout parentView = (FrameLayout) v.getParent();
                        Overlay toggleView = overlays.get(target_ids.get(0)) == null ? overlays.get(target_ids.get(0)+Constants.SHIFT_VALUE): overlays.get(target_ids.get(0));
                        if(toggleView.getIsEnabled()){
                            turnButtonOff(toggleView, parentView, overlays);
                        } else {
                            turnButtonOn(toggleView, parentView, overlays);
                        }
                    }

                    @Override
                    public void onDoubleClick(View v) {
                        Overlay.displayTopBar(v.getContext());

                    }

                }));

                break;
            case ButtonActionRadioOn:
                button.setOnClickListener(new DoubleClick(new DoubleClickListener() {

                    @Override
                    public void onSingleClick(View v) {
                        // The first target is faded in and every other target is faded out. For
                        // example, [5, 6, 7] turns 5 on and 6 and 7 off.
                        int counter = 0;
                        FrameLayout parentView = (FrameLayout) v.getParent();
                        for(int view_id: target_ids){
                            boolean turnOn = (counter==0);
                            Overlay target = overlays.get(view_id) != null ? overlays.get(view_id): overlays.get(view_id+Constants.SHIFT_VALUE);
                            openOrCloseTarget(target, parentView, turnOn, overlays);
                            counter++;
                        }
                        // The parent must be a MyGroupView. Its radioOn map pairs a button id with
                        // a target id. Each entry with a non-null target is turned on only when
                        // its key matches this button's id and off otherwise, together with the
                        // shifted twin when that view exists under the parent.
                        MyGroupView radioButtonGroup = (MyGroupView)parentView;
                        if(radioButtonGroup.radioOff !=null){
                            for(Integer buttonOnId: radioButtonGroup.radioOn.keySet()){
                                if(radioButtonGroup.radioOn.get(buttonOnId)!=null){
                                    boolean turnOn = buttonOnId == id;
                                    Overlay target = overlays.get(radioButtonGroup.radioOn.get(buttonOnId));
                                    openOrCloseTarget(target, parentView, turnOn, overlays);
                                    if(parentView.findViewById(radioButtonGroup.radioOn.get(buttonOnId)+Constants.SHIFT_VALUE)!=null){
                                        Overlay target2 = overlays.get(radioButtonGroup.radioOn.get(buttonOnId)+Constants.SHIFT_VALUE);
                                        openOrCloseTarget(target2, parentView, turnOn, overlays);
                                    }
                                }
                            }
                        }

                        // Once a radio target is on, the group's all-off button, when it has one,
                        // is faded in, along with its shifted twin view when present.
                        if(radioButtonGroup.radioAllOff !=null){
                            Overlay allOffTarget = overlays.get(radioButtonGroup.radioAllOff);
                            turnButtonOn(allOffTarget, parentView, overlays);
                            View allOffTargetView = parentView.findViewById(radioButtonGroup.radioAllOff + Constants.SHIFT_VALUE);
                            Overlay allOffTarget2 = overlays.get(radioButtonGroup.radioAllOff+Constants.SHIFT_VALUE);
                            if(allOffTargetView !=null){
                                openOrCloseTarget(allOffTarget2, parentView, true, overlays);
                            }
                        }

                    }

                    @Override
                    public void onDoubleClick(View v) {
                        Overlay.displayTopBar(v.getContext());

                    }

                }));
                break;
            case ButtonActionRadioOff:
                button.setOnClickListener(new DoubleClick(new DoubleClickListener() {

                    @Override
                    public void onSingleClick(View v) {
                        FrameLayout parentView = (FrameLayout) v.getParent();

                        // Fades out this button's target: the plain id when it maps to an overlay,
                        // otherwise the shifted id.
                        Overlay toggleView = overlays.get(target_ids.get(0)) != null ? overlays.get(target_ids.get(0)): overlays.get(target_ids.get(0)+Constants.SHIFT_VALUE);
                        turnButtonOff(toggleView, parentView, overlays);

                        turnButtonOff(ButtonOverlay.this, parentView, overlays);
                        // The button's own shifted twin is faded too, so both copies of the
                        // control disappear together.
                        Overlay radioButtonView = overlays.get(id + Constants.SHIFT_VALUE);
                        if(radioButtonView !=null){
                            turnButtonOff(radioButtonView, parentView, overlays);
                        }
                        // Uses the plain id when the map has an overlay for it, otherwise the
                        // shifted id. The fade runs only when a view with that id is present under
                        // the parent.
                        int radioButtonOriginalId = overlays.get(id) != null ? id: id + Constants.SHIFT_VALUE;
                        if(parentView.findViewById(radioButtonOriginalId)!=null){
                            Overlay radioButtonLinkView = overlays.get(radioButtonOriginalId);
                            turnButtonOff(radioButtonLinkView, parentView, overlays );
                        }

                        turnButtonOff(ButtonOverlay.this, parentView, overlays);
                        // When any listed target still reads as enabled, the group's all-off
                        // button is faded out, along with its shifted twin when the map holds one.
                        if(anyButtonOpen(parentView, target_ids, overlays )){

                            MyGroupView radioButtonGroup = (MyGroupView)parentView;
                            if(radioButtonGroup.radioAllOff !=null){
                                Overlay radioAllOffView = overlays.get(radioButtonGroup.radioAllOff);
                                turnButtonOff(radioAllOffView, parentView, overlays);
                                if(overlays.get(radioButtonGroup.radioAllOff+Constants.SHIFT_VALUE)!=null){
                                    Overlay radioAllOffLinkView = overlays.get(radioButtonGroup.radioAllOff+Constants.SHIFT_VALUE);
                                    turnButtonOff(radioAllOffLinkView, parentView, overlays);
                                }
                            }
                        }
                    }

                    @Override
                    public void onDoubleClick(View v) {
                        Overlay.displayTopBar(v.getContext());

                    }

                }));
                break;
            case ButtonActionRadioAllOff:
                button.setOnClickListener(new DoubleClick(new DoubleClickListener() {

                    @Override
                    public void onSingleClick(View v) {
                        // Fades out every target, then every id in the group's radioOff list, then
                        // allOffCorrespondingRadioOffId, then this button and its twin. Each
                        // shifted twin is faded only when its view exists. The target lookup here
                        // uses containsKey, so a key that maps to null is still chosen over its
                        // shifted id.
                        FrameLayout parentView = (FrameLayout) v.getParent();
                        for(int view_id: target_ids){
                            Overlay target = overlays.containsKey(view_id) ? overlays.get(view_id): overlays.get(view_id+Constants.SHIFT_VALUE);
                            turnButtonOff(target, parentView, overlays);
                        }
                        MyGroupView radioButtonGroup = (MyGroupView)parentView;
                        if(radioButtonGroup.radioOff !=null){
                            for(int radioButton: radioButtonGroup.radioOff){
                                Overlay radioButtonView = overlays.get(radioButton);
                                turnButtonOff(radioButtonView, parentView, overlays);
                                int originalRadioButtonLinkId = radioButton+Constants.SHIFT_VALUE;
                                if(parentView.findViewById(originalRadioButtonLinkId)!=null){
                                    Overlay radioButtonViewLink = overlays.get(originalRadioButtonLinkId);
                                    turnButtonOff(radioButtonViewLink, parentView, overlays);
                                }
                            }

                        }
                        if(allOffCorrespondingRadioOffId!=null){
                            for(int radioButton: allOffCorrespondingRadioOffId){
                                Overlay radioButtonView = overlays.get(radioButton);
                                turnButtonOff(radioButtonView, parentView, overlays);
                                int originalRadioButtonLinkId = radioButton+Constants.SHIFT_VALUE;
                                if(parentView.findViewById(originalRadioButtonLinkId)!=null){
                                    View radioButtonLink = parentView.findViewById(originalRadioButtonLinkId);
                                    if(radioButtonLink!=null){
                                        Overlay radioButtonViewLink = overlays.get(originalRadioButtonLinkId);
                                        turnButtonOff(radioButtonViewLink, parentView, overlays);
                                    }
                                }
                            }

                        }

                        turnButtonOff(ButtonOverlay.this, parentView, overlays);

                        if(parentView.findViewById(id +Constants.SHIFT_VALUE)!=null){
                            Overlay radioButtonLinkView = overlays.get(id +Constants.SHIFT_VALUE);
                            turnButtonOff(radioButtonLinkView, parentView, overlays);
                        }
                    }

                    @Override
                    public void onDoubleClick(View v) {
                        Overlay.displayTopBar(v.getContext());

                    }

                }));
                break;
            case ButtonActionPlayAudio:
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Audio targets are found by target_ids[0] with no shift, under the
                        // button's parent.
                        AudioView audioView = (AudioView) ((View) button.getParent())
                                .findViewById(target_ids.get(0));
                        audioView.start();
                    }

                });
                break;
            case ButtonActionPauseAudio:
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AudioView audioView = (AudioView) ((View) button.getParent())
                                .findViewById(target_ids.get(0));
                        audioView.pause();

                    }

                });
                break;
            case ButtonActionStopAudio:
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AudioView audioView = (AudioView) ((View) button.getParent())
                                .findViewById(target_ids.get(0));
                        audioView.stop();

                    }

                });
                break;
        }
    }





    /**
     * Returns true if at least one target overlay is enabled, and false for an empty list. It
     * checks every id without stopping early. An id missing from the map is tried again with
     * SHIFT_VALUE added.
     */
    public boolean anyButtonOpen(View parent, ArrayList<Integer> target_ids, LinkedHashMap<Integer, Overlay> overlays ) {
        boolean anotherButtonOpen = false;
        for(int button_id: target_ids){
            int viewId = (overlays.get(button_id) == null) ? (button_id + Constants.SHIFT_VALUE) : button_id;
            Overlay targetButton = overlays.get(viewId);
            if(targetButton.getIsEnabled()){
                anotherButtonOpen = true;
            }
        }
        return anotherButtonOpen;
    }

    /**
     * Sends turnOn to turnButtonOn and everything else to turnButtonOff, so both inherit their
     * guards against a state that is already set.
     */
    public void openOrCloseTarget(Overlay target, ViewGroup parent, boolean turnOn, LinkedHashMap<Integer, Overlay> overlays) {
        if(turnOn){
            turnButtonOn(target, parent, overlays);
        } else {
            turnButtonOff(target, parent, overlays);
        }
    }


    /**
     * Does nothing when the target is already enabled. The fade runs 0 to 1 over 1000 ms with an
     * accelerating curve, on the view whose id matches the target, which must exist under
     * parentView.
     */
    public void turnButtonOn(final Overlay overlayActivatedView, final ViewGroup parentView, final LinkedHashMap<Integer, Overlay> overlays) {
        if(!(overlayActivatedView.getIsEnabled())){
            final View buttonOverlayView = parentView.findViewById(overlayActivatedView.id);
            Animation a = new AlphaAnimation( 0,1);
            a.setInterpolator(new AccelerateInterpolator());
            a.setDuration(1000);
            a.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // The enabled flag and content are set as the fade starts, so the view is
                    // visible while it fades in.
                    overlayActivatedView.setIsEnabled(true, overlays);
                    overlayActivatedView.setContentInView(parentView, true, overlays);

                    // The check reads this button's action, not the target's. A GroupOverlay
                    // target is activated only when a radio-on or toggle button turns it on.
                    if((buttonAction.equals(ButtonAction.ButtonActionRadioOn))
                            || buttonAction.equals(ButtonAction.ButtonActionToggle)
                            ){
                        if(overlayActivatedView instanceof GroupOverlay){
                            overlayActivatedView.activateView(parentView, true, overlays);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {

                }

            });
            buttonOverlayView.startAnimation(a);
        }
    }

    /**
     * Does nothing when the target is already disabled. The fade runs 1 to 0 over 900 ms with a
     * decelerating curve.
     */
    public void turnButtonOff(final Overlay overlayActivatedView, final ViewGroup parentView, final LinkedHashMap<Integer, Overlay> overlays) {
        if((overlayActivatedView.getIsEnabled())){
            final View buttonOverlayView = parentView.findViewById(overlayActivatedView.id);
            Animation a = new AlphaAnimation( 1,0);
            a.setDuration(900);
            a.setInterpolator(new DecelerateInterpolator());
            a.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                // The flag is cleared and the content removed only when the fade ends, so the view
                // stays drawn through the fade and getIsEnabled is true until then.
                public void onAnimationEnd(Animation animation) {
                    overlayActivatedView.setIsEnabled(false, overlays);
                    // GroupOverlay targets are deactivated only when this button is radio-off,
                    // all-off or toggle.
                    if((buttonAction.equals(ButtonAction.ButtonActionRadioOff))
                            ||buttonAction.equals(ButtonAction.ButtonActionRadioAllOff)
                            || buttonAction.equals(ButtonAction.ButtonActionToggle)
                            ){
                        if(overlayActivatedView instanceof GroupOverlay){
                            overlayActivatedView.deactivateView(parentView, true, overlays);
                        }
                    }
                    overlayActivatedView.removeContentFromView(parentView, true, overlays);
                }

            });
            buttonOverlayView.startAnimation(a);
        }
    }


    /**
     * Moves the view up by five times its own height over 400 ms; for example, a height of 100 px
     * moves it 500 px. Fill-after holds the end position until the listener swaps in
     * RelativeLayout params aligned to the parent's top at the same size. Those params take effect
     * only under a RelativeLayout parent.
     */
    public void SlideToAbove(final View v) {

        Animation slide = null;
        slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -5.0f);

        slide.setDuration(400);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        v.startAnimation(slide);

        slide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the animation before relaying out the view, so the held translation does
                // not add to the new position.
                v.clearAnimation();

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(v.getWidth(), v.getHeight());
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                v.setLayoutParams(lp);

            }
        });
    }


    /**
     * Moves the view down by 5.2 times its height over 400 ms; for example, a height of 100 px
     * moves it 520 px. At the end the view is aligned to the parent's bottom with a top margin
     * equal to its width.
     */
    public void SlideToDown(final View v) {

        Animation slide = null;
        slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 5.2f);

        slide.setDuration(400);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        v.startAnimation(slide);

        slide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.clearAnimation();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(v.getWidth(), v.getHeight());
                lp.setMargins(0, v.getWidth(), 0, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                v.setLayoutParams(lp);

            }
        });
    }

    public ButtonOverlay() {
        super();
        // Both constructors set firstFlip to true.
        firstFlip = true;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Write order is the Overlay fields, target_ids, string_targets, initEnabled, then
     * buttonAction, and it must match the Parcel constructor exactly. Each list is preceded by a
     * presence byte: 0x01 means present and 0x00 means null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first, so the Overlay fields lead the stream and the Parcel
        // constructor must call super(in) first.
        super.writeToParcel(dest, flags);
        if (target_ids == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(target_ids);
        }
        if (string_targets == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(string_targets);
        }
        // Stored as a single byte, and read back as true for any value other than 0x00.
        dest.writeByte((byte) (initEnabled ? 0x01 : 0x00));
        // writeValue records a type tag ahead of the value, so readValue can rebuild the enum or
        // return null.
        dest.writeValue(buttonAction);
    }

    /**
     * Reads in write order. Fields that are not parcelled, such as alreadyOpened, start at their
     * defaults.
     */
    protected ButtonOverlay(Parcel in) {
        super(in);
        firstFlip = true;
        // A 0x00 byte leaves the list null rather than empty, so later get calls on it need it to
        // have been written.
        if (in.readByte() == 0x01) {
            target_ids = new ArrayList<>();
            in.readList(target_ids, Integer.class.getClassLoader());
        } else {
            target_ids = null;
        }
        if (in.readByte() == 0x01) {
            string_targets = new ArrayList<>();
            in.readList(string_targets, Integer.class.getClassLoader());
        } else {
            string_targets = null;
        }
        this.initEnabled = in.readByte() != 0x00;
        buttonAction = (ButtonAction) in.readValue(ButtonAction.class.getClassLoader());
    }

    /**
     * The Parcelable contract requires this static CREATOR so that Parcel can build ButtonOverlay
     * instances and arrays.
     */
    public static final Parcelable.Creator<ButtonOverlay> CREATOR = new Parcelable.Creator<ButtonOverlay>() {
        @Override
        public ButtonOverlay createFromParcel(Parcel in) {
            return new ButtonOverlay(in);
        }

        @Override
        public ButtonOverlay[] newArray(int size) {
            return new ButtonOverlay[size];
        }
    };
}
