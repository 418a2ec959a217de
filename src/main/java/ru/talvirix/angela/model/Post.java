package ru.talvirix.angela.model;

import java.util.List;

/**
 * Answer of the VK API's wall.get (version 5.69).
 */
public class Post {

    public Response response;

    public static class Response {
        public int count;
        public List<Item> items;
    }
}
