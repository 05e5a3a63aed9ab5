/*
 * Ties the article-list layout's views to typed fields. inflate turns the layout resource into a
 * view tree and hands it to bind. bind looks up each required ID under that root and builds the
 * binding only after every lookup succeeds. The first absent ID ends binding with a
 * NullPointerException naming that resource. The fields are final, so a binding holds the views
 * found at bind time and does not change afterwards.
 */
package cc.freetimes.emerman.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cc.freetimes.emerman.client.R;

import com.selsatec.android.widget.CustomeTitleBar;

public final class ActivityArticleListBinding implements ViewBinding {
  /**
   * Set from the view passed to bind, which casts it to RelativeLayout, so a root of any other
   * type fails there with a ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public view field holds the view bind found under the matching ID. None is null after
   * construction, because bind stops before the constructor whenever a lookup returns null.
   */
  @NonNull
  public final LinearLayout articleListLL1;

  @NonNull
  public final LinearLayout articleListLL2;

  @NonNull
  public final ListView articleListLV;

  @NonNull
  public final ListView articleListLV2;

  @NonNull
  public final LinearLayout articleListNoDataLL;

  @NonNull
  public final TextView articleListTV1;

  @NonNull
  public final TextView linkCnyjb;

  @NonNull
  public final TextView linkDtyjj;

  @NonNull
  public final TextView linkLingqiugov;

  @NonNull
  public final TextView linkShanxiyjt;

  @NonNull
  public final LinearLayout linksLL;

  /**
   * Private, so instances come only from bind, which passes views it has already checked for null.
   */
  private ActivityArticleListBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout articleListLL1, @NonNull LinearLayout articleListLL2,
      @NonNull ListView articleListLV, @NonNull ListView articleListLV2,
      @NonNull LinearLayout articleListNoDataLL, @NonNull TextView articleListTV1,
      @NonNull CustomeTitleBar articleListTitleBar, @NonNull TextView linkCnyjb,
      @NonNull TextView linkDtyjj, @NonNull TextView linkLingqiugov,
      @NonNull TextView linkShanxiyjt, @NonNull LinearLayout linksLL) {
    this.rootView = rootView;
    this.articleListLL1 = articleListLL1;
    this.articleListLL2 = articleListLL2;
    this.articleListLV = articleListLV;
    this.articleListLV2 = articleListLV2;
    this.articleListNoDataLL = articleListNoDataLL;
    this.articleListTV1 = articleListTV1;
    this.linkCnyjb = linkCnyjb;
    this.linkDtyjj = linkDtyjj;
    this.linkLingqiugov = linkLingqiugov;
    this.linkShanxiyjt = linkShanxiyjt;
    this.linksLL = linksLL;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityArticleListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityArticleListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the view by hand afterwards. Inflate still uses
    // parent to build layout params, and bind receives the layout's own root rather than the
    // parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.activity_article_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityArticleListBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it holds the ID whose view was missing.
    int id;
    // The labeled block lets any failed lookup jump past the return straight to the error path
    // below.
    missingId:
    {
      // Lookups run in a fixed order, and the first missing one is reported. If article_list_LL2
      // and links_LL were both absent, the message would name article_list_LL2.
      id = R.id.article_list_LL1;
      LinearLayout articleListLL1 = rootView.findViewById(R.id.article_list_LL1);
      if (articleListLL1 == null) {
        break missingId;
      }

      id = R.id.article_list_LL2;
      LinearLayout articleListLL2 = rootView.findViewById(R.id.article_list_LL2);
      if (articleListLL2 == null) {
        break missingId;
      }

      id = R.id.article_list_LV;
      ListView articleListLV = rootView.findViewById(R.id.article_list_LV);
      if (articleListLV == null) {
        break missingId;
      }

      id = R.id.article_list_LV2;
      ListView articleListLV2 = rootView.findViewById(R.id.article_list_LV2);
      if (articleListLV2 == null) {
        break missingId;
      }

      id = R.id.article_list_no_data_LL;
      LinearLayout articleListNoDataLL = rootView.findViewById(R.id.article_list_no_data_LL);
      if (articleListNoDataLL == null) {
        break missingId;
      }

      id = R.id.article_list_TV1;
      TextView articleListTV1 = rootView.findViewById(R.id.article_list_TV1);
      if (articleListTV1 == null) {
        break missingId;
      }

      id = R.id.article_list_title_bar;
      CustomeTitleBar articleListTitleBar = rootView.findViewById(R.id.article_list_title_bar);
      if (articleListTitleBar == null) {
        break missingId;
      }

      id = R.id.link_cnyjb;
      TextView linkCnyjb = rootView.findViewById(R.id.link_cnyjb);
      if (linkCnyjb == null) {
        break missingId;
      }

      id = R.id.link_dtyjj;
      TextView linkDtyjj = rootView.findViewById(R.id.link_dtyjj);
      if (linkDtyjj == null) {
        break missingId;
      }

      id = R.id.link_lingqiugov;
      TextView linkLingqiugov = rootView.findViewById(R.id.link_lingqiugov);
      if (linkLingqiugov == null) {
        break missingId;
      }

      id = R.id.link_shanxiyjt;
      TextView linkShanxiyjt = rootView.findViewById(R.id.link_shanxiyjt);
      if (linkShanxiyjt == null) {
        break missingId;
      }

      id = R.id.links_LL;
      LinearLayout linksLL = rootView.findViewById(R.id.links_LL);
      if (linksLL == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null views.
      return new ActivityArticleListBinding((RelativeLayout) rootView, articleListLL1,
          articleListLL2, articleListLV, articleListLV2, articleListNoDataLL, articleListTV1,
          articleListTitleBar, linkCnyjb, linkDtyjj, linkLingqiugov, linkShanxiyjt, linksLL);
    }
    // getResourceName turns the numeric ID into its full resource name in package:type/entry form,
    // so the message ends in something like id/links_LL rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, which keeps bind's @NonNull return promise.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
