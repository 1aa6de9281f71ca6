/*
 * Connects AddContactActivity's fields to views looked up by id under a root view, and wires click
 * listeners on img_user, btn_add and btn_update to the activity's handler methods. unbind nulls
 * those fields, removes the three listeners and may run only once per binding.
 */
package com.prirara.voizcall.ui.activitites;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirara.voizcall.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AddContactActivity_ViewBinding implements Unbinder {
  private AddContactActivity target;

  /**
   * view2131296593, view2131296361 and view2131296371 keep the img_user, btn_add and btn_update
   * views so unbind can remove their listeners.
   */
  private View view2131296593;

  private View view2131296361;

  private View view2131296371;

  /**
   * Uses the window's decor view as the root, so the whole window is searched; the content view
   * must already be set.
   */
  public AddContactActivity_ViewBinding(AddContactActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddContactActivity_ViewBinding(final AddContactActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error naming the field if the id is missing or the view
    // has another type.
    target.lnrMain = Utils.findRequiredViewAsType(source, R.id.lnr_main, "field 'lnrMain'", LinearLayout.class);
    target.edt_fname = Utils.findRequiredViewAsType(source, R.id.edt_fname, "field 'edt_fname'", EditText.class);
    target.edt_lname = Utils.findRequiredViewAsType(source, R.id.edt_lname, "field 'edt_lname'", EditText.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.edt_phone, "field 'etMobile'", EditText.class);
    target.edtEmail = Utils.findRequiredViewAsType(source, R.id.edt_email, "field 'edtEmail'", EditText.class);
    target.edt_cmny = Utils.findRequiredViewAsType(source, R.id.edt_cmny, "field 'edt_cmny'", EditText.class);
    target.edt_occu = Utils.findRequiredViewAsType(source, R.id.edt_occu, "field 'edt_occu'", EditText.class);
    // For views with a click handler, the view is fetched once, cast into the field, kept, and
    // then given the listener.
    view = Utils.findRequiredView(source, R.id.img_user, "field 'imgUser' and method 'onAddImageClick'");
    target.imgUser = Utils.castView(view, R.id.img_user, "field 'imgUser'", CircleImageView.class);
    view2131296593 = view;
    // A debouncing listener filters out rapid repeat clicks before calling the activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddImageClick();
      }
    });
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", AppCompatSpinner.class);
    target.spinnercode = Utils.findRequiredViewAsType(source, R.id.spinnercode, "field 'spinnercode'", AppCompatSpinner.class);
    view = Utils.findRequiredView(source, R.id.btn_add, "field 'btnAdd' and method 'onAddClick'");
    target.btnAdd = Utils.castView(view, R.id.btn_add, "field 'btnAdd'", Button.class);
    view2131296361 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_update, "field 'btnUpdate' and method 'onUpdateClick'");
    target.btnUpdate = Utils.castView(view, R.id.btn_update, "field 'btnUpdate'", Button.class);
    view2131296371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateClick();
      }
    });
    target.autoTextCityName = Utils.findRequiredViewAsType(source, R.id.txtAutoCountry, "field 'autoTextCityName'", AutoCompleteTextView.class);
  }

  @Override
  public void unbind() {
    AddContactActivity target = this.target;
    // A second call throws IllegalStateException because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lnrMain = null;
    target.edt_fname = null;
    target.edt_lname = null;
    target.etMobile = null;
    target.edtEmail = null;
    target.edt_cmny = null;
    target.edt_occu = null;
    target.imgUser = null;
    target.spinner = null;
    target.spinnercode = null;
    target.btnAdd = null;
    target.btnUpdate = null;
    target.autoTextCityName = null;

    // Removing the listeners drops their references to the activity, held through the captured
    // target.
    view2131296593.setOnClickListener(null);
    view2131296593 = null;
    view2131296361.setOnClickListener(null);
    view2131296361 = null;
    view2131296371.setOnClickListener(null);
    view2131296371 = null;
  }
}
