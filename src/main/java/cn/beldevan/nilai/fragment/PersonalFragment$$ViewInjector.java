/*
 * Binds the views that PersonalFragment's layout needs into the fragment's fields and connects
 * eight click handlers back to fragment methods. inject works through one id at a time. It asks
 * the Finder for the view inside source, casts it when the field type is narrower than View, and
 * stores it on target. For clickable ids it also attaches a listener that calls the matching
 * fragment method. reset clears the same fields, so the two lists must change together whenever a
 * field is added to or removed from the fragment.
 */
package cn.beldevan.nilai.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.view.LanguageWrapView;
import cn.beldevan.nilai.view.ScrollViewPager;
import cn.beldevan.nilai.view.VerifyWrapView;
import cn.beldevan.nilai.view.WordWrapView;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * Generic over T so one injector serves PersonalFragment and any subclass. Fields and click
 * methods are reached directly, which is why the fragment declares them without the private
 * modifier and this class sits in the same package.
 */
public class PersonalFragment$$ViewInjector<T extends PersonalFragment> implements ButterKnife.Injector<T> {
  /**
   * finder hides where views are looked up; source is the root passed to ButterKnife.inject, which
   * PersonalFragment.loadLayout sets to its inflated layout. The field assignments do not depend
   * on one another, so their order can change. Each setOnClickListener, though, must stay directly
   * after the lookup of its own view.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup, so each setOnClickListener below acts on
    // whatever view the findRequiredView just above it returned.
    View view;
    // findRequiredView throws with the quoted description when the id is absent from source, so a
    // layout missing any of these ids stops injection instead of leaving a null field. Fields
    // declared as plain View, like this one, are assigned without a cast.
    view = finder.findRequiredView(source, R.id.view_personal_attrx, "field 'view_personal_attrx'");
    target.view_personal_attrx = view;
    view = finder.findRequiredView(source, R.id.view_personal_attr6, "field 'view_personal_attr6'");
    target.view_personal_attr6 = view;
    view = finder.findRequiredView(source, R.id.tv_personal_attr7_content, "field 'tv_personal_attr7_content'");
    // castView converts the found View to the field's declared type, here TextView, and reports
    // the same field description if the layout holds a view of another class under this id.
    target.tv_personal_attr7_content = finder.castView(view, R.id.tv_personal_attr7_content, "field 'tv_personal_attr7_content'");
    view = finder.findRequiredView(source, R.id.tv_personal_attrx_content, "field 'tv_personal_attrx_content'");
    target.tv_personal_attrx_content = finder.castView(view, R.id.tv_personal_attrx_content, "field 'tv_personal_attrx_content'");
    view = finder.findRequiredView(source, R.id.ll_personal_attr1, "field 'll_personal_attr1'");
    target.ll_personal_attr1 = finder.castView(view, R.id.ll_personal_attr1, "field 'll_personal_attr1'");
    view = finder.findRequiredView(source, R.id.progressbar_personal_load, "field 'progressbar_personal_load'");
    // The fragment's audio-state method switches between this progress bar and iv_personal_play to
    // show loading, play or pause.
    target.progressbar_personal_load = finder.castView(view, R.id.progressbar_personal_load, "field 'progressbar_personal_load'");
    view = finder.findRequiredView(source, R.id.ll_personal_attr5, "field 'll_personal_attr5'");
    target.ll_personal_attr5 = finder.castView(view, R.id.ll_personal_attr5, "field 'll_personal_attr5'");
    view = finder.findRequiredView(source, R.id.ll_personal_attr0, "field 'll_personal_attr0'");
    target.ll_personal_attr0 = finder.castView(view, R.id.ll_personal_attr0, "field 'll_personal_attr0'");
    view = finder.findRequiredView(source, R.id.iv_personal_gender, "field 'iv_personal_gender'");
    target.iv_personal_gender = finder.castView(view, R.id.iv_personal_gender, "field 'iv_personal_gender'");
    view = finder.findRequiredView(source, R.id.iv_personal_play, "field 'iv_personal_play'");
    target.iv_personal_play = finder.castView(view, R.id.iv_personal_play, "field 'iv_personal_play'");
    // The lookup description names both the field and the method, because a missing view here
    // would break the field binding and the click binding alike.
    view = finder.findRequiredView(source, R.id.tv_personal_more, "field 'tv_personal_more' and method 'tv_personal_more'");
    target.tv_personal_more = finder.castView(view, R.id.tv_personal_more, "field 'tv_personal_more'");
    // The debouncing listener drops repeated clicks that arrive in quick succession, so one tap
    // reaches the fragment method once. Its override is doClick, not onClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          // Expands the extra profile section: the fragment hides this text view and shows
          // ll_personal_more_content.
          target.tv_personal_more();
        }
      });
    view = finder.findRequiredView(source, R.id.ll_personal_attr6, "field 'll_personal_attr6'");
    target.ll_personal_attr6 = finder.castView(view, R.id.ll_personal_attr6, "field 'll_personal_attr6'");
    view = finder.findRequiredView(source, R.id.ll_personal_bind1, "field 'll_personal_bind1' and method 'll_personal_bind1'");
    // ll_personal_bind1, ll_personal_bind2 and ll_personal_bind3 each call their own fragment
    // method. That method opens a web page for every linked account whose type is 1, 2 or 3
    // respectively.
    target.ll_personal_bind1 = finder.castView(view, R.id.ll_personal_bind1, "field 'll_personal_bind1'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.ll_personal_bind1();
        }
      });
    view = finder.findRequiredView(source, R.id.viewpager_personal_image, "field 'viewpager_personal_image'");
    // Cast to the custom ScrollViewPager. The fragment later gives it a PersonalImagePagerAdapter
    // and links indicator_personal_image to it.
    target.viewpager_personal_image = finder.castView(view, R.id.viewpager_personal_image, "field 'viewpager_personal_image'");
    view = finder.findRequiredView(source, R.id.iv_personal_bind2, "field 'iv_personal_bind2'");
    target.iv_personal_bind2 = finder.castView(view, R.id.iv_personal_bind2, "field 'iv_personal_bind2'");
    view = finder.findRequiredView(source, R.id.tv_personal_attr6_content, "field 'tv_personal_attr6_content'");
    target.tv_personal_attr6_content = finder.castView(view, R.id.tv_personal_attr6_content, "field 'tv_personal_attr6_content'");
    view = finder.findRequiredView(source, R.id.wordwrap_personal_language, "field 'wordwrap_personal_language'");
    // The three wrap containers are custom view classes, so a layout that used a plain ViewGroup
    // for these ids would fail in castView.
    target.wordwrap_personal_language = finder.castView(view, R.id.wordwrap_personal_language, "field 'wordwrap_personal_language'");
    view = finder.findRequiredView(source, R.id.rl_personal_attr00, "field 'rl_personal_attr00'");
    target.rl_personal_attr00 = finder.castView(view, R.id.rl_personal_attr00, "field 'rl_personal_attr00'");
    view = finder.findRequiredView(source, R.id.view_personal_attr8, "field 'view_personal_attr8'");
    target.view_personal_attr8 = view;
    view = finder.findRequiredView(source, R.id.tv_personal_constellation, "field 'tv_personal_constellation'");
    target.tv_personal_constellation = finder.castView(view, R.id.tv_personal_constellation, "field 'tv_personal_constellation'");
    view = finder.findRequiredView(source, R.id.tv_personal_attr1_content2, "field 'tv_personal_attr1_content2'");
    target.tv_personal_attr1_content2 = finder.castView(view, R.id.tv_personal_attr1_content2, "field 'tv_personal_attr1_content2'");
    view = finder.findRequiredView(source, R.id.view_personal_attr2, "field 'view_personal_attr2'");
    target.view_personal_attr2 = view;
    view = finder.findRequiredView(source, R.id.tv_personal_age, "field 'tv_personal_age'");
    target.tv_personal_age = finder.castView(view, R.id.tv_personal_age, "field 'tv_personal_age'");
    view = finder.findRequiredView(source, R.id.rl_personal_info1, "field 'rl_personal_info1' and method 'rl_personal_info1'");
    target.rl_personal_info1 = finder.castView(view, R.id.rl_personal_info1, "field 'rl_personal_info1'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.rl_personal_info1();
        }
      });
    view = finder.findRequiredView(source, R.id.ll_personal_attr7, "field 'll_personal_attr7'");
    target.ll_personal_attr7 = finder.castView(view, R.id.ll_personal_attr7, "field 'll_personal_attr7'");
    view = finder.findRequiredView(source, R.id.view_personal_attr4, "field 'view_personal_attr4'");
    target.view_personal_attr4 = view;
    view = finder.findRequiredView(source, R.id.tv_personal_name, "field 'tv_personal_name'");
    target.tv_personal_name = finder.castView(view, R.id.tv_personal_name, "field 'tv_personal_name'");
    view = finder.findRequiredView(source, R.id.ll_personal_more_content, "field 'll_personal_more_content'");
    // The container that tapping tv_personal_more reveals; the fragment's refreshUI hides it again
    // each time it rebinds the profile.
    target.ll_personal_more_content = finder.castView(view, R.id.ll_personal_more_content, "field 'll_personal_more_content'");
    view = finder.findRequiredView(source, R.id.iv_personal_bind1, "field 'iv_personal_bind1'");
    target.iv_personal_bind1 = finder.castView(view, R.id.iv_personal_bind1, "field 'iv_personal_bind1'");
    view = finder.findRequiredView(source, R.id.rl_personal_attrx, "field 'rl_personal_attrx'");
    target.rl_personal_attrx = finder.castView(view, R.id.rl_personal_attrx, "field 'rl_personal_attrx'");
    view = finder.findRequiredView(source, R.id.ll_personal_attr2, "field 'll_personal_attr2'");
    target.ll_personal_attr2 = finder.castView(view, R.id.ll_personal_attr2, "field 'll_personal_attr2'");
    view = finder.findRequiredView(source, R.id.tv_personal_attr1_content, "field 'tv_personal_attr1_content'");
    target.tv_personal_attr1_content = finder.castView(view, R.id.tv_personal_attr1_content, "field 'tv_personal_attr1_content'");
    view = finder.findRequiredView(source, R.id.view_personal_attr00, "field 'view_personal_attr00'");
    target.view_personal_attr00 = view;
    view = finder.findRequiredView(source, R.id.iv_personal_bind3, "field 'iv_personal_bind3'");
    target.iv_personal_bind3 = finder.castView(view, R.id.iv_personal_bind3, "field 'iv_personal_bind3'");
    view = finder.findRequiredView(source, R.id.tv_personal_attr3_content, "field 'tv_personal_attr3_content'");
    target.tv_personal_attr3_content = finder.castView(view, R.id.tv_personal_attr3_content, "field 'tv_personal_attr3_content'");
    // Forwards to the fragment, which sends a message to the Handler it was constructed with, or
    // does nothing when it has none.
    view = finder.findRequiredView(source, R.id.rl_personal_play, "field 'rl_personal_play' and method 'rl_personal_play'");
    target.rl_personal_play = finder.castView(view, R.id.rl_personal_play, "field 'rl_personal_play'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.rl_personal_play();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_personal_responserate, "field 'tv_personal_responserate'");
    target.tv_personal_responserate = finder.castView(view, R.id.tv_personal_responserate, "field 'tv_personal_responserate'");
    view = finder.findRequiredView(source, R.id.filler_personal_attr0, "field 'filler_personal_attr0'");
    target.filler_personal_attr0 = view;
    // Tapping the car row opens the car details screen with the fragment's carInfo list.
    view = finder.findRequiredView(source, R.id.rl_personal_attr3, "field 'rl_personal_attr3' and method 'rl_personal_attr3'");
    target.rl_personal_attr3 = finder.castView(view, R.id.rl_personal_attr3, "field 'rl_personal_attr3'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.rl_personal_attr3();
        }
      });
    view = finder.findRequiredView(source, R.id.view_personal_attr7, "field 'view_personal_attr7'");
    target.view_personal_attr7 = view;
    view = finder.findRequiredView(source, R.id.indicator_personal_image, "field 'indicator_personal_image'");
    // CirclePageIndicator from the viewpagerindicator library. The fragment attaches it to
    // viewpager_personal_image only when it first creates the pager adapter.
    target.indicator_personal_image = finder.castView(view, R.id.indicator_personal_image, "field 'indicator_personal_image'");
    view = finder.findRequiredView(source, R.id.wordwrap_personal_label, "field 'wordwrap_personal_label'");
    target.wordwrap_personal_label = finder.castView(view, R.id.wordwrap_personal_label, "field 'wordwrap_personal_label'");
    view = finder.findRequiredView(source, R.id.iv_personal_logo, "field 'iv_personal_logo'");
    target.iv_personal_logo = finder.castView(view, R.id.iv_personal_logo, "field 'iv_personal_logo'");
    view = finder.findRequiredView(source, R.id.tv_personal_attr0_content, "field 'tv_personal_attr0_content'");
    target.tv_personal_attr0_content = finder.castView(view, R.id.tv_personal_attr0_content, "field 'tv_personal_attr0_content'");
    view = finder.findRequiredView(source, R.id.ll_personal_attr4, "field 'll_personal_attr4'");
    target.ll_personal_attr4 = finder.castView(view, R.id.ll_personal_attr4, "field 'll_personal_attr4'");
    view = finder.findRequiredView(source, R.id.view_personal_attr5, "field 'view_personal_attr5'");
    target.view_personal_attr5 = view;
    view = finder.findRequiredView(source, R.id.ll_personal_bind2, "field 'll_personal_bind2' and method 'll_personal_bind2'");
    target.ll_personal_bind2 = finder.castView(view, R.id.ll_personal_bind2, "field 'll_personal_bind2'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.ll_personal_bind2();
        }
      });
    view = finder.findRequiredView(source, R.id.view_personal_attr3, "field 'view_personal_attr3'");
    target.view_personal_attr3 = view;
    view = finder.findRequiredView(source, R.id.rl_personal_info1_frame, "field 'rl_personal_info1_frame'");
    target.rl_personal_info1_frame = finder.castView(view, R.id.rl_personal_info1_frame, "field 'rl_personal_info1_frame'");
    view = finder.findRequiredView(source, R.id.iv_personal_attr1_icon, "field 'iv_personal_attr1_icon'");
    target.iv_personal_attr1_icon = finder.castView(view, R.id.iv_personal_attr1_icon, "field 'iv_personal_attr1_icon'");
    view = finder.findRequiredView(source, R.id.view_personal_attr1, "field 'view_personal_attr1'");
    target.view_personal_attr1 = view;
    view = finder.findRequiredView(source, R.id.wordwrap_personal_verify, "field 'wordwrap_personal_verify'");
    target.wordwrap_personal_verify = finder.castView(view, R.id.wordwrap_personal_verify, "field 'wordwrap_personal_verify'");
    // The calendar row starts its activity only when the fragment's user has a non-empty userId.
    view = finder.findRequiredView(source, R.id.rl_personal_attr8, "field 'rl_personal_attr8' and method 'rl_personal_attr8'");
    target.rl_personal_attr8 = finder.castView(view, R.id.rl_personal_attr8, "field 'rl_personal_attr8'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.rl_personal_attr8();
        }
      });
    view = finder.findRequiredView(source, R.id.ll_personal_bind3, "field 'll_personal_bind3' and method 'll_personal_bind3'");
    target.ll_personal_bind3 = finder.castView(view, R.id.ll_personal_bind3, "field 'll_personal_bind3'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.ll_personal_bind3();
        }
      });
    // Last assignment. From here on, every field that reset clears holds a view found in source.
    view = finder.findRequiredView(source, R.id.view_personal_attr0, "field 'view_personal_attr0'");
    target.view_personal_attr0 = view;
  }

  /**
   * Nulls each injected field so the fragment drops its references to the views of a discarded
   * layout. The listeners set in inject stay on those views and are not removed here. Every field
   * assigned in inject must also be cleared here.
   */
  @Override public void reset(T target) {
    target.view_personal_attrx = null;
    target.view_personal_attr6 = null;
    target.tv_personal_attr7_content = null;
    target.tv_personal_attrx_content = null;
    target.ll_personal_attr1 = null;
    target.progressbar_personal_load = null;
    target.ll_personal_attr5 = null;
    target.ll_personal_attr0 = null;
    target.iv_personal_gender = null;
    target.iv_personal_play = null;
    target.tv_personal_more = null;
    target.ll_personal_attr6 = null;
    target.ll_personal_bind1 = null;
    target.viewpager_personal_image = null;
    target.iv_personal_bind2 = null;
    target.tv_personal_attr6_content = null;
    target.wordwrap_personal_language = null;
    target.rl_personal_attr00 = null;
    target.view_personal_attr8 = null;
    target.tv_personal_constellation = null;
    target.tv_personal_attr1_content2 = null;
    target.view_personal_attr2 = null;
    target.tv_personal_age = null;
    target.rl_personal_info1 = null;
    target.ll_personal_attr7 = null;
    target.view_personal_attr4 = null;
    target.tv_personal_name = null;
    target.ll_personal_more_content = null;
    target.iv_personal_bind1 = null;
    target.rl_personal_attrx = null;
    target.ll_personal_attr2 = null;
    target.tv_personal_attr1_content = null;
    target.view_personal_attr00 = null;
    target.iv_personal_bind3 = null;
    target.tv_personal_attr3_content = null;
    target.rl_personal_play = null;
    target.tv_personal_responserate = null;
    target.filler_personal_attr0 = null;
    target.rl_personal_attr3 = null;
    target.view_personal_attr7 = null;
    target.indicator_personal_image = null;
    target.wordwrap_personal_label = null;
    target.iv_personal_logo = null;
    target.tv_personal_attr0_content = null;
    target.ll_personal_attr4 = null;
    target.view_personal_attr5 = null;
    target.ll_personal_bind2 = null;
    target.view_personal_attr3 = null;
    target.rl_personal_info1_frame = null;
    target.iv_personal_attr1_icon = null;
    target.view_personal_attr1 = null;
    target.wordwrap_personal_verify = null;
    target.rl_personal_attr8 = null;
    target.ll_personal_bind3 = null;
    target.view_personal_attr0 = null;
  }
}
