/*
 * Carries one post between the feed and the post screen: its text, link, image addresses and
 * counts. The title and description are derived from the text on each call. It is sent as a
 * Parcelable, and the private constructor reads the fields in the same order writeToParcel writes
 * them: text, url, images, likes, comments, views. A field added to one side has to go to the
 * other in the same place.
 */
package ru.talvirix.angela.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A post as the feed and the post screen show it: its first line is the title, the rest the
 * description.
 */
public class FeedPost implements Parcelable {

    private String text;
    private String url;
    private ArrayList<String> images;
    private int likes;
    private int comments;
    private int views;

    public FeedPost() {
    }

    private FeedPost(Parcel in) {
        text = in.readString();
        url = in.readString();
        images = in.createStringArrayList();
        likes = in.readInt();
        comments = in.readInt();
        views = in.readInt();
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        // Needs setText first. With "A\nB\nC" the break is at index 1, so the title is "A"; with
        // no break the whole text is the title.
        int end = text.indexOf('\n');
        return end < 0 ? text : text.substring(0, end);
    }

    /**
     * Everything after the first line break; empty when the text is one line.
     */
    public String getDes() {
        int end = text.indexOf('\n');
        return end < 0 ? "" : text.substring(end + 1);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    /**
     * The first address serves as the post's single image; null when the list is null or empty.
     */
    public String getImage() {
        return images != null && images.size() > 0 ? images.get(0) : null;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(url);
        dest.writeStringList(images);
        dest.writeInt(likes);
        dest.writeInt(comments);
        dest.writeInt(views);
    }

    public static final Creator<FeedPost> CREATOR = new Creator<FeedPost>() {
        @Override
        public FeedPost createFromParcel(Parcel in) {
            return new FeedPost(in);
        }

        @Override
        public FeedPost[] newArray(int size) {
            return new FeedPost[size];
        }
    };
}
