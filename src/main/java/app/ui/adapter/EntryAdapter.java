/*
 * Builds the sections of a single day's entry screen as RecyclerView rows: each map in items gives
 * a row's view type under "root" and, for view type 98, a subtype under "type", and
 * onBindViewHolder sends each row to the bind method for its section. Every section reads the
 * shared Cell's Note. Most tiles in the flow, symptom and mucus sections write a tap straight back
 * into that Note, save it through PeriodCalculator.saveNote, and rebind only the tapped tile.
 * Other taps open activities or dialogs through EntryActivity, and the note text is kept in
 * noteText. Every tile width comes from the screen width less 16 dp, divided by 4, 3 or 2.8.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.backup.AppPrefs;
import app.backup.AppUtils;
import app.backup.EventTracker;
import app.backup.PeriodCalculator;
import app.backup.SettingsUtils;
import app.backup.SymptomHelper;
import app.backup.SymptomUtils;
import app.backup.TypefaceCache;
import app.backup.UnitConverter;
import app.ui.theme.SwitchResources;

import java.util.ArrayList;
import java.util.HashMap;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.EntryActivity;
import lanbevo.getpregnant.getbaby.flo.activity.entry.NoteTempActivity;
import lanbevo.getpregnant.getbaby.flo.activity.entry.symp.SympEditActivity;
import lanbevo.getpregnant.getbaby.flo.dialog.activity.EntryIntercourseEditDialogActivity;
import lanbevo.getpregnant.getbaby.flo.model.Cell;
import lanbevo.getpregnant.getbaby.flo.model.IntercourseItem;
import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.model.Symp;
import lanbevo.getpregnant.getbaby.flo.view.anmi.clickanimation.EntryItemView;

public class EntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Static because the static CheckableHolder reads it while it sizes its texts. The constructor
     * sets it, so all adapter instances share the value from the most recent construction. Holders
     * are created after construction, so they see the current value.
     */
    private static boolean isCompact = false;
    /**
     * One map per row: "root" is the view type returned by getItemViewType, and "type" picks the
     * sub-section when root is 98. A map without "root" fails when the Integer is unboxed.
     */
    private ArrayList<HashMap<String, Integer>> items;
    /**
     * Symptoms shown in the symptom grid, taken from SymptomUtils.getVisibleSymptoms. They are
     * replaced only by loadSymps.
     */
    private ArrayList<Symp> symps;
    /**
     * Icon resource ids, indexed by each Symp's getIconIndex().
     */
    private ArrayList<Integer> symptIcons;
    EntryActivity activity;
    /**
     * Every bind reads the Note from this cell, and the toggles change that Note in place before
     * saving it, so the on-screen state and the saved state come from the same object.
     */
    Cell cell;
    /**
     * Live note text. The note EditText's watcher updates it, and getNoteText reads it back.
     */
    private String noteText;

    /**
     * Holder for every view type except 98. Each bind empties its container and adds a freshly
     * inflated section view.
     */
    private static class CardHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        CardHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.parent);
        }
    }

    /**
     * Sets up the state that binding needs. The note text, the compact flag, the icon table and
     * the symptom list are all read later by the bind methods.
     */
    public EntryAdapter(EntryActivity activity, ArrayList<HashMap<String, Integer>> items, Cell cell) {
        this.activity = activity;
        this.items = items;
        this.cell = cell;
        // Stored trimmed, so the EditText starts without leading or trailing blanks. This also
        // fixes where bindNote places the cursor.
        noteText = cell.getNote().getNote().trim();

        isCompact = AppUtils.isSmallScreen(activity);
        symptIcons = SymptomUtils.getSymptomIconIds();
        // Must run before the first bind, because bindSymptoms uses symps.size() to work out its
        // grid rows.
        loadSymps();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the "root" entry, so the same number drives both onCreateViewHolder's choice of
        // holder and the switch in onBindViewHolder.
        return items.get(position).get("root");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Row types 98 (flow or cervical mucus checkboxes), 82 (cervix), 2 (note), 3 (symptoms), 5
        // (lifestyle), 6 (tests) and 7 (intercourse) each have a binder. Any other value binds
        // nothing.
        switch (getItemViewType(position)) {
            case 98:
                CheckableHolder holderCheckable = (CheckableHolder) viewHolder;
                // A recycled 98 holder is reset here: it is made visible and its divider is
                // hidden. bindFlow and bindCervicalMucus then show the divider again, while a
                // subtype other than 1 or 81 leaves it hidden.
                holderCheckable.parent.setVisibility(View.VISIBLE);
                holderCheckable.divider.setVisibility(View.GONE);
                int type = items.get(position).get("type");

                switch (type) {
                    case 1:
                        bindFlow(holderCheckable, false, false, false, false);
                        break;
                    case 81:
                        bindCervicalMucus(holderCheckable);
                        break;
                }


                break;
            case 82:
                CardHolder holderCervix = (CardHolder) viewHolder;
                bindCervixSection(holderCervix);

                break;
            case 2:
                CardHolder holderNote = (CardHolder) viewHolder;
                bindNote(holderNote);
                break;
            case 3:
                CardHolder holderSymp = (CardHolder) viewHolder;
                bindSymptoms(holderSymp);
                break;
            case 5:
                CardHolder holderLifestyle = (CardHolder) viewHolder;
                bindLifestyle(holderLifestyle);
                break;
            case 6:
                // For a future day, the tests section is not bound at all, so the holder's
                // container is left exactly as it was.
                if (!cell.isFuture()) {
                    CardHolder holderTests = (CardHolder) viewHolder;
                    bindTests(holderTests);
                }
                break;
            case 7:
                CardHolder holderSex = (CardHolder) viewHolder;
                bindSex(holderSex);
                break;
        }
    }

    public void loadSymps() {
        // Replaces the list wholesale. Already-bound symptom rows change only when they are bound
        // again.
        this.symps = SymptomUtils.getVisibleSymptoms((Context) activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        // Only view type 98 gets a CheckableHolder. Every other type shares the generic card
        // layout, whose content is added at bind time.
        if (viewType == 98) {
            // Inflated with no parent, so the XML root's layout params are dropped.
            // CheckableHolder sets its width to the full screen width instead.
            holder = new CheckableHolder(activity, LayoutInflater.from(activity).inflate(R.layout.item_entry_linearlayout_checkable, null));
        } else {
            holder = new CardHolder(LayoutInflater.from(activity).inflate(R.layout.layout_base_cardview, null));
        }
        return holder;
    }

    /**
     * Puts a new EditText holding noteText into the card. Edits flow back into noteText through
     * the watcher, and the Note itself is not written here.
     */
    private void bindNote(CardHolder holderNote) {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_entry_note, null);
            view.setLayoutParams(fullWidthParams());
            EditText etNote = view.findViewById(R.id.card_note);
            etNote.setText(noteText);
            // Places the cursor at the end of the existing text. noteText.length() is a valid
            // index because the same string was just set.
            etNote.setSelection(noteText.length());
            // The view is inflated again on each bind, so each EditText carries exactly one
            // watcher, and no listeners pile up across rebinds.
            etNote.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString().trim();
                    // Trimmed on every change. A note made only of spaces therefore reads back as
                    // an empty string.
                    noteText = str;
                }
            });

            holderNote.container.removeAllViews();
            holderNote.container.addView(view);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Accessor for listeners outside this class that rebind the test items.
    static void access$1900(EntryAdapter adapter, View item1, View item2, View item3, int count1, int count2, int count3) {
        // Passes the three tiles and their width counts unchanged. The counts should match the
        // ones bindTests used, because bindTestResult sizes the labels from them.
        adapter.bindTestItems(item1, item2, item3, count1, count2, count3);
    }

    public String getNoteText() {
        // Returns the trimmed text last typed, or the note as set in the constructor or setCell if
        // nothing has been typed since.
        return noteText;
    }


    /**
     * Swaps the cell and reloads the note text without trimming, unlike the constructor. It does
     * not notify the adapter, so bound rows show the old cell until they are bound again.
     */
    public void setCell(Cell cell) {
        this.cell = cell;
        noteText = this.cell.getNote().getNote();
    }

    /**
     * Holder for the four-tile checkable rows: a title, a divider, and four pairs of image and
     * text, filled in by bindFlow or bindCervicalMucus.
     */
    private static class CheckableHolder extends RecyclerView.ViewHolder {

        View parent;
        TextView title;
        ImageView divider;
        EntryItemView itemImg1, itemImg2, itemImg3, itemImg4;
        TextView itemText1, itemText2, itemText3, itemText4;

        CheckableHolder(Context context, View root) {
            super(root);
            // The row is forced to the full screen width with wrap-content height, which replaces
            // the params lost by inflating without a parent.
            root.setLayoutParams(new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));

            parent = root.findViewById(R.id.parent);
            title = root.findViewById(R.id.title);
            divider = root.findViewById(R.id.divider);
            itemImg1 = root.findViewById(R.id.item_img1);
            itemText1 = root.findViewById(R.id.item_text1);
            itemImg2 = root.findViewById(R.id.item_img2);
            itemText2 = root.findViewById(R.id.item_text2);
            itemImg3 = root.findViewById(R.id.item_img3);
            itemText3 = root.findViewById(R.id.item_text3);
            itemImg4 = root.findViewById(R.id.item_img4);
            itemText4 = root.findViewById(R.id.item_text4);

            // Compact screens get 11 sp labels and the rest get 13 sp. The choice is made once,
            // when the holder is created.
            if (isCompact) {
                itemText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                itemText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                itemText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                itemText4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            } else {
                itemText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                itemText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                itemText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                itemText4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }
        }
    }

    /**
     * Lays out the visible symptoms four to a row, then adds a final "more" tile that opens the
     * symptom editor. Each tile's checked state comes from the Note's symptom ids.
     */
    private void bindSymptoms(CardHolder holderSymp) {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_entry_linearlayout_vertical, null);
            view.setLayoutParams(fullWidthParams());
            TextView title = view.findViewById(R.id.title);
            LinearLayout llContent = view.findViewById(R.id.ll_content);
            title.setText(activity.getString(R.string.notelist_symptom));
            llContent.removeAllViews();
            ArrayList<LinearLayout> subLayoutList = new ArrayList<LinearLayout>();
            // Sizes the grid for the symptoms plus the "more" tile. For example, 7 symptoms give
            // ceil(8/4) = 2 rows, and 8 symptoms give ceil(9/4) = 3 rows, so the last row always
            // has room for "more".
            int lines = (int) Math.ceil((float) (symps.size() + 1) / 4);
            for (int i = 0; i < lines; i++) {
                LinearLayout subLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_entry_linearlayout_vertical_sub, null);
                subLayoutList.add(subLayout);
                llContent.addView(subLayout);
            }
            for (int i = 0; i < symps.size(); i++) {
                final Symp symp = symps.get(i);
                // Integer division places symptom i in row i/4; for example, index 5 goes to row
                // 1.
                LinearLayout llSub = subLayoutList.get(i / 4);
                // Compact screens use the smaller tile layout, as in every other section.
                final View symView = LayoutInflater.from(activity).inflate(isCompact ? R.layout.item_entry_scrollview_sub_s : R.layout.item_entry_scrollview_sub, null);
                symView.setLayoutParams(quarterWidthParams());
                // The listener captures this tile's view and its Symp, so a tap toggles exactly
                // this symptom.
                bindSymp(symView, symp.getId(), symptIcons.get(symp.getIconIndex()), symp.getName(), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSymp(symView, symp);
                    }
                });
                llSub.addView(symView);
            }
            // The last row is used for "more". The row count above guarantees that this row has a
            // free slot.
            LinearLayout subLayout = subLayoutList.get(subLayoutList.size() - 1);
            View moreView = LayoutInflater.from(activity).inflate(isCompact ? R.layout.item_entry_scrollview_sub_s : R.layout.item_entry_scrollview_sub, null);
            moreView.setLayoutParams(quarterWidthParams());
            bindItem((EntryItemView) moreView.findViewById(R.id.item_img),
                    (TextView) moreView.findViewById(R.id.item_text),
                    R.color.npc_entry_text_symp_on, R.drawable.shape_round_symp_on,
                    R.drawable.shape_round_symp, R.drawable.vector_add_purple,
                    R.drawable.vector_add_purple, false, true,
                    activity.getString(R.string.more), false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventTracker.logSelectContent(activity, "EntryAdapter", "Symp-click-edit");
                            // Opens the editor with 0 as its second argument. Changes made there
                            // show up here only after loadSymps and a rebind.
                            SympEditActivity.start(activity, 0);
                        }
                    });
            subLayout.addView(moreView);
            holderSymp.container.removeAllViews();
            holderSymp.container.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one symptom tile, checked when the Note's symptom ids contain id. showStatus is passed
     * to bindItem as its final flag: false on a normal bind and true after a toggle.
     */
    private void bindSymp(View symView, int id, int iconId, String name, boolean showStatus, View.OnClickListener listener) {
        // Re-read on every call, so a tile rebound after toggleSymp shows the saved state rather
        // than a cached one.
        ArrayList<Integer> symptoms = cell.getNote().getSymptomIds(activity, true);
        bindItem(
                (EntryItemView) symView.findViewById(R.id.item_img),
                (TextView) symView.findViewById(R.id.item_text),
                R.color.npc_entry_text_symp_on, R.drawable.shape_round_symp_on, R.drawable.shape_round_symp,
                iconId, iconId, symptoms.contains(id),
                true, name, showStatus, listener
        );
    }

    /**
     * Flips one symptom in the Note, saves the Note, and redraws only this tile. The other tiles
     * and the list are left alone.
     */
    private void toggleSymp(View symView, Symp symp) {
        AppPrefs.recordInputSympTime(activity);
        EventTracker.logSelectContent(activity, "EntryAdapter", "saveSymp-总计");
        // Besides the running total event, the event name carries the numeric id when the id is 0
        // or below, and the suffix "other" otherwise.
        if (symp.getId() <= 0)
            EventTracker.logSelectContent(activity, "EntryAdapter", "saveSymp-" + String.valueOf(symp.getId()));
        else
            EventTracker.logSelectContent(activity, "EntryAdapter", "saveSymp-other");
        // A tap on a symptom already present removes it, and a tap on an absent one adds it.
        // remove is given an Integer so that it removes by value, not by index.
        ArrayList<Integer> list = cell.getNote().getSymptomIds(activity, true);
        if (list.contains(symp.getId())) {
            list.remove(Integer.valueOf(symp.getId()));
        } else {
            list.add(Integer.valueOf(symp.getId()));
        }
        // The changed list is set back on the Note before saving, so the save sees the toggled
        // list.
        cell.getNote().setSymptoms(list);
        PeriodCalculator.saveNote(activity, cell.getNote());
        // The tile is rebuilt with a fresh listener of the same behaviour and with showStatus
        // true.
        bindSymp(symView, symp.getId(), symptIcons.get(symp.getIconIndex()), symp.getName(), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSymp(symView, symp);
            }
        });
    }

    /**
     * Fills the four checkable slots with mucus ids 0 to 3, looking up each id's icon and name
     * string in SymptomHelper's table. Each tile toggles its id in the Note's cervical mucus list.
     */
    private void bindCervicalMucus(CheckableHolder holderNote) {
        try {
            holderNote.divider.setVisibility(View.VISIBLE);
            holderNote.title.setVisibility(View.VISIBLE);
            // English and Spanish use a single combined title string. Other languages join the
            // cervix and cervical-mucus strings with " & ".
            String lang = activity.locale.getLanguage().toLowerCase();
            if (lang.equals("en") || lang.equals("es"))
                holderNote.title.setText(activity.getString(R.string.entry_cm_title));
            else
                holderNote.title.setText(activity.getString(R.string.cervix) + " & " + activity.getString(R.string.cervical_mucus));

            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(0);
            ids.add(1);
            ids.add(2);
            ids.add(3);
            // Maps each id to a map with "img" (a drawable id) and "name" (a string resource id).
            // An id missing from it fails when unboxed, and the catch below swallows the error.
            final HashMap<Integer, HashMap<String, Integer>> mList = SymptomHelper.getSymptomList();


            bindCmItem(ids.get(0), holderNote.itemImg1, holderNote.itemText1, mList.get(ids.get(0)).get("img"), mList.get(ids.get(0)).get("name"), false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes itself as the listener, so toggleCm rebinds the tile with
                            // this same listener object, and later taps keep toggling the same id.
                            toggleCm(ids.get(0), holderNote.itemImg1, holderNote.itemText1, mList.get(ids.get(0)).get("img"), mList.get(ids.get(0)).get("name"), this);
                        }
                    }
            );
            bindCmItem(ids.get(1), holderNote.itemImg2, holderNote.itemText2, mList.get(ids.get(1)).get("img"), mList.get(ids.get(1)).get("name"), false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleCm(ids.get(1), holderNote.itemImg2, holderNote.itemText2, mList.get(ids.get(1)).get("img"), mList.get(ids.get(1)).get("name"), this);
                        }
                    }
            );
            bindCmItem(ids.get(2), holderNote.itemImg3, holderNote.itemText3, mList.get(ids.get(2)).get("img"), mList.get(ids.get(2)).get("name"), false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleCm(ids.get(2), holderNote.itemImg3, holderNote.itemText3, mList.get(ids.get(2)).get("img"), mList.get(ids.get(2)).get("name"), this);
                        }
                    }
            );
            bindCmItem(ids.get(3), holderNote.itemImg4, holderNote.itemText4, mList.get(ids.get(3)).get("img"), mList.get(ids.get(3)).get("name"), false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleCm(ids.get(3), holderNote.itemImg4, holderNote.itemText4, mList.get(ids.get(3)).get("img"), mList.get(ids.get(3)).get("name"), this);
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the untitled cervix card with four quarter-width tiles: two mucus ids, a combined
     * cervix position/firmness tile, and a texture tile. bindCervixItems fills them in.
     */
    private void bindCervixSection(CardHolder holderCervix) {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_entry_linearlayout_no_title, null);
            view.setLayoutParams(fullWidthParams());
            LinearLayout llContent = view.findViewById(R.id.ll_content);
            llContent.removeAllViews();

            // The first two tiles use the plain tile layout and the last two use the test layout,
            // because tile 3 is drawn by bindTestResult and so needs a second text line.
            final View item1 = LayoutInflater.from(activity).inflate(isCompact ? R.layout.item_entry_scrollview_sub_s : R.layout.item_entry_scrollview_sub, null);
            item1.setLayoutParams(quarterWidthParams());
            final View item2 = LayoutInflater.from(activity).inflate(isCompact ? R.layout.item_entry_scrollview_sub_s : R.layout.item_entry_scrollview_sub, null);
            item2.setLayoutParams(quarterWidthParams());
            final View item3 = LayoutInflater.from(activity).inflate(isCompact ? R.layout.item_entry_scrollview_sub_test_s : R.layout.item_entry_scrollview_sub_test, null);
            item3.setLayoutParams(quarterWidthParams());
            final View item4 = LayoutInflater.from(activity).inflate(isCompact ? R.layout.item_entry_scrollview_sub_test_s : R.layout.item_entry_scrollview_sub_test, null);
            item4.setLayoutParams(quarterWidthParams());

            llContent.addView(item1);
            llContent.addView(item2);
            llContent.addView(item3);
            llContent.addView(item4);

            // Binds after the tiles are attached to the row, so the listeners built there hold the
            // attached views.
            bindCervixItems(item1, item2, item3, item4);

            holderCervix.container.removeAllViews();
            holderCervix.container.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not private: CmShowClickListener and TextureShowClickListener receive this adapter along
     * with all four tiles.
     */
    final void bindCervixItems(final View item1, final View item2,
                               final View item3, final View item4) {
        // Tiles 1 and 2 toggle mucus ids 4 and 5 from the same SymptomHelper table that
        // bindCervicalMucus uses.
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(4);
        ids.add(5);
        final HashMap<Integer, HashMap<String, Integer>> mList = SymptomHelper.getSymptomList();

        bindCmItem(ids.get(0), (EntryItemView) item1.findViewById(R.id.item_img), (TextView) item1.findViewById(R.id.item_text),
                mList.get(ids.get(0)).get("img"), mList.get(ids.get(0)).get("name"), false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleCm(ids.get(0), (EntryItemView) item1.findViewById(R.id.item_img), (TextView) item1.findViewById(R.id.item_text),
                                mList.get(ids.get(0)).get("img"), mList.get(ids.get(0)).get("name"), this);
                    }
                }
        );
        bindCmItem(ids.get(1), (EntryItemView) item2.findViewById(R.id.item_img), (TextView) item2.findViewById(R.id.item_text),
                mList.get(ids.get(1)).get("img"), mList.get(ids.get(1)).get("name"), false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleCm(ids.get(1), (EntryItemView) item2.findViewById(R.id.item_img), (TextView) item2.findViewById(R.id.item_text),
                                mList.get(ids.get(1)).get("img"), mList.get(ids.get(1)).get("name"), this);
                    }
                }
        );

        // The combined tile counts as set when either the cervical position or the cervix value is
        // non-zero. Its icon is SymptomHelper.getCervicalMucusIcon for the whole Note.
        boolean isChecked = (cell.getNote().getCervicalPosition() != 0) || (cell.getNote().getCervix() != 0);
        // A count of 1 sizes both text lines at quarter width. Its taps go to a
        // CmShowClickListener that is given all four tiles.
        bindTestResult(item3, R.color.npc_entry_text_cm_on, R.drawable.shape_round_cm_on, R.drawable.shape_round_cm,
                SymptomHelper.getCervicalMucusIcon(cell.getNote()), SymptomHelper.getCervicalMucusIcon(cell.getNote()),
                isChecked, activity.getString(R.string.cervix_position), activity.getString(R.string.cervix),
                new CmShowClickListener(this, item1, item2, item3, item4), 1);


        // The texture tile is checked for any non-zero texture value. The icon comes from
        // SymptomHelper.getTextureIcon for that value, and the tap goes to a
        // TextureShowClickListener.
        boolean checked = (cell.getNote().getCervicalTexture() != 0);
        EntryItemView item = item4.findViewById(R.id.item_img);
        TextView textView = item4.findViewById(R.id.item_text);
        bindItem(item, textView, R.color.npc_entry_text_cm_on, R.drawable.shape_round_cm_on,
                R.drawable.shape_round_cm, SymptomHelper.getTextureIcon(cell.getNote().getCervicalTexture()),
                SymptomHelper.getTextureIcon(cell.getNote().getCervicalTexture()), checked,
                true, activity.getString(R.string.cervix_texture), false,
                new TextureShowClickListener(this, item1, item2, item3, item4));
    }

    /**
     * Draws a mucus tile in the mucus colours, checked when the Note's cervical mucus id list
     * contains id. The tile is always clickable.
     */
    private void bindCmItem(final int id, EntryItemView item, TextView textView,
                            int img, int nameId, boolean showStatus, View.OnClickListener listener) {
        ArrayList<Integer> cervicalMucusIds = cell.getNote().getCervicalMucusIds();
        bindItem(
                item, textView, R.color.npc_entry_text_cm_on,
                R.drawable.shape_round_cm_on, R.drawable.shape_round_cm, img, img,
                cervicalMucusIds.contains(id), true,
                activity.getString(nameId), showStatus, listener
        );
    }

    /**
     * Same toggle, save and rebind sequence as toggleSymp, but on the cervical mucus id list. Both
     * the total event and a per-id event are logged.
     */
    private void toggleCm(int id, EntryItemView item, TextView textView, int img, int nameId, View.OnClickListener listener) {
        EventTracker.logSelectContent(activity, "EntryAdapter", "saveCm-总计");
        EventTracker.logSelectContent(activity, "EntryAdapter", "saveCm-" + String.valueOf(id));
        ArrayList<Integer> list = cell.getNote().getCervicalMucusIds();
        if (list.contains(id)) {
            // Integer.valueOf makes remove work by value; a plain int would be taken as a list
            // index.
            list.remove(Integer.valueOf(id));
        } else {
            list.add(Integer.valueOf(id));
        }

        cell.getNote().setCervicalMucusIds(list);
        PeriodCalculator.saveNote(activity, cell.getNote());
        // Rebinds with showStatus true and the caller's listener, which keeps the tile wired to
        // the same toggle.
        bindCmItem(id, item, textView, img, nameId, true, listener);
    }

    /**
     * Draws the four flow levels 1 to 4. The current flow value in the Note decides which level is
     * checked and which levels accept taps. The four selectCheck flags are passed through to
     * bindFlowItem as each tile's final flag.
     */
    private void bindFlow(CheckableHolder holderNote, boolean selectCheck1, boolean selectCheck2, boolean selectCheck3, boolean selectCheck4) {
        try {
            holderNote.divider.setVisibility(View.VISIBLE);
            holderNote.title.setVisibility(View.VISIBLE);
            holderNote.title.setText(activity.getString(R.string.symp_flow));
            // 0 means no flow recorded; 1 to 4 are the levels shown below.
            int flow = cell.getNote().getFlow();

            // A level is clickable only when no flow is set or when it is the current one. For
            // example, with flow 2, tile 2 is checked and clickable while tiles 1, 3 and 4 are
            // not.
            bindFlowItem(holderNote.itemImg1, holderNote.itemText1, R.drawable.ic_entry_flow_1, flow == 1, flow == 0 || flow == 1,
                    activity.getString(R.string.symp_light), selectCheck1, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the checked level saves 0, which clears flow; tapping an
                            // unchecked level saves that level. The flag true marks this tile as
                            // the one tapped when the row is redrawn.
                            saveFlow(flow == 1 ? 0 : 1, holderNote, true, false, false, false);
                        }
                    }
            );

            bindFlowItem(holderNote.itemImg2, holderNote.itemText2, R.drawable.ic_entry_flow_2, flow == 2, flow == 0 || flow == 2,
                    activity.getString(R.string.cervical_medium), selectCheck2, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveFlow(flow == 2 ? 0 : 2, holderNote, false, true, false, false);
                        }
                    }
            );

            bindFlowItem(holderNote.itemImg3, holderNote.itemText3, R.drawable.ic_entry_flow_3, flow == 3, flow == 0 || flow == 3,
                    activity.getString(R.string.cervical_heavy), selectCheck3, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveFlow(flow == 3 ? 0 : 3, holderNote, false, false, true, false);
                        }
                    }
            );

            bindFlowItem(holderNote.itemImg4, holderNote.itemText4, R.drawable.ic_entry_flow_4, flow == 4, flow == 0 || flow == 4,
                    activity.getString(R.string.symp_disaster), selectCheck4, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveFlow(flow == 4 ? 0 : 4, holderNote, false, false, false, true);
                        }
                    }
            );


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the view's current LinearLayout params, changed in place, rather than a new object.
     * It fails if the view's parent is not a LinearLayout.
     */
    private LinearLayout.LayoutParams applyTwoFifthsWidth(View view) {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view.getLayoutParams();
        // For example, on a screen 1080 px wide where 16 dp is 48 px: (1080 − 48) / 2.8 = 368.57,
        // truncated to 368 px.
        param.width = (int) ((activity.getResources().getDisplayMetrics().widthPixels - UnitConverter.dpToPx(activity, 16.0F)) / 2.8);
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return param;
    }

    private LinearLayout.LayoutParams applyThirdWidth(View view) {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Same example screen: 1032 / 3 = 344 px.
        param.width = (int) ((activity.getResources().getDisplayMetrics().widthPixels - UnitConverter.dpToPx(activity, 16.0F)) / 3.0);
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return param;
    }

    private LinearLayout.LayoutParams applyQuarterWidth(View view) {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Same example screen: 1032 / 4 = 258 px, the width used by most tiles.
        param.width = (int) ((activity.getResources().getDisplayMetrics().widthPixels - UnitConverter.dpToPx(activity, 16.0F)) / 4.0);
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return param;

    }

    /**
     * Logs the event, stores the new level on the Note, saves it, then redraws the whole flow row,
     * so the listeners pick up the new value.
     */
    private void saveFlow(int num, CheckableHolder holderNote, boolean selectCheck1, boolean selectCheck2, boolean selectCheck3, boolean selectCheck4) {
        EventTracker.logSelectContent(activity, "EntryAdapter", "saveFlow-总计");
        EventTracker.logSelectContent(activity, "EntryAdapter", "saveFlow-" + String.valueOf(num));
        cell.getNote().setFlow(num);
        PeriodCalculator.saveNote(activity, cell.getNote());
        // Redrawing all four tiles is needed because each listener captured the old flow value,
        // and the clickable set depends on it.
        bindFlow(holderNote, selectCheck1, selectCheck2, selectCheck3, selectCheck4);
    }

    /**
     * Thin wrapper that applies the flow colours and backgrounds to bindItem. Its disabled
     * argument receives one of bindFlow's selectCheck flags.
     */
    private void bindFlowItem(EntryItemView item, TextView tvFlow, int img, boolean isChecked, boolean canClick, String name, boolean disabled, View.OnClickListener clickListener) {
        bindItem(
                item, tvFlow, R.color.npc_entry_text_period_on,
                R.drawable.shape_round_flow_on, R.drawable.shape_round_flow, img, img, isChecked, canClick, name, disabled, clickListener
        );
    }


    /**
     * Builds the intercourse card from two rows of tiles. Tiles 1 to 3 and the count tile 4 go in
     * the first row, and tiles 5 to 7 in the second. bindSexItems decides what each tile shows and
     * which are hidden.
     */
    private void bindSex(CardHolder holderSex) {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_entry_linearlayout_sex, null);
            view.setLayoutParams(fullWidthParams());
            TextView title = view.findViewById(R.id.title);
            title.setTextColor(SwitchResources.getWhiteGrayColor(activity));
            LinearLayout llContent = view.findViewById(R.id.horizontalscrollview1);
            LinearLayout llContent2 = view.findViewById(R.id.horizontalscrollview2);
            title.setText(activity.getString(R.string.notelist_intercourse));
            llContent.removeAllViews();
            llContent2.removeAllViews();
            View item1, item2, item3, item4, item5, item6, item7;
            item1 = LayoutInflater.from(activity).inflate(isCompact ? R.layout.item_entry_scrollview_sub_sex_s : R.layout.item_entry_scrollview_sub_sex, null);
            item1.setLayoutParams(quarterWidthParams());
            item2 = LayoutInflater.from(activity).inflate(isCompact ? R.layout.item_entry_scrollview_sub_sex_s : R.layout.item_entry_scrollview_sub_sex, null);
            item2.setLayoutParams(quarterWidthParams());
            item3 = LayoutInflater.from(activity).inflate(isCompact ? R.layout.item_entry_scrollview_sub_sex_s : R.layout.item_entry_scrollview_sub_sex, null);
            item3.setLayoutParams(quarterWidthParams());
            // Tile 4 uses the "times" layout, which shows the number of intercourse entries
            // instead of an icon state.
            item4 = LayoutInflater.from(activity).inflate(isCompact ? R.layout.item_entry_scrollview_sub_sex_times_s : R.layout.item_entry_scrollview_sub_sex_times, null);
            item4.setLayoutParams(quarterWidthParams());
            item5 = LayoutInflater.from(activity).inflate(isCompact ? R.layout.item_entry_scrollview_sub_sex_s : R.layout.item_entry_scrollview_sub_sex, null);
            item5.setLayoutParams(quarterWidthParams());
            item6 = LayoutInflater.from(activity).inflate(isCompact ? R.layout.item_entry_scrollview_sub_sex_s : R.layout.item_entry_scrollview_sub_sex, null);
            item6.setLayoutParams(quarterWidthParams());
            item7 = LayoutInflater.from(activity).inflate(isCompact ? R.layout.item_entry_scrollview_sub_sex_s : R.layout.item_entry_scrollview_sub_sex, null);
            item7.setLayoutParams(quarterWidthParams());
            llContent.addView(item1);
            llContent.addView(item2);
            llContent.addView(item3);
            llContent.addView(item4);
            llContent2.addView(item5);
            llContent2.addView(item6);
            llContent2.addView(item7);

            bindSexItems(item1, item2, item3, item4, llContent2, item5, item6, item7);

            // A tap on the card outside the tiles opens the same edit dialog as the tiles do, with
            // 2 as the last argument.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is ignored while activity.busy is set. Otherwise blockBriefly is
                    // called before the dialog is launched.
                    if(activity.busy) return;
                    activity.blockBriefly();
                    EventTracker.logSelectContent(activity, "EntryAdapter", "Intercourse_click-show");
                    EntryIntercourseEditDialogActivity.launch(activity, cell.getNote(), 2);
                }
            });
            holderSex.container.removeAllViews();
            holderSex.container.addView(view);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the Note's intercourse entries by kind, then lays them out in one of four modes. The
     * modes are: simple (not detailed), detailed with at most one entry, and detailed with several
     * entries split by how many of the three kinds (masturbation, condom, no condom) are present.
     */
    private void bindSexItems(View item1, View item2, View item3, View item4,
                              View llContent2, View item5, View item6, View item7) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity.busy) return;
                activity.blockBriefly();

                EventTracker.logSelectContent(activity, "EntryAdapter", "Intercourse_click-show");
                EntryIntercourseEditDialogActivity.launch(
                        activity, cell.getNote(), 2);
            }
        };

        // Picks simple or detailed mode from the user setting; everything below branches on it.
        boolean isSex = SettingsUtils.isDetailedSex((Context) activity);
        Note note = cell.getNote();
        int selectAllNum = note.getIntercourseItems().size();

        int condom = 0;
        int noCondom = 0;
        int masturbate = 0;
        int noOrgasm = 0;
        int pillAfter = 0;
        int orgasm = 0;
        // Each entry adds to several counters at once. An entry's condom value of 1 or 0 and its
        // orgasm value of 2 or 1 are counted, and any other values are counted in neither pair.
        for (int k = 0; k < selectAllNum; k++) {
            IntercourseItem item = (IntercourseItem) note.getIntercourseItems().get(k);
            if (item.isMasturbation()) masturbate += 1;
            if (item.isPillAfter()) pillAfter += 1;
            if (item.getCondom() == 1) condom += 1;
            if (item.getCondom() == 0) noCondom += 1;
            if (item.getOrgasm() == 2) orgasm += 1;
            if (item.getOrgasm() == 1) noOrgasm += 1;
        }
        // Counts how many of the three kinds occur, from 0 to 3. For example, two condom entries
        // and one without a condom give condom 2, noCondom 1, total 2.
        int total = 0;
        if (masturbate != 0) {
            total += 1;
        }
        if (condom != 0) {
            total += 1;
        }
        if (noCondom != 0) {
            total += 1;
        }

        // The count tile always shows the entry count and uses the medium typeface once at least
        // one entry exists.
        TextView item_value = item4.findViewById(R.id.item_value);
        TextView item_text = (TextView) item4.findViewById(R.id.item_text);
        item_value.setText(String.valueOf(selectAllNum));
        item_value.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_sex_on));
        item_text.setLayoutParams(applyQuarterWidth(item_text));
        item_text.setText(activity.getString(R.string.times));
        item_text.setTypeface(selectAllNum == 0 ? TypefaceCache.getInstance().getLightTypeface() : TypefaceCache.getInstance().getMediumTypeface());
        item_text.setTextColor(selectAllNum == 0 ? SwitchResources.getEntryTextOffColor(activity) : activity.getResources().getColor(R.color.npc_entry_text_sex_on));
        // The second row and tiles 6 and 7 start hidden on every bind. The branches below show
        // them again only when they have something to display.
        llContent2.setVisibility(View.GONE);
        item6.setVisibility(View.GONE);
        item7.setVisibility(View.GONE);


        // Simple mode: tile 1 shows masturbation if any was logged, otherwise the entry count.
        // Tiles 2 and 3 show orgasm counts, and counts appear as numbers only when there are two
        // or more entries.
        if (!isSex) {
            if (masturbate != 0) {
                bindSexItem(item1, R.drawable.ic_entry_sex_masturbation, masturbate,
                        activity.getString(R.string.entry_intercourse_masturbation), selectAllNum > 1, onClickListener);
            } else {
                bindSexItem(item1, R.drawable.ic_entry_sex_yes, selectAllNum,
                        activity.getString(R.string.notelist_intercourse), selectAllNum > 1, onClickListener);
            }
            item3.setVisibility(View.GONE);
            // With mixed results, for example 2 entries with orgasm and 1 without, tile 2 shows 2
            // and tile 3 shows 1. Otherwise tile 3 stays hidden.
            if (noOrgasm != 0 && orgasm != 0) {
                bindSexItem(item2, R.drawable.ic_entry_sex_orgasm_on, orgasm,
                        activity.getString(R.string.orgasm), selectAllNum > 1, onClickListener);
                item3.setVisibility(View.VISIBLE);
                bindSexItem(item3, R.drawable.ic_entry_sex_orgasm_off, noOrgasm,
                        activity.getString(R.string.no_orgasm), selectAllNum > 1, onClickListener);
            } else if (noOrgasm != 0) {
                bindSexItem(item2, R.drawable.ic_entry_sex_orgasm_off, noOrgasm,
                        activity.getString(R.string.no_orgasm), selectAllNum > 1, onClickListener);
            } else {
                bindSexItem(item2, R.drawable.ic_entry_sex_orgasm_on, orgasm,
                        activity.getString(R.string.orgasm), selectAllNum > 1, onClickListener);
            }
        } else {
            // Detailed mode with zero or one entry shows check marks instead of counts. The single
            // entry's kind picks tile 1's icon, with a plain intercourse tile when only isIntimate
            // is set.
            if (selectAllNum <= 1) {
                if (masturbate == 1) {
                    bindSexItem(item1, R.drawable.ic_entry_sex_masturbation, 1,
                            activity.getString(R.string.entry_intercourse_masturbation), false, onClickListener);
                } else if (condom == 1) {
                    bindSexItem(item1, R.drawable.ic_entry_sex_protected, 1,
                            activity.getString(R.string.condom), false, onClickListener);
                } else if (noCondom == 1) {
                    bindSexItem(item1, R.drawable.ic_entry_sex_unprotected, 1,
                            activity.getString(R.string.unprotected), false, onClickListener);
                } else if (note.isIntimate()) {
                    bindSexItem(item1, R.drawable.ic_entry_sex_yes, 1,
                            activity.getString(R.string.notelist_intercourse), false, onClickListener);
                } else {
                    // Nothing recorded: tile 1 is drawn as an unchecked condom tile with 0.
                    bindSexItem(item1, R.drawable.ic_entry_sex_protected, 0,
                            activity.getString(R.string.condom), false, onClickListener);
                }
                // Tile 2 is the morning-after pill tile in both detailed branches, checked or
                // counted by pillAfter.
                bindSexItem(item2, R.drawable.ic_entry_sex_pill, pillAfter,
                        activity.getString(R.string.morning_after_pill), false, onClickListener);
                if (noOrgasm == 1) {
                    bindSexItem(item3, R.drawable.ic_entry_sex_orgasm_off, 1,
                            activity.getString(R.string.no_orgasm), false, onClickListener);
                } else {
                    bindSexItem(item3, R.drawable.ic_entry_sex_orgasm_on, orgasm,
                            activity.getString(R.string.orgasm), false, onClickListener);
                }
            } else {
                // All three kinds present: condom in tile 1, no condom in tile 5, masturbation in
                // tile 6, plus no-orgasm in tile 7 when results are mixed.
                if (total == 3) {
                    bindSexItem(item1, R.drawable.ic_entry_sex_protected, condom,
                            activity.getString(R.string.condom), true, onClickListener);
                    llContent2.setVisibility(View.VISIBLE);

                    bindSexItem(item5, R.drawable.ic_entry_sex_unprotected, noCondom,
                            activity.getString(R.string.unprotected), true, onClickListener);
                    item6.setVisibility(View.VISIBLE);
                    bindSexItem(item6, R.drawable.ic_entry_sex_masturbation, masturbate,
                            activity.getString(R.string.entry_intercourse_masturbation), true, onClickListener);
                    if (orgasm != 0 && noOrgasm != 0) {
                        item7.setVisibility(View.VISIBLE);
                        bindSexItem(item7, R.drawable.ic_entry_sex_orgasm_off, noOrgasm,
                                activity.getString(R.string.no_orgasm), true, onClickListener);
                    }
                } else if (total > 1) {
                    // Two kinds present: the second row is shown with the second kind in tile 5,
                    // and a no-orgasm tile goes to 6 when results are mixed.
                    llContent2.setVisibility(View.VISIBLE);
                    if (condom != 0) {
                        bindSexItem(item1, R.drawable.ic_entry_sex_protected, condom,
                                activity.getString(R.string.condom), true, onClickListener);
                        if (noCondom != 0) {
                            bindSexItem(item5, R.drawable.ic_entry_sex_unprotected, noCondom,
                                    activity.getString(R.string.unprotected), true, onClickListener);
                        } else {
                            bindSexItem(item5, R.drawable.ic_entry_sex_masturbation, masturbate,
                                    activity.getString(R.string.entry_intercourse_masturbation), true, onClickListener);
                        }
                    } else {
                        bindSexItem(item1, R.drawable.ic_entry_sex_unprotected, noCondom,
                                activity.getString(R.string.unprotected), true, onClickListener);
                        bindSexItem(item5, R.drawable.ic_entry_sex_masturbation, masturbate,
                                activity.getString(R.string.entry_intercourse_masturbation), true, onClickListener);
                    }
                    if (orgasm != 0 && noOrgasm != 0) {
                        item6.setVisibility(View.VISIBLE);
                        bindSexItem(item6, R.drawable.ic_entry_sex_orgasm_off, noOrgasm,
                                activity.getString(R.string.no_orgasm), true, onClickListener);
                    }

                } else {
                    // One kind or none: tile 1 shows that kind, or the total when none applies.
                    // Row 2 appears only to show no-orgasm when results are mixed.
                    if (masturbate != 0) {
                        bindSexItem(item1, R.drawable.ic_entry_sex_masturbation, masturbate,
                                activity.getString(R.string.entry_intercourse_masturbation), true, onClickListener);
                    } else if (condom != 0) {
                        bindSexItem(item1, R.drawable.ic_entry_sex_protected, condom,
                                activity.getString(R.string.condom), true, onClickListener);
                    } else if (noCondom != 0) {
                        bindSexItem(item1, R.drawable.ic_entry_sex_unprotected, noCondom,
                                activity.getString(R.string.unprotected), true, onClickListener);
                    } else {
                        bindSexItem(item1, R.drawable.ic_entry_sex_yes, selectAllNum,
                                activity.getString(R.string.notelist_intercourse), true, onClickListener);
                    }

                    if (orgasm != 0 && noOrgasm != 0) {
                        llContent2.setVisibility(View.VISIBLE);
                        bindSexItem(item5, R.drawable.ic_entry_sex_orgasm_off, noOrgasm,
                                activity.getString(R.string.no_orgasm), true, onClickListener);
                    }
                }
                // Shared by the three multi-entry cases: the pill tile and the orgasm tile are
                // always drawn with counts.
                bindSexItem(item2, R.drawable.ic_entry_sex_pill, pillAfter,
                        activity.getString(R.string.morning_after_pill), true, onClickListener);
                // Only no-orgasm results: tile 3 shows that count. In every other case, including
                // mixed results, tile 3 shows the orgasm count and any no-orgasm count sits in the
                // second row.
                if (orgasm == 0 && noOrgasm != 0) {
                    bindSexItem(item3, R.drawable.ic_entry_sex_orgasm_off, noOrgasm,
                            activity.getString(R.string.no_orgasm), true, onClickListener);
                } else {
                    bindSexItem(item3, R.drawable.ic_entry_sex_orgasm_on, orgasm,
                            activity.getString(R.string.orgasm), true, onClickListener);
                }
            }
        }
    }

    /**
     * Draws one intercourse tile. It is active when appearTimes is above 0, and shows either a
     * count badge (isShowTimes) or a check mark.
     */
    private void bindSexItem(final View item1, int img, int appearTimes, String name, boolean isShowTimes, View.OnClickListener onClickListener) {
        final View view = item1.findViewById(R.id.vBg);

        ImageView imageView = item1.findViewById(R.id.ivImg);
        ImageView ivCheck = item1.findViewById(R.id.iv_check);
        TextView tvTimes = item1.findViewById(R.id.tv_times);
        TextView itemText = item1.findViewById(R.id.item_text);
        itemText.setLayoutParams(applyQuarterWidth(itemText));
        // The background, typeface and text colour all switch on appearTimes == 0, so a 0 count
        // reads as unselected even when the tile is visible.
        view.setBackgroundResource(appearTimes == 0 ? R.drawable.shape_round_sex_1 : R.drawable.shape_round_sex_on);
        imageView.setImageResource(img);

        // With counts on, the badge is hidden for 0. With counts off, the check mark stands in for
        // any non-zero value.
        if (isShowTimes) {
            ivCheck.setVisibility(View.GONE);
            tvTimes.setVisibility(appearTimes == 0 ? View.GONE : View.VISIBLE);
            tvTimes.setText(String.valueOf(appearTimes));
        } else {
            tvTimes.setVisibility(View.GONE);
            ivCheck.setVisibility(appearTimes == 0 ? View.GONE : View.VISIBLE);
        }
        itemText.setTypeface(appearTimes == 0 ? TypefaceCache.getInstance().getLightTypeface() : TypefaceCache.getInstance().getMediumTypeface());
        itemText.setText(name);
        itemText.setTextColor(appearTimes == 0 ? SwitchResources.getEntryTextOffColor(activity) :
                activity.getResources().getColor(R.color.npc_entry_text_sex_on));

        // Only the background view takes taps, so the whole tile area opens the dialog through the
        // listener that is passed in.
        view.setOnClickListener(onClickListener);
    }

    /**
     * The lifestyle card holds one quarter-width tile for temperature.
     */
    private void bindLifestyle(CardHolder holderNote) {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_entry_linearlayout, null);
            view.setLayoutParams(fullWidthParams());
            TextView title = view.findViewById(R.id.title);
            LinearLayout llContent = view.findViewById(R.id.ll_content);
            title.setText(activity.getString(R.string.lifestyle));
            llContent.removeAllViews();
            View item1;
            item1 = LayoutInflater.from(activity).inflate(isCompact ? R.layout.item_entry_scrollview_sub_life_s : R.layout.item_entry_scrollview_sub_life, null);
            item1.setLayoutParams(quarterWidthParams());
            llContent.addView(item1);
            bindTemp(item1);
            holderNote.container.removeAllViews();
            holderNote.container.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the recorded temperature, converted and formatted to the user's unit and precision, or
     * a plain label when none is recorded. Both states open NoteTempActivity.
     */
    private void bindTemp(final View item1) {
        double temp = cell.getNote().getTemperature();
        // A temperature of exactly 0 is treated as not recorded.
        if (temp != 0) {
            int unit = SettingsUtils.getTempUnit(activity);
            int precision = SettingsUtils.getTempPrecision(activity);
            // Precision 1 gives one decimal place; any other value gives two.
            String format = precision == 1 ? "%.1f" : "%.2f";
            // The value shown is whatever UnitConverter.formatTemperature returns for the unit and
            // precision. The unit value 0 selects the C string below, and any other value the F
            // string.
            temp = UnitConverter.formatTemperature(temp, unit, precision);

            StringBuilder builder = new StringBuilder();
            // Formats with the activity's locale, so the decimal separator follows it, for example
            // a comma in German. The unit string is appended after a space.
            bindLifeItem(item1, R.drawable.shape_round_life_on, R.drawable.ic_entry_life_temp,
                    true, builder.append(String.format(activity.locale, format, temp)).append(" ")
                            .append(unit == 0
                                    ? activity.getString(R.string.C) : activity.getString(R.string.F)).toString(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventTracker.logSelectContent(activity, "EntryAdapter", "Temp_click-add");
                            Intent intent = new Intent(activity, NoteTempActivity.class);
                            intent.putExtra("cell", cell);
                            // Request code 8, with the Cell passed in the "cell" extra. Updating
                            // the value on return is left to the activity.
                            activity.startActivityForResult(intent, 8);
                        }
                    }
            );
        } else {
            bindLifeItem(item1, R.drawable.shape_round_life, R.drawable.ic_entry_life_temp,
                    false, activity.getString(R.string.notelist_temp),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventTracker.logSelectContent(activity, "EntryAdapter", "Temp_click-add");
                            Intent intent = new Intent(activity, NoteTempActivity.class);
                            intent.putExtra("cell", cell);
                            activity.startActivityForResult(intent, 8);
                        }
                    }
            );
        }
    }

    /**
     * Styles the tile as set or unset, sets its text at quarter width, and attaches the listener.
     * It returns the tile, or null if any step threw.
     */
    private View bindLifeItem(View item1, int bgRes, int imgRes, boolean isCheck, String content, View.OnClickListener onClickListener) {
        try {
            RelativeLayout life_bg = item1.findViewById(R.id.life_bg);
            ImageView lifeImg = item1.findViewById(R.id.life_img);
            TextView lifeText = item1.findViewById(R.id.life_text);
            life_bg.setBackgroundResource(bgRes);
            lifeImg.setImageResource(imgRes);
            if (isCheck) {
                lifeText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                lifeText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_life_on));
            } else {
                lifeText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                lifeText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
            }
            lifeText.setText(content);
            lifeText.setLayoutParams(applyQuarterWidth(lifeText));
            // The listener goes on the image, not on the whole tile.
            lifeImg.setOnClickListener(onClickListener);
            return item1;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the three test tiles (ovulation, pregnancy, fertility). For some languages it widens
     * a tile so its longer label fits, passing the same width count on to the text lines.
     */
    private void bindTests(CardHolder holderTests) {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_entry_linearlayout, null);
            view.setLayoutParams(fullWidthParams());
            TextView title = view.findViewById(R.id.title);
            LinearLayout llContent = view.findViewById(R.id.ll_content);

            title.setText(activity.getString(R.string.tests_monitors));
            llContent.removeAllViews();
            View item1, item2, item3;
            // 1 means quarter width, 2 means a third, and 3 means width divided by 2.8. For
            // example, in German the pregnancy and fertility tiles get 3, which is about 368 px on
            // a 1080 px screen with 48 px of margin.
            int count1 = 1, count2 = 1, count3 = 1;
            String language = activity.locale.getLanguage().toLowerCase();
            if (language.equals("ru")) {
                count1 = count2 = count3 = 2;
            } else if (language.equals("nl")) {
                count2 = 2;
            } else if (language.equals("de")) {
                count2 = count3 = 3;
            } else if (language.equals("ja")) {
                count3 = 3;
            }
            item1 = LayoutInflater.from(activity).inflate(isCompact ? R.layout.item_entry_scrollview_sub_test_s : R.layout.item_entry_scrollview_sub_test, null);
            // Tile 1 can only be quarter or third width, because no language gives it 3.
            if (count1 == 2)
                item1.setLayoutParams(thirdWidthParams());
            else
                item1.setLayoutParams(quarterWidthParams());
            item2 = LayoutInflater.from(activity).inflate(isCompact ? R.layout.item_entry_scrollview_sub_test_s : R.layout.item_entry_scrollview_sub_test, null);
            if (count2 == 2)
                item2.setLayoutParams(thirdWidthParams());
            else if (count2 == 3)
                item2.setLayoutParams(twoFifthsWidthParams());
            else
                item2.setLayoutParams(quarterWidthParams());

            item3 = LayoutInflater.from(activity).inflate(isCompact ? R.layout.item_entry_scrollview_sub_test_s : R.layout.item_entry_scrollview_sub_test, null);
            if (count3 == 2)
                item3.setLayoutParams(thirdWidthParams());
            else if (count3 == 3)
                item3.setLayoutParams(twoFifthsWidthParams());
            else
                item3.setLayoutParams(quarterWidthParams());
            llContent.addView(item1);
            llContent.addView(item2);
            llContent.addView(item3);

            // The counts go on to bindTestItems so that each tile's text lines use the same width
            // as the tile.
            bindTestItems(item1, item2, item3, count1, count2, count3);

            holderTests.container.removeAllViews();
            holderTests.container.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the three test values on the Note into an icon, a label and a result line per tile.
     * A value of 0 counts as unset; one ShowNoteClickListener serves all three tiles.
     */
    private void bindTestItems(final View item1, final View item2, final View item3, final int count1,
                               final int count2, final int count3) {
        int ovulationTest = cell.getNote().getOvulationTest();
        int pregnancyTest = cell.getNote().getPregnancyTest();
        int fertilityTest = cell.getNote().getFertilityTest();

        // A single listener is shared by the three tiles. It receives the adapter, the tiles and
        // their width counts.
        ShowNoteClickListener listener = new ShowNoteClickListener(this, item1, item2, item3,
                count1, count2, count3);

        // When a result exists, the label ends in ":" and the result line below names it. When the
        // value is 0, the colon is dropped and the result line stays empty.
        String ovulation = activity.getString(R.string.legend_ovulation) + ":";
        String legend = "";
        int img = R.drawable.ic_entry_test_o_p;
        // Ovulation: −1 is negative and 1 is positive. Any other non-zero value keeps the colon
        // label, an empty result and the positive icon, yet still draws as selected.
        if (ovulationTest == -1) {
            legend = activity.getString(R.string.result_negative);
            img = R.drawable.ic_entry_test_o_n;
        } else if (ovulationTest == 1) {
            legend = activity.getString(R.string.result_positive);
            img = R.drawable.ic_entry_test_o_p;
        } else {
            ovulation = activity.getString(R.string.legend_ovulation);
        }
        bindTestResult(item1, R.color.npc_entry_text_test_on, R.drawable.shape_round_test_on,
                R.drawable.shape_round_test, img, img, ovulationTest != 0, ovulation, legend, listener,
                count1);


        String pregnancy = activity.getString(R.string.pregnancy) + ":";
        legend = "";
        img = R.drawable.ic_entry_test_p_p;
        if (pregnancyTest == -1) {
            legend = activity.getString(R.string.result_negative);
            img = R.drawable.ic_entry_test_p_n;
        } else if (pregnancyTest == 1) {
            legend = activity.getString(R.string.result_positive);
            img = R.drawable.ic_entry_test_p_p;
        } else if (pregnancyTest == 2) {
            legend = activity.getString(R.string.faint_line);
            img = R.drawable.ic_entry_test_p_f;
        } else {
            pregnancy = activity.getString(R.string.pregnancy);
        }
        bindTestResult(item2, R.color.npc_entry_text_test_on, R.drawable.shape_round_test_on,
                R.drawable.shape_round_test, img, img, pregnancyTest != 0, pregnancy, legend, listener,
                count2);


        String legend_fertile = activity.getString(R.string.legend_fertile) + ":";
        legend = "";
        img = R.drawable.ic_entry_test_f_l;

        // Fertility uses 1 low, 2 high and 3 peak. The low icon is the default when the value is
        // unset.
        if (fertilityTest == 1) {
            legend = activity.getString(R.string.low);
            img = R.drawable.ic_entry_test_f_l;
        } else if (fertilityTest == 2) {
            legend = activity.getString(R.string.high);
            img = R.drawable.ic_entry_test_f_h;
        } else if (fertilityTest == 3) {
            legend = activity.getString(R.string.ovulation_peak);
            img = R.drawable.ic_entry_test_f_p;
        } else {
            legend_fertile = activity.getString(R.string.legend_fertile);
        }
        bindTestResult(item3, R.color.npc_entry_text_test_on, R.drawable.shape_round_test_on,
                R.drawable.shape_round_test, img, img, fertilityTest != 0, legend_fertile, legend,
                listener, count3);
    }

    /**
     * Draws a two-line tile: the label on the first line and the result on the second. The count
     * picks the text width, and selected picks the styling. The tile is made visible and clickable
     * on every call.
     */
    private void bindTestResult(View item, int textColor, int bgOn, int bgOff, int imgOn,
                                int imgOff, boolean selected, String legend, String result,
                                View.OnClickListener onClickListener, int count) {
        try {
            item.setVisibility(View.VISIBLE);
            EntryItemView item_img = item.findViewById(R.id.item_img);
            // Unlike bindItem, the state is always clickable and never disabled, whatever the test
            // value.
            item_img.setState(activity.getResources().getColor(textColor), bgOn, bgOff,
                    imgOn, imgOff, R.drawable.ic_circle_check_entry, selected, true, false);

            TextView item_text = item.findViewById(R.id.item_text);
            item_text.setText(legend);

            TextView item_text_2 = item.findViewById(R.id.item_text_2);
            item_text_2.setText(result);
            // The count chooses the divisor used for the text width: 3 uses 2.8, 2 uses 3, and
            // anything else uses 4.
            switch (count) {
                case 3:
                    item_text.setLayoutParams(applyTwoFifthsWidth(item_text));
                    item_text_2.setLayoutParams(applyTwoFifthsWidth(item_text));
                    break;
                case 2:
                    item_text.setLayoutParams(applyThirdWidth(item_text));
                    item_text_2.setLayoutParams(applyThirdWidth(item_text));

                    break;
                default:
                    item_text.setLayoutParams(applyQuarterWidth(item_text));
                    item_text_2.setLayoutParams(applyQuarterWidth(item_text));
                    break;
            }
            // When selected, both lines take the medium typeface and the given colour; when not,
            // the light typeface and the off colour.
            if (selected) {
                item_text.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                item_text.setTextColor(activity.getResources().getColor(textColor));
                item_text_2.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                item_text_2.setTextColor(activity.getResources().getColor(textColor));
            } else {
                item_text.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                item_text.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
                item_text_2.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                item_text_2.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
            }
            item_img.setOnClickListener(onClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Common tile renderer used by the flow, symptom, mucus and texture tiles. It passes all state
     * to EntryItemView.setState, then styles the label by isChecked and attaches the listener to
     * the image.
     */
    private void bindItem(EntryItemView itemImg, TextView itemText, int textColor,
                          int bgStatus, int bgNoStatus, int imgStatus, int imgNoStatus,
                          boolean isChecked, boolean canClick, String content, boolean disabled,
                          View.OnClickListener onClickListener) {
        try {
            itemImg.setVisibility(View.VISIBLE);
            // The check icon is the same for every caller. canClick and disabled are passed
            // straight through, so their effect is decided inside EntryItemView.
            itemImg.setState(activity.getResources().getColor(textColor),
                    bgStatus, bgNoStatus, imgStatus, imgNoStatus, R.drawable.ic_circle_check_entry,
                    isChecked, canClick, disabled);


            itemText.setVisibility(View.VISIBLE);
            // Each label is narrowed to a quarter tile, which relies on the label's parent being a
            // LinearLayout.
            itemText.setLayoutParams(applyQuarterWidth(itemText));
            itemText.setText(content);
            if (isChecked) {
                itemText.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
                itemText.setTextColor(activity.getResources().getColor(textColor));
            } else {
                itemText.setTypeface(TypefaceCache.getInstance().getLightTypeface());
                itemText.setTextColor(activity.getResources().getColor(R.color.npc_entry_text_off));
            }
            itemImg.setOnClickListener(onClickListener);
        } catch (Exception e) {
            // Failures are printed and leave the tile partly drawn, and the caller is not told.
            e.printStackTrace();
        }
    }

    private ViewGroup.LayoutParams quarterWidthParams() {
        // Width for a tile in a row of four: the screen width less 16 dp, divided by 4, with
        // wrap-content height. For example, (1080 − 48) / 4 = 258 px.
        return new ViewGroup.LayoutParams((int) ((activity.getResources().getDisplayMetrics().widthPixels - UnitConverter.dpToPx(activity, 16.0F)) / 4.0), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private ViewGroup.LayoutParams twoFifthsWidthParams() {
        // Same margin, divided by 2.8. For example, 1032 / 2.8 truncates to 368 px.
        return new ViewGroup.LayoutParams((int) ((activity.getResources().getDisplayMetrics().widthPixels - UnitConverter.dpToPx(activity, 16.0F)) / 2.8), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private ViewGroup.LayoutParams thirdWidthParams() {
        // Same margin, divided by 3. For example, 1032 / 3 = 344 px.
        return new ViewGroup.LayoutParams((int) ((activity.getResources().getDisplayMetrics().widthPixels - UnitConverter.dpToPx(activity, 16.0F)) / 3.0), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private ViewGroup.LayoutParams fullWidthParams() {
        // The full screen width, with no margin taken off, used for each card's root view.
        return new ViewGroup.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


}
