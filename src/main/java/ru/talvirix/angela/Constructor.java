/*
 * Turns raw wall items into FeedPost objects for the feed and formats counter numbers for display.
 * define skips items flagged as ads or pinned, items carrying a copyHistory, and texts shorter
 * than the min_text_length resource. For each remaining item it builds a web link and picks one
 * photo URL per photo attachment. intDefine separates thousands with a space and shortens
 * seven-digit values to millions.
 */
package ru.talvirix.angela;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.talvirix.angela.model.Attachment;
import ru.talvirix.angela.model.FeedPost;
import ru.talvirix.angela.model.Item;

public class Constructor {

    /**
     * Works on digit count: 1234 becomes "1 234", 12345 "12 345", 123456 "123 456", and 1234567
     * "1,23M" (first three digits, no rounding); shorter or longer strings, such as 999 or
     * 12345678, come back unchanged.
     */
    public static String intDefine(int number) {
        String s = String.valueOf(number);

        switch (s.length()) {
            case 4:
                s = s.substring(0, 1) + " " + s.substring(1);
                break;
            case 5:
                s = s.substring(0, 2) + " " + s.substring(2);
                break;
            case 6:
                s = s.substring(0, 3) + " " + s.substring(3);
                break;
            case 7:
                s = s.substring(0, 1) + "," + s.substring(1, 3) + "M";
                break;
        }

        return s;
    }

    public static ArrayList<FeedPost> define(Context context, List<Item> list) {
        ArrayList<FeedPost> items = new ArrayList<>();
        int minLength = context.getResources().getInteger(R.integer.min_text_length);

        for (Item item : list) {
            // All three conditions must hold: not marked as an ad, not pinned, and no copyHistory.
            if (item.markedAsAds == 0 && item.is_pinned == 0 && item.copyHistory == null) {

                if (item.text.length() >= minLength) {
                    FeedPost p = new FeedPost();
                    p.setText(item.text);
                    p.setUrl("https://vk.com/wall" + item.ownerId + "_" + item.id);

                    if (item.attachments != null) {
                        ArrayList<String> images = new ArrayList<>();
                        for (Attachment attachment : item.attachments) {
                            if (attachment.photo != null) {
                                String url = null;
                                // Takes the largest of the three size fields that is set, falling
                                // back from 1280 to 807 to 604; a photo with none of them adds
                                // nothing.
                                if (attachment.photo.photo1280 != null) {
                                    url = attachment.photo.photo1280;
                                } else if (attachment.photo.photo807 != null) {
                                    url = attachment.photo.photo807;
                                } else if (attachment.photo.photo604 != null) {
                                    url = attachment.photo.photo604;
                                }
                                if (url != null) {
                                    images.add(url);
                                }
                            }
                        }
                        if (images.size() > 0) {
                            p.setImages(images);
                        }
                    }

                    p.setLikes(item.likes.count);
                    p.setComments(item.comments.count);

                    // A missing views object is stored as 0, which the adapter treats as a reason
                    // to hide the view counter.
                    if (item.views != null) {
                        p.setViews(item.views.count);
                    } else {
                        p.setViews(0);
                    }

                    // Only posts with at least one image are kept, so every returned FeedPost has
                    // a non-empty image list.
                    if (p.getImages() != null) {
                        items.add(p);
                    }
                }
            }
        }
        return items;
    }
}
