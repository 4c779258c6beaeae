/*
 * An ArrayAdapter over Messenger rows for both message screens. The conversation flag picks whose
 * name each row shows, formatted with R.string.at. Rows read as 0 get bold text.
 */
package bdi.ryarenga.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bdi.ryarenga.R;
import bdi.ryarenga.model.Messenger;

import java.util.ArrayList;

/**
 * Message rows: in a conversation each row names its sender, in the list of conversations the
 * other party. Unread messages are bold.
 */
public class MessengerAdapter extends ArrayAdapter<Messenger> {
    /**
     * true: the row shows the sender (inside a conversation). false: it shows otherParty (list of
     * conversations).
     */
    private boolean conversation;

    public MessengerAdapter(Context context, boolean conversation) {
        super(context, R.layout.messenger_row, new ArrayList<Messenger>());
        this.conversation = conversation;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as is; every field is set again below, so nothing from the
        // previous item remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.messenger_row, parent, false);
        Messenger messenger = getItem(position);
        String name = conversation ? messenger.getSender() : otherParty(getContext(), messenger);
        ((TextView) view.findViewById(R.id.messenger_name)).setText(getContext().getString(R.string.at, name));
        ((TextView) view.findViewById(R.id.messenger_date)).setText(messenger.getDate());
        TextView text = view.findViewById(R.id.messenger_text);
        text.setText(messenger.getMessage());
        // Read is stored as an int: 0 is unread and shown bold, and any other value is normal.
        text.setTypeface(null, messenger.getRead() == 0 ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }

    /**
     * The user the current user talks with in this message.
     */
    public static String otherParty(Context context, Messenger messenger) {
        // If the logged-in user sent the message, the answer is its receiver; otherwise it is the
        // sender. The comparison is case-sensitive.
        return messenger.getSender().equals(Utils.user(context)) ? messenger.getReceiver() : messenger.getSender();
    }
}
