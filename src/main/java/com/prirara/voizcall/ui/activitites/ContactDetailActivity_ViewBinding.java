/*
 * Connects ContactDetailActivity to its inflated layout through ButterKnife's Unbinder contract.
 * The constructor looks up every required view under a root view, casts it to the field's declared
 * type and stores it on the activity. For each tappable view it also keeps the view in a private
 * field and attaches a debouncing click listener that calls one activity method. unbind reverses
 * this: it clears the activity's view fields and removes every listener it attached. The binding
 * is meant to be created once, after the layout exists, and unbound once, since a second unbind
 * throws.
 */
package com.prirara.voizcall.ui.activitites;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomMaterialTextLight;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomTextViewMedium;

import de.hdodenhof.circleimageview.CircleImageView;

public class ContactDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. The click listeners below capture it, and unbind sets this back to null
   * so that a repeated unbind can be detected.
   */
  private ContactDetailActivity target;

  /**
   * This and the following private View fields each hold a view that gets a click listener in the
   * constructor. They are kept only so unbind can remove that listener; views bound without a
   * listener are not stored here.
   */
  private View view7f090119;

  private View view7f09012c;

  private View view7f09012a;

  private View view7f090138;

  private View view7f09013a;

  private View view7f090136;

  private View view7f09013b;

  private View view7f090139;

  private View view7f090137;

  private View view7f090133;

  private View view7f090134;

  private View view7f090135;

  private View view7f090127;

  /**
   * Binds against the activity window's decor view, so the content view must already be set.
   * Otherwise the required lookups below fail, because the views do not exist yet.
   */
  public ContactDetailActivity_ViewBinding(ContactDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * If any required id is missing under source, or is bound to a view of another type, the Utils
   * lookup throws. A layout change that drops or retypes one of these views therefore fails here
   * instead of leaving a null field. The quoted description strings only feed those error
   * messages.
   */
  public ContactDetailActivity_ViewBinding(final ContactDetailActivity target, View source) {
    this.target = target;

    target.contactDetailBottom = Utils.findRequiredViewAsType(source, R.id.contact_detail_bottom, "field 'contactDetailBottom'", LinearLayout.class);
    target.lnrMain = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'lnrMain'", RelativeLayout.class);
    // img_user and txt_name require the CircleImageView library class and the app's
    // CustomTextViewMedium class. A plain ImageView or TextView under those ids would fail the
    // type check.
    target.img_user = Utils.findRequiredViewAsType(source, R.id.img_user, "field 'img_user'", CircleImageView.class);
    target.txt_name = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txt_name'", CustomTextViewMedium.class);
    // Reused for each view that gets both a field and a click handler: it is found once, cast for
    // the field, remembered for unbind, then given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.img_block_contact, "field 'imgBlockContact' and method 'onBlockClick'");
    target.imgBlockContact = Utils.castView(view, R.id.img_block_contact, "field 'imgBlockContact'", ImageView.class);
    view7f090119 = view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread runs the re-enable
    // it posts after an accepted click, and this holds across all such listeners. A fast double
    // tap on the block icon therefore reaches onBlockClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // target is the final constructor parameter, so each listener keeps a reference to the
        // activity until unbind removes the listener from its view.
        target.onBlockClick();
      }
    });
    // The nine number-type labels and, further down, the nine ll_type_ rows are bound without
    // listeners. Only the matching img_icon_type_ icons react to taps.
    target.txt_phone_number_type_mobile = Utils.findRequiredViewAsType(source, R.id.txt_phone_number_type_mobile, "field 'txt_phone_number_type_mobile'", TextView.class);
    target.txt_phone_number_type_home = Utils.findRequiredViewAsType(source, R.id.txt_phone_number_type_home, "field 'txt_phone_number_type_home'", TextView.class);
    target.txt_phone_number_type_work = Utils.findRequiredViewAsType(source, R.id.txt_phone_number_type_work, "field 'txt_phone_number_type_work'", TextView.class);
    target.txt_phone_number_type_other = Utils.findRequiredViewAsType(source, R.id.txt_phone_number_type_other, "field 'txt_phone_number_type_other'", TextView.class);
    target.txt_phone_number_type_work_mobile = Utils.findRequiredViewAsType(source, R.id.txt_phone_number_type_work_mobile, "field 'txt_phone_number_type_work_mobile'", TextView.class);
    target.txt_phone_number_type_main = Utils.findRequiredViewAsType(source, R.id.txt_phone_number_type_main, "field 'txt_phone_number_type_main'", TextView.class);
    target.txt_phone_number_type_custom = Utils.findRequiredViewAsType(source, R.id.txt_phone_number_type_custom, "field 'txt_phone_number_type_custom'", TextView.class);
    target.txt_phone_number_type_fax_home = Utils.findRequiredViewAsType(source, R.id.txt_phone_number_type_fax_home, "field 'txt_phone_number_type_fax_home'", TextView.class);
    target.txt_phone_number_type_fax_work = Utils.findRequiredViewAsType(source, R.id.txt_phone_number_type_fax_work, "field 'txt_phone_number_type_fax_work'", TextView.class);
    // txt_number must be a CustomMaterialTextLight, or a subclass of it, in the layout, or the
    // cast inside the lookup fails.
    target.txt_number = Utils.findRequiredViewAsType(source, R.id.txt_number, "field 'txt_number'", CustomMaterialTextLight.class);
    target.txt_email = Utils.findRequiredViewAsType(source, R.id.txt_email, "field 'txt_email'", TextView.class);
    target.lnr_email = Utils.findRequiredViewAsType(source, R.id.lnr_email, "field 'lnr_email'", RelativeLayout.class);
    target.ll_type_mobile = Utils.findRequiredViewAsType(source, R.id.ll_type_mobile, "field 'll_type_mobile'", RelativeLayout.class);
    target.ll_type_home = Utils.findRequiredViewAsType(source, R.id.ll_type_home, "field 'll_type_home'", RelativeLayout.class);
    target.ll_type_other = Utils.findRequiredViewAsType(source, R.id.ll_type_other, "field 'll_type_other'", RelativeLayout.class);
    target.ll_type_work_mobile = Utils.findRequiredViewAsType(source, R.id.ll_type_work_mobile, "field 'll_type_work_mobile'", RelativeLayout.class);
    target.ll_type_work = Utils.findRequiredViewAsType(source, R.id.ll_type_work, "field 'll_type_work'", RelativeLayout.class);
    target.ll_type_main = Utils.findRequiredViewAsType(source, R.id.ll_type_main, "field 'll_type_main'", RelativeLayout.class);
    target.ll_type_custom = Utils.findRequiredViewAsType(source, R.id.ll_type_custom, "field 'll_type_custom'", RelativeLayout.class);
    target.ll_type_fax_home = Utils.findRequiredViewAsType(source, R.id.ll_type_fax_home, "field 'll_type_fax_home'", RelativeLayout.class);
    target.ll_type_fax_work = Utils.findRequiredViewAsType(source, R.id.ll_type_fax_work, "field 'll_type_fax_work'", RelativeLayout.class);
    target.llFavourite = Utils.findRequiredViewAsType(source, R.id.ll_favourite, "field 'llFavourite'", LinearLayout.class);
    // Same find, cast, remember and listen sequence as the block icon; a tap is routed to
    // onFavClick.
    view = Utils.findRequiredView(source, R.id.img_fav, "field 'img_fav' and method 'onFavClick'");
    target.img_fav = Utils.castView(view, R.id.img_fav, "field 'img_fav'", ImageView.class);
    view7f09012c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFavClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_edit_contact, "field 'imgEditContact' and method 'onEditContact'");
    target.imgEditContact = Utils.castView(view, R.id.img_edit_contact, "field 'imgEditContact'", ImageView.class);
    view7f09012a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditContact();
      }
    });
    // Each type icon, from here through the fax-work icon, calls its own handler method. The
    // activity learns which number type was tapped from the method called, not from the view
    // passed to doClick.
    view = Utils.findRequiredView(source, R.id.img_icon_type_mobile, "field 'img_icon_type_mobile' and method 'onTypeMobile'");
    target.img_icon_type_mobile = Utils.castView(view, R.id.img_icon_type_mobile, "field 'img_icon_type_mobile'", ImageView.class);
    view7f090138 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTypeMobile();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_icon_type_work, "field 'img_icon_type_work' and method 'onTypeWork'");
    target.img_icon_type_work = Utils.castView(view, R.id.img_icon_type_work, "field 'img_icon_type_work'", ImageView.class);
    view7f09013a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTypeWork();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_icon_type_home, "field 'img_icon_type_home' and method 'onTypeHome'");
    target.img_icon_type_home = Utils.castView(view, R.id.img_icon_type_home, "field 'img_icon_type_home'", ImageView.class);
    view7f090136 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTypeHome();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_icon_type_work_mobile, "field 'img_icon_type_work_mobile' and method 'onTypeWorkMobile'");
    target.img_icon_type_work_mobile = Utils.castView(view, R.id.img_icon_type_work_mobile, "field 'img_icon_type_work_mobile'", ImageView.class);
    view7f09013b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTypeWorkMobile();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_icon_type_other, "field 'img_icon_type_other' and method 'onTypeOther'");
    target.img_icon_type_other = Utils.castView(view, R.id.img_icon_type_other, "field 'img_icon_type_other'", ImageView.class);
    view7f090139 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTypeOther();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_icon_type_main, "field 'img_icon_type_main' and method 'onTypeMain'");
    target.img_icon_type_main = Utils.castView(view, R.id.img_icon_type_main, "field 'img_icon_type_main'", ImageView.class);
    view7f090137 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTypeMain();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_icon_type_custom, "field 'img_icon_type_custom' and method 'onTypeCustom'");
    target.img_icon_type_custom = Utils.castView(view, R.id.img_icon_type_custom, "field 'img_icon_type_custom'", ImageView.class);
    view7f090133 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTypeCustom();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_icon_type_fax_home, "field 'img_icon_type_fax_home' and method 'onTypeFaxHome'");
    target.img_icon_type_fax_home = Utils.castView(view, R.id.img_icon_type_fax_home, "field 'img_icon_type_fax_home'", ImageView.class);
    view7f090134 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTypeFaxHome();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_icon_type_fax_work, "field 'img_icon_type_fax_work' and method 'onTypeFaxWork'");
    target.img_icon_type_fax_work = Utils.castView(view, R.id.img_icon_type_fax_work, "field 'img_icon_type_fax_work'", ImageView.class);
    view7f090135 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTypeFaxWork();
      }
    });
    // The delete icon has a handler but no activity field. The only reference this binding keeps
    // to it is view7f090127, which unbind uses to remove the listener.
    view = Utils.findRequiredView(source, R.id.img_delete_contact, "method 'onDeleteClick'");
    view7f090127 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick();
      }
    });
  }

  /**
   * Must run at most once. Afterwards neither the activity's fields nor the listeners refer to the
   * views; the views themselves stay in the layout.
   */
  @Override
  public void unbind() {
    ContactDetailActivity target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets, so the binding no longer holds the activity even if a later
    // line throws.
    this.target = null;

    // Nulls every view field the constructor set on the activity, so reading them after unbind
    // yields null.
    target.contactDetailBottom = null;
    target.lnrMain = null;
    target.img_user = null;
    target.txt_name = null;
    target.imgBlockContact = null;
    target.txt_phone_number_type_mobile = null;
    target.txt_phone_number_type_home = null;
    target.txt_phone_number_type_work = null;
    target.txt_phone_number_type_other = null;
    target.txt_phone_number_type_work_mobile = null;
    target.txt_phone_number_type_main = null;
    target.txt_phone_number_type_custom = null;
    target.txt_phone_number_type_fax_home = null;
    target.txt_phone_number_type_fax_work = null;
    target.txt_number = null;
    target.txt_email = null;
    target.lnr_email = null;
    target.ll_type_mobile = null;
    target.ll_type_home = null;
    target.ll_type_other = null;
    target.ll_type_work_mobile = null;
    target.ll_type_work = null;
    target.ll_type_main = null;
    target.ll_type_custom = null;
    target.ll_type_fax_home = null;
    target.ll_type_fax_work = null;
    target.llFavourite = null;
    target.img_fav = null;
    target.imgEditContact = null;
    target.img_icon_type_mobile = null;
    target.img_icon_type_work = null;
    target.img_icon_type_home = null;
    target.img_icon_type_work_mobile = null;
    target.img_icon_type_other = null;
    target.img_icon_type_main = null;
    target.img_icon_type_custom = null;
    target.img_icon_type_fax_home = null;
    target.img_icon_type_fax_work = null;

    // Removing each listener detaches the anonymous listener, and with it the captured activity,
    // from the view. The field is then cleared so this binding holds no view either.
    view7f090119.setOnClickListener(null);
    view7f090119 = null;
    view7f09012c.setOnClickListener(null);
    view7f09012c = null;
    view7f09012a.setOnClickListener(null);
    view7f09012a = null;
    view7f090138.setOnClickListener(null);
    view7f090138 = null;
    view7f09013a.setOnClickListener(null);
    view7f09013a = null;
    view7f090136.setOnClickListener(null);
    view7f090136 = null;
    view7f09013b.setOnClickListener(null);
    view7f09013b = null;
    view7f090139.setOnClickListener(null);
    view7f090139 = null;
    view7f090137.setOnClickListener(null);
    view7f090137 = null;
    view7f090133.setOnClickListener(null);
    view7f090133 = null;
    view7f090134.setOnClickListener(null);
    view7f090134 = null;
    view7f090135.setOnClickListener(null);
    view7f090135 = null;
    // The delete view is released here too, even though it had no activity field to reset above.
    view7f090127.setOnClickListener(null);
    view7f090127 = null;
  }
}
