/*
 * Turns a profile JSON document into FeedInstagramInput entries, one per media edge. getPosts
 * walks graphql, user, edge_owner_to_timeline_media and edges, and copies the profile's full name
 * and picture into every entry. Likes, thumbnail, caption and timestamp come from each edge's node
 * through the small getters, and parseFullJSON wraps getPosts for callers.
 */
package com.quavomex.lacateespaiculturalfigueres.utils;

import com.quavomex.lacateespaiculturalfigueres.classes.FeedInput;
import com.quavomex.lacateespaiculturalfigueres.classes.FeedInstagramInput;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    /**
     * A JSONException anywhere, from invalid text or from a missing key in any post, returns an
     * empty list, so posts read before the failure are discarded.
     */
    public static ArrayList<FeedInput> parseFullJSON(String feed){

        ArrayList<FeedInput> instagramInputList = new ArrayList<>();

        try {
            instagramInputList = getPosts(new JSONObject(feed));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return instagramInputList;
    }

    public static ArrayList<FeedInput> getPosts(JSONObject jsonFeedInput) throws JSONException {

        ArrayList<FeedInput> instagramInputList = new ArrayList<>();

        // Each get throws JSONException when its key is absent.
        JSONObject graphQL = (JSONObject)jsonFeedInput.get("graphql");
        JSONObject user = (JSONObject)graphQL.get("user");
        String profileName = user.getString("full_name");
        String profilePic = user.getString("profile_pic_url");
        JSONObject edgeOwnerToTimelineMedia = (JSONObject)user.get("edge_owner_to_timeline_media");
        JSONArray media = (JSONArray)edgeOwnerToTimelineMedia.get("edges");


        // Entries keep the order of the edges array.
        for(int i = 0; i < media.length(); i++){

            FeedInstagramInput input = new FeedInstagramInput();
            input.title = profileName;
            input.profilePic = profilePic;
            input.articleLikes = getLikes(media.getJSONObject(i).getJSONObject("node"));
            input.imageUrl = getImageThumbnail(media.getJSONObject(i).getJSONObject("node"));
            input.description = getDescription(media.getJSONObject(i).getJSONObject("node"));
            input.date = getDate(media.getJSONObject(i).getJSONObject("node"));

            instagramInputList.add(input);
        }


        return instagramInputList;
    }

    public static String getImageThumbnail(JSONObject jsonStuff) throws JSONException {
        String imageThumbnail = jsonStuff.getString("thumbnail_src");

        return imageThumbnail;
    }

    /**
     * The caption is the text of the first caption edge; a post with no caption edges gets an
     * empty string.
     */
    public static String getDescription(JSONObject jsonStuff) throws JSONException {

        JSONObject edges = (JSONObject)jsonStuff.get("edge_media_to_caption");
        JSONArray edgesArray = edges.getJSONArray("edges");
        String description = "";

        if(edgesArray.length() > 0) {
            JSONObject node = (JSONObject) edgesArray.get(0);
            JSONObject nodeObject = (JSONObject) node.get("node");
            description = nodeObject.getString("text");
        }

        return  description;

    }

    /**
     * The value is in seconds since the epoch. A non-numeric value throws
     * NumberFormatException, which parseFullJSON does not catch.
     */
    public static Date getDate(JSONObject jsonStuff) throws JSONException {
        String date = jsonStuff.getString("taken_at_timestamp");

        // Multiplied by 1000 because Date counts milliseconds, so 60 seconds becomes 60000.
        return new Date(Long.valueOf(date) * 1000L);
    }

    public static int getLikes(JSONObject jsonStuff) throws JSONException {

        // getInt throws JSONException when count is absent or not a number.
        JSONObject edge_liked_by = jsonStuff.getJSONObject("edge_liked_by");
        int likeCount = edge_liked_by.getInt("count");

        return likeCount;
    }
}
