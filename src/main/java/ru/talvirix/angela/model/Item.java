package ru.talvirix.angela.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One wall post as wall.get gives it.
 */
public class Item {

    public int id;
    @SerializedName("owner_id")
    public int ownerId;
    public String text;
    @SerializedName("marked_as_ads")
    public int markedAsAds;
    public int is_pinned;
    /**
     * Present only on reposts: the reposted posts.
     */
    @SerializedName("copy_history")
    public List<Item> copyHistory;
    public List<Attachment> attachments;
    public Count likes;
    public Count comments;
    public Count views;

    public static class Count {
        public int count;
    }
}
