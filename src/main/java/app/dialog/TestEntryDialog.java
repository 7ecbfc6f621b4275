/*
 * Edits three test results held by a Note (ovulation, pregnancy and fertility) through a dialog of
 * tappable options, then hands the updated Note to a NoteListener on Save. On first show,
 * createDialog inflates the view, copies the three current results into int fields and calls the
 * three bind methods. Those methods restyle each option's label, re-register its click handler and
 * update its item view. Each tap changes its field and rebinds only that group, and nothing is
 * written to the Note until Save. The activity's busy flag is set when the dialog shows and
 * cleared on dismiss, and show does nothing while the flag is set.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.backup.AppUtils;
import app.backup.TypefaceCache;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;
import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.view.anmi.clickanimation.EntryItemView;

public class TestEntryDialog extends ThemedAlertDialog {
    private BaseActivity activity;
    /**
     * Built in the constructor from the note passed in. Save writes the chosen results into this
     * object and passes the same object to onNoteSaved.
     */
    private Note note;
    private NoteListener feedbackListener;

    /**
     * Created lazily by the first show and then reused, so the inflated views and any choices
     * changed but not saved before a dismiss are still there when the dialog is shown again.
     */
    private AlertDialog dialog;

    /**
     * Working ovulation choice: 1 is positive, -1 is negative, and any other value means no
     * result. It is seeded from the Note in createDialog and written back only on Save.
     */
    private int ovulationResult;
    private View ovulationPositiveLayout;
    private EntryItemView ovulationPositiveItem;
    private TextView ovulationPositiveText;
    private View ovulationNegativeLayout;
    private EntryItemView ovulationNegativeItem;
    private TextView ovulationNegativeText;

    /**
     * Working pregnancy choice: 1 is positive, 2 is the False option bound to the pregnancy_f
     * views, -1 is negative, and any other value means none.
     */
    private int pregnancyResult;
    private View pregnancyPositiveLayout;
    private EntryItemView pregnancyPositiveItem;
    private TextView pregnancyPositiveText;
    private View pregnancyFalseLayout;
    private EntryItemView pregnancyFalseItem;
    private TextView pregnancyFalseText;
    private View pregnancyNegativeLayout;
    private EntryItemView pregnancyNegativeItem;
    private TextView pregnancyNegativeText;


    /**
     * Working fertility choice: 1 is low, 2 is high, 3 is peak, and any other value means none.
     */
    private int fertileResult;
    private View fertileLowLayout;
    private EntryItemView fertileLowItem;
    private TextView fertileLowText;
    private View fertileHighLayout;
    private EntryItemView fertileHighItem;
    private TextView fertileHighText;
    private View fertilePeakLayout;
    private EntryItemView fertilePeakItem;
    private TextView fertilePeakText;


    /**
     * The activity supplies the context, the resources for strings and colours, and the busy flag
     * shared with other dialogs.
     */
    public TestEntryDialog(BaseActivity activity, Note note , NoteListener feedbackListener) {
        super(activity);
        this.activity = activity;
        this.note = new Note(activity, note);
        this.feedbackListener = feedbackListener;

    }

    @Override
    public void show() {
        try {
            // The activity-wide busy flag stops a second show from stacking dialogs; while it is
            // set, the call returns without showing anything.
            if (!activity.busy) {
                activity.busy = true;
                // Reuses the dialog that was already built instead of inflating it again.
                if (dialog != null) {
                    dialog.show();
                } else {
                    createDialog();
                    dialog.show();
                }
            }
        }catch (Exception e){
            // On any failure the flag is cleared here, because no dismiss listener will run to
            // clear it.
            activity.busy = false;
            e.printStackTrace();
        }

    }

    @SuppressLint("NewApi")
    private void createDialog() {
        View view;
        // Small screens get a separate layout. Both layouts must define every id looked up below,
        // or findViewById returns null and the later setText or listener calls throw.
        if (AppUtils.isSmallScreen(activity)) {
            view = LayoutInflater.from(activity).inflate(R.layout.dialog_entry_test_edit_s, null);
        }else{
            view= LayoutInflater.from(activity).inflate(R.layout.dialog_entry_test_edit, null);
        }

        ovulationPositiveLayout = view.findViewById(R.id.ovulation_p_layout);
        ovulationPositiveItem = view.findViewById(R.id.ovulation_p_item);
        ovulationPositiveText = view.findViewById(R.id.ovulation_p_text);
        ovulationNegativeLayout = view.findViewById(R.id.ovulation_n_layout);
        ovulationNegativeItem = view.findViewById(R.id.ovulation_n_item);
        ovulationNegativeText = view.findViewById(R.id.ovulation_n_text);

        pregnancyPositiveLayout = view.findViewById(R.id.pregnancy_p_layout);
        pregnancyPositiveItem = view.findViewById(R.id.pregnancy_p_item);
        pregnancyPositiveText = view.findViewById(R.id.pregnancy_p_text);
        pregnancyFalseLayout = view.findViewById(R.id.pregnancy_f_layout);
        pregnancyFalseItem = view.findViewById(R.id.pregnancy_f_item);
        pregnancyFalseText = view.findViewById(R.id.pregnancy_f_text);
        pregnancyNegativeLayout = view.findViewById(R.id.pregnancy_n_layout);
        pregnancyNegativeItem = view.findViewById(R.id.pregnancy_n_item);
        pregnancyNegativeText = view.findViewById(R.id.pregnancy_n_text);

        fertileLowLayout = view.findViewById(R.id.fertile_l_layout);
        fertileLowItem = view.findViewById(R.id.fertile_l_item);
        fertileLowText = view.findViewById(R.id.fertile_l_text);
        fertileHighLayout = view.findViewById(R.id.fertile_h_layout);
        fertileHighItem = view.findViewById(R.id.fertile_h_item);
        fertileHighText = view.findViewById(R.id.fertile_h_text);
        fertilePeakLayout = view.findViewById(R.id.fertile_p_layout);
        fertilePeakItem = view.findViewById(R.id.fertile_p_item);
        fertilePeakText = view.findViewById(R.id.fertile_p_text);

        // These four views are locals. Only the two layout views get click handlers; the text
        // views just receive their labels.
        View cancleLayout = view.findViewById(R.id.cancle_layout);
        TextView cancleButton = view.findViewById(R.id.cancle);
        View saveLayout = view.findViewById(R.id.save_layout);
        TextView saveButton = view.findViewById(R.id.save);



        // The results are read from the Note before binding, because every bind method styles its
        // labels from these fields.
        ovulationResult = note.getOvulationTest();
        pregnancyResult = note.getPregnancyTest();
        fertileResult = note.getFertilityTest();

        ovulationPositiveText.setText(activity.getString(R.string.result_positive));
        ovulationNegativeText.setText(activity.getString(R.string.result_negative));

        pregnancyPositiveText.setText(activity.getString(R.string.result_positive));
        pregnancyNegativeText.setText(activity.getString(R.string.result_negative));

        fertileLowText.setText(activity.getString(R.string.low));
        fertileHighText.setText(activity.getString(R.string.high));
        fertilePeakText.setText(activity.getString(R.string.ovulation_peak));

        // The first bind passes false for every trailing flag, so no option counts as just tapped.
        bindOvulation(false,false);
        bindPregnancy(false,false,false);
        bindFertility(false,false,false);

        cancleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without touching the Note; the dismiss listener then clears the
                // busy flag.
                dialog.dismiss();
            }
        });
        // toUpperCase uses the default locale of the device.
        cancleButton.setText(activity.getString(R.string.cancel).toUpperCase());
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only here are the working choices copied into the Note, before the listener
                // receives it.
                note.setOvulationTest(ovulationResult);
                note.setPregnancyTest(pregnancyResult);
                note.setFertilityTest(fertileResult);

                // The listener is called without a null check, so the constructor must receive a
                // non-null one.
                feedbackListener.onNoteSaved(note);
                dialog.dismiss();
            }
        });
        saveButton.setText(activity.getString(R.string.save).toUpperCase());


        // The dialog comes from the themed builder and gets the inflated view directly; the
        // layout's own Cancel and Save views take the place of builder buttons.
        dialog = new ThemedAlertDialog.ThemedBuilder(activity).create();
        dialog.setView(view);
        // A dismiss follows Save, Cancel and any other close, so busy is cleared on every path
        // after a successful show.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.busy = false;
            }
        });
    }

    /**
     * Restyles both ovulation labels from ovulationResult, then rebinds the click handlers and
     * item states. p and n are true only for the option whose tap caused this rebind.
     */
    private void bindOvulation(boolean p,boolean n){
        // The chosen label gets the medium typeface and the test-on colour, the other gets light
        // and off, and an unknown value leaves both off.
        switch (ovulationResult) {
            case 1:
                ovulationPositiveText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                ovulationPositiveText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_test_on));
                ovulationNegativeText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                ovulationNegativeText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                break;

            case -1:
                ovulationPositiveText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                ovulationPositiveText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                ovulationNegativeText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                ovulationNegativeText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_test_on));
                break;

            default:
                ovulationPositiveText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                ovulationPositiveText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                ovulationNegativeText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                ovulationNegativeText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                break;
        }

        // The listeners are replaced on every bind. Each one toggles: tapping positive when the
        // result is 1 clears it to 0 and otherwise sets 1, so choosing positive after negative
        // goes straight from -1 to 1.
        ovulationPositiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ovulationResult = ovulationResult== 1 ? 0 : 1;
                bindOvulation(true,false);
            }
        });
        // The boolean after the drawable ids is true when the working value equals this option's
        // code; the last argument carries the just-tapped flag.
        ovulationPositiveItem.setState(activity.getResources().getColor(R.color.npc_entry_text_test_on)
                , R.drawable.shape_round_test_on, R.drawable.shape_round_test, R.drawable.ic_entry_test_o_p, R.drawable.ic_entry_test_o_p, R.drawable.ic_circle_check_entry, ovulationResult == 1, true,p);

        ovulationNegativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with result 0, tapping negative gives -1, and tapping negative again
                // gives 0.
                ovulationResult = ovulationResult== -1 ? 0 : -1;
                bindOvulation(false,true);
            }
        });
        ovulationNegativeItem.setState(activity.getResources().getColor(R.color.npc_entry_text_test_on)
                , R.drawable.shape_round_test_on, R.drawable.shape_round_test, R.drawable.ic_entry_test_o_n, R.drawable.ic_entry_test_o_n, R.drawable.ic_circle_check_entry, ovulationResult == -1, true,n);
    }

    /**
     * Follows the same pattern as bindOvulation, but over three options; f is the tap flag for the
     * False option.
     */
    private void bindPregnancy(boolean p,boolean f,boolean n){
        switch (pregnancyResult) {
            case 1:
                pregnancyPositiveText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                pregnancyPositiveText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_test_on));
                pregnancyFalseText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                pregnancyFalseText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                pregnancyNegativeText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                pregnancyNegativeText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                break;

            case -1:
                pregnancyPositiveText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                pregnancyPositiveText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                pregnancyFalseText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                pregnancyFalseText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                pregnancyNegativeText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                pregnancyNegativeText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_test_on));
                break;

            // Code 2 highlights only the False label, and the positive and negative labels drop to
            // light.
            case 2:
                pregnancyPositiveText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                pregnancyPositiveText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                pregnancyFalseText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                pregnancyFalseText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_test_on));
                pregnancyNegativeText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                pregnancyNegativeText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                break;

            // Any other value, including 0 after an option is toggled off, leaves all three labels
            // off.
            default:
                pregnancyPositiveText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                pregnancyPositiveText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                pregnancyFalseText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                pregnancyFalseText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                pregnancyNegativeText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                pregnancyNegativeText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                break;
        }

        pregnancyPositiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pregnancyResult = pregnancyResult== 1 ? 0 : 1;
                bindPregnancy(true,false,false);
            }
        });
        pregnancyPositiveItem.setState(activity.getResources().getColor(R.color.npc_entry_text_test_on)
                , R.drawable.shape_round_test_on, R.drawable.shape_round_test, R.drawable.ic_entry_test_p_p, R.drawable.ic_entry_test_p_p, R.drawable.ic_circle_check_entry, pregnancyResult == 1, true,p);

        pregnancyFalseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with pregnancyResult 1, tapping False gives 2, and tapping False again
                // gives 0.
                pregnancyResult = pregnancyResult== 2 ? 0 : 2;
                bindPregnancy(false,true,false);
            }
        });
        pregnancyFalseItem.setState(activity.getResources().getColor(R.color.npc_entry_text_test_on)
                , R.drawable.shape_round_test_on, R.drawable.shape_round_test, R.drawable.ic_entry_test_p_f, R.drawable.ic_entry_test_p_f, R.drawable.ic_circle_check_entry, pregnancyResult == 2, true,f);

        pregnancyNegativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pregnancyResult = pregnancyResult== -1 ? 0 : -1;
                bindPregnancy(false,false,true);
            }
        });
        pregnancyNegativeItem.setState(activity.getResources().getColor(R.color.npc_entry_text_test_on)
                , R.drawable.shape_round_test_on, R.drawable.shape_round_test, R.drawable.ic_entry_test_p_n, R.drawable.ic_entry_test_p_n, R.drawable.ic_circle_check_entry, pregnancyResult == -1, true,n);
    }

    /**
     * Fertility uses the codes 1 to 3 instead of signed values; l, h and p flag which of low, high
     * or peak was tapped.
     */
    private void bindFertility(boolean l,boolean h,boolean p){
        switch (fertileResult) {
            // Code 1 highlights only the low label.
            case 1:
                fertileLowText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                fertileLowText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_test_on));
                fertileHighText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                fertileHighText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                fertilePeakText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                fertilePeakText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                break;

            case 2:
                fertileLowText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                fertileLowText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                fertileHighText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                fertileHighText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_test_on));
                fertilePeakText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                fertilePeakText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                break;

            case 3:
                fertileLowText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                fertileLowText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                fertileHighText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                fertileHighText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                fertilePeakText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                fertilePeakText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_test_on));
                break;

            default:
                fertileLowText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                fertileLowText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                fertileHighText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                fertileHighText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                fertilePeakText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                fertilePeakText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                break;
        }

        fertileLowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option toggles between its own code and 0. Because the choice is a single
                // int, at most one of the three options is ever active.
                fertileResult = fertileResult==1 ? 0 : 1;
                bindFertility(true,false,false);
            }
        });
        fertileLowItem.setState(activity.getResources().getColor(R.color.npc_entry_text_test_on)
                , R.drawable.shape_round_test_on, R.drawable.shape_round_test, R.drawable.ic_entry_test_f_l, R.drawable.ic_entry_test_f_l, R.drawable.ic_circle_check_entry, fertileResult == 1, true,l);

        fertileHighLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fertileResult =fertileResult==2 ? 0 : 2;
                bindFertility(false,true,false);
            }
        });
        fertileHighItem.setState(activity.getResources().getColor(R.color.npc_entry_text_test_on)
                , R.drawable.shape_round_test_on, R.drawable.shape_round_test, R.drawable.ic_entry_test_f_h, R.drawable.ic_entry_test_f_h, R.drawable.ic_circle_check_entry, fertileResult == 2, true,h);

        fertilePeakLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with fertileResult 2, tapping Peak gives 3, and the rebind moves the
                // medium typeface from the high label to the peak label.
                fertileResult = fertileResult==3 ? 0 : 3;
                bindFertility(false,false,true);
            }
        });
        // The final p here is this method's peak tap flag, not the pregnancy parameter of the same
        // name.
        fertilePeakItem.setState(activity.getResources().getColor(R.color.npc_entry_text_test_on)
                , R.drawable.shape_round_test_on, R.drawable.shape_round_test, R.drawable.ic_entry_test_f_p, R.drawable.ic_entry_test_f_p, R.drawable.ic_circle_check_entry, fertileResult == 3, true,p);
    }

}
