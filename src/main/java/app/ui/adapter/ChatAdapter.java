/*
 * Shows a chat-style list in a RecyclerView: row 0 is a title, and each later row n shows
 * messages[n - 1]. Every row uses the same card holder, whose inner LinearLayout is emptied and
 * refilled with a freshly inflated title or message view on each bind. A message is drawn on the
 * start side with a photo when its index equals Option.count; otherwise it is plain text on the
 * end side. An enabled start-side message first shows a progress indicator and switches to its
 * text a second later, then disables the option so later binds show the text at once.
 */
package app.ui.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.Option;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseActivity activity;
    /**
     * Keeps the caller's list rather than a copy, so item count and positions follow its current
     * contents and changes need the matching RecyclerView notify call.
     */
    private ArrayList<Option> messages;

    /**
     * Holds only the layout's parent container; all row content is added into it during binding.
     */
    private static class MessageHolder extends RecyclerView.ViewHolder {
        private final LinearLayout container;

        MessageHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.parent);
        }

        public LinearLayout getContainer() {
            return this.container;
        }
    }

    public ChatAdapter(BaseActivity activity, ArrayList<Option> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; each title and message view sets its own width to the screen
        // width.
        return new MessageHolder(LayoutInflater.from(this.activity).inflate(R.layout.layout_base_cardview, null));
    }

    // One extra row for the title at position 0.
    @Override
    public int getItemCount() {
        return this.messages.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // If the container is missing, the row stays as inflated and no content is added.
        LinearLayout l = ((MessageHolder) holder).getContainer();
        if (l != null) {
            // Clearing first matters because holders are recycled, and the previous row's view
            // would otherwise stay in the container alongside the new one.
            l.removeAllViews();
            if (position == 0) {
                View view = buildTitleView();
                if (view != null) {
                    l.addView(view);
                }
            } else {
                // Positions are shifted by one to skip the title row, so position 1 shows
                // messages[0].
                View view2 = buildMessageView(this.messages.get(position - 1));
                if (view2 != null) {
                    l.addView(view2);
                }
            }
        }
    }

    private View buildTitleView() {
        try {
            View view = LayoutInflater.from(this.activity).inflate(R.layout.item_chat_title, null);
            // Width is the full screen width in pixels and height is -2, the WRAP_CONTENT value. A
            // failed inflate returns null, and the row stays empty.
            view.setLayoutParams(new ViewGroup.LayoutParams(this.activity.getResources().getDisplayMetrics().widthPixels, -2));
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private View buildMessageView(final Option option) {
        try {
            View view = LayoutInflater.from(this.activity).inflate(R.layout.item_chat, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(this.activity.getResources().getDisplayMetrics().widthPixels, -2));
            ImageView ivStartPhoto = view.findViewById(R.id.iv_photo_start);
            View rlStartContent = view.findViewById(R.id.rl_content_start);
            final TextView tvStartContent = view.findViewById(R.id.tv_content_start);
            TextView tvStartTemp = view.findViewById(R.id.tv_content_start_temp);
            final View pbStartContent = view.findViewById(R.id.pb_content_start);
            TextView tvEndContent = view.findViewById(R.id.tv_content_end);
            // Start-side messages (index equal to Option.count) show the photo and start bubble
            // and blank the end text, and other messages do the reverse, so a bound view never
            // shows both sides.
            if (option.getIndex() == Option.count) {
                ivStartPhoto.setVisibility(View.VISIBLE);
                rlStartContent.setVisibility(View.VISIBLE);
                // The temporary start text gets the title at once, even while the main start text
                // is hidden behind the progress indicator.
                tvStartTemp.setText(option.getTitle());
                tvEndContent.setVisibility(View.GONE);
                tvEndContent.setText("");
                if (option.isEnabled()) {
                    // Show a progress indicator for a second before revealing the message.
                    tvStartContent.setVisibility(View.GONE);
                    tvStartContent.setText(option.getTitle());
                    pbStartContent.setVisibility(View.VISIBLE);
                    // Handler() binds to the calling thread's looper, the main thread during
                    // binding, so the delayed runnable updates views there. It acts only on this
                    // inflated view; if the row is rebound within the second, the new view still
                    // sees the option enabled and starts its own delay.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            tvStartContent.setVisibility(View.VISIBLE);
                            tvStartContent.setText(option.getTitle());
                            pbStartContent.setVisibility(View.GONE);
                            // Disabling the option makes every later bind take the immediate
                            // branch below.
                            option.setEnabled(false);
                        }
                    }, 1000);
                } else {
                    tvStartContent.setVisibility(View.VISIBLE);
                    tvStartContent.setText(option.getTitle());
                    pbStartContent.setVisibility(View.GONE);
                }
            } else {
                ivStartPhoto.setVisibility(View.INVISIBLE);
                rlStartContent.setVisibility(View.GONE);
                tvStartContent.setText("");
                tvEndContent.setVisibility(View.VISIBLE);
                tvEndContent.setText(option.getTitle());
            }
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
