package ru.talvirix.angela;

/**
 * The banner backend's answer: whether to show a banner, as a web page (webview) or an image, the
 * address a tap opens, and the seconds until it can be closed (close) or closes by itself
 * (autoClose, 0 for never).
 */
public class Banner {

    private String url;
    private boolean visible;
    private int close;
    private int autoClose;
    private String webview;
    private String image;

    public String getUrl() {
        return url;
    }

    public boolean getVisible() {
        return visible;
    }

    public int getClose() {
        return close;
    }

    public int getAutoClose() {
        return autoClose;
    }

    public String getWebview() {
        return webview;
    }

    public String getImage() {
        return image;
    }
}
