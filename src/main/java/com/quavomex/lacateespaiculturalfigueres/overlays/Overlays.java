/*
 * Turns an overlay tag's type string into a new, empty overlay instance. Most types map to one
 * class directly; "group" is resolved by getGroupOverlay, which checks the link maps for the
 * group's id in a fixed order, and the first match picks the subclass. Those maps must already
 * hold the group's entries when its tag is handled.
 */
package com.quavomex.lacateespaiculturalfigueres.overlays;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Creates the overlay for the type attribute of an overlay tag. The link maps hold what the
 * parser has gathered so far; as the children of a group end before it starts, they tell which
 * kind of group is starting.
 */
public class Overlays {

    /**
     * Any type string not listed yields a plain Overlay; a null type throws NullPointerException
     * from the string switch.
     */
    public static Overlay getOverlay(String type, int id,
                                     LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlays,
                                     HashMap<Integer, ArrayList<SlideshowOverlay>> slideshows,
                                     HashMap<Integer, ArrayList<Integer>> radioOffs,
                                     HashMap<Integer, Integer> radioAllOffs,
                                     HashMap<Integer, ScrollAnimationOverlay> scrollAnimationGroups,
                                     HashMap<Integer, ArrayList<Overlay>> videosInGroups,
                                     HashMap<Integer, ArrayList<Integer>> toggles,
                                     HashMap<Integer, LinkedHashMap<Integer, Integer>> radioOns,
                                     HashMap<Integer, Integer> flips) {
        switch (type) {
            case "button":
                return new ButtonOverlay();
            // Both spellings yield the same class, and nothing here records which one was given.
            case "animation_init":
            case "animation_final":
                return new AnimationOverlay();
            case "animation_vertical":
                return new ScrollAnimationOverlay();
            case "sequence":
                return new SequenceOverlay();
            case "image":
                return new ImageOverlay();
            case "video":
                return new VideoOverlay();
            case "audio":
                return new AudioOverlay();
            case "slideshow":
                return new SlideshowOverlay();
            // A text slideshow is a SlideshowOverlay with the flag set; that flag keeps
            // getGroupOverlay from turning its group into a SlideshowGroupOverlay.
            case "text_slideshow":
                SlideshowOverlay textSlideshow = new SlideshowOverlay();
                textSlideshow.isTextSlideshow = true;
                return textSlideshow;
            case "zoom":
                return new ZoomOverlay();
            case "inweb":
                return new InWebOverlay();
            case "map":
                return new MapOverlay();
            case "group":
                // Only the group case reads the maps, and only those keyed by this id.
                return getGroupOverlay(id, slideshows, radioOffs, radioAllOffs, scrollAnimationGroups, videosInGroups, toggles, radioOns);
            default:
                return new Overlay();
        }
    }

    /**
     * A video wins over toggle and radio buttons in the same group, since the video overlay reads
     * its parent as a VideoGroupOverlay.
     */
    private static GroupOverlay getGroupOverlay(int id,
                                                HashMap<Integer, ArrayList<SlideshowOverlay>> slideshows,
                                                HashMap<Integer, ArrayList<Integer>> radioOffs,
                                                HashMap<Integer, Integer> radioAllOffs,
                                                HashMap<Integer, ScrollAnimationOverlay> scrollAnimationGroups,
                                                HashMap<Integer, ArrayList<Overlay>> videosInGroups,
                                                HashMap<Integer, ArrayList<Integer>> toggles,
                                                HashMap<Integer, LinkedHashMap<Integer, Integer>> radioOns) {
        // Slideshows are checked first, so a group holding one non-text slideshow becomes a
        // slideshow group even if it also holds a scroll animation, video or toggles. If all its
        // slideshows are text slideshows, for example one text slideshow and a video, it falls
        // through and becomes a VideoGroupOverlay.
        if (slideshows.containsKey(id)) {
            for (SlideshowOverlay slideshow : slideshows.get(id)) {
                if (!slideshow.isTextSlideshow) {
                    return new SlideshowGroupOverlay();
                }
            }
        }
        if (scrollAnimationGroups.containsKey(id)) {
            ScrollAnimationGroupOverlay group = new ScrollAnimationGroupOverlay();
            // The target id is copied as stored on the animation, with no SHIFT_VALUE applied
            // here.
            group.targetID = scrollAnimationGroups.get(id).targetID;
            return group;
        }
        if (videosInGroups.containsKey(id)) {
            return new VideoGroupOverlay();
        }
        // An entry in any one of the four toggle and radio maps is enough.
        if (toggles.containsKey(id) || radioOns.containsKey(id) || radioOffs.containsKey(id) || radioAllOffs.containsKey(id)) {
            return new ToggleGroupOverlay();
        }
        // None of the maps name this id, so it is an ordinary group.
        return new GroupOverlay();
    }
}
