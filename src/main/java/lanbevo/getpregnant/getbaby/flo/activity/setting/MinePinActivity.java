/*
 * Lists the PIN lock options and sends taps to the PIN screens. loadSettingItems reads the current
 * user and sets the shared PeriodSettings hasPin flag when the user has a non-empty password with
 * pwdType 1. It then builds the rows: an on/off row whose done state mirrors that flag, and a
 * change row only when the flag is set. Taps start ConfirmPinActivity with request 1 or
 * SetPinActivity with request 0. Every result rebuilds the list, and a confirmation that returns
 * RESULT_OK goes on to SetPinActivity.
 */
package lanbevo.getpregnant.getbaby.flo.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.ui.adapter.SettingListAdapter;
import app.backup.EventTracker;
import app.backup.SettingsUtils;
import app.period.config.PeriodSettings;
import app.database.DataAccess;

import java.util.ArrayList;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.pin.ConfirmPinActivity;
import lanbevo.getpregnant.getbaby.flo.activity.pin.SetPinActivity;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;
import lanbevo.getpregnant.getbaby.flo.model.Reminder;
import lanbevo.getpregnant.getbaby.flo.model.User;

public class MinePinActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {

    private ListView settingList;
    private SettingListAdapter adapter;
    /**
     * Rows in display order. onItemClick indexes this list by position, so it must stay the same
     * list that was handed to the adapter.
     */
    private ArrayList<Reminder> items;

    @Override
    public void setScreenName() {
        screenName = "设置密码列表页面";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupToolbar();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();

        setTitle(getString(R.string.password_hint));

        settingList = findViewById(R.id.setting_list);
        settingList.setOnItemClickListener(this);
        loadSettingItems();
    }

    private void loadSettingItems() {
        items = new ArrayList<>();
        // The flag is reset first, so it stays false whenever the user, password or PIN type check
        // below fails.
        PeriodSettings.getInstance().hasPin = false;
        User user = DataAccess.getUser(this, SettingsUtils.getUid(this));
        if (null != user && null != user.getPassword() && !user.getPassword().equals("") && 1 == user.getPwdType()) {
            PeriodSettings.getInstance().hasPin = true;
        }

        Reminder pinItem = new Reminder();
        pinItem.setRepeatCount(2);
        // Row ids are string resource ids, and onItemClick compares them to choose the action.
        pinItem.setId(R.string.unlock_set_unlock_pin_title);
        pinItem.setTitle(getString(R.string.unlock_set_unlock_pin_title));
        // A done row means a PIN is set, so tapping it takes the clearing path instead of the
        // setting path.
        pinItem.setDone(PeriodSettings.getInstance().hasPin);
        items.add(pinItem);

        // The change row exists only while a PIN is set, so a list without a PIN has a single row.
        if (PeriodSettings.getInstance().hasPin) {
            Reminder modifyItem = new Reminder();
            modifyItem.setRepeatCount(1);
            modifyItem.setId(R.string.modify_password);
            modifyItem.setTitle(getString(R.string.modify_password));
            items.add(modifyItem);
        }


        adapter = new SettingListAdapter(this, items);
        settingList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();

        // Rows are matched by id rather than by position, because the change row may be absent.
        int settingId = items.get(position).getId();
        if (settingId == R.string.unlock_set_unlock_pin_title) {
            if (items.get(position).isDone()) {
                EventTracker.logSelectContent(this, screenName, "列表-点击-关闭PIN码");
                User user = DataAccess.getUser(this, SettingsUtils.getUid(this));
                // This check does not test pwdType, so any non-empty password leads to
                // confirmation before clearing.
                if (null != user && null != user.getPassword() && !user.getPassword().equals("")) {
                    Intent i = new Intent(this, ConfirmPinActivity.class);
                    i.putExtra("clearPwd", true);
                    // The clearPwd extra tells the confirm screen which flow it is in; its result
                    // comes back under request code 1.
                    startActivityForResult(i, 1);
                }
            } else {
                EventTracker.logSelectContent(this, screenName, "列表-点击-设置PIN码");
                intent.setClass(this, SetPinActivity.class);
                startActivityForResult(intent, 0);
            }
        }
        else if (settingId == R.string.modify_password) {
            EventTracker.logSelectContent(this, screenName, "列表-点击-修改PIN码");
            User user = DataAccess.getUser(this, SettingsUtils.getUid(this));
            if (null != user && null != user.getPassword() && !user.getPassword().equals("") && 1 == user.getPwdType()) {
                Intent i = new Intent(this, ConfirmPinActivity.class);
                // Changing the PIN uses the same request code 1, so onActivityResult treats it the
                // same as clearing.
                i.putExtra("setPwd", true);
                startActivityForResult(i, 1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is rebuilt after every result, whatever its code, so the rows show the password
        // as now stored.
        loadSettingItems();

        if (requestCode == 0) {
        } else if (1 == requestCode && resultCode == RESULT_OK) {
            Intent i = new Intent(this, SetPinActivity.class);
            startActivityForResult(i, 0);
        }
    }
}
