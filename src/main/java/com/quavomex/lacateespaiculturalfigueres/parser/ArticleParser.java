/*
 * Reads an article XML file into memory, walks it with a pull parser and builds an Article that
 * holds the page geometry and one ordered map of overlays. Start tags create the current overlay
 * through Overlays.getOverlay and fill in its frame, keyframes, path points and configuration,
 * while text-only tags go to parseInsideTags; every coordinate is multiplied by the article's
 * scale and rounded up in adaptSize. At each overlay end tag a fixed series of helpers links
 * buttons, videos and animations to their groups and merges a closed group's child map into its
 * parent's map, so the nested maps collapse upward. The end of the article element flattens the
 * remaining maps into one root map, hands it to the article and files every overlay into half-page
 * content and activation bins. The helpers keep no fields; all state lives in maps that parse
 * creates and passes along, so they only work in the call order parse uses.
 */
package com.quavomex.lacateespaiculturalfigueres.parser;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.quavomex.lacateespaiculturalfigueres.Constants;
import com.quavomex.lacateespaiculturalfigueres.classes.Article;
import com.quavomex.lacateespaiculturalfigueres.overlays.AnimationOverlay;
import com.quavomex.lacateespaiculturalfigueres.overlays.AudioOverlay;
import com.quavomex.lacateespaiculturalfigueres.overlays.ButtonAction;
import com.quavomex.lacateespaiculturalfigueres.overlays.ButtonOverlay;
import com.quavomex.lacateespaiculturalfigueres.overlays.GroupOverlay;
import com.quavomex.lacateespaiculturalfigueres.overlays.ImageOverlay;
import com.quavomex.lacateespaiculturalfigueres.overlays.InWebOverlay;
import com.quavomex.lacateespaiculturalfigueres.overlays.MapOverlay;
import com.quavomex.lacateespaiculturalfigueres.overlays.Overlay;
import com.quavomex.lacateespaiculturalfigueres.overlays.Overlays;
import com.quavomex.lacateespaiculturalfigueres.overlays.ScrollAnimationGroupOverlay;
import com.quavomex.lacateespaiculturalfigueres.overlays.ScrollAnimationOverlay;
import com.quavomex.lacateespaiculturalfigueres.overlays.SequenceOverlay;
import com.quavomex.lacateespaiculturalfigueres.overlays.SlideshowGroupOverlay;
import com.quavomex.lacateespaiculturalfigueres.overlays.SlideshowOverlay;
import com.quavomex.lacateespaiculturalfigueres.overlays.ToggleGroupOverlay;
import com.quavomex.lacateespaiculturalfigueres.overlays.VideoGroupOverlay;
import com.quavomex.lacateespaiculturalfigueres.overlays.VideoOverlay;
import com.quavomex.lacateespaiculturalfigueres.overlays.ZoomOverlay;
import com.quavomex.lacateespaiculturalfigueres.utils.Easing;
import com.quavomex.lacateespaiculturalfigueres.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only static methods and no fields, so all working state of a parse lives in the local maps
 * that parse creates and passes to the helpers.
 */
public class ArticleParser {
    /**
     * Returns the article described by the XML file at path; the file's parent directory becomes
     * article.file_string, and landscapePage is handed to initArticle when the content element is
     * read. Pull-parser errors propagate, but read errors inside getXml do not, so an unreadable
     * file only shows up as empty or partial input. Every numeric attribute or text is parsed with
     * Float, Integer or Double valueOf, so a missing or malformed value ends the parse with a
     * runtime exception.
     */
    public static  Article parse(Context context, String path,boolean landscapePage) throws XmlPullParserException, IOException
    {

        // The whole file as one string, with each line ended by a newline; parsing starts only
        // after the read has finished.
        String article_xml = getXml(path);

        // The overlay whose start tag was seen last. It is replaced at each overlay start tag and
        // never restored at an end tag, so rectangle, keyframe, configuration and text tags, and
        // also the next overlay end tag, all act on the overlay opened most recently. Until the
        // first overlay start tag, text tags such as alpha write into this plain Overlay.
        Overlay overlay = new Overlay();
        // Returned as it is when the document has no article element; otherwise it is replaced
        // when the article start tag is read.
        Article article = new Article();

        // Factory Creation for XML PullParser
        XmlPullParserFactory factory;
        factory = XmlPullParserFactory.newInstance();
        // Namespace awareness is on, and every attribute below is read with a null namespace,
        // which matches attributes written without a prefix.
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();

        // Overlays grouped by the id of their parent
        LinkedHashMap<Integer,LinkedHashMap<Integer,Overlay>> overlays = new LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>>();

        // Ids of groups that closed before any child had been filed under their id. Their children
        // later get a map under the group id, which flattenOverlays keeps apart and inlines after
        // the group, and which addChildrenToOrphanParent uses to link those children to the group.
        ArrayList<Integer> listGroups = new ArrayList<Integer>();

        // Target ids of scroll animations, collected when a rectangle is read for the group that
        // encloses them. After the article closes, each target is moved together with its children
        // through Overlay.changeCoordinatesIncludingChildren.
        ArrayList<Integer> listScrollAnimations = new ArrayList<Integer>();

        /* To link buttons and slideshows */
        HashMap<Integer,ArrayList<SlideshowOverlay>> slideshows = new HashMap<Integer, ArrayList<SlideshowOverlay>>();

        /* To link AnimationGroupOverlay with their children's initial frame */
        HashMap<Integer,AnimationOverlay> animationGroups = new HashMap<Integer, AnimationOverlay>();

        /* To link ScrollAnimationsGroupOverlay with their children's initial frame */
        HashMap<Integer,ScrollAnimationOverlay> scrollAnimationGroups = new HashMap<Integer, ScrollAnimationOverlay>();

        /* To link SequenceGroupOverlay with their children's initial frame */
        HashMap<Integer,SequenceOverlay> sequenceGroups = new HashMap<Integer, SequenceOverlay>();

        /* To link Buttons with Toggle Groups */
        HashMap<Integer,ArrayList<Integer>> toggles = new HashMap<Integer, ArrayList<Integer>>();

        /* To link Buttons with Radio Groups (map Group Id with Radio On Button Id)*/
        HashMap<Integer,LinkedHashMap<Integer,Integer>> radioOns = new HashMap<Integer, LinkedHashMap<Integer, Integer>>();

        /* To link Flip Buttons with their Groups */
        HashMap<Integer,Integer> flips = new HashMap<Integer, Integer>();


        /* To link RadioOff Ids with Radio Groups (map Group Id with Radio Off Button Ids)*/
        HashMap<Integer,ArrayList<Integer>> radioOffs = new HashMap<Integer, ArrayList<Integer>>();


        /* Target ids of the buttons of each toggle group */
        HashMap<Integer,ArrayList<Integer>> target_ids = new HashMap<Integer, ArrayList<Integer>>();


        /* To link Buttons with Radio Groups (map Group Id with Radio All Off Button Id)*/
        HashMap<Integer,Integer> radioAllOffs = new HashMap<Integer, Integer>();


        /* To hold the videoGroupOverlay and the overlays inside it */
        HashMap<Integer,ArrayList<Overlay>> videosInGroups = new HashMap<Integer, ArrayList<Overlay>>();

        String name;
        int eventType;

        xpp.setInput(new StringReader(article_xml));
        eventType = xpp.getEventType();

        // The loop moves on with next() at its end. The default branch may move on by itself and
        // then skip that step with continue.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Any tag name that contains urlpreview is reduced to exactly that word, so
                    // all variants of that tag reach the same branch below.
                    if(xpp.getName().contains("urlpreview"))
                    {
                        name="urlpreview";
                    }
                    else
                    {
                        name = xpp.getName();
                    }
                    switch (name) {
                        // A new article element discards the overlay map and the article built so
                        // far, but the other link maps are not reset. file_string is the directory
                        // of the XML file, or null when path names no directory, as File.getParent
                        // returns.
                        case "article":
                            overlays = new LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>>();
                            article = new Article();
                            article.file_string = new File(path).getParent();
                            break;
                        case "content":
                            // All five content attributes must be present, because equals and
                            // Float.valueOf are called on them directly; pagingEnabled is true
                            // only for the exact text YES.
                            boolean pagingEnabled = xpp.getAttributeValue(null,"pagingEnabled").equals("YES");
                            // Math.round gives the nearest whole number, so a width of 767.6
                            // becomes 768 before it is cast to int in the article.
                            float pageHeight = Math.round(Float.valueOf(xpp.getAttributeValue(null,"pageHeight")));
                            float pageWidth = Math.round(Float.valueOf(xpp.getAttributeValue(null,"pageWidth")));
                            float totalHeight = Math.round(Float.valueOf(xpp.getAttributeValue(null,"totalHeight")));
                            float totalWidth = Math.round(Float.valueOf(xpp.getAttributeValue(null,"totalWidth")));

                            article.pagingEnabled = pagingEnabled;
                            article.pageHeight = (int)(pageHeight);
                            article.pageWidth = (int)(pageWidth);
                            article.totalHeight = (int) (totalHeight);
                            article.totalWidth = (int)(totalWidth);
                            // A square page counts as horizontal: 1024 wide by 768 high gives
                            // true, and 768 by 1024 gives false.
                            article.isHorizontal = article.pageHeight <= article.pageWidth;

                            // Preprocessing and initArticle see the rounded sizes before any
                            // scaling. The scaling below reads article.scale afterwards, so these
                            // two calls must stay ahead of it.
                            ArticlePreprocess.preProcessArticle(article);

                            article.initArticle(context, landscapePage);

                            float[] point = new float[2];
                            // Page and total sizes are scaled with adaptSize and written back, so
                            // from here on the article holds scaled sizes. With a scale of 1.5, a
                            // page of 768 by 1023 becomes 1152 by 1535, the second value rounded
                            // up from 1534.5.
                            point = adaptSize(article.pageWidth, article.pageHeight, article);

                            float[] pointTotal = new float[2];
                            pointTotal = adaptSize(article.totalWidth, article.totalHeight, article);

                            article.pageWidth = point[0];
                            article.pageHeight = point[1];
                            article.totalWidth = pointTotal[0];
                            article.totalHeight = pointTotal[1];
                            break;
                        case "overlay":
                            // The type text and the id, together with the link maps, go to
                            // Overlays.getOverlay, which returns the overlay instance. The id,
                            // parent id and type are then written onto it whatever its class.
                            overlay = Overlays.getOverlay(xpp.getAttributeValue(null, "type"), Integer.valueOf(xpp.getAttributeValue(null, "id")), overlays, slideshows, radioOffs, radioAllOffs, scrollAnimationGroups, videosInGroups, toggles, radioOns,flips);
                            overlay.id = Integer.valueOf(xpp.getAttributeValue(null, "id"));
                            overlay.parent_id = Integer.valueOf(xpp.getAttributeValue(null, "parentId"));
                            overlay.type = xpp.getAttributeValue(null, "type");
                            if (overlay.type.equals("button")) {
                                ((ButtonOverlay) overlay).buttonAction = ButtonAction.getButtonAction(xpp.getAttributeValue(null, "type"));
                            }


                            // Slideshows are collected per parent id, and one whose id is already
                            // in the list is left out. A later lookup by a group's id therefore
                            // finds every slideshow inside that group.
                            if (overlay instanceof SlideshowOverlay) {

                                // A fresh list is used when the parent has none yet; otherwise the
                                // existing list is extended and put back.
                                ArrayList<SlideshowOverlay> slideshowArray = new ArrayList<SlideshowOverlay>();
                                if (slideshows.containsKey(overlay.parent_id)) {
                                    slideshowArray = slideshows.get(overlay.parent_id);

                                    if (!slideshowExistsInList(((SlideshowOverlay) overlay), slideshowArray)) {
                                        (slideshowArray).add(((SlideshowOverlay) overlay));
                                    }

                                } else {
                                    slideshowArray.add(((SlideshowOverlay) overlay));
                                }
                                slideshows.put(overlay.parent_id, slideshowArray);
                            } else if (overlay instanceof AnimationOverlay) {
                                // Animation, scroll animation and sequence overlays are registered
                                // under their parent id, one per parent, so a later one with the
                                // same parent replaces the earlier one. These maps let a group
                                // find the animated child it encloses.
                                animationGroups.put(overlay.parent_id, ((AnimationOverlay) overlay));
                            } else if (overlay instanceof ScrollAnimationOverlay) {
                                scrollAnimationGroups.put(overlay.parent_id, ((ScrollAnimationOverlay) overlay));
                            } else if (overlay instanceof SequenceOverlay) {
                                sequenceGroups.put(overlay.parent_id, (SequenceOverlay) overlay);
                            }
                            break;
                        case "rectangle":

                            // Position and size are scaled separately through adaptSize, each
                            // value rounded up: with scale 2, x 10.2 gives 21 and a width of 99.6
                            // gives 200.
                            float x = Float.valueOf(xpp.getAttributeValue(null,"x"));
                            float y = Float.valueOf(xpp.getAttributeValue(null,"y"));
                            float w = Float.valueOf(xpp.getAttributeValue(null,"width"));
                            float h = Float.valueOf(xpp.getAttributeValue(null,"height"));

                            float[] rectPointXY = adaptSize(x,y,article);
                            float[] rectPointWH = adaptSize(w,h,article);

                            overlay.x = rectPointXY[0];
                            overlay.y = rectPointXY[1];
                            overlay.w = rectPointWH[0];
                            overlay.h = rectPointWH[1];

                            //Copy the group frame to the animation overlay inside the group
                            changeTheAnimationsInGroup(overlay,rectPointXY[0],rectPointXY[1],rectPointWH[0],rectPointWH[1],overlays,animationGroups, scrollAnimationGroups, listScrollAnimations);
                            break;
                        case "keyframe":
                            // Keyframe position and size are scaled like a rectangle, while alpha
                            // is kept as read. The frame is added only when the current overlay is
                            // an AnimationOverlay or a ScrollAnimationOverlay and is ignored
                            // otherwise.
                            x = Float.valueOf(xpp.getAttributeValue(null, "x"));
                            y = Float.valueOf(xpp.getAttributeValue(null, "y"));
                            w = Float.valueOf(xpp.getAttributeValue(null, "width"));
                            h = Float.valueOf(xpp.getAttributeValue(null, "height"));
                            float alpha = Float.valueOf(xpp.getAttributeValue(null, "alpha"));

                            float[] keyframePointXY = adaptSize(x, y, article);
                            float[] keyframePointWH = adaptSize(w, h, article);

                            if(overlay instanceof AnimationOverlay){
                                ((AnimationOverlay)overlay).addKeyFrame(keyframePointXY[0], keyframePointXY[1], keyframePointWH[0], keyframePointWH[1], alpha);
                            }else if(overlay instanceof ScrollAnimationOverlay){
                                ((ScrollAnimationOverlay)overlay).addKeyFrame(keyframePointXY[0], keyframePointXY[1], keyframePointWH[0], keyframePointWH[1], alpha);
                            }
                            break;
                        case "pathPoint":
                            // Each path point carries an anchor and two direction handles, and all
                            // three are scaled the same way as coordinates.
                            float anchor0 = Float.valueOf(xpp.getAttributeValue(null,"anchor0"));
                            float anchor1 = Float.valueOf(xpp.getAttributeValue(null,"anchor1"));

                            float leftDir0 = Float.valueOf(xpp.getAttributeValue(null,"leftDir0"));
                            float leftDir1 = Float.valueOf(xpp.getAttributeValue(null,"leftDir1"));

                            float rightDir0 = Float.valueOf(xpp.getAttributeValue(null,"rightDir0"));
                            float rightDir1 = Float.valueOf(xpp.getAttributeValue(null,"rightDir1"));

                            float[] keyframePathPointXY = adaptSize(anchor0, anchor1, article);
                            float[] keyframePathPointLeftDir = adaptSize(leftDir0,leftDir1,article);
                            float[] keyframePathPointRightDir = adaptSize(rightDir0,rightDir1,article);

                            if(overlay instanceof AnimationOverlay){
                                AnimationOverlay animationOverlay = ((AnimationOverlay)overlay);
                                // Setting isWithPath changes later steps: setScaleFactors is
                                // skipped, keyframes are generated from the path when the
                                // enclosing group closes, fixScrollAnimation leaves the keyframes
                                // alone, and fixScrollAnimationGroupSize does not move the group
                                // origin.
                                animationOverlay.isWithPath = true;
                                animationOverlay.addPathPoints(keyframePathPointXY[0],keyframePathPointXY[1],
                                        keyframePathPointLeftDir[0],keyframePathPointLeftDir[1],
                                        keyframePathPointRightDir[0],keyframePathPointRightDir[1]);
                            }else if(overlay instanceof ScrollAnimationOverlay) {
                                ScrollAnimationOverlay scrollAnimationOverlay = ((ScrollAnimationOverlay) overlay);
                                scrollAnimationOverlay.isWithPath = true;
                                scrollAnimationOverlay.addPathPoints(keyframePathPointXY[0], keyframePathPointXY[1],
                                        keyframePathPointLeftDir[0], keyframePathPointLeftDir[1],
                                        keyframePathPointRightDir[0], keyframePathPointRightDir[1]);
                            }
                            break;
                        case "animationInit":
                            // The current overlay must be an AnimationOverlay for the casts below.
                            // easing must be the exact name of an Easing constant, because
                            // Enum.valueOf throws IllegalArgumentException for any other text.
                            float time = Float.valueOf(xpp.getAttributeValue(null,"time"));
                            boolean loop = xpp.getAttributeValue(null,"loop").equals("YES");
                            Easing easing = Easing.valueOf(xpp.getAttributeValue(null,"easing"));
                            int page = Integer.valueOf(xpp.getAttributeValue(null,"page"));


                            ((AnimationOverlay)overlay).time = time;
                            ((AnimationOverlay)overlay).loop = loop;
                            ((AnimationOverlay)overlay).easing = easing;
                            ((AnimationOverlay)overlay).page = page;
                            break;
                        case "animationVert":
                            // Same rules as animationInit, for a ScrollAnimationOverlay;
                            // mappingType is stored as an integer without any range check.
                            boolean autoRangeToPage = xpp.getAttributeValue(null,"autoRangeToPage").equals("YES");
                            int mappingType = Integer.valueOf(xpp.getAttributeValue(null,"mappingType"));
                            easing = Easing.valueOf(xpp.getAttributeValue(null,"easing"));


                            ((ScrollAnimationOverlay)overlay).autoRangeToPage = autoRangeToPage;
                            ((ScrollAnimationOverlay)overlay).mappingType = mappingType;
                            ((ScrollAnimationOverlay)overlay).easing = easing;
                            break;
                        // The five flags are true only for the exact text YES, and time must parse
                        // as a float.
                        case "sequenceConf":
                            ((SequenceOverlay)overlay).autoPlay = xpp.getAttributeValue(null,"autoPlay").equals("YES");
                            ((SequenceOverlay)overlay).loop = xpp.getAttributeValue(null,"loop").equals("YES");
                            ((SequenceOverlay)overlay).reverse = xpp.getAttributeValue(null,"reverse").equals("YES");
                            ((SequenceOverlay)overlay).swipeToChange = xpp.getAttributeValue(null,"swipeToChange").equals("YES");
                            ((SequenceOverlay)overlay).tapToPlay = xpp.getAttributeValue(null,"tapToPlay").equals("YES");
                            ((SequenceOverlay)overlay).time = Float.valueOf(xpp.getAttributeValue(null,"time"));
                            break;
                        // The zoom overlay receives the article through setArticlePath before the
                        // level count, the image size and the file extension are read.
                        case "zoomConf":
                            ((ZoomOverlay)overlay).setArticlePath(article);
                            ((ZoomOverlay)overlay).levels = Integer.valueOf(xpp.getAttributeValue(null, "levels"));
                            ((ZoomOverlay)overlay).imgWidth=Float.valueOf(xpp.getAttributeValue(null, "imgWidth"));
                            ((ZoomOverlay)overlay).imgHeight=Float.valueOf(xpp.getAttributeValue(null, "imgHeight"));
                            ((ZoomOverlay)overlay).ext = xpp.getAttributeValue(null, "ext");
                            break;
                        // The url is decoded with FileUtils.decodeURL before it is set. A missing
                        // scaleToFit counts as NO, while a missing userInteraction counts as YES.
                        case "inWebConf":
                            ((InWebOverlay)overlay).setWebUrl(context, article, FileUtils.decodeURL(xpp.getAttributeValue(null, "url")));
                            ((InWebOverlay)overlay).scaleToFit = "YES".equals(xpp.getAttributeValue(null,"scaleToFit"));
                            ((InWebOverlay)overlay).userInteraction = xpp.getAttributeValue(null,"userInteraction")==null?true:"YES".equals(xpp.getAttributeValue(null,"userInteraction"));
                            break;
                        // Longitude and latitude are kept as doubles and are not scaled.
                        case "mapConf":
                            ((MapOverlay)overlay).lon = Double.valueOf(xpp.getAttributeValue(null, "lon"));
                            ((MapOverlay)overlay).lat=Double.valueOf(xpp.getAttributeValue(null, "lat"));
                            break;
                        // Tags without a case of their own carry their value as text. When getText
                        // is null, as it is at a start tag, the parser is moved one event on. If
                        // that event has no text either, as with an empty element's end tag or a
                        // nested start tag, continue sends it straight back to the switch, so it
                        // is handled and not skipped.
                        default:
                            Boolean nextText = false;
                            if (xpp.getText() == null) {
                                eventType = xpp.next();
                                if (xpp.getText() == null) {
                                    // Handle the event just read without advancing again
                                    continue;
                                } else {
                                    nextText = true;
                                }
                            }
                            parseInsideTags(xpp, overlay, article, name);
                            // For a text event read above, continue re-enters the loop on that
                            // event, which matches no case and is stepped past by the final
                            // next().
                            if ( nextText){
                                continue;}
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    switch (xpp.getName()) {
                        // The order of these steps matters. fixSequenceGroupSize reads the group's
                        // own child map, which reorderOverlays removes when it merges the group
                        // into its parent. fixScrollAnimationGroupSize reads the group's children
                        // from the parent's map, so it must come after that merge. Button and
                        // video links recorded here are read when the enclosing group closes, so
                        // children must close before their group.
                        case "overlay":
                            fixSequenceGroupSize(overlay,sequenceGroups,overlays);
                            linkRadioOffWithRadioOn(overlay, toggles, radioOns, radioOffs,radioAllOffs,target_ids);
                            linkFlipButtonWithGroup(overlay,flips,overlays);
                            reorderOverlays(overlays, overlay, slideshows, toggles, radioOns, radioOffs,radioAllOffs,videosInGroups,listGroups, target_ids);
                            fillKeyFramesFromPaths(overlay, article, scrollAnimationGroups, animationGroups);
                            fixScrollAnimation(overlay, article);
                            addSlideshowAssetHeights(overlays, overlay);
                            fixScrollAnimationGroupSize(overlay,scrollAnimationGroups,overlays);
                            linkVideoToGroup(overlay,videosInGroups);
                            break;
                        case "article":
                            // After flattening, overlays holds a single entry, so its first key is
                            // the root parent id, whose map lists every overlay in order.
                            flattenOverlays(overlays, listGroups, slideshows);

                            int parentId = (int) overlays.keySet().toArray()[0];
                            LinkedHashMap<Integer, Overlay> flattenOverlay = overlays.get(parentId);
                            article.addOverlays(flattenOverlay);
                            article.parentId = parentId;

                            // Runs after addOverlays and links the children of groups that closed
                            // before their children, which the merge steps could not do.
                            addChildrenToOrphanParent(parentId, overlays, listGroups);
                            // Each scroll animation target recorded while reading group rectangles
                            // is looked up in article.overlayHashMap and passed with its children
                            // to changeCoordinatesIncludingChildren with the value pageWidth + 10,
                            // for example 1546 for a scaled page width of 1536.
                            for (int idOverlay : listScrollAnimations) {
                                Overlay scrollAnimationChild = article.overlayHashMap.get(idOverlay);
                                Overlay.changeCoordinatesIncludingChildren(scrollAnimationChild, article.pageWidth + 10.0F,null,article.overlayHashMap);
                            }

                            removeSequenceImages(article,sequenceGroups);
                            // Group frames are recomputed from their children only when
                            // pluginVersion is below 2.3.0, as judged by
                            // Article.pluginEqualGreaterThan.
                            if (!Article.pluginEqualGreaterThan(article.pluginVersion, "2.3.0")) {
                                editGroupSizes(article);
                            }

                            // The root map is the same one already given to addOverlays. Binning
                            // runs last, after every coordinate change above.
                            LinkedHashMap<Integer, Overlay> orderedOverlays = overlays.get(parentId);
                            createContentAndActivationBins(orderedOverlays, article, scrollAnimationGroups, animationGroups,sequenceGroups,slideshows);

                            break;
                    }
                    break;
            }
            // One step forward for every event the switch handled; branches that already moved on
            // use continue to avoid a second step.
            eventType = xpp.next();
        }


        return article;
    }

    /**
     * For each sequence group, image children whose image path equals one of the sequence's target
     * ids are removed both from the group and from article.overlayHashMap. The key of each entry
     * must name a GroupOverlay in the article's map.
     */
    private static void removeSequenceImages(Article article, HashMap<Integer,SequenceOverlay> sequenceGroups) {
        for (Map.Entry<Integer,SequenceOverlay> sequenceGroup : sequenceGroups.entrySet()){
            GroupOverlay group = (GroupOverlay) article.overlayHashMap.get(sequenceGroup.getKey());
            // The child list is copied because removeChild changes it while the loop runs.
            ArrayList<Integer> children = new ArrayList<>( group.children);
            for (Integer child : children) {
                if(article.overlayHashMap.get(child) instanceof ImageOverlay &&
                        sequenceGroup.getValue().target_ids.contains(((ImageOverlay)article.overlayHashMap.get(child)).getImagePath())){
                    group.removeChild(child);
                    article.overlayHashMap.remove(child);
                }


            }
        }
    }

    /**
     * Called from the rectangle tag with the scaled group frame. When the group encloses an
     * animation or scroll animation already filed under the group's id, that child receives the
     * group's frame, and the group's child map goes through addContentFrame; keyframe-based ones
     * also get setScaleFactors. If the group's rectangle comes before its children in the file,
     * neither registry holds the group yet and nothing happens.
     */
    private static void changeTheAnimationsInGroup(Overlay overlay, float x, float y, float w, float h, LinkedHashMap<Integer,LinkedHashMap<Integer,Overlay>> overlays, HashMap<Integer, AnimationOverlay> animationGroups, HashMap<Integer,ScrollAnimationOverlay> scrollAnimationGroups, ArrayList<Integer> listScrollAnimations) {
        if(overlay instanceof GroupOverlay){
            if(animationGroups.containsKey(overlay.id)){
                AnimationOverlay animationOverlay = (AnimationOverlay) overlays.get(overlay.id).get(animationGroups.get(overlay.id).id);
                animationOverlay.x = x;
                animationOverlay.y = y;
                animationOverlay.w = w;
                animationOverlay.h = h;
                animationOverlay.addContentFrame(overlays.get(overlay.id));

                if(!animationGroups.get(overlay.id).isWithPath){
                    animationOverlay.setScaleFactors();
                }


            }else if(scrollAnimationGroups.containsKey(overlay.id)){
                ScrollAnimationOverlay scrollAnimationOverlay = ((ScrollAnimationOverlay) overlays.get(overlay.id).get(scrollAnimationGroups.get(overlay.id).id));
                scrollAnimationOverlay.x = x;
                scrollAnimationOverlay.y = y;
                scrollAnimationOverlay.w = w;
                scrollAnimationOverlay.h = h;
                scrollAnimationOverlay.addContentFrame(overlays.get(overlay.id));

                if(!scrollAnimationGroups.get(overlay.id).isWithPath){
                    scrollAnimationOverlay.setScaleFactors();
                }

                // The target id is kept so its target can be moved once the article is complete.
                listScrollAnimations.add(scrollAnimationOverlay.targetID);
            }
        }
    }

    /**
     * The maps are keyed by the group's id, so this runs when the group enclosing a path-based
     * animation closes, after all of its path points were read; keyframe-based animations are left
     * alone.
     */
    private static void fillKeyFramesFromPaths(Overlay overlay, Article article, HashMap<Integer, ScrollAnimationOverlay> scrollAnimations, HashMap<Integer, AnimationOverlay> animations) {
        if(animations.containsKey(overlay.id)){
            if(animations.get(overlay.id).isWithPath){
                animations.get(overlay.id).fillKeyFramesFromPaths(article);
            }
        }else if(scrollAnimations.containsKey(overlay.id)){
            if(scrollAnimations.get(overlay.id).isWithPath){
                scrollAnimations.get(overlay.id).fillKeyFramesFromPaths(article);
            }
        }
    }

    /**
     * Compares ids only, so a different instance with the same id counts as present.
     */
    public static boolean slideshowExistsInList(SlideshowOverlay slideshowOverlay, ArrayList<SlideshowOverlay> slideshows){
        boolean equals = false;

        for (Overlay slideshow : slideshows) {
            if(slideshow.id==slideshowOverlay.id){
                equals = true;
                break;
            }
        }

        return equals;
    }

    /**
     * Scales a pair of values by the article scale, rounding up.
     * @param x First value, usually X or width.
     * @param y Second value, usually Y or height.
     * @param article Article that holds the scale.
     * @return float array with the two scaled values
     */
    private static float[] adaptSize(float x, float y, Article article){
        float[] point = new float[2];

        // With scale 0.5, 100.2 becomes 50.1 and is rounded up to 51; Math.ceil moves a negative
        // value toward zero, so -10.5 becomes -10.
        point[0] = (float)Math.ceil(x * article.scale);
        point[1] = (float)Math.ceil(y * article.scale);

        return point;
    }

    /**
     * Applies a text-only tag to the article or to the current overlay, chosen by tag name, and
     * ignores any name without a case. The casts expect the overlay type that fits the tag. The
     * text that counts as true differs per tag: YES, ON or lower-case true.
     */
    private static void parseInsideTags(XmlPullParser xpp, Overlay overlay, Article article, String name) {

        switch (name) {
            case "title":
                article.title = xpp.getText();
                break;
            case "pluginVersion":
                article.pluginVersion = xpp.getText();
                break;
            case "alpha":
                overlay.alpha = Float.valueOf(xpp.getText());
                break;

            // The action text replaces the action set when the overlay started, but only for
            // buttons.
            case "action":
                if (overlay instanceof ButtonOverlay) {
                    ((ButtonOverlay) overlay).buttonAction = ButtonAction.getButtonAction(xpp.getText());
                }
                break;

            case "animated":
                if (overlay instanceof ButtonOverlay) {
                        ((ButtonOverlay) overlay).animated = xpp.getText().equals("ON");

                }
                break;

            case "targetID":
                // Dispatch goes by the overlay's type text, not its class; types without a case
                // ignore the target.
                switch (overlay.type) {
                    case "button":
                        ButtonOverlay buttonOverlay = ((ButtonOverlay) overlay);

                        switch (buttonOverlay.buttonAction) {
                            case ButtonActionLinkWeb:
                                // A web target that contains the fixed mail form address becomes a
                                // mail action, and only the text after that prefix is kept as its
                                // target.
                                if(xpp.getText().contains("http://mailer.example/sendmail.html?mail=")){
                                    buttonOverlay.buttonAction = ButtonAction.ButtonActionLinkMail;
                                    buttonOverlay.addStringTargetId(xpp.getText().replace("http://mailer.example/sendmail.html?mail=",""));
                                }else {
                                    buttonOverlay.addStringTargetId(xpp.getText());
                                }
                                break;
                            // Toggle and every other action except web links take a numeric target
                            // id, so their text must parse as an integer.
                            case ButtonActionToggle:
                                buttonOverlay.addTargetId(Integer.valueOf(xpp.getText()));
                                break;
                            default:
                                buttonOverlay.addTargetId(Integer.valueOf(xpp.getText()));
                                break;
                        }
                        break;
                    case "animation_init":
                        ((AnimationOverlay) overlay).targetID = Integer.valueOf(xpp.getText());
                        break;
                    case "animation_final":
                        ((AnimationOverlay) overlay).targetID = Integer.valueOf(xpp.getText());
                        break;
                    case "animation_vertical":
                        ((ScrollAnimationOverlay) overlay).targetID = Integer.valueOf(xpp.getText());
                        break;
                    // The raw text goes to addTargetIds with the article; removeSequenceImages
                    // later compares these target ids with image paths.
                    case "sequence":
                        ((SequenceOverlay) overlay).addTargetIds(article, xpp.getText());
                        break;
                }
                break;
            case "url":
                ((ImageOverlay) overlay).setImagePath(article, xpp.getText());
                break;
            case "initEnabled":
                ((ButtonOverlay) overlay).initEnabled = "ON".equals(xpp.getText());
                break;
            //Slideshow
            case "pagingEnabled":
                ((SlideshowOverlay)overlay).pagingEnabled = "YES".equals(xpp.getText());
                break;
            case "isHorizontal":
                ((SlideshowOverlay)overlay).isHorizontal = "YES".equals(xpp.getText());
                break;
            case "swipeNextArticle":
                ((SlideshowOverlay)overlay).swipeNextArticle = "YES".equals(xpp.getText());
                break;
            case "isInfinite":
                ((SlideshowOverlay)overlay).isInfinite = "YES".equals(xpp.getText());
                break;
            // Each overlayAsset tag adds one integer asset id, and addSlideshowAssetHeights later
            // measures every one of them.
            case "overlayAsset":
                ((SlideshowOverlay)overlay).addOverlayAssets(Integer.valueOf(xpp.getText()).intValue());
                break;
            //Video and Audio
            case "videoUrl":
                ((VideoOverlay)overlay).setVideoPath(article,xpp.getText());
                break;
            // Like videoUrl, audioPath is stored through setVideoPath and so needs a VideoOverlay
            // as the current overlay, while audioUrl goes to an AudioOverlay through setImagePath.
            case "audioPath":
                ((VideoOverlay)overlay).setVideoPath(article,xpp.getText());
                break;
            case "audioUrl":
                ((AudioOverlay)overlay).setImagePath(article,xpp.getText());
                break;
            // Only the exact lower-case text true turns on autoStart or playInLoop, for video and
            // audio overlays alike; other overlay types ignore these tags.
            case "autoStart":
                if(overlay instanceof VideoOverlay) {
                    ((VideoOverlay) overlay).autoStart = "true".equals(xpp.getText());
                }else if(overlay instanceof AudioOverlay){
                    ((AudioOverlay) overlay).autoStart = "true".equals(xpp.getText());
                }
                break;
            case "playInLoop":
                if(overlay instanceof VideoOverlay) {
                    ((VideoOverlay) overlay).playInLoop= "true".equals(xpp.getText());
                }else if(overlay instanceof AudioOverlay){
                    ((AudioOverlay) overlay).playInLoop = "true".equals(xpp.getText());
                }
                break;
            // skinConfig is on only for ON, and startFull only for YES.
            case "skinConfig":
                ((VideoOverlay) overlay).skinConfig = "ON".equals(xpp.getText());
                break;
            case "startFull":
                if(overlay instanceof VideoOverlay) {
                    ((VideoOverlay) overlay).startFull = "YES".equals(xpp.getText());
                }
                break;
        }
    }

    /**
     * Reads the file line by line and appends a newline after each line, so every line ending
     * becomes a single newline and non-empty content always ends with one. Any IOException,
     * including a missing file reported by FileReader, ends the read and returns the text gathered
     * so far, which is empty when opening failed.
     */
    private static String getXml(String path) {

        File file = new File (path);


        //Read text from file
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        }
        catch (IOException error) {
            // Read errors leave the text read so far
        }

        return text.toString();
    }

    /**
     * Files a closed overlay into the map of its parent. Slideshows are left out, since they are
     * tracked only in slideshows. A group without a map of its own yet goes into listGroups and is
     * filed without merging. For any other overlay, and for a group whose children have already
     * closed, the children are registered, then the group's child map is merged into the parent's
     * map after the group and dropped, so nested maps collapse as groups close. Each kind of group
     * merges through its own helper, which also links the group's special members.
     */
    private static void reorderOverlays(LinkedHashMap<Integer,LinkedHashMap<Integer,Overlay>> overlays,
                                        Overlay overlay,
                                        HashMap<Integer, ArrayList<SlideshowOverlay>> slideshows,
                                        HashMap<Integer,ArrayList<Integer>> toggles,
                                        HashMap<Integer,LinkedHashMap<Integer,Integer>> radioOns,
                                        HashMap<Integer,ArrayList<Integer>> radioOffs,
                                        HashMap<Integer,Integer> radioAllOffs,
                                        HashMap<Integer, ArrayList<Overlay>> videosInGroups,
                                        ArrayList<Integer> listGroups,
                                        HashMap<Integer, ArrayList<Integer>> target_ids){

        if(overlay instanceof SlideshowOverlay){
            //Slideshow overlays are kept only in the slideshows dictionary
            return;
        }
        LinkedHashMap<Integer,Overlay> values;
        // Only the group's own key is checked: it is absent when none of the group's children has
        // closed yet.
        if (overlay instanceof GroupOverlay
                && !overlays.containsKey(overlay.id)){
            listGroups.add(overlay.id);
            if(!overlays.containsKey(overlay.parent_id)) {
                values = new LinkedHashMap<Integer, Overlay>();
            }else{
                values = overlays.get(overlay.parent_id);
            }
            values.put(overlay.id, overlay);
            overlays.put(overlay.parent_id, values);

            return;
        }

        // A new map is used when the parent has no entry or a null entry; otherwise the existing
        // map is extended, and the same object is put back at the end.
        if(!overlays.keySet().contains((Integer) overlay.parent_id)){
            values = new LinkedHashMap<Integer, Overlay>();
        }
        else if(overlays.get(overlay.parent_id)==null){
            values = new LinkedHashMap<Integer, Overlay>();
        }
        else{
            values = overlays.get(overlay.parent_id);
        }

        // Putting the overlay in before any merge keeps a group ahead of its descendants in
        // insertion order.
        values.put(overlay.id, overlay);

        // Needs the group's own child map, which the early return above guarantees for groups;
        // overlays that are not groups are passed over.
        addChildrenToGroup(overlays, overlay);

        // Video groups are recognised because a video was filed under their id, not by their
        // class. The checks run in this order, so a toggle group that holds a video still takes
        // the toggle branch.
        if(overlay instanceof SlideshowGroupOverlay){

            addGrandchildrenToSlideshow(overlays, values, overlay, slideshows);

        }else if(overlay instanceof ToggleGroupOverlay) {
            ((ToggleGroupOverlay) overlay).target_ids = target_ids.get(overlay.id);
            ((ToggleGroupOverlay) overlay).radioOn = radioOns.get(overlay.id);
            ((ToggleGroupOverlay) overlay).radioOff = radioOffs.get(overlay.id);
            ((ToggleGroupOverlay) overlay).radioAllOff = radioAllOffs.get(overlay.id);
            ((ToggleGroupOverlay) overlay).toggles = toggles.get(overlay.id);
            // initEnabled comes from the first radio-on button recorded for the group, in
            // insertion order, or else from the first toggle button; either must be a
            // ButtonOverlay in the group's own child map.
            if(radioOns.containsKey(overlay.id)) {
                int key = radioOns.get(overlay.id).keySet().iterator().next();
                ((ToggleGroupOverlay) overlay).initEnabled = ((ButtonOverlay) overlays.get(overlay.id).get(key)).initEnabled;
            }else if(toggles.containsKey(overlay.id)) {
                ((ToggleGroupOverlay) overlay).initEnabled = ((ButtonOverlay) overlays.get(overlay.id).get(toggles.get(overlay.id).get(0))).initEnabled;
            }

            addToggleGrandchildren(overlays, values, (ToggleGroupOverlay)overlay);

        }else if(videosInGroups.containsKey(overlay.id)) {

            addVideoGrandchildren(overlays, values, overlay, videosInGroups);

        }else if(overlay instanceof GroupOverlay){

            addGrandchildren(overlays, values, overlay);

        }


        // Needed when values was created above; otherwise this stores the same map again.
        overlays.put(overlay.parent_id, values);

    }

    /**
     * Links overlays whose parent is a group from listGroups to that group in the flattened root
     * map. The group must be found in that same map, because the result of the cast is used
     * directly.
     */
    private static void addChildrenToOrphanParent(int parentid,LinkedHashMap<Integer,LinkedHashMap<Integer,Overlay>> overlays, ArrayList<Integer> listGroups) {
        for( Map.Entry<Integer,Overlay> entry : overlays.get(parentid).entrySet()) {
                if(listGroups.contains(entry.getValue().parent_id)){
                    ((GroupOverlay)overlays.get(parentid).get(entry.getValue().parent_id)).addChild(entry.getKey());
                }
        }
    }

    /**
     * Registers only direct children, since grandchildren merged into the same map carry another
     * parent id. For example, group 5 whose map holds 7 and 8 with parent 5 and 9 with parent 7
     * gains children 7 and 8.
     */
    private static void addChildrenToGroup(LinkedHashMap<Integer,LinkedHashMap<Integer,Overlay>> overlays, Overlay overlay) {
        if (overlay instanceof GroupOverlay){
            for (Map.Entry<Integer, Overlay> entry : overlays.get(overlay.id).entrySet()) {
                if (entry.getValue().parent_id == overlay.id) {
                    ((GroupOverlay) overlay).addChild(entry.getKey());
                }
            }
        }
    }

    /**
     * Appends the group's whole child map, which already includes deeper descendants merged
     * earlier, to the parent map after the group, then removes the group's own entry. Example: a
     * parent map 2, 5 with group 5 holding 7 and 8 becomes 2, 5, 7, 8.
     */
    private static void addGrandchildren(LinkedHashMap<Integer,LinkedHashMap<Integer,Overlay>> overlays, LinkedHashMap<Integer, Overlay> values, Overlay overlay) {
        //other grandchildren (the toggle ones are added in addToggleGrandchildren)
        for (Map.Entry entry : overlays.get(overlay.id).entrySet()) {
            values.put((int) entry.getKey(), (Overlay) entry.getValue());
        }

        LinkedHashMap<Integer, Overlay> newValues = overlays.get(overlay.id);

        overlays.put(overlay.parent_id, values);


        overlays.remove(overlay.id);
    }

    /**
     * Merges a toggle group's map with the toggle buttons first, then the radio-on buttons, then
     * the rest. LinkedHashMap keeps a key's first position when it is put again, so the last loop
     * does not move the buttons already placed.
     */
    private static void addToggleGrandchildren(LinkedHashMap<Integer,LinkedHashMap<Integer,Overlay>> overlays, LinkedHashMap<Integer, Overlay> values, ToggleGroupOverlay overlay) {
        LinkedHashMap<Integer, Overlay> newValues = overlays.get(overlay.id);

        if(overlay.toggles!=null) {
            for (int toggle : overlay.toggles) {
                values.put(toggle, newValues.get(toggle));
           }
        }

        if(overlay.radioOn!=null) {
            for (int radioButton : overlay.radioOn.keySet()) {
                values.put(radioButton, newValues.get(radioButton));
            }
        }

        // Direct radio-on children were placed above and are skipped here; every other entry,
        // grandchildren included, is appended.
        for (Map.Entry entry : newValues.entrySet()) {
            if(overlay.radioOn==null || !(((Overlay)entry.getValue()).parent_id==overlay.id&&overlay.radioOn.containsKey(entry.getKey()))) {
                values.put((int) entry.getKey(), (Overlay) entry.getValue());
            }
        }

        overlays.put(overlay.parent_id, values);


        overlays.remove(overlay.id);

    }

    /**
     * Returns the group's radio-on button whose first target id equals the given button's id or
     * that id plus Constants.SHIFT_VALUE, so a target stored under the shifted id also matches;
     * null when none matches. radioOn must be set, and each radio-on button must have at least one
     * target.
     */
    public static Integer getRadioOnOfCorrespondingTargetId(ToggleGroupOverlay toggleGroupOverlay,Overlay targetButton, LinkedHashMap<Integer,Overlay> overlays){
        for (Integer idRadioOn : toggleGroupOverlay.radioOn.keySet()) {
            ButtonOverlay radioOnOverlay = ((ButtonOverlay)overlays.get(idRadioOn));
            if(radioOnOverlay.target_ids.get(0)==targetButton.id||radioOnOverlay.target_ids.get(0)==(targetButton.id+Constants.SHIFT_VALUE)) {
                return idRadioOn;
            }
        }

        return null;
    }

    /**
     * Scans the group's children in order. The last video seen becomes videoId, and buttons with
     * play, pause or stop actions fill the matching button ids, later ones replacing earlier ones;
     * buttons with other actions are only merged. Every child is appended to the parent map before
     * the group's entry is removed.
     */
    private static void addVideoGrandchildren(LinkedHashMap<Integer,LinkedHashMap<Integer,Overlay>> overlays, LinkedHashMap<Integer, Overlay> values, Overlay overlay, HashMap<Integer,ArrayList<Overlay>> videosInGroups) {
        LinkedHashMap<Integer, Overlay> newValues = overlays.get(overlay.id);
        VideoGroupOverlay videoGroupOverlay = (VideoGroupOverlay)overlay;

        for (Map.Entry entry : newValues.entrySet()) {
            if(entry.getValue() instanceof VideoOverlay){
                videoGroupOverlay.videoId = ((VideoOverlay)entry.getValue()).id;
            }else if(entry.getValue() instanceof ButtonOverlay){
                ButtonAction action = ((ButtonOverlay)entry.getValue()).buttonAction;
                switch (action){
                    case ButtonActionPlayVideo:
                        videoGroupOverlay.playButtonId = ((ButtonOverlay)entry.getValue()).id;
                        break;
                    case ButtonActionPauseVideo:
                        videoGroupOverlay.pauseButtonId = ((ButtonOverlay)entry.getValue()).id;
                        break;
                    case ButtonActionStopVideo:
                        videoGroupOverlay.stopButtonId = ((ButtonOverlay)entry.getValue()).id;
                        break;
                }
            }

            values.put((int) entry.getKey(), (Overlay) entry.getValue());

        }

        overlays.put(overlay.parent_id, values);


        overlays.remove(overlay.id);
    }

    /**
     * The first slideshow in the list that is not a text slideshow sets up the group. Content is
     * then measured along its axis, summing widths when it is horizontal and heights otherwise,
     * and the last slideshow in the list is used only to reach the group's map. The group's
     * children are merged into the parent map, and the group's entry is removed.
     */
    private static void addGrandchildrenToSlideshow(LinkedHashMap<Integer,LinkedHashMap<Integer,Overlay>> overlays, LinkedHashMap<Integer, Overlay> values, Overlay overlay, HashMap<Integer, ArrayList<SlideshowOverlay>> slideshows) {

        //Use the first slideshow that is not a text slideshow
        SlideshowOverlay mainSlideshow = getNonTextSlideshowOverlayInArray(slideshows.get(overlay.id));
        ((SlideshowGroupOverlay) overlay).fillExistingSlideshowGroupFromSlideshowOverlay(mainSlideshow);

        if(mainSlideshow.isHorizontal){
            setSlideshowContentWidth(overlays, values, ((SlideshowGroupOverlay) overlay), slideshows.get(overlay.id).get(slideshows.get(overlay.id).size()-1));
        }else{
            setSlideshowContentHeight(overlays, values, ((SlideshowGroupOverlay) overlay), slideshows.get(overlay.id).get(slideshows.get(overlay.id).size()-1));
        }


        LinkedHashMap<Integer, Overlay> newValues = overlays.get(overlay.id);
        overlays.put(overlay.parent_id, values);


        overlays.remove(overlay.id);


    }

    private static SlideshowOverlay getNonTextSlideshowOverlayInArray(ArrayList<SlideshowOverlay> arrayList){
        for (SlideshowOverlay slideshowOverlay : arrayList) {
            if(!slideshowOverlay.isTextSlideshow){
                return slideshowOverlay;
            }
        }
        return null;
    }

    /**
     * Copies the group's child map, sums the heights of its direct children into scrollHeight and
     * appends every entry to the parent map. The running total is an int, so it is truncated after
     * each addition: three direct pages of 500.5 give 1501, not 1501.5.
     */
    private static void setSlideshowContentHeight(LinkedHashMap<Integer,LinkedHashMap<Integer,Overlay>> overlays, LinkedHashMap<Integer, Overlay> values, Overlay overlay, SlideshowOverlay slideshowOverlay) {
        LinkedHashMap<Integer, Overlay> newValues = new LinkedHashMap<>(overlays.get(slideshowOverlay.parent_id));

        int sum = 0;
        for (Map.Entry entry : newValues.entrySet()) {
            if(((Overlay) entry.getValue()).parent_id==overlay.id) {
                ((Overlay) entry.getValue()).y = ((Overlay) entry.getValue()).y;
                sum += ((Overlay) entry.getValue()).h;
            }
            values.put((int) entry.getKey(), (Overlay) entry.getValue());
        }
        ((SlideshowGroupOverlay) overlay).scrollHeight = sum;
    }



    /**
     * Works like setSlideshowContentHeight, but sums widths into scrollWidth, and that total is
     * likewise truncated to an int after each addition.
     */
    private static void setSlideshowContentWidth(LinkedHashMap<Integer,LinkedHashMap<Integer,Overlay>> overlays, LinkedHashMap<Integer, Overlay> values, Overlay overlay, SlideshowOverlay slideshowOverlay) {
        LinkedHashMap<Integer, Overlay> overlaysInLoop = new LinkedHashMap<>(overlays.get(slideshowOverlay.parent_id));

        int sumWidth = 0;
        for (Map.Entry entry : overlaysInLoop.entrySet()) {
            if(((Overlay) entry.getValue()).parent_id==overlay.id) {
                ((Overlay) entry.getValue()).x = ((Overlay) entry.getValue()).x;
                sumWidth += ((Overlay) entry.getValue()).w;
            }
            values.put((int) entry.getKey(), (Overlay) entry.getValue());
        }

        ((SlideshowGroupOverlay) overlay).scrollWidth = sumWidth;
    }

    /**
     * Shifts each direct child up by the group's y so that children become relative to the group,
     * and sums their heights into scrollHeight: a group at y 300 with a child at y 350 moves the
     * child to 50. The loop walks a copy because it writes into values.
     */
    public static void setTextSlideshowContentHeight(final LinkedHashMap<Integer,LinkedHashMap<Integer,Overlay>> overlays,
                                                     LinkedHashMap<Integer, Overlay> values,
                                                     Overlay overlay,
                                                     SlideshowOverlay slideshowOverlay) {
        LinkedHashMap<Integer, Overlay> newValues = new LinkedHashMap<Integer, Overlay>(values);

        int sum = 0;
        float sumWidth = 0;
        float negativeOverlayY = -overlay.y;
        for (Map.Entry entry : newValues.entrySet()) {
            if(((Overlay) entry.getValue()).parent_id==overlay.id) {
                ((Overlay) entry.getValue()).y = ((Overlay) entry.getValue()).y + negativeOverlayY;
                sum += ((Overlay) entry.getValue()).h;
                sumWidth += ((Overlay) entry.getValue()).w;
            }
            values.put((int) entry.getKey(), (Overlay) entry.getValue());
        }
        ((SlideshowGroupOverlay) overlay).scrollHeight = sum;
    }

    /**
     * Merges the per-parent maps into one root map. The first key in insertion order that is not
     * in listGroups becomes the root; every other such map is appended to the root, and its direct
     * children get the root id as parent. Maps of listGroups groups are then inlined just after
     * their group, and overlays ends with only the root entry. If every key is in listGroups, the
     * root id stays -1 and its map is empty.
     */
    private static void flattenOverlays(LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlays,
                                        ArrayList<Integer> listGroups,
                                        HashMap<Integer, ArrayList<SlideshowOverlay>> slideshows){

        int parentId = -1;
        int i = 0;
        LinkedHashMap<Integer, Overlay> firstParent = null;
        for (Map.Entry<Integer, LinkedHashMap<Integer, Overlay>> entry : overlays.entrySet()) {
            if(!listGroups.contains(entry.getKey())) {
                if (i == 0) {
                    parentId = entry.getKey();
                    firstParent = entry.getValue();
                } else {
                    int keyOverlay = entry.getKey();
                    for (Map.Entry<Integer, Overlay> entryOverlay : entry.getValue().entrySet()) {
                        Overlay overlay = entryOverlay.getValue();
                        if (overlay.parent_id == keyOverlay){
                            overlay.parent_id=parentId;
                        }
                        firstParent.put(entryOverlay.getKey(), overlay);
                    }
                }
                i++;
            }
        }
        // Every key not in listGroups is removed except the root; its overlays were copied into
        // the root map above.
        Set<Integer> toBeRemoved = new HashSet<Integer>(overlays.keySet());
        toBeRemoved.removeAll(listGroups);
        for (Integer integer : new ArrayList<Integer>(toBeRemoved)) {
            if (!integer.equals(parentId)) {
                overlays.remove(integer);
            }
        }

        // Slideshows recorded under a removed key are moved over to the root id.
        editSlideshowIndicator(toBeRemoved,parentId,slideshows);

        LinkedHashMap<Integer,Overlay> flattenOverlays = new LinkedHashMap<>();
        if (firstParent != null) {
            for (Map.Entry<Integer,Overlay> entry : firstParent.entrySet()) {
                flattenOverlays.put(entry.getKey(),entry.getValue());
                // A listGroups group that still has its own map gets that map's entries directly
                // after it, so the group comes before its descendants.
                if(listGroups.contains(entry.getKey()) && overlays.containsKey(entry.getKey())){
                    for (Map.Entry<Integer, Overlay> entryOverlay : overlays.get(entry.getKey()).entrySet()) {
                        flattenOverlays.put(entryOverlay.getKey(),entryOverlay.getValue());
                    }
                }
            }
        }

        overlays.clear();
        overlays.put(parentId,flattenOverlays);

        //Convert every text slideshow into a slideshow group with its assets so the other methods are not affected
        for (Map.Entry<Integer, ArrayList<SlideshowOverlay>> entry : slideshows.entrySet()) {
            for (SlideshowOverlay slideshowOverlay : entry.getValue()) {
                if(slideshowOverlay.isTextSlideshow) {

                    //Create SlideshowGroupOverlay
                    SlideshowGroupOverlay slideshowGroupOverlay = new SlideshowGroupOverlay();
                    slideshowGroupOverlay.fillNewSlideshowGroupFromSlideshowOverlay(slideshowOverlay);

                    //Get targets of the slideshow
                    HashSet<Integer> assets = new HashSet<>(slideshowOverlay.getOverlayAssetsToHeight().keySet());

                    // Add children corresponding with the targets
                    addChildrenFromTargetIds(slideshowGroupOverlay,assets, overlays.get(parentId));

                    // Add slideshowGroupOverlay to his place in the Hashmaps
                    LinkedHashMap<Integer, Overlay> newValues = insertSlideshowGroupOverlayInOverlayHashMaps(slideshowGroupOverlay, assets, overlays.get(parentId));

                    // Obtain Content height for the VP
                    obtainContentHeight(slideshowGroupOverlay,newValues);

                    //Change the Hashmaps for the new ones
                    overlays.clear();
                    overlays.put(parentId,newValues);
                }
            }
        }

    }

    /**
     * For every removed key other than the root that held slideshows, each slideshow gets the root
     * as parent id and joins the root's list before the old key is dropped.
     */
    private static void editSlideshowIndicator(Set<Integer> toBeRemoved, Integer parentId, HashMap<Integer, ArrayList<SlideshowOverlay>> slideshows) {
        for (Integer integer : new ArrayList<Integer>(toBeRemoved)) {
            if (!integer.equals(parentId)) {
                if(slideshows.containsKey(integer)) {
                    for (SlideshowOverlay slideshowOverlay : slideshows.get(integer)) {
                        slideshowOverlay.parent_id = parentId;
                        addSlideshowInIndicator(slideshows, slideshowOverlay, parentId);
                    }
                    slideshows.remove(integer);
                }
            }
        }
    }

    /**
     * Duplicates are checked with contains, which uses equals, unlike slideshowExistsInList, which
     * compares ids; a new list is created when the parent has none.
     */
    public static void addSlideshowInIndicator(HashMap<Integer, ArrayList<SlideshowOverlay>> slideshows, SlideshowOverlay slideshowOverlay, Integer parentId) {
        ArrayList<SlideshowOverlay> listSlideshows;
        if (!slideshows.containsKey(parentId)) {
            listSlideshows = new ArrayList<>();
        } else {
            listSlideshows = slideshows.get(parentId);
            if (listSlideshows.contains(slideshowOverlay)) {
                return;
            }
        }

        listSlideshows.add(slideshowOverlay);
        slideshows.put(parentId, listSlideshows);
    }

    /**
     * Sums the heights of the group's children as found in newValues, truncating to an int after
     * each addition. Every child id must be present, which addChildrenFromTargetIds ensures by
     * adding only ids found in the map.
     */
    private static void obtainContentHeight(SlideshowGroupOverlay slideshowGroupOverlay, LinkedHashMap<Integer, Overlay> newValues) {
        int sum = 0;
        for (Integer child : slideshowGroupOverlay.children) {
            Overlay overlay = newValues.get(child);
            sum += overlay.h;
        }
        slideshowGroupOverlay.scrollHeight = sum;
    }

    /**
     * Rebuilds the map in the same order, putting the new group just before the first sibling with
     * the same parent id that is a target, and giving every target sibling the group as parent.
     * The overlay whose id is the group's parent drops the targets from its children and gains the
     * group. Example: siblings 10, 12 and 13 with targets 12 and 13 give 10, group, 12, 13.
     */
    public static LinkedHashMap<Integer, Overlay> insertSlideshowGroupOverlayInOverlayHashMaps(SlideshowGroupOverlay slideshowGroupOverlay, Set<Integer> targets, LinkedHashMap<Integer,Overlay> overlays) {
        LinkedHashMap<Integer, Overlay> newValues = new LinkedHashMap<>();
        boolean added = false;
        for (Map.Entry<Integer, Overlay> entry : overlays.entrySet()) {
            if(entry.getValue().id == slideshowGroupOverlay.parent_id){
                //The parent group loses the target children and gets the new slideshowGroupOverlay as child
                removeChildrenInTargetIdsFromParent((GroupOverlay)entry.getValue(),targets);
                ((GroupOverlay)entry.getValue()).addChild(slideshowGroupOverlay.id);
            }

            if(hasSameParent(entry.getValue(),slideshowGroupOverlay)){
                if(isTargetOverlay(entry.getValue(),targets)){
                    if(!added){
                        //Add the group if is not added
                        newValues.put(slideshowGroupOverlay.id, slideshowGroupOverlay);
                        added = true;
                    }
                    //New parent id of overlay to join with the new group
                    entry.getValue().parent_id = slideshowGroupOverlay.id;
                }
            }
            newValues.put(entry.getKey(),entry.getValue());
        }
        return newValues;
    }

    /**
     * Compares ids, so a different instance with the same id counts as contained.
     */
    public static boolean containsSlideshow(ArrayList<SlideshowOverlay> slideshows, Overlay overlay) {
        boolean contains = false;
        for (SlideshowOverlay slideshowOverlay : slideshows) {
            if(slideshowOverlay.id == overlay.id){
                contains = true;
                break;
            }
        }

        return contains;
    }

    private static boolean hasSameParent(Overlay overlay, Overlay other) {
        return overlay.parent_id == other.parent_id;
    }

    /**
     * Matches a target stored either as the overlay's id or as that id minus
     * Constants.SHIFT_VALUE, so shifted overlay ids still match their plain target.
     */
    private static boolean isTargetOverlay(Overlay overlay, Set<Integer> targets) {
        return (targets.contains(overlay.id) || targets.contains(overlay.id-Constants.SHIFT_VALUE));
    }

    /**
     * Tries the plain id first, and the shifted id only when removeChild reports that nothing was
     * removed.
     */
    private static void removeChildrenInTargetIdsFromParent(GroupOverlay parentGroup, Set<Integer> targets) {
        for (Integer id : targets) {
            boolean remove = parentGroup.removeChild(id);
            if(!remove){
                parentGroup.removeChild(id+Constants.SHIFT_VALUE);
            }
        }
    }

    /**
     * Adds the plain id when it is in the map, otherwise the shifted id; a target found under
     * neither is skipped.
     */
    private static void addChildrenFromTargetIds(GroupOverlay groupOverlay, Set<Integer> targets, LinkedHashMap<Integer,Overlay> overlays) {
        for (Integer id : targets) {
            if(overlays.containsKey(id)){
                groupOverlay.addChild(id);
            }else if(overlays.containsKey(id+Constants.SHIFT_VALUE)){
                groupOverlay.addChild(id+Constants.SHIFT_VALUE);
            }
        }
    }


    /**
     * Records a closed button under its parent group id by its action. A radio-on is paired with
     * the radio-off recorded last in the same group, unless that radio-off is already paired, in
     * which case it gets null. With off 20, on 21, off 22, on 23 the pairs are 21 with 20 and 23
     * with 22, but with off 20, on 21, on 23 the second radio-on gets null. The first radio or
     * toggle button seen in a group supplies the group's target_ids.
     */
    private static void linkRadioOffWithRadioOn(Overlay overlay, HashMap<Integer,ArrayList<Integer>> toggles,
                                                HashMap<Integer,LinkedHashMap<Integer,Integer>> radioOns,
                                                HashMap<Integer,ArrayList<Integer>> radioOffs,
                                                HashMap<Integer,Integer> radioAllOffs,
                                                HashMap<Integer, ArrayList<Integer>> target_ids){
        if(overlay instanceof ButtonOverlay){
            ButtonOverlay buttonOverlay = ((ButtonOverlay)overlay);
            if(buttonOverlay.buttonAction.equals(ButtonAction.ButtonActionRadioOn)){
                LinkedHashMap<Integer,Integer> value;
                if (!radioOns.containsKey(overlay.parent_id)){
                    value = new LinkedHashMap<Integer,Integer>();
                }else{
                    value = radioOns.get(overlay.parent_id);
                }

                Integer valueToPut;
                if(radioOffs.get(overlay.parent_id) != null)
                 valueToPut = radioOffs.get(overlay.parent_id).get(radioOffs.get(overlay.parent_id).size()-1);
                else
                    valueToPut = null;

                if(!value.containsValue(valueToPut)) {
                    value.put(overlay.id, valueToPut);
                }else  {
                    value.put(overlay.id, null);
                }

                radioOns.put(overlay.parent_id, value);

                if(!target_ids.containsKey(overlay.parent_id)){
                    target_ids.put(overlay.parent_id,buttonOverlay.target_ids);
                }

            }else if(buttonOverlay.buttonAction.equals(ButtonAction.ButtonActionRadioOff)){

                ArrayList<Integer> radioOnsArray;
                if (!radioOffs.containsKey(overlay.parent_id)){
                    radioOnsArray = new ArrayList<Integer>();
                }else{
                    radioOnsArray = radioOffs.get(overlay.parent_id);
                }


                radioOnsArray.add(overlay.id);
                radioOffs.put(overlay.parent_id, radioOnsArray);

                if(!target_ids.containsKey(overlay.parent_id)){
                    target_ids.put(overlay.parent_id,buttonOverlay.target_ids);
                }


            } else if(buttonOverlay.buttonAction.equals(ButtonAction.ButtonActionRadioAllOff)){

                // Keeps one radio-all-off button per group, the last one to close.
                radioAllOffs.put(overlay.parent_id, overlay.id);

            } else if(buttonOverlay.buttonAction.equals(ButtonAction.ButtonActionToggle)){
                ArrayList<Integer> toggleArray;
                if (!toggles.containsKey(overlay.parent_id)){
                    toggleArray = new ArrayList<Integer>();
                }else{
                    toggleArray = toggles.get(overlay.parent_id);
                }

                toggleArray.add(overlay.id);
                toggles.put(overlay.parent_id, toggleArray);

                if(!target_ids.containsKey(overlay.parent_id)){
                    target_ids.put(overlay.parent_id,buttonOverlay.target_ids);
                }
            }
        }
    }

    /**
     * A video starts a new list under its parent id and replaces any earlier list; overlays that
     * close later with the same parent are appended. Siblings that closed before the video are not
     * listed, and the key itself is what makes reorderOverlays treat the parent as a video group.
     */
    private static void linkVideoToGroup(Overlay overlay, HashMap<Integer,ArrayList<Overlay>> videosInGroups) {
        if(overlay instanceof VideoOverlay){
            ArrayList<Overlay> videoInGroup = new ArrayList<Overlay>();
            videoInGroup.add(overlay);
            videosInGroups.put(overlay.parent_id, videoInGroup);
        }else if(videosInGroups.containsKey(overlay.parent_id)){
            ArrayList<Overlay> videoInGroup = videosInGroups.get(overlay.parent_id);
            videoInGroup.add(overlay);
            videosInGroups.put(overlay.parent_id, videoInGroup);

        }
    }

    /**
     * For a group holding a scroll animation, sizes the group to the box around all keyframes and
     * its remaining children. Keyframe entries 0 to 3 are treated as x, y, width and height, and
     * the starting bounds assume coordinates within plus or minus 99999. Example: keyframes (10,
     * 20, 100, 50) and (200, 20, 100, 50) with no other children give width 290 and height 50.
     */
    private static void fixScrollAnimationGroupSize(Overlay overlay, HashMap<Integer,ScrollAnimationOverlay> scrollAnimationGroups, LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlays) {
        if(scrollAnimationGroups.containsKey(overlay.id)){
            float maxWidth=-99999;
            float maxHeight=-99999;
            float minX=99999;
            float minY=99999;

            for (ArrayList<Float> keyFrame : scrollAnimationGroups.get(overlay.id).getKeyFrames()) {
                if(minX>keyFrame.get(0))
                    minX = keyFrame.get(0);

                if(minY>keyFrame.get(1))
                    minY = keyFrame.get(1);

                if(maxWidth<(keyFrame.get(2) + keyFrame.get(0))) {
                    maxWidth = (keyFrame.get(2) + keyFrame.get(0));
                }

                if(maxHeight<(keyFrame.get(3) + keyFrame.get(1))) {
                    maxHeight = (keyFrame.get(3) + keyFrame.get(1));
                }
            }

            ScrollAnimationGroupOverlay group = ((ScrollAnimationGroupOverlay)overlay);

            int targetId = group.targetID;

            for (Integer overlayInsideId : group.children) {
                // Skips the animated target, under its plain or shifted id, and the scroll
                // animation overlay itself.
                if(group.targetID!=overlayInsideId && targetId+Constants.SHIFT_VALUE!=overlayInsideId &&
                        overlayInsideId!=scrollAnimationGroups.get(overlay.id).id) {
                    // Children are read from the parent's map, since reorderOverlays has already
                    // merged the group's map into it.
                    Overlay insideOverlay = overlays.get(overlay.parent_id).get(overlayInsideId);
                    ArrayList<Float> coord = new ArrayList<>(Arrays.asList(insideOverlay.x, insideOverlay.y, insideOverlay.w, insideOverlay.h));
                    if (overlays.containsKey(overlay.parent_id)) {

                        if (minX > coord.get(0))
                            minX = coord.get(0);

                        if (minY > coord.get(1))
                            minY = coord.get(1);

                        if (maxWidth < (coord.get(2) + coord.get(0))) {
                            maxWidth = (coord.get(2) + coord.get(0));
                        }

                        if (maxHeight < (coord.get(3) + coord.get(1))) {
                            maxHeight = (coord.get(3) + coord.get(1));
                        }
                    }



                }
            }
            overlay.w = maxWidth-minX;
            overlay.h = maxHeight-minY;

            // Only for keyframe-based animations is the group moved to the box's corner and the
            // keyframes made relative to it: in the example above the group gets x 10 and y 20,
            // and the keyframe x values become 0 and 190.
            if(!scrollAnimationGroups.get(overlay.id).isWithPath) {
                overlay.x = minX;
                overlay.y = minY;
                //make the keyframes relative to the group origin
                for (ArrayList<Float> keyFrame : scrollAnimationGroups.get(overlay.id).getKeyFrames()) {
                    keyFrame.set(0, keyFrame.get(0) - overlay.x);
                    keyFrame.set(1, keyFrame.get(1) - overlay.y);
                }
            }

        }
    }

    /**
     * Gives a sequence group the frame of the sequence overlay inside it. It reads the group's own
     * child map, so it must run before reorderOverlays removes that map.
     */
    private static void fixSequenceGroupSize(Overlay overlay, HashMap<Integer,SequenceOverlay> sequenceGroups, LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlays) {
        if(sequenceGroups.containsKey(overlay.id)){
                Overlay insideOverlay = overlays.get(overlay.id).get(sequenceGroups.get(overlay.id).id);

                overlay.x = insideOverlay.x;
                overlay.y = insideOverlay.y;
                overlay.w = insideOverlay.w;
                overlay.h = insideOverlay.h;
        }
    }


    /**
     * Keeps one flip button per parent id, the last one to close.
     */
    private static void linkFlipButtonWithGroup(Overlay overlay, HashMap<Integer,Integer> buttonsFlip, LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlays) {
        if(overlay instanceof ButtonOverlay) {
            ButtonOverlay buttonOverlay = ((ButtonOverlay)overlay);
            if(buttonOverlay.buttonAction.equals(ButtonAction.ButtonActionFlip)) {
                buttonsFlip.put(overlay.parent_id, overlay.id);
            }

        }
    }

    /**
     * Chooses, for every overlay in the article's map, the frame it is binned by, and files it in
     * content and activation bins. The two maps filled along the way let a descendant resolve to
     * the frame its ancestor resolved to, so parents must come before their descendants in the
     * article's map, as the flattened order provides.
     */
    private static void createContentAndActivationBins(LinkedHashMap<Integer, Overlay> parentOverlays,
                                                       Article article,
                                                       HashMap<Integer, ScrollAnimationOverlay> scrollAnimations,
                                                       HashMap<Integer, AnimationOverlay> animations,
                                                       HashMap<Integer, SequenceOverlay> sequences,
                                                       HashMap<Integer, ArrayList<SlideshowOverlay>> slideshows){

        HashMap<Integer,Integer> animationchild = new HashMap<>();
        HashMap<Integer, Integer> childAnimation = new HashMap<>();

        // Nothing is binned when the article holds no overlay map.
        if(article.overlayHashMap == null){return;}
        for (Map.Entry<Integer, Overlay> overlayEntry : article.overlayHashMap.entrySet()) {
            Overlay overlay = overlayEntry.getValue();
            Overlay overlayWithCoord = getOverlayWithCorrespondingCoordinates(parentOverlays, overlay,animationchild, childAnimation, scrollAnimations, animations, sequences, slideshows);

            // Content bins use margins 1 and 2 and activation bins 0 and 1, so an overlay's
            // content bins span more bins than its activation bins.
            int topEdgePageBorders = 1;
            int bottomEdgePageBorders = 2;
            linkContentBinsToOverlays(overlay, overlayWithCoord, article, topEdgePageBorders, bottomEdgePageBorders);

            topEdgePageBorders = 0;
            bottomEdgePageBorders = 1;
            linkActivationBinsToOverlays(overlay, overlayWithCoord, article, topEdgePageBorders, bottomEdgePageBorders);

        }
    }

    public static void linkContentBinsToOverlays(Overlay overlay,
                                                 Overlay coordOverlay,
                                                 Article article,
                                                 int topEdgePageBorders,
                                                 int bottomEdgePageBorders){
        float pageHeightBin = article.pageHeight / 2f;


        // Bins are half-page bands numbered from 1. Example: pageHeight 1000 gives a bin of 500; y
        // 1200 and h 300 give start (int)2.4+1 = 3, and end ceil((200 + 300)/500) = 1. The offset
        // of y within its bin is added to h, so y 1400 reaches the next bin: end
        // ceil((400 + 300)/500) = 2.
        int start = (int) (coordOverlay.y / pageHeightBin) + 1;
        int end = (int)Math.ceil((-((int) (coordOverlay.y / pageHeightBin)) * pageHeightBin + coordOverlay.y + coordOverlay.h) / pageHeightBin);


        // The loop covers start minus both margins through start plus end plus the top margin,
        // kept between 1 and the whole number of bins that fit in totalHeight. Continuing the
        // example with margins 1 and 2 and a totalHeight of 2000, the range 0 to 5 is cut down to
        // bins 1 to 4.
        for (int binID = start - topEdgePageBorders - bottomEdgePageBorders; binID < (start + end) + topEdgePageBorders +1 ; binID++) {
            if(binID>0&&binID<=(int)(article.totalHeight/pageHeightBin)) {
                article.addContentBins(binID, overlay.id);
            }
        }
    }

    public static void linkActivationBinsToOverlays(Overlay overlay,
                                                    Overlay coordOverlay,
                                                    Article article,
                                                    int topEdgePageBorders,
                                                    int bottomEdgePageBorders){
        // Only video, map, audio, animation, sequence and in-web overlays get activation bins;
        // every other overlay is skipped here.
        if(overlay instanceof VideoOverlay ||
                overlay instanceof MapOverlay ||
                overlay instanceof AudioOverlay ||
                overlay instanceof AnimationOverlay ||
                overlay instanceof SequenceOverlay ||
                overlay instanceof InWebOverlay) {
            // Same bin arithmetic as linkContentBinsToOverlays: with margins 0 and 1, an overlay
            // with start 3 and end 1 goes into bins 2 to 4 when the article is tall enough.
            float pageHeightBin = article.pageHeight / 2f;


            int start = (int) (coordOverlay.y / pageHeightBin) + 1;
            int end = (int) Math.ceil((-((int) (coordOverlay.y / pageHeightBin)) * pageHeightBin + coordOverlay.y + coordOverlay.h) / pageHeightBin);


            for (int binID = start - topEdgePageBorders - bottomEdgePageBorders; binID < (start + end) + topEdgePageBorders + 1; binID++) {
                if (binID > 0 && binID <= (int) (article.totalHeight / pageHeightBin)) {
                    article.addActivationBins(binID, overlay.id);
                }
            }
        }
    }

    /**
     * For keyframe-based scroll animations, works out the initial page when autoRangeToPage is
     * set, then appends a new list copied from the last keyframe, so the final frame appears
     * twice. At least one keyframe must exist, because the entry at size minus one is read.
     */
    private static void fixScrollAnimation(Overlay overlay, Article article) {
        if(overlay instanceof ScrollAnimationOverlay){
            ScrollAnimationOverlay scrollAnimationOverlay = (ScrollAnimationOverlay) overlay;
            if(!scrollAnimationOverlay.isWithPath) {
                if (scrollAnimationOverlay.autoRangeToPage) {
                    scrollAnimationOverlay.calculateInitialPage(article);
                }
                scrollAnimationOverlay.addKeyFrame(new ArrayList<Float>(scrollAnimationOverlay.getKeyFrames().get((scrollAnimationOverlay.getKeyFrames().size() - 1))));
            }
        }
    }

    /**
     * Returns the overlay whose frame decides the bins of the given one. Descendants of a scroll
     * animation group use that group. Children of a group keyed in slideshows use the group when
     * it is in the map, a listed slideshow otherwise uses itself, and their descendants use
     * whatever the ancestor resolved to. The animation in an animation group gets a 1x1 box at its
     * first keyframe, a sequence in a sequence group a 1x1 box at its own position, and their
     * siblings the group; anything else uses itself.
     */
    private static Overlay getOverlayWithCorrespondingCoordinates(final LinkedHashMap<Integer,Overlay> overlays,
                                                               Overlay overlay,
                                                               HashMap<Integer,Integer> slideshows,
                                                                  HashMap<Integer, Integer> childAnimation,
                                                               HashMap<Integer, ScrollAnimationOverlay> scrollAnimations,
                                                               HashMap<Integer, AnimationOverlay> animations,
                                                               HashMap<Integer, SequenceOverlay> sequences,
                                                               HashMap<Integer, ArrayList<SlideshowOverlay>> slideshowArray){
        //Descendants of a ScrollAnimation group take the coordinates of that group
        if(scrollAnimations.containsKey(overlay.parent_id)){
            // Recording the mapping lets grandchildren resolve through the next branch.
            childAnimation.put(overlay.id,overlay.parent_id);
            return overlays.get(overlay.parent_id);
        }else if(childAnimation.containsKey(overlay.parent_id)){
            childAnimation.put(overlay.id,childAnimation.get(overlay.parent_id));
            return overlays.get(childAnimation.get(overlay.parent_id));
        }
        //This is for Slideshows Overlays
        else if(slideshowArray.containsKey(overlay.parent_id) && overlays.get(overlay.parent_id)!=null){
            // Keyed by overlay id, and the value is the id whose frame that overlay uses.
            slideshows.put(overlay.id,overlay.parent_id);
                return overlays.get(overlay.parent_id);
        }else if(slideshowArray.containsKey(overlay.parent_id) && containsSlideshow(slideshowArray.get(overlay.parent_id), overlay)) {

            slideshows.put(overlay.id, overlay.id);
            return overlay;

        }else if(slideshows.containsKey(overlay.parent_id)){

            slideshows.put(overlay.id,slideshows.get(overlay.parent_id));
            return overlays.get(slideshows.get(overlay.parent_id));
        }else if(animations.containsKey(overlay.parent_id)){
            if (overlay instanceof AnimationOverlay){
                ArrayList<ArrayList<Float>> keyframes = ((AnimationOverlay) overlay).getKeyFrames();
                Overlay coords = new Overlay();
                // The animation must have at least one keyframe.
                coords.x=keyframes.get(0).get(0);
                coords.y=keyframes.get(0).get(1);
                coords.w=1;
                coords.h=1;
                return coords;
            }else{
                return overlays.get(overlay.parent_id);
            }
        }else if(sequences.containsKey(overlay.parent_id)){
            if (overlay instanceof SequenceOverlay){
                Overlay coords = new Overlay();
                coords.x = overlay.x;
                coords.y = overlay.y;
                coords.w=1;
                coords.h=1;
                return coords;
            }else{
                return overlays.get(overlay.parent_id);
            }
        }
        return overlay;
    }

    /**
     * For each asset id of a closed slideshow, finds the sibling in the parent's map under the
     * plain or shifted id and records its width when the slideshow is horizontal, its height
     * otherwise. The assets must close before the slideshow so that they are already in that map.
     */
    private static void addSlideshowAssetHeights(LinkedHashMap<Integer,LinkedHashMap<Integer,Overlay>> overlays, Overlay overlay) {
        if(overlay instanceof SlideshowOverlay){
            SlideshowOverlay slideshowOverlay = (SlideshowOverlay)overlay;
            for (Map.Entry<Integer,Float> entry : slideshowOverlay.getOverlayAssetsToHeight().entrySet()) {
                Overlay overlayAssetSlideshow;
                if(overlays.get(overlay.parent_id).get(entry.getKey())!=null) {
                    overlayAssetSlideshow = overlays.get(overlay.parent_id).get(entry.getKey());
                }else{
                    overlayAssetSlideshow = overlays.get(overlay.parent_id).get(entry.getKey()+Constants.SHIFT_VALUE);
                }
                if(slideshowOverlay.isHorizontal){
                    slideshowOverlay.addOverlayAssets(entry.getKey(),overlayAssetSlideshow.w);
                }else{
                    slideshowOverlay.addOverlayAssets(entry.getKey(),overlayAssetSlideshow.h);
                }
            }
        }
    }


    /**
     * Walks the article's overlays from last to first, so descendants, which follow their groups
     * in the flattened order, are resized before the groups that contain them. Slideshow, scroll
     * animation and video groups keep their frames.
     */
    public static void editGroupSizes(Article article) {
        int index = article.overlayHashMap.size();
        List<Overlay> overlaysArray = new ArrayList<Overlay>(article.overlayHashMap.values());
        for (int i=index-1; i > -1; i--) {
            Overlay overlay = overlaysArray.get(i);
            if((overlay instanceof GroupOverlay) && (!(overlay instanceof SlideshowGroupOverlay)) && (!(overlay instanceof ScrollAnimationGroupOverlay)) && (!(overlay instanceof VideoGroupOverlay))) {
                GroupOverlay groupOverlay = ((GroupOverlay) overlay);
                fixGroupSize(groupOverlay, article.overlayHashMap,groupOverlay.children);
            }
        }
    }

    /**
     * Sets the group's frame to the box around its children: children (10, 10, 50, 50) and (100,
     * 40, 20, 20) give x 10, y 10, width 110 and height 50. Every child id must be in the map;
     * with no children the starting bounds are stored unchanged, giving x 99999 and width -199998.
     */
    public static void fixGroupSize(GroupOverlay overlay, HashMap<Integer,Overlay> overlays, ArrayList<Integer> children) {
        float minX=99999;
        float minY=99999;
        float maxX=-99999;
        float maxY=-99999;
        for (Integer childIndex : children) {
            if(minX>overlays.get(childIndex).x)
                minX = overlays.get(childIndex).x;

            if(minY>overlays.get(childIndex).y)
                minY = overlays.get(childIndex).y;

            if(maxX<overlays.get(childIndex).w+overlays.get(childIndex).x)
                maxX = overlays.get(childIndex).w+overlays.get(childIndex).x;

            if(maxY<overlays.get(childIndex).h+overlays.get(childIndex).y)
                maxY = overlays.get(childIndex).h+overlays.get(childIndex).y;
        }

        overlay.x = minX;
        overlay.y = minY;
        overlay.w = (maxX-minX);
        overlay.h = (maxY-minY);
    }

    /**
     * Requests landscape or portrait orientation on the activity; context must be an Activity for
     * the cast.
     */
    public static void setOrientation(Context context, boolean landscapePage){
        if (landscapePage){
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
