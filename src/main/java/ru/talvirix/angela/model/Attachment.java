package ru.talvirix.angela.model;

import com.google.gson.annotations.SerializedName;

/**
 * An attachment of a wall post; photo is null for any other type.
 */
public class Attachment {

    public Photo photo;

    /**
     * The photo's address in each size; a size the photo lacks is null.
     */
    public static class Photo {
        @SerializedName("photo_604")
        public String photo604;
        @SerializedName("photo_807")
        public String photo807;
        @SerializedName("photo_1280")
        public String photo1280;
    }
}
