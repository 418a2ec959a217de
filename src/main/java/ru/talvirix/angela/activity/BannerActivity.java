/*
 * Shows a remotely configured banner before the feed, then hands off to FeedActivity. onCreate
 * wires the cancel button and calls getBanner, which builds a Retrofit client from the configured
 * API URL and fetches a Banner asynchronously. A visible banner is shown either as a web page or
 * as a downloaded image. Once that content is ready, startCountdown shows the remaining seconds
 * and the runnable ticks once a second until the cancel button appears or the auto-close point is
 * reached. Each way off this screen goes through next(), and onStop and onStart pause and resume
 * the ticks on the shared Handler.
 */
package ru.talvirix.angela.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.talvirix.angela.Api;
import ru.talvirix.angela.Banner;
import ru.talvirix.angela.R;

public class BannerActivity extends AppCompatActivity {

    @BindView(R.id.banner)
    FrameLayout bannerLayout;
    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.banner_text)
    TextView bannerText;
    @BindView(R.id.button_cancel)
    ImageView buttonCancel;

    /**
     * Set once the first tick is scheduled. onStart uses it to reschedule ticks only for a
     * countdown that has begun, so a banner that is still loading gets no tick.
     */
    private boolean countdownStarted = false;
    /**
     * Created during construction on the main thread, so posted ticks run on the UI thread and may
     * touch views. onStop clears everything queued on it.
     */
    private Handler handler = new Handler();

    Retrofit retrofit;
    Api api;
    /**
     * Seconds left until the cancel button shows. It drops by one each tick and keeps going below
     * zero.
     */
    private int timer;
    /**
     * The banner's original close value, kept so the runnable can count elapsed ticks as
     * defaultTimer - timer.
     */
    private int defaultTimer;
    /**
     * Seconds after which the screen leaves on its own; 0 disables auto-close.
     */
    private int autotimer;
    String apiUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_banner);

        ButterKnife.bind(this);

        // Pressing cancel leaves for the feed through next().
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true); // Включение JS
        getBanner();
    }

    private void getBanner() {

        apiUrl = getString(R.string.api_url);

        // Base URL is the scheme plus host part of the configured API URL
        int firstIndex = apiUrl.indexOf("://");
        String baseUrl = apiUrl.substring(0, firstIndex+3);
        baseUrl = baseUrl.concat(apiUrl.substring(firstIndex + 3, apiUrl.indexOf("/", firstIndex+3)));
        Log.d("DEV", baseUrl);
        // Lenient parsing lets Gson accept loosely formed JSON from the banner endpoint.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        this.api = retrofit.create(Api.class);
        // The full apiUrl is handed to getBanner, while the derived base URL is only what the
        // Retrofit builder requires to build.
        Call<Banner> call = this.api.getBanner(apiUrl);
        // enqueue runs the request off the main thread, and on Android Retrofit delivers the
        // callbacks on the main thread, so they can update views directly.
        call.enqueue(new Callback<Banner>() {
            @Override
            public void onResponse(Call<Banner> call, Response<Banner> response) {
                Banner banner = response.body();
                if (banner != null) {
                    Log.d("DEV", banner.getUrl());
                }
                    // The banner is shown only for a successful response whose body is non-null
                    // and marked visible. Anything else falls through to next().
                    if (response.isSuccessful() && banner != null && banner.getVisible()) {

                        // close seeds both the live counter and the reference value, and the
                        // runnable measures autoClose against the reference value.
                        timer = banner.getClose();
                        defaultTimer = banner.getClose();
                        autotimer = banner.getAutoClose();

                        // A non-empty webview value starting with http selects the web page path;
                        // otherwise the image path is used. getWebview() must be non-null here,
                        // because length() is called on it.
                        if (banner.getWebview().length() > 0 && banner.getWebview().startsWith("http")) {
                            webView.loadUrl(banner.getWebview());
                            webView.setWebViewClient(new WebViewClient() {

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    boolean consumed;
                                    String schemeUrl = getString(R.string.url_key);

                                    // A link containing the url_key string counts as an external
                                    // link, and the text after the key's length is taken as the
                                    // target. Example: with key K, the link K followed by a page
                                    // address opens that page address.
                                    if (url.indexOf(schemeUrl) > -1) {

                                        url = url.substring(schemeUrl.length());

                                        // next() runs before startActivity, so the feed is started
                                        // and this screen finished first, and the external view is
                                        // launched last, on top of the feed.
                                        next();

                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                                        // When the chome_enabled flag is set and the named package
                                        // is installed, the intent is pinned to it. If
                                        // getPackageInfo throws NameNotFoundException, info stays
                                        // null and the system chooses the handler.
                                        boolean chromeEnable = getResources().getBoolean(R.bool.chome_enabled);

                                        if (chromeEnable) {
                                            PackageManager pm = getPackageManager();
                                            PackageInfo info = null;
                                            try {
                                                info = pm.getPackageInfo("com.android.chrome", 0);
                                            } catch (PackageManager.NameNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                            if (info != null) {
                                                intent.setPackage("com.android.chrome");
                                            }
                                        }

                                        startActivity(intent);

                                        // The URL was handled here, so the WebView must not load it.
                                        consumed = true;
                                    } else {
                                        // Other links get the default WebViewClient handling and
                                        // load inside the WebView.
                                        consumed = super.shouldOverrideUrlLoading(view, url);
                                    }

                                    return consumed;
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view,url);
                                    // onPageFinished can fire more than once, and the visibility
                                    // check makes startCountdown() run only the first time.
                                    if (webView.getVisibility() != View.VISIBLE) {
                                        webView.setVisibility(View.VISIBLE);
                                        startCountdown();
                                    }
                                }
                            });
                        }
                        else {
                            // The countdown starts only once Glide has delivered the bitmap, so
                            // the timer does not run while the image is still loading.
                            SimpleTarget target = new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                    bannerLayout.setBackground(new BitmapDrawable(getResources(), resource));
                                    startCountdown();
                                }
                            };

                            Glide.with(BannerActivity.this)
                                    .load(Uri.parse(banner.getImage()))
                                    .asBitmap()
                                    .into(target);

                            // Tapping the image opens banner.getUrl() externally, again after
                            // next() so that the feed sits underneath.
                            bannerLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(banner.getUrl()));
                                    next();
                                    startActivity(i);
                                }
                            });
                        }
                    }
                    else next();


            }

            @Override
            public void onFailure(Call<Banner> call, Throwable t) {
                // On a network or conversion failure the banner is skipped and the feed opens.
                Log.e("DEV", String.valueOf(t.getMessage()));
                next();
            }
        });

    }

    /**
     * Back is swallowed, so the user leaves only through the cancel button, a banner link,
     * auto-close or the fallback paths that call next().
     */
    @Override
    public void onBackPressed() {
        //prevent from go back
    }

    /**
     * Starting FeedActivity and finishing this activity together removes the banner from the back
     * stack, so the user cannot return to it.
     */
    private void next() {
        Intent i = new Intent(this, FeedActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * A close time of 0 shows the cancel button at once. Otherwise the countdown ticks every
     * second, and countdownStarted lets onStart resume it.
     */
    private void startCountdown() {
        Log.d("DEV", "timer "+timer);

        // With close 0 no tick is ever scheduled, so countdownStarted stays false and auto-close
        // never fires.
        if(timer != 0) {
            bannerText.setVisibility(View.VISIBLE);
            bannerText.setText(String.valueOf(timer));
            countdownStarted = true;
            handler.postDelayed(runnable, 1000);
        }
        else buttonCancel.setVisibility(View.VISIBLE);
    }

    /**
     * Each tick decrements timer and first checks auto-close: after autotimer ticks, timer equals
     * defaultTimer - autotimer and the screen leaves. Example: close 10 and autoClose 3 give timer
     * 9, 8, 7, and the screen leaves at 7 because 7 == 10 - 3.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            Log.d("DEV", String.valueOf(autotimer+timer));
            timer--;

            if (autotimer != 0 && timer == defaultTimer-autotimer) {
                next();
            }
            else {
                // While seconds remain, the label is updated and the next tick is queued.
                if (timer > 0) {
                    bannerText.setText(String.valueOf(timer));
                    handler.postDelayed(this, 1000);
                }
                // At zero and below, the cancel button replaces the label and ticks keep being
                // queued. So an autoClose larger than close is still reached: close 5 with
                // autoClose 8 leaves when timer hits -3.
                if (timer <= 0) {
                    buttonCancel.setVisibility(View.VISIBLE);
                    bannerText.setVisibility(View.GONE);
                    // здесь обработка финального действия после окончания таймера
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * onStop removed every pending tick, so the countdown is rescheduled here. On the first start
     * countdownStarted is still false.
     */
    protected void onStart() {
        super.onStart();
        if (countdownStarted) {
            handler.postDelayed(runnable, 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passing null removes every pending tick and message on this handler, so no countdown
        // runs while the screen is stopped.
        handler.removeCallbacksAndMessages(null);
    }
}
