/*
 * Builds and shows a dialog that guides the user to the device's auto-start and app-protection
 * settings. The intents for those pages come from PermissionIntents and are kept only if some
 * activity resolves them. The guide appears only for English or Chinese locales. Tapping an item
 * opens its intent either directly or through OuterPermissionActivity, and the singleton counts
 * taps against the number of items shown. Once every shown item has been tapped, it stores
 * completion flags in AutoCheckStore, reports true to the callback and dismisses the dialog. The
 * counters are reset when the dialog is shown, cancelled or dismissed.
 */
package lanbevo.getpregnant.getbaby.flo.utils.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.period.config.RemoteConfig;
import app.backup.NotificationGuide;
import app.backup.EventTracker;

import java.util.Locale;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.autocheck.AutoCheckStore;

import org.json.JSONObject;

public class PermissionGuide
{
  /**
   * Single shared instance, so the counters below always belong to the dialog shown most recently.
   */
  private static PermissionGuide instance;
  /**
   * Receives true once every shown item has been tapped; this class never passes false.
   */
  private NotificationGuide.ResultCallback callback;
  /**
   * Taps on items of the current dialog, compared with itemCount after each tap.
   */
  private int clickCount;
  /**
   * Only cleared here, in the dismiss listener.
   */
  private boolean guideShown;
  /**
   * Number of items bound with a non-null intent: 0, 1 or 2.
   */
  private int itemCount;

  public static PermissionGuide getInstance()
  {
    if (instance == null) {
      instance = new PermissionGuide();
    }
    return instance;
  }

  public Intent findAutoStartIntent(Context context)
  {
    // Null when no activity handles the provider's intent, which tells callers to hide that item.
    Intent intent = PermissionIntents.getProvider().getAutoStartIntent(context);
    if (PermissionIntents.isIntentResolvable(context, intent)) {
      return intent;
    }
    return null;
  }

  public Intent findProtectIntent(Context context)
  {
    Intent intent = PermissionIntents.getProvider().getAppListIntent(context);
    if (PermissionIntents.isIntentResolvable(context, intent)) {
      return intent;
    }
    return null;
  }

  public boolean isGuideNeeded(Context context)
  {
    if (context != null)
    {
      // Only the language part counts: "en" or "zh", with at least one resolvable intent; a null
      // context returns false.
      String language = context.getResources().getConfiguration().locale.getLanguage();
      if ((TextUtils.equals(language, "en")) || (TextUtils.equals(language, "zh")))
      {
        Intent autoStartIntent = findAutoStartIntent(context);
        Intent protectIntent = findProtectIntent(context);
        return (autoStartIntent != null) || (protectIntent != null);
      }
    }
    return false;
  }

  public void showGuide(Context context, boolean showAutoStart, boolean showProtect, NotificationGuide.ResultCallback guideCallback)
  {
    if (!isGuideNeeded(context)) {
      return;
    }
    Intent autoStartIntent;
    if (showAutoStart) {
      autoStartIntent = findAutoStartIntent(context);
    } else {
      autoStartIntent = null;
    }
    Intent protectIntent;
    if (showProtect) {
      protectIntent = findProtectIntent(context);
    } else {
      protectIntent = null;
    }
    // Each flag can drop its item even when the intent resolves; with both dropped, no dialog is
    // built.
    if ((autoStartIntent == null) && (protectIntent == null)) {
      return;
    }
    this.callback = guideCallback;
    // Reset before binding, because bindGuideItem increments itemCount for each item it keeps.
    this.itemCount = 0;
    this.clickCount = 0;
    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_permission_guide, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setView(contentView);
    final Dialog dialog = builder.create();
    View autoStartLayout = contentView.findViewById(R.id.ly_auto_start);
    ImageView autoStartStatus = contentView.findViewById(R.id.iv_auto_start);
    ImageView autoStartIcon = contentView.findViewById(R.id.iv_auto_icon);
    View protectLayout = contentView.findViewById(R.id.ly_protect_app);
    ImageView protectStatus = contentView.findViewById(R.id.iv_protect_app);
    ImageView protectIcon = contentView.findViewById(R.id.iv_protect_icon);
    Button closeButton = contentView.findViewById(R.id.btn_close);
    ((TextView)contentView.findViewById(R.id.work_properly)).setText(Html.fromHtml(context.getResources().getString(R.string.permission_dialog_sub_title)));
    // With both intents present, itemCount becomes 2 here, and the dialog completes on the second
    // distinct tap.
    bindGuideItem(context, dialog, autoStartLayout, autoStartStatus, autoStartIcon, R.drawable.ic_permission_auto_on, autoStartIntent, "PM_GUIDE_AUTO_START_CLICK");
    bindGuideItem(context, dialog, protectLayout, protectStatus, protectIcon, R.drawable.ic_permission_protect_on, protectIntent, "PM_GUIDE_PROTECT_CLICK");
    try
    {
      // Same language-keyed JSON as in OuterPermissionActivity. Here the keys are
      // permission_required, work_properly (parsed as HTML like the default subtitle), auto_start
      // and protect_app.
      String permissionText = RemoteConfig.getPermissionText(context);
      Locale locale = context.getResources().getConfiguration().locale;
      String language;
      if (locale != null) {
        language = locale.getLanguage();
      } else {
        language = "";
      }
      if ((permissionText != null) && (!permissionText.equals("")))
      {
        JSONObject texts = new JSONObject(permissionText);
        if (texts.has(language))
        {
          JSONObject localized = texts.getJSONObject(language);
          ((TextView)contentView.findViewById(R.id.permission_required)).setText(localized.optString("permission_required"));
          ((TextView)contentView.findViewById(R.id.work_properly)).setText(Html.fromHtml(localized.optString("work_properly")));
          ((TextView)contentView.findViewById(R.id.auto_start)).setText(localized.optString("auto_start"));
          ((TextView)contentView.findViewById(R.id.protect_app)).setText(localized.optString("protect_app"));
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      public void onCancel(DialogInterface dialogInterface)
      {
        // Cancelling resets both counters, so taps from a closed dialog do not carry over.
        PermissionGuide.this.itemCount = 0;
        PermissionGuide.this.clickCount = 0;
      }
    });
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      public void onDismiss(DialogInterface dialogInterface)
      {
        PermissionGuide.this.itemCount = 0;
        PermissionGuide.this.clickCount = 0;
        PermissionGuide.this.guideShown = false;
      }
    });
    closeButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        try
        {
          if (dialog.isShowing()) {
            dialog.dismiss();
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
    // show is only called when the dialog is not already showing; any failure to show is caught
    // and logged.
    if ((autoStartIntent != null) || (protectIntent != null)) {
      try
      {
        if (!dialog.isShowing())
        {
          dialog.show();
          EventTracker.logSelectContent(context, "Permission Guide", "弹出对话框");
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Counts and wires an item whose intent exists and reads its optional layout_id extra, which
   * decides whether a tap goes through OuterPermissionActivity. With a null intent, the row is
   * hidden (8 is View.GONE) and not counted.
   */
  private void bindGuideItem(Context context, Dialog dialog, View layout, ImageView statusView, ImageView iconView, int iconResId, Intent intent, String eventName)
  {
    if (intent != null)
    {
      this.itemCount += 1;
      int layoutId = intent.getIntExtra("layout_id", -1);
      // The status image starts disabled; the click handler later swaps in the checked drawable.
      statusView.setEnabled(false);
      layout.setOnClickListener(new GuideItemClickListener(context, layoutId, layout, intent, dialog, statusView, iconView, iconResId, eventName));
      return;
    }
    layout.setVisibility(8);
  }

  /**
   * Click handler for one guide row, holding that row's intent, views and analytics event name.
   */
  class GuideItemClickListener
  implements View.OnClickListener
  {
    private Context context;
    private Dialog dialog;
    private String eventName;
    /**
     * ivCheck holds the row's icon view and receives iconResId; ivStatus holds the status view and
     * receives the checked mark.
     */
    private ImageView ivCheck;
    private ImageView ivStatus;
    private int iconResId;
    private Intent intent;
    private int layoutId;
    private View layout;

    public GuideItemClickListener(Context context, int layoutId, View layout, Intent intent, Dialog dialog, ImageView ivStatus, ImageView ivCheck, int iconResId, String eventName)
    {
      this.dialog = dialog;
      this.intent = intent;
      this.layoutId = layoutId;
      this.eventName = eventName;
      this.ivStatus = ivStatus;
      this.layout = layout;
      this.iconResId = iconResId;
      this.ivCheck = ivCheck;
      this.context = context;
    }

    public void onClick(View view)
    {
      PermissionGuide.this.clickCount += 1;
      // Making the row unclickable counts each item at most once, so repeated taps cannot push
      // clickCount past itemCount.
      view.setClickable(false);
      // -1 means the intent carried no layout_id, so the settings page opens directly.
      if (this.layoutId == -1)
      {
        try
        {
          this.layout.getContext().startActivity(this.intent);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      else
      {
        // Show the explanation screen first; it launches the settings intent itself
        Intent outerIntent = new Intent(this.layout.getContext(), OuterPermissionActivity.class);
        // 268435456 is FLAG_ACTIVITY_NEW_TASK, which lets the start work from a context that is
        // not an activity.
        outerIntent.addFlags(268435456);
        outerIntent.putExtra("intent", this.intent);
        try
        {
          this.layout.getContext().startActivity(outerIntent);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      EventTracker.logSelectContent(this.context, "Permission Guide", this.eventName);
      // The check runs 300 ms later. With two items, the first tap gives 1 of 2 and only marks its
      // row. The second gives 2 of 2 and also saves permission state 2, calls back with true,
      // dismisses the dialog and logs completion.
      this.ivStatus.postDelayed(new Runnable()
      {
        public void run()
        {
          if (PermissionGuide.this.clickCount == PermissionGuide.this.itemCount)
          {
            AutoCheckStore.getInstance().setReminderVideoTutorialViewed(PermissionGuide.GuideItemClickListener.this.context, true);
            AutoCheckStore.getInstance().setGrandPermission(PermissionGuide.GuideItemClickListener.this.context, 2);
            AutoCheckStore.getInstance().setShowHuaweiDialog(PermissionGuide.GuideItemClickListener.this.context, false);
            if (PermissionGuide.this.callback != null) {
              PermissionGuide.this.callback.onResult(true);
            }
            if ((PermissionGuide.GuideItemClickListener.this.dialog != null) && (PermissionGuide.GuideItemClickListener.this.dialog.isShowing())) {
              PermissionGuide.GuideItemClickListener.this.dialog.dismiss();
            }
            EventTracker.logSelectContent(PermissionGuide.GuideItemClickListener.this.context, "Permission Guide", "完成权限设置");
          }
          // The row is marked checked on every tap, including the completing one.
          PermissionGuide.GuideItemClickListener.this.ivStatus.setImageResource(R.drawable.ic_permission_checked);
          PermissionGuide.GuideItemClickListener.this.ivCheck.setImageResource(PermissionGuide.GuideItemClickListener.this.iconResId);
        }
      }, 300L);
    }
  }
}
