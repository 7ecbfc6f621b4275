/*
 * Shows a themed dialog where three cervix attributes (position, opening and texture) are each set
 * to one of three options or left unset, and writes them back to a note on save. The constructor
 * stores a Note built from the given one. On the first show() call, buildDialog inflates the
 * layout, loads the three int states from that note and renders them; later show() calls reuse the
 * built dialog. A tap flips a state between its option number and 0 and re-renders its group.
 * Position and opening are rendered together because each group's icons depend on the other
 * group's state. The activity's busy flag is held while the dialog is up and released on dismiss
 * or on a failure in show().
 */
package app.entry.cervix;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.backup.AppUtils;
import app.backup.TypefaceCache;
import app.dialog.NoteListener;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;
import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.view.anmi.clickanimation.EntryItemView;

public class CervixEntryDialog extends ThemedAlertDialog {

    /**
     * Host activity that supplies strings, colors and the inflater; its public busy flag stops a
     * second dialog from opening while this one is showing.
     */
    private BaseActivity activity;

    /**
     * Working note built in the constructor from the caller's note; the save handler writes the
     * three states into this object and passes it to saveListener.
     */
    private Note note;
    /**
     * Gets the note through onNoteSaved only when Save is tapped; Cancel and other dismissals
     * never call it.
     */
    private NoteListener saveListener;

    // Views
    private View positionLowLayout, positionMediumLayout, positionHighLayout;
    /**
     * Each of the nine options has a clickable layout, an EntryItemView icon and a label. All 27
     * views are looked up in buildDialog, so neither update method may run before that lookup.
     */
    private View cervixClosedLayout, cervixMediumLayout, cervixOpenLayout;
    private View textureSoftLayout, textureMediumLayout, textureFirmLayout;
    private EntryItemView positionLowItem, positionMediumItem, positionHighItem;
    private EntryItemView cervixClosedItem, cervixMediumItem, cervixOpenItem;
    private EntryItemView textureSoftItem, textureMediumItem, textureFirmItem;

    private TextView positionLowText, positionMediumText, positionHighText;
    private TextView cervixClosedText, cervixMediumText, cervixOpenText;
    private TextView textureSoftText, textureMediumText, textureFirmText;

    /**
     * Current selection for each group. 1, 2 or 3 picks the low/closed/soft, medium or
     * high/open/firm option, and 0 means nothing is picked; any value outside 1 to 3 renders the
     * same as 0.
     */
    private int positionState, cervixState, textureState;

    /**
     * Built on the first show() and kept afterwards, so later show() calls display the same views
     * and the selections they currently hold.
     */
    private AlertDialog dialog;

    /**
     * Stores references and the working note only; no view is inflated until show() is first
     * called.
     */
    public CervixEntryDialog(BaseActivity activity, Note note, NoteListener saveListener) {
        super(activity);

        this.activity = activity;

        this.note = new Note(this.activity, note);
        this.saveListener = saveListener;
    }

    @Override
    public void show() {
        try {
            // While busy is true the call returns without doing anything, so repeated triggers
            // cannot stack dialogs. busy stays true until the dismiss listener set in buildDialog
            // clears it.
            if (!activity.busy) {
                activity.busy = true;

                // A reused dialog does not reload its states from the note, so a choice changed
                // and then cancelled is still shown the next time.
                if (dialog != null) {
                    dialog.show();

                } else {
                    //Build
                    buildDialog();

                    //Show
                    dialog.show();
                }
            }

        } catch (Exception e) {
            // Clearing busy here keeps a failed build or show from leaving the activity locked,
            // because the dismiss listener would never run in that case.
            activity.busy = false;
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void buildDialog() {
        // The small-screen check only chooses between two layout variants. Both must define every
        // id looked up below; otherwise the label setText calls fail, and show() catches that.
        View v;
        if (AppUtils.isSmallScreen(activity)) {
            v = LayoutInflater.from(activity).inflate(R.layout.dialog_entry_cm_edit_s, null);
        } else {
            v = LayoutInflater.from(activity).inflate(R.layout.dialog_entry_cm_edit, null);
        }

        positionLowLayout = v.findViewById(R.id.position_l_layout);
        positionLowItem = v.findViewById(R.id.position_l_item);
        positionLowText = v.findViewById(R.id.position_l_text);

        positionMediumLayout = v.findViewById(R.id.position_m_layout);
        positionMediumItem = v.findViewById(R.id.position_m_item);
        positionMediumText = v.findViewById(R.id.position_m_text);

        positionHighLayout = v.findViewById(R.id.position_h_layout);
        positionHighItem = v.findViewById(R.id.position_h_item);
        positionHighText = v.findViewById(R.id.position_h_text);

        cervixClosedLayout = v.findViewById(R.id.cervix_c_layout);
        cervixClosedItem = v.findViewById(R.id.cervix_c_item);
        cervixClosedText = v.findViewById(R.id.cervix_c_text);

        cervixMediumLayout = v.findViewById(R.id.cervix_m_layout);
        cervixMediumItem = v.findViewById(R.id.cervix_m_item);
        cervixMediumText = v.findViewById(R.id.cervix_m_text);

        cervixOpenLayout = v.findViewById(R.id.cervix_o_layout);
        cervixOpenItem = v.findViewById(R.id.cervix_o_item);
        cervixOpenText = v.findViewById(R.id.cervix_o_text);

        textureSoftLayout = v.findViewById(R.id.texture_s_layout);
        textureSoftItem = v.findViewById(R.id.texture_s_item);
        textureSoftText = v.findViewById(R.id.texture_s_text);

        textureMediumLayout = v.findViewById(R.id.texture_m_layout);
        textureMediumItem = v.findViewById(R.id.texture_m_item);
        textureMediumText = v.findViewById(R.id.texture_m_text);

        textureFirmLayout = v.findViewById(R.id.texture_f_layout);
        textureFirmItem = v.findViewById(R.id.texture_f_item);
        textureFirmText = v.findViewById(R.id.texture_f_text);

        View cancelLayout = v.findViewById(R.id.cancle_layout);
        TextView cancelText = v.findViewById(R.id.cancle);
        View saveLayout = v.findViewById(R.id.save_layout);
        TextView saveText = v.findViewById(R.id.save);

        // Initialize note's attributes
        this.positionState = note.getCervicalPosition();
        // The states are read from the note before the first render so the dialog opens with the
        // note's stored choices; a stored value outside 1 to 3 shows nothing selected.
        this.cervixState = note.getCervix();
        this.textureState = note.getCervicalTexture();

        // The medium option of all three groups uses the shared cervical_medium string; only the
        // two end options of each group have their own labels.
        positionLowText.setText(activity.getString(R.string.cervix_low));
        positionMediumText.setText(activity.getString(R.string.cervical_medium));
        positionHighText.setText(activity.getString(R.string.cervix_high));

        cervixClosedText.setText(activity.getString(R.string.cervix_closed));
        cervixMediumText.setText(activity.getString(R.string.cervical_medium));
        cervixOpenText.setText(activity.getString(R.string.cervix_open));

        textureSoftText.setText(activity.getString(R.string.cervix_soft));
        textureMediumText.setText(activity.getString(R.string.cervical_medium));
        textureFirmText.setText(activity.getString(R.string.cervix_firm));

        // Update views
        updatePositionAndCervix(false, false, false, false, false, false);
        // Both initial renders pass false for every touched flag, so no item is marked as tapped;
        // these calls also attach the click listeners for all nine options.
        updateTextureViews(false, false, false);

        // Cancel only dismisses: the note keeps its values and saveListener is not called.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelText.setText(activity.getString(R.string.cancel).toUpperCase());

        // Save copies the three states into the working note, notifies the listener, then
        // dismisses; the dismiss listener below then releases busy.
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                note.setCervicalPosition(positionState);
                note.setCervix(cervixState);
                note.setCervicalTexture(textureState);
                saveListener.onNoteSaved(note);
                dialog.dismiss();
            }
        });
        saveText.setText(activity.getString(R.string.save).toUpperCase());

        // The click handlers above read the dialog field only when tapped, which can only happen
        // after this assignment, so they reach the dialog created here.
        dialog = (new ThemedBuilder(activity)).create();

        dialog.setView(v);

        // Cancel, Save and any other dismissal all end here, which releases the busy flag taken in
        // show().
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.busy = false;
            }
        });
    }

    /**
     * Renders the position and opening groups together and reattaches their six click listeners.
     * The six flags mark which item, if any, was just tapped, in the order low, medium, high,
     * closed, medium, open. Each flag goes as the last argument of that item's setState call.
     */
    private void updatePositionAndCervix(boolean bLowTouched, boolean bMedTouched, boolean bHighTouched, boolean bClosedTouched, boolean bMedTouched2, boolean bOpenTouched) {
        // Set icons: position icons follow the cervix state, cervix icons follow the position state
        int posL, posM, posH;
        int csvL, csvM, csvH;

        // Position icons are chosen by the opening state. For example, cervixState 3 gives
        // ic_cm_lo, ic_cm_mo and ic_cm_ho for low, medium and high, while 0 or 2 falls to the
        // default set.
        switch (cervixState) {
            case 1:
                posL = R.drawable.ic_cm_lc;
                posM = R.drawable.ic_cm_mc;
                posH = R.drawable.ic_cm_hc;
                break;

            case 3:
                posL = R.drawable.ic_cm_lo;
                posM = R.drawable.ic_cm_mo;
                posH = R.drawable.ic_cm_ho;
                break;

            default:
                posL = R.drawable.ic_cm_lm;
                posM = R.drawable.ic_cm_mm;
                posH = R.drawable.ic_cm_hm;
                break;
        }


        // Opening icons are chosen by the position state, so tapping a position option also
        // changes the opening icons. With positionState 1, the closed, medium and open items get
        // ic_cm_lc, ic_cm_lm and ic_cm_lo.
        switch (positionState) {
            case 1:
                csvL = R.drawable.ic_cm_lc;
                csvM = R.drawable.ic_cm_lm;
                csvH = R.drawable.ic_cm_lo;
                break;

            case 3:
                csvL = R.drawable.ic_cm_hc;
                csvM = R.drawable.ic_cm_hm;
                csvH = R.drawable.ic_cm_ho;
                break;

            default:
                csvL = R.drawable.ic_cm_mc;
                csvM = R.drawable.ic_cm_mm;
                csvH = R.drawable.ic_cm_mo;
                break;
        }


        // Setup position views
        switch (positionState) {
            // The selected label gets the medium typeface and the cm_on color, and the other two
            // get the light typeface and the off color. State 0, or any value outside 1 to 3, dims
            // all three.
            case 1:
                positionLowText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                positionLowText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_cm_on));
                positionMediumText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                positionMediumText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                positionHighText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                positionHighText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                break;

            case 2:
                positionLowText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                positionLowText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                positionMediumText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                positionMediumText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_cm_on));
                positionHighText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                positionHighText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                break;

            case 3:
                positionLowText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                positionLowText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                positionMediumText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                positionMediumText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                positionHighText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                positionHighText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_cm_on));
                break;

            default:
                positionLowText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                positionLowText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                positionMediumText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                positionMediumText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                positionHighText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                positionHighText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                break;
        }

        // Each tap toggles: tapping the option already selected resets the group to 0, and tapping
        // another option replaces the old choice, so at most one option per group is on. For
        // example, positionState 2 becomes 1 after a tap on low, then 0 after a second tap.
        positionLowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positionState = positionState == 1 ? 0 : 1;
                // A full re-render is needed because the opening icons depend on positionState;
                // only the low flag is true, as this call comes from the low item.
                updatePositionAndCervix(true, false, false, false, false, false);
            }
        });
        // The same icon id is passed twice. The item counts as selected only when positionState is
        // exactly 1, and bLowTouched is true only when this render came from a tap on this item.
        positionLowItem.setState(activity.getResources().getColor(R.color.npc_entry_text_cm_on), R.drawable.shape_round_cm_on, R.drawable.shape_round_cm, posL, posL, R.drawable.ic_circle_check_entry, positionState == 1, true, bLowTouched);

        positionMediumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positionState = positionState == 2 ? 0 : 2;
                updatePositionAndCervix(false, true, false, false, false, false);
            }
        });
        positionMediumItem.setState(activity.getResources().getColor(R.color.npc_entry_text_cm_on), R.drawable.shape_round_cm_on, R.drawable.shape_round_cm, posM, posM, R.drawable.ic_circle_check_entry, positionState == 2, true, bMedTouched);

        positionHighLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positionState = positionState == 3 ? 0 : 3;
                updatePositionAndCervix(false, false, true, false, false, false);
            }
        });
        positionHighItem.setState(activity.getResources().getColor(R.color.npc_entry_text_cm_on), R.drawable.shape_round_cm_on, R.drawable.shape_round_cm, posH, posH, R.drawable.ic_circle_check_entry, positionState == 3, true, bHighTouched);


        // Setup cervical views
        switch (cervixState) {
            // Opening labels follow the same typeface and color rule as the position labels,
            // driven by cervixState instead.
            case 1:
                cervixClosedText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                cervixClosedText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_cm_on));
                cervixMediumText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                cervixMediumText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                cervixOpenText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                cervixOpenText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                break;

            case 2:
                cervixClosedText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                cervixClosedText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                cervixMediumText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                cervixMediumText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_cm_on));
                cervixOpenText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                cervixOpenText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                break;

            case 3:
                cervixClosedText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                cervixClosedText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                cervixMediumText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                cervixMediumText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                cervixOpenText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                cervixOpenText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_cm_on));
                break;

            default:
                cervixClosedText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                cervixClosedText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                cervixMediumText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                cervixMediumText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                cervixOpenText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                cervixOpenText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                break;
        }

        cervixClosedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A change to cervixState also swaps the three position icons, which is why this
                // handler calls the shared update and not one limited to the opening group.
                cervixState = cervixState == 1 ? 0 : 1;
                updatePositionAndCervix(false, false, false, true, false, false);
            }
        });
        cervixClosedItem.setState(activity.getResources().getColor(R.color.npc_entry_text_cm_on), R.drawable.shape_round_cm_on, R.drawable.shape_round_cm, csvL, csvL, R.drawable.ic_circle_check_entry, cervixState == 1, true, bClosedTouched);

        cervixMediumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cervixState = cervixState == 2 ? 0 : 2;
                updatePositionAndCervix(false, false, false, false, true, false);
            }
        });
        cervixMediumItem.setState(activity.getResources().getColor(R.color.npc_entry_text_cm_on), R.drawable.shape_round_cm_on, R.drawable.shape_round_cm, csvM, csvM, R.drawable.ic_circle_check_entry, cervixState == 2, true, bMedTouched2);

        cervixOpenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cervixState = cervixState == 3 ? 0 : 3;
                updatePositionAndCervix(false, false, false, false, false, true);
            }
        });
        // The open item shows csvH and counts as selected only when cervixState is exactly 3.
        cervixOpenItem.setState(activity.getResources().getColor(R.color.npc_entry_text_cm_on), R.drawable.shape_round_cm_on, R.drawable.shape_round_cm, csvH, csvH, R.drawable.ic_circle_check_entry, cervixState == 3, true, bOpenTouched);
    }

    /**
     * Renders the texture group alone and reattaches its three listeners. Its icons are fixed per
     * option and depend on no other state, so texture taps never need to re-render position or
     * opening.
     */
    private void updateTextureViews(boolean bSoftTouched, boolean bMedTouched, boolean bFirmTouched) {
        // Update texture texts
        switch (textureState) {
            // Same label rule as the other groups: textureState 1, 2 or 3 highlights soft, medium
            // or firm, and 0 dims all three.
            case 1:
                textureSoftText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                textureSoftText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_cm_on));
                textureMediumText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                textureMediumText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                textureFirmText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                textureFirmText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                break;

            case 2:
                textureSoftText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                textureSoftText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                textureMediumText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                textureMediumText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_cm_on));
                textureFirmText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                textureFirmText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                break;

            case 3:
                textureSoftText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                textureSoftText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                textureMediumText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                textureMediumText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                textureFirmText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                textureFirmText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_cm_on));
                break;

            default:
                textureSoftText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                textureSoftText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                textureMediumText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                textureMediumText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                textureFirmText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                textureFirmText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                break;
        }

        textureSoftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A textureState of 1 becomes 0; any other value becomes 1, replacing medium or
                // firm.
                textureState = textureState == 1 ? 0 : 1;
                updateTextureViews(true, false, false);
            }
        });
        // The touched flag is true only for the item whose tap triggered this render, and false on
        // the initial render from buildDialog.
        textureSoftItem.setState(activity.getResources().getColor(R.color.npc_entry_text_cm_on), R.drawable.shape_round_cm_on, R.drawable.shape_round_cm, R.drawable.ic_texture_soft, R.drawable.ic_texture_soft, R.drawable.ic_circle_check_entry, textureState == 1, true, bSoftTouched);

        textureMediumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textureState = textureState == 2 ? 0 : 2;
                updateTextureViews(false, true, false);
            }
        });
        textureMediumItem.setState(activity.getResources().getColor(R.color.npc_entry_text_cm_on), R.drawable.shape_round_cm_on, R.drawable.shape_round_cm, R.drawable.ic_texture_medium, R.drawable.ic_texture_medium, R.drawable.ic_circle_check_entry, textureState == 2, true, bMedTouched);

        textureFirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textureState = textureState == 3 ? 0 : 3;
                updateTextureViews(false, false, true);
            }
        });
        // Firm uses ic_texture_firm for both icon slots and counts as selected only when
        // textureState is exactly 3.
        textureFirmItem.setState(activity.getResources().getColor(R.color.npc_entry_text_cm_on), R.drawable.shape_round_cm_on, R.drawable.shape_round_cm, R.drawable.ic_texture_firm, R.drawable.ic_texture_firm, R.drawable.ic_circle_check_entry, textureState == 3, true, bFirmTouched);
    }
}
