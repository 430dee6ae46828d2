/*
 * Binds the views of the activity_settings_menu layout to typed final fields for a settings screen
 * built from cards. Each inflate method creates the tree and passes its root to bind, which finds
 * thirty required views by id in a fixed order and then builds the instance through the private
 * constructor. Seven cards each come with a title, a description and an icon field;
 * supportDeveloperCard and versionText stand alone. If any lookup returns null, binding ends with
 * a NullPointerException naming the first missing id, and no instance is made.
 */
package com.example.dialightmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.example.dialightmonitor.R;

import androidx.viewbinding.ViewBindings;

public final class ActivitySettingsMenuBinding {
  /**
   * Root of the tree, returned by getRoot; a root that is not a ScrollView fails the cast at the
   * end of bind.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The about group is four separate references: the card, its description and title TextViews,
   * and its ImageView icon. Nothing here ties them together beyond their names.
   */
  @NonNull
  public final CardView aboutCard;

  @NonNull
  public final TextView aboutDescription;

  @NonNull
  public final ImageView aboutIcon;

  @NonNull
  public final TextView aboutTitle;

  /**
   * The api settings group follows the same card, description, icon and title pattern as the about
   * group.
   */
  @NonNull
  public final CardView apiSettingsCard;

  @NonNull
  public final TextView apiSettingsDescription;

  @NonNull
  public final ImageView apiSettingsIcon;

  @NonNull
  public final TextView apiSettingsTitle;

  /**
   * The background alerts group also has four fields, each checked separately in bind, so any one
   * of them missing fails the whole bind.
   */
  @NonNull
  public final CardView backgroundAlertsCard;

  @NonNull
  public final TextView backgroundAlertsDescription;

  @NonNull
  public final ImageView backgroundAlertsIcon;

  @NonNull
  public final TextView backgroundAlertsTitle;

  /**
   * The data storage group follows the same four-field pattern.
   */
  @NonNull
  public final CardView dataStorageCard;

  @NonNull
  public final TextView dataStorageDescription;

  @NonNull
  public final ImageView dataStorageIcon;

  @NonNull
  public final TextView dataStorageTitle;

  /**
   * The notifications group follows the same four-field pattern.
   */
  @NonNull
  public final CardView notificationsCard;

  @NonNull
  public final TextView notificationsDescription;

  @NonNull
  public final ImageView notificationsIcon;

  @NonNull
  public final TextView notificationsTitle;

  /**
   * The old data group follows the same four-field pattern.
   */
  @NonNull
  public final CardView oldDataCard;

  @NonNull
  public final TextView oldDataDescription;

  @NonNull
  public final ImageView oldDataIcon;

  @NonNull
  public final TextView oldDataTitle;

  /**
   * The rapid change group is the last of the seven four-field groups.
   */
  @NonNull
  public final CardView rapidChangeCard;

  @NonNull
  public final TextView rapidChangeDescription;

  @NonNull
  public final ImageView rapidChangeIcon;

  @NonNull
  public final TextView rapidChangeTitle;

  /**
   * Unlike the seven groups above, this card has no title, description or icon fields here, so any
   * text or image inside it is not exposed.
   */
  @NonNull
  public final CardView supportDeveloperCard;

  /**
   * A TextView only; this class never writes any text into it.
   */
  @NonNull
  public final TextView versionText;

  /**
   * Private and only called from bind, after all thirty views are found, so no field of a returned
   * instance is null.
   */
  private ActivitySettingsMenuBinding(@NonNull ScrollView rootView, @NonNull CardView aboutCard,
      @NonNull TextView aboutDescription, @NonNull ImageView aboutIcon,
      @NonNull TextView aboutTitle, @NonNull CardView apiSettingsCard,
      @NonNull TextView apiSettingsDescription, @NonNull ImageView apiSettingsIcon,
      @NonNull TextView apiSettingsTitle, @NonNull CardView backgroundAlertsCard,
      @NonNull TextView backgroundAlertsDescription, @NonNull ImageView backgroundAlertsIcon,
      @NonNull TextView backgroundAlertsTitle, @NonNull CardView dataStorageCard,
      @NonNull TextView dataStorageDescription, @NonNull ImageView dataStorageIcon,
      @NonNull TextView dataStorageTitle, @NonNull CardView notificationsCard,
      @NonNull TextView notificationsDescription, @NonNull ImageView notificationsIcon,
      @NonNull TextView notificationsTitle, @NonNull CardView oldDataCard,
      @NonNull TextView oldDataDescription, @NonNull ImageView oldDataIcon,
      @NonNull TextView oldDataTitle, @NonNull CardView rapidChangeCard,
      @NonNull TextView rapidChangeDescription, @NonNull ImageView rapidChangeIcon,
      @NonNull TextView rapidChangeTitle, @NonNull CardView supportDeveloperCard,
      @NonNull TextView versionText) {
    this.rootView = rootView;
    this.aboutCard = aboutCard;
    this.aboutDescription = aboutDescription;
    this.aboutIcon = aboutIcon;
    this.aboutTitle = aboutTitle;
    this.apiSettingsCard = apiSettingsCard;
    this.apiSettingsDescription = apiSettingsDescription;
    this.apiSettingsIcon = apiSettingsIcon;
    this.apiSettingsTitle = apiSettingsTitle;
    this.backgroundAlertsCard = backgroundAlertsCard;
    this.backgroundAlertsDescription = backgroundAlertsDescription;
    this.backgroundAlertsIcon = backgroundAlertsIcon;
    this.backgroundAlertsTitle = backgroundAlertsTitle;
    this.dataStorageCard = dataStorageCard;
    this.dataStorageDescription = dataStorageDescription;
    this.dataStorageIcon = dataStorageIcon;
    this.dataStorageTitle = dataStorageTitle;
    this.notificationsCard = notificationsCard;
    this.notificationsDescription = notificationsDescription;
    this.notificationsIcon = notificationsIcon;
    this.notificationsTitle = notificationsTitle;
    this.oldDataCard = oldDataCard;
    this.oldDataDescription = oldDataDescription;
    this.oldDataIcon = oldDataIcon;
    this.oldDataTitle = oldDataTitle;
    this.rapidChangeCard = rapidChangeCard;
    this.rapidChangeDescription = rapidChangeDescription;
    this.rapidChangeIcon = rapidChangeIcon;
    this.rapidChangeTitle = rapidChangeTitle;
    this.supportDeveloperCard = supportDeveloperCard;
    this.versionText = versionText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the returned root is detached and the caller
    // must place it, for example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in the inflater call; the parent only supplies layout params, and
    // attaching is done by the addView below.
    View root = inflater.inflate(R.layout.activity_settings_menu, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Every path builds the instance through bind, so inflated and already existing trees go
    // through the same checks.
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is not found.
    int id;
    missingId: {
      // The order of these checks sets which id appears in the error. If aboutCard and
      // aboutDescription are found but aboutIcon is not, id holds R.id.aboutIcon at the break, and
      // the error names it even if other views are missing too.
      id = R.id.aboutCard;
      CardView aboutCard = ViewBindings.findChildViewById(rootView, id);
      if (aboutCard == null) {
        break missingId;
      }

      id = R.id.aboutDescription;
      TextView aboutDescription = ViewBindings.findChildViewById(rootView, id);
      if (aboutDescription == null) {
        break missingId;
      }

      id = R.id.aboutIcon;
      ImageView aboutIcon = ViewBindings.findChildViewById(rootView, id);
      if (aboutIcon == null) {
        break missingId;
      }

      id = R.id.aboutTitle;
      TextView aboutTitle = ViewBindings.findChildViewById(rootView, id);
      if (aboutTitle == null) {
        break missingId;
      }

      id = R.id.apiSettingsCard;
      CardView apiSettingsCard = ViewBindings.findChildViewById(rootView, id);
      if (apiSettingsCard == null) {
        break missingId;
      }

      id = R.id.apiSettingsDescription;
      TextView apiSettingsDescription = ViewBindings.findChildViewById(rootView, id);
      if (apiSettingsDescription == null) {
        break missingId;
      }

      id = R.id.apiSettingsIcon;
      ImageView apiSettingsIcon = ViewBindings.findChildViewById(rootView, id);
      if (apiSettingsIcon == null) {
        break missingId;
      }

      id = R.id.apiSettingsTitle;
      TextView apiSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (apiSettingsTitle == null) {
        break missingId;
      }

      // Each lookup searches the whole tree under rootView, so a view counts as found wherever it
      // is nested, not only inside its matching card.
      id = R.id.backgroundAlertsCard;
      CardView backgroundAlertsCard = ViewBindings.findChildViewById(rootView, id);
      if (backgroundAlertsCard == null) {
        break missingId;
      }

      id = R.id.backgroundAlertsDescription;
      TextView backgroundAlertsDescription = ViewBindings.findChildViewById(rootView, id);
      if (backgroundAlertsDescription == null) {
        break missingId;
      }

      id = R.id.backgroundAlertsIcon;
      ImageView backgroundAlertsIcon = ViewBindings.findChildViewById(rootView, id);
      if (backgroundAlertsIcon == null) {
        break missingId;
      }

      id = R.id.backgroundAlertsTitle;
      TextView backgroundAlertsTitle = ViewBindings.findChildViewById(rootView, id);
      if (backgroundAlertsTitle == null) {
        break missingId;
      }

      id = R.id.dataStorageCard;
      CardView dataStorageCard = ViewBindings.findChildViewById(rootView, id);
      if (dataStorageCard == null) {
        break missingId;
      }

      id = R.id.dataStorageDescription;
      TextView dataStorageDescription = ViewBindings.findChildViewById(rootView, id);
      if (dataStorageDescription == null) {
        break missingId;
      }

      id = R.id.dataStorageIcon;
      ImageView dataStorageIcon = ViewBindings.findChildViewById(rootView, id);
      if (dataStorageIcon == null) {
        break missingId;
      }

      id = R.id.dataStorageTitle;
      TextView dataStorageTitle = ViewBindings.findChildViewById(rootView, id);
      if (dataStorageTitle == null) {
        break missingId;
      }

      id = R.id.notificationsCard;
      CardView notificationsCard = ViewBindings.findChildViewById(rootView, id);
      if (notificationsCard == null) {
        break missingId;
      }

      id = R.id.notificationsDescription;
      TextView notificationsDescription = ViewBindings.findChildViewById(rootView, id);
      if (notificationsDescription == null) {
        break missingId;
      }

      id = R.id.notificationsIcon;
      ImageView notificationsIcon = ViewBindings.findChildViewById(rootView, id);
      if (notificationsIcon == null) {
        break missingId;
      }

      id = R.id.notificationsTitle;
      TextView notificationsTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationsTitle == null) {
        break missingId;
      }

      id = R.id.oldDataCard;
      CardView oldDataCard = ViewBindings.findChildViewById(rootView, id);
      if (oldDataCard == null) {
        break missingId;
      }

      id = R.id.oldDataDescription;
      TextView oldDataDescription = ViewBindings.findChildViewById(rootView, id);
      if (oldDataDescription == null) {
        break missingId;
      }

      id = R.id.oldDataIcon;
      ImageView oldDataIcon = ViewBindings.findChildViewById(rootView, id);
      if (oldDataIcon == null) {
        break missingId;
      }

      id = R.id.oldDataTitle;
      TextView oldDataTitle = ViewBindings.findChildViewById(rootView, id);
      if (oldDataTitle == null) {
        break missingId;
      }

      id = R.id.rapidChangeCard;
      CardView rapidChangeCard = ViewBindings.findChildViewById(rootView, id);
      if (rapidChangeCard == null) {
        break missingId;
      }

      id = R.id.rapidChangeDescription;
      TextView rapidChangeDescription = ViewBindings.findChildViewById(rootView, id);
      if (rapidChangeDescription == null) {
        break missingId;
      }

      id = R.id.rapidChangeIcon;
      ImageView rapidChangeIcon = ViewBindings.findChildViewById(rootView, id);
      if (rapidChangeIcon == null) {
        break missingId;
      }

      id = R.id.rapidChangeTitle;
      TextView rapidChangeTitle = ViewBindings.findChildViewById(rootView, id);
      if (rapidChangeTitle == null) {
        break missingId;
      }

      // supportDeveloperCard is checked as strictly as the grouped cards, so a layout without it
      // cannot be bound.
      id = R.id.supportDeveloperCard;
      CardView supportDeveloperCard = ViewBindings.findChildViewById(rootView, id);
      if (supportDeveloperCard == null) {
        break missingId;
      }

      // Last lookup; only when this one also succeeds does control reach the return instead of
      // falling out of the labeled block.
      id = R.id.versionText;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // The cast comes after all thirty lookups, so a missing view is always reported first, even
      // when the root is not a ScrollView.
      return new ActivitySettingsMenuBinding((ScrollView) rootView, aboutCard, aboutDescription,
          aboutIcon, aboutTitle, apiSettingsCard, apiSettingsDescription, apiSettingsIcon,
          apiSettingsTitle, backgroundAlertsCard, backgroundAlertsDescription, backgroundAlertsIcon,
          backgroundAlertsTitle, dataStorageCard, dataStorageDescription, dataStorageIcon,
          dataStorageTitle, notificationsCard, notificationsDescription, notificationsIcon,
          notificationsTitle, oldDataCard, oldDataDescription, oldDataIcon, oldDataTitle,
          rapidChangeCard, rapidChangeDescription, rapidChangeIcon, rapidChangeTitle,
          supportDeveloperCard, versionText);
    }
    // Reached only through a break; id then holds the failed lookup, and getResourceName turns it
    // into a package:id/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is used for a missing view, so callers catching other exception types
    // will not catch this one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
