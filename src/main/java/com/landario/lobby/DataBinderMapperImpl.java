/*
 * Turns an inflated layout view into its matching ViewDataBinding for the data binding library.
 * getDataBinder first maps a layout resource id to a small local id through layoutResIds. It then
 * checks the root view's tag against the one tag string that layout expects and builds the binding
 * class for it. getLayoutId runs the other way, from tag string to resource id, through
 * InnerLayoutIdLookup. convertBrIdToString maps binding variable ids to names, and
 * collectDependencies returns the base adapters mapper as this mapper's single dependency.
 */
package com.landario.lobby;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.landario.lobby.databinding.ActivityEntranceBindingImpl;
import com.landario.lobby.databinding.ActivityHiddenBindingImpl;
import com.landario.lobby.databinding.ActivityKeyDeleteBindingImpl;
import com.landario.lobby.databinding.ActivityKeyManagementBindingImpl;
import com.landario.lobby.databinding.ActivityKeyRegisterBindingImpl;
import com.landario.lobby.databinding.ActivityOpenDoorBindingImpl;
import com.landario.lobby.databinding.ActivityPairingBindingImpl;
import com.landario.lobby.databinding.ActivityPairingMoreBindingImpl;
import com.landario.lobby.databinding.ActivityResidentKeyDeleteBindingImpl;
import com.landario.lobby.databinding.ActivitySettingsBindingImpl;
import com.landario.lobby.databinding.ActivitySplashBindingImpl;
import com.landario.lobby.databinding.CardListTextBindingImpl;
import com.landario.lobby.databinding.CardListTextCheckBindingImpl;
import com.landario.lobby.databinding.CmxDialogBindingImpl;
import com.landario.lobby.databinding.CmxDialogButtonBindingImpl;
import com.landario.lobby.databinding.CmxDialogSelectableBindingImpl;
import com.landario.lobby.databinding.CmxProgressDialogBindingImpl;
import com.landario.lobby.databinding.FragmentHiddenBindingImpl;
import com.landario.lobby.databinding.RecyclerSelectableItemBindingImpl;
import com.landario.lobby.databinding.RecyclerTextLine1ItemBindingImpl;
import com.landario.lobby.databinding.RecyclerTextLine1RightImageItemBindingImpl;
import com.landario.lobby.databinding.ToolbarAddAndSettingBindingImpl;
import com.landario.lobby.databinding.ToolbarBindingImpl;
import com.landario.lobby.databinding.ToolbarNoBgBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids run from 1 to 24 with no gaps. Zero is left unused because SparseIntArray.get
   * returns 0 for a missing key, and getDataBinder reads 0 as a layout it does not know.
   */
  private static final int LAYOUT_ACTIVITYENTRANCE = 1;

  private static final int LAYOUT_ACTIVITYHIDDEN = 2;

  private static final int LAYOUT_ACTIVITYKEYDELETE = 3;

  private static final int LAYOUT_ACTIVITYKEYMANAGEMENT = 4;

  private static final int LAYOUT_ACTIVITYKEYREGISTER = 5;

  private static final int LAYOUT_ACTIVITYOPENDOOR = 6;

  private static final int LAYOUT_ACTIVITYPAIRING = 7;

  private static final int LAYOUT_ACTIVITYPAIRINGMORE = 8;

  private static final int LAYOUT_ACTIVITYRESIDENTKEYDELETE = 9;

  private static final int LAYOUT_ACTIVITYSETTINGS = 10;

  private static final int LAYOUT_ACTIVITYSPLASH = 11;

  private static final int LAYOUT_CARDLISTTEXT = 12;

  private static final int LAYOUT_CARDLISTTEXTCHECK = 13;

  private static final int LAYOUT_CMXDIALOG = 14;

  private static final int LAYOUT_CMXDIALOGBUTTON = 15;

  private static final int LAYOUT_CMXDIALOGSELECTABLE = 16;

  private static final int LAYOUT_CMXPROGRESSDIALOG = 17;

  private static final int LAYOUT_FRAGMENTHIDDEN = 18;

  private static final int LAYOUT_RECYCLERSELECTABLEITEM = 19;

  private static final int LAYOUT_RECYCLERTEXTLINE1ITEM = 20;

  private static final int LAYOUT_RECYCLERTEXTLINE1RIGHTIMAGEITEM = 21;

  private static final int LAYOUT_TOOLBAR = 22;

  private static final int LAYOUT_TOOLBARADDANDSETTING = 23;

  private static final int LAYOUT_TOOLBARNOBG = 24;

  /**
   * Sized for exactly the 24 layouts put below. Adding a layout needs four matching edits: a local
   * id constant, an entry here, a case in getDataBinder and a tag entry in InnerLayoutIdLookup. If
   * one is missing, that layout binds to null or its tag resolves to 0.
   */
  private static final SparseIntArray layoutResIds = new SparseIntArray(24);

  static {
    // Keys are R.layout resource ids and values are the local ids declared above; this static
    // block runs once, when the class is initialized.
    layoutResIds.put(R.layout.activity_entrance, LAYOUT_ACTIVITYENTRANCE);
    layoutResIds.put(R.layout.activity_hidden, LAYOUT_ACTIVITYHIDDEN);
    layoutResIds.put(R.layout.activity_key_delete, LAYOUT_ACTIVITYKEYDELETE);
    layoutResIds.put(R.layout.activity_key_management, LAYOUT_ACTIVITYKEYMANAGEMENT);
    layoutResIds.put(R.layout.activity_key_register, LAYOUT_ACTIVITYKEYREGISTER);
    layoutResIds.put(R.layout.activity_open_door, LAYOUT_ACTIVITYOPENDOOR);
    layoutResIds.put(R.layout.activity_pairing, LAYOUT_ACTIVITYPAIRING);
    layoutResIds.put(R.layout.activity_pairing_more, LAYOUT_ACTIVITYPAIRINGMORE);
    layoutResIds.put(R.layout.activity_resident_key_delete, LAYOUT_ACTIVITYRESIDENTKEYDELETE);
    layoutResIds.put(R.layout.activity_settings, LAYOUT_ACTIVITYSETTINGS);
    layoutResIds.put(R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    layoutResIds.put(R.layout.card_list_text, LAYOUT_CARDLISTTEXT);
    layoutResIds.put(R.layout.card_list_text_check, LAYOUT_CARDLISTTEXTCHECK);
    layoutResIds.put(R.layout.cmx_dialog, LAYOUT_CMXDIALOG);
    layoutResIds.put(R.layout.cmx_dialog_button, LAYOUT_CMXDIALOGBUTTON);
    layoutResIds.put(R.layout.cmx_dialog_selectable, LAYOUT_CMXDIALOGSELECTABLE);
    layoutResIds.put(R.layout.cmx_progress_dialog, LAYOUT_CMXPROGRESSDIALOG);
    layoutResIds.put(R.layout.fragment_hidden, LAYOUT_FRAGMENTHIDDEN);
    layoutResIds.put(R.layout.recycler_selectable_item, LAYOUT_RECYCLERSELECTABLEITEM);
    layoutResIds.put(R.layout.recycler_text_line1_item, LAYOUT_RECYCLERTEXTLINE1ITEM);
    layoutResIds.put(R.layout.recycler_text_line1_right_image_item, LAYOUT_RECYCLERTEXTLINE1RIGHTIMAGEITEM);
    layoutResIds.put(R.layout.toolbar, LAYOUT_TOOLBAR);
    layoutResIds.put(R.layout.toolbar_add_and_setting, LAYOUT_TOOLBARADDANDSETTING);
    layoutResIds.put(R.layout.toolbar_no_bg, LAYOUT_TOOLBARNOBG);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single mapper added, so the list never grows.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id with no entry in layoutResIds comes back as 0 and goes straight to the null return at
    // the end.
    int localizedLayoutId = layoutResIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag is treated as an error, not a miss: it throws
      // instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // Example: layoutId R.layout.activity_entrance maps to 1 and lands here. With the tag
        // "layout/activity_entrance_0" it yields an ActivityEntranceBindingImpl. Any other tag,
        // such as the one for activity_hidden, throws IllegalArgumentException naming the tag
        // received.
        case  LAYOUT_ACTIVITYENTRANCE: {
          if ("layout/activity_entrance_0".equals(tag)) {
            return new ActivityEntranceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_entrance is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHIDDEN: {
          if ("layout/activity_hidden_0".equals(tag)) {
            return new ActivityHiddenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_hidden is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYKEYDELETE: {
          if ("layout/activity_key_delete_0".equals(tag)) {
            return new ActivityKeyDeleteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_key_delete is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYKEYMANAGEMENT: {
          if ("layout/activity_key_management_0".equals(tag)) {
            return new ActivityKeyManagementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_key_management is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYKEYREGISTER: {
          if ("layout/activity_key_register_0".equals(tag)) {
            return new ActivityKeyRegisterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_key_register is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYOPENDOOR: {
          if ("layout/activity_open_door_0".equals(tag)) {
            return new ActivityOpenDoorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_open_door is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPAIRING: {
          if ("layout/activity_pairing_0".equals(tag)) {
            return new ActivityPairingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pairing is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPAIRINGMORE: {
          if ("layout/activity_pairing_more_0".equals(tag)) {
            return new ActivityPairingMoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pairing_more is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYRESIDENTKEYDELETE: {
          if ("layout/activity_resident_key_delete_0".equals(tag)) {
            return new ActivityResidentKeyDeleteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_resident_key_delete is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGS: {
          if ("layout/activity_settings_0".equals(tag)) {
            return new ActivitySettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASH: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        // The tag must equal the literal exactly. Because equals is called on the String literal,
        // a tag of another type, such as an Integer, never matches and leads to the exception.
        case  LAYOUT_CARDLISTTEXT: {
          if ("layout/card_list_text_0".equals(tag)) {
            return new CardListTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_list_text is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDLISTTEXTCHECK: {
          if ("layout/card_list_text_check_0".equals(tag)) {
            return new CardListTextCheckBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_list_text_check is invalid. Received: " + tag);
        }
        // Each dialog case returns inside its if and throws right after it, so no case can fall
        // through into the next one.
        case  LAYOUT_CMXDIALOG: {
          if ("layout/cmx_dialog_0".equals(tag)) {
            return new CmxDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cmx_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_CMXDIALOGBUTTON: {
          if ("layout/cmx_dialog_button_0".equals(tag)) {
            return new CmxDialogButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cmx_dialog_button is invalid. Received: " + tag);
        }
        case  LAYOUT_CMXDIALOGSELECTABLE: {
          if ("layout/cmx_dialog_selectable_0".equals(tag)) {
            return new CmxDialogSelectableBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cmx_dialog_selectable is invalid. Received: " + tag);
        }
        case  LAYOUT_CMXPROGRESSDIALOG: {
          if ("layout/cmx_progress_dialog_0".equals(tag)) {
            return new CmxProgressDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cmx_progress_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHIDDEN: {
          if ("layout/fragment_hidden_0".equals(tag)) {
            return new FragmentHiddenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_hidden is invalid. Received: " + tag);
        }
        case  LAYOUT_RECYCLERSELECTABLEITEM: {
          if ("layout/recycler_selectable_item_0".equals(tag)) {
            return new RecyclerSelectableItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recycler_selectable_item is invalid. Received: " + tag);
        }
        case  LAYOUT_RECYCLERTEXTLINE1ITEM: {
          if ("layout/recycler_text_line1_item_0".equals(tag)) {
            return new RecyclerTextLine1ItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recycler_text_line1_item is invalid. Received: " + tag);
        }
        case  LAYOUT_RECYCLERTEXTLINE1RIGHTIMAGEITEM: {
          if ("layout/recycler_text_line1_right_image_item_0".equals(tag)) {
            return new RecyclerTextLine1RightImageItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recycler_text_line1_right_image_item is invalid. Received: " + tag);
        }
        // The tag strings in these toolbar cases must stay identical to the keys in
        // InnerLayoutIdLookup, because getLayoutId resolves those same strings back to these
        // layouts.
        case  LAYOUT_TOOLBAR: {
          if ("layout/toolbar_0".equals(tag)) {
            return new ToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for toolbar is invalid. Received: " + tag);
        }
        case  LAYOUT_TOOLBARADDANDSETTING: {
          if ("layout/toolbar_add_and_setting_0".equals(tag)) {
            return new ToolbarAddAndSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for toolbar_add_and_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_TOOLBARNOBG: {
          if ("layout/toolbar_no_bg_0".equals(tag)) {
            return new ToolbarNoBgBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for toolbar_no_bg is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutResIds has no entry for the id; every one of the 24 mapped ids
    // either returns or throws above.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0, so callers see one value for a tag this mapper
    // cannot resolve.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // In this multi-view form, a null or empty array returns null before any lookup, and only
    // views[0] supplies the tag.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutResIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so every call that passes the tag check returns null. A known
      // layout whose first view has no tag still throws above.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than 0, which is the only entry.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * A nested static holder: its table is built the first time sKeys is used, not when the outer
   * class loads, following Java's class-initialization rules.
   */
  private abstract static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // Id 0 maps to "_all", the one variable name this mapper knows.
      sKeys.put(0, "_all");
    }
  }

  /**
   * Built on first use in the same way as InnerBrLookup; getLayoutId is its only reader in this
   * class.
   */
  private abstract static class InnerLayoutIdLookup {
    /**
     * Capacity 24 gives a 32-bucket table with a resize threshold of 24 at the default 0.75 load
     * factor. The 24 puts below reach that threshold but do not pass it, so the table is never
     * grown.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(24);

    static {
      // Keys are the exact tag strings tested in getDataBinder and values are the R.layout ids,
      // the reverse of the check made there.
      sKeys.put("layout/activity_entrance_0", com.landario.lobby.R.layout.activity_entrance);
      sKeys.put("layout/activity_hidden_0", com.landario.lobby.R.layout.activity_hidden);
      sKeys.put("layout/activity_key_delete_0", com.landario.lobby.R.layout.activity_key_delete);
      sKeys.put("layout/activity_key_management_0", com.landario.lobby.R.layout.activity_key_management);
      sKeys.put("layout/activity_key_register_0", com.landario.lobby.R.layout.activity_key_register);
      sKeys.put("layout/activity_open_door_0", com.landario.lobby.R.layout.activity_open_door);
      sKeys.put("layout/activity_pairing_0", com.landario.lobby.R.layout.activity_pairing);
      sKeys.put("layout/activity_pairing_more_0", com.landario.lobby.R.layout.activity_pairing_more);
      sKeys.put("layout/activity_resident_key_delete_0", com.landario.lobby.R.layout.activity_resident_key_delete);
      sKeys.put("layout/activity_settings_0", com.landario.lobby.R.layout.activity_settings);
      sKeys.put("layout/activity_splash_0", com.landario.lobby.R.layout.activity_splash);
      sKeys.put("layout/card_list_text_0", com.landario.lobby.R.layout.card_list_text);
      sKeys.put("layout/card_list_text_check_0", com.landario.lobby.R.layout.card_list_text_check);
      sKeys.put("layout/cmx_dialog_0", com.landario.lobby.R.layout.cmx_dialog);
      sKeys.put("layout/cmx_dialog_button_0", com.landario.lobby.R.layout.cmx_dialog_button);
      sKeys.put("layout/cmx_dialog_selectable_0", com.landario.lobby.R.layout.cmx_dialog_selectable);
      sKeys.put("layout/cmx_progress_dialog_0", com.landario.lobby.R.layout.cmx_progress_dialog);
      sKeys.put("layout/fragment_hidden_0", com.landario.lobby.R.layout.fragment_hidden);
      sKeys.put("layout/recycler_selectable_item_0", com.landario.lobby.R.layout.recycler_selectable_item);
      sKeys.put("layout/recycler_text_line1_item_0", com.landario.lobby.R.layout.recycler_text_line1_item);
      sKeys.put("layout/recycler_text_line1_right_image_item_0", com.landario.lobby.R.layout.recycler_text_line1_right_image_item);
      sKeys.put("layout/toolbar_0", com.landario.lobby.R.layout.toolbar);
      sKeys.put("layout/toolbar_add_and_setting_0", com.landario.lobby.R.layout.toolbar_add_and_setting);
      sKeys.put("layout/toolbar_no_bg_0", com.landario.lobby.R.layout.toolbar_no_bg);
    }
  }
}
