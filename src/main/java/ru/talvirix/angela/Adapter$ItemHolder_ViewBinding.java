package ru.talvirix.angela;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Fills every bound field of an ItemHolder from its row view; each lookup throws if the id is
 * missing or has the wrong type.
 */
public class Adapter$ItemHolder_ViewBinding<T extends Adapter.ItemHolder> implements Unbinder {
  protected T target;

  @UiThread
  public Adapter$ItemHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'title'", TextView.class);
    target.des = Utils.findRequiredViewAsType(source, R.id.item_des, "field 'des'", TextView.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.item_img, "field 'img'", ImageView.class);
    target.likesImg = Utils.findRequiredViewAsType(source, R.id.item_likes_img, "field 'likesImg'", ImageView.class);
    target.commentsImg = Utils.findRequiredViewAsType(source, R.id.item_comments_img, "field 'commentsImg'", ImageView.class);
    target.viewsImg = Utils.findRequiredViewAsType(source, R.id.item_views_img, "field 'viewsImg'", ImageView.class);
    target.likes = Utils.findRequiredViewAsType(source, R.id.item_likes, "field 'likes'", TextView.class);
    target.comments = Utils.findRequiredViewAsType(source, R.id.item_comments, "field 'comments'", TextView.class);
    target.views = Utils.findRequiredViewAsType(source, R.id.item_views, "field 'views'", TextView.class);
    target.layoutViews = Utils.findRequiredViewAsType(source, R.id.layout_views, "field 'layoutViews'", LinearLayout.class);
    // The line field is a plain View, so it is looked up without a type check.
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.buttons = Utils.findRequiredViewAsType(source, R.id.buttons, "field 'buttons'", LinearLayout.class);
  }

  /**
   * Clears every bound field so the holder no longer references the views.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, since target is cleared at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.des = null;
    target.img = null;
    target.likesImg = null;
    target.commentsImg = null;
    target.viewsImg = null;
    target.likes = null;
    target.comments = null;
    target.views = null;
    target.layoutViews = null;
    target.line = null;
    target.buttons = null;

    // Cleared last so a second unbind fails the check above.
    this.target = null;
  }
}
