/*
 * Explanation screen shown before a system settings page. It receives that page's intent in the
 * extra "intent" and inflates the layout id carried in its "layout_id" extra into the stub of
 * activity_permission. It can relabel the setup button from the remote permission text for the
 * current language. Tapping setup launches the carried intent and closes the screen. Pressing back
 * stores permission flags in AutoCheckStore and closes without launching anything.
 */
package lanbevo.getpregnant.getbaby.flo.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import app.period.config.PeriodSettings;
import app.period.config.RemoteConfig;
import app.language.LocaleManager;

import java.util.Locale;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.autocheck.AutoCheckStore;

import org.json.JSONObject;

public class OuterPermissionActivity
extends Activity
{
  /**
   * Settings intent launched by the setup button; null when the extra is missing.
   */
  Intent pendingIntent;
  private int layoutId = -1;
  private View.OnClickListener setupButtonListener = new SetupButtonListener();

  protected void attachBaseContext(Context context)
  {
    super.attachBaseContext(LocaleManager.wrapContext(context));
  }

  public void onBackPressed()
  {
    super.onBackPressed();
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.pendingIntent = ((Intent)getIntent().getParcelableExtra("intent"));
    Intent intent = this.pendingIntent;
    // Without an intent or a layout id, no content view is set and the button gets no listener.
    if (intent != null)
    {
      this.layoutId = intent.getIntExtra("layout_id", -1);
      if (this.layoutId != -1)
      {
        setContentView(R.layout.activity_permission);
        ViewStub stub = findViewById(R.id.stub_import);
        stub.setLayoutResource(this.layoutId);
        stub.inflate();
        findViewById(R.id.btn_setup).setOnClickListener(this.setupButtonListener);
        try
        {
          // The remote text is a JSON object keyed by language code, for example {"en":
          // {"btn_setup": "..."}}. A language missing from it keeps the layout's own label, an
          // entry without btn_setup sets an empty label, and malformed JSON is caught below.
          String permissionText = RemoteConfig.getPermissionText(this);
          Locale locale = getResources().getConfiguration().locale;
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
              ((Button)findViewById(R.id.btn_setup)).setText(localized.optString("btn_setup"));
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  protected void onDestroy()
  {
    super.onDestroy();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Key code 4 is the back key. Returning true consumes it, so onBackPressed is not reached;
    // instead the pregnantMode flag, the dialog flag and permission state 1 are stored before
    // finishing.
    if (keyCode == 4)
    {
      PeriodSettings.getInstance().pregnantMode = true;
      AutoCheckStore.getInstance().setShowHuaweiDialog(this, true);
      AutoCheckStore.getInstance().setGrandPermission(this, 1);
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public void onStart()
  {
    super.onStart();
  }

  public void onStop()
  {
    super.onStop();
  }

  class SetupButtonListener
  implements View.OnClickListener
  {
    SetupButtonListener() {}

    public void onClick(View view)
    {
      if (view.getId() == R.id.btn_setup)
      {
        try
        {
          // A failed launch is only logged; the activity finishes in either case.
          OuterPermissionActivity.this.startActivity(OuterPermissionActivity.this.pendingIntent);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        OuterPermissionActivity.this.finish();
      }
    }
  }
}
