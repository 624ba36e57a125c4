/*
 * Lists message threads from TextManager in the first column and the chosen thread's messages in
 * the second, and any message row opens a reply dialog. open fills or refreshes the thread adapter
 * and calls openFirstMenu. A thread click stores the thread in mItem, loads its messages, marks it
 * read and calls openSecondMenu, and the dialog sends to the sender of that thread's latest
 * message. The two overrides at the end set mSecondMenuOpening before delegating to MenuOrb.
 */
package com.dalmefen.saolauncher.orb;

import android.Manifest;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.OrbListener;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.adapter.SMSAdapter;
import com.dalmefen.saolauncher.adapter.SMSThreadAdapter;
import com.dalmefen.saolauncher.view.SAODialog;
import com.dalmefen.textmanager.text.Text;
import com.dalmefen.textmanager.text.TextManager;
import com.dalmefen.textmanager.text.Thread;

import java.util.List;

/**
 * An orb to reveal all your SMS/MMS texts
 */
public class MessageOrb extends MenuOrb {
    private TextManager mSMSManager;
    private SMSThreadAdapter mAdapter1;
    private SMSAdapter mAdapter2;
    private Thread mItem;
    private boolean mSecondMenuOpening = false;

    /**
     * This method is static, so it hides Orb.getPermissions instead of overriding it; callers must
     * name MessageOrb to get this list.
     */
    public static String[] getPermissions() {
        return new String[]{
                Manifest.permission.READ_SMS,
                Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.RECEIVE_MMS,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.WAKE_LOCK,
        };
    }

    public MessageOrb(Context context, OrbListener listener, MainActivity.Side side) {
        super(context, listener, side);
        mSMSManager = TextManager.getInstance(context);
    }

    @Override
    public void open(View parent) {
        // Enable menu 1
        enableStub(mFirstMenu, R.id.messages_menu_stub);
        // The stub is inflated on the first open only; later opens find the layout that was
        // already inflated.
        final View orb = mFirstMenu.findViewById(R.id.messages_menu);

        // Threads are fetched again and unwrapped with get() on every open, on the UI thread that
        // open is annotated for.
        List<Thread> list = mSMSManager.getThreads().get();

        ListView listView = ((ListView) orb.findViewById(R.id.list));
        // The first open creates the adapter and scrolls it to the middle. Later opens reuse it,
        // first clearing any row still selected from the last visit (selectedItem != -1) and then
        // swapping in the new thread list.
        if (listView.getAdapter() == null) {
            mAdapter1 = new SMSThreadAdapter(getContext(), listView, list, getSide());
            listView.setAdapter(mAdapter1);
            mAdapter1.scrollToMiddle();
        } else {
            if (mAdapter1.selectedItem != -1) {
                mAdapter1.resetListView(mFirstMenu, null, getSide());
            }
            mAdapter1.updateData(list);
        }

        // The row count is the thread count, which loadMenu clamps to between 3 and 100 rows.
        openFirstMenu(parent, orb, list.size());
    }

    @Override
    protected void onFirstMenuItemClick(int position) {
        // Enable menu 2
        enableStub(mSecondMenu, R.id.messages_menu2_stub);
        View messages_menu = mSecondMenu.findViewById(R.id.messages_menu2);

        // mItem is kept for onSecondMenuItemClick, which replies to this thread.
        mItem = mAdapter1.getItem(position);

        List<Text> messages = mSMSManager.getMessages(mItem).get();

        ListView messageList = (ListView) messages_menu.findViewById(R.id.list);

        // Each thread click builds a new adapter, replacing whatever the second list showed
        // before.
        mAdapter2 = new SMSAdapter(getContext(), messageList, messages, getSide());
        messageList.setAdapter(mAdapter2);
        mAdapter2.scrollToMiddle();

        mSMSManager.markAsRead(mItem);

        openSecondMenu(messages_menu, position, messages.size());
    }

    @Override
    protected void onSecondMenuItemClick(int position) {
        // position is unused: every message row opens the same reply dialog, titled with the
        // display name of the sender of the thread's latest message.
        SAODialog dialog = new SAODialog(getContext());
        dialog.setTitle(mSMSManager.getSender(mItem.getLatestMessage()).get().getDisplayName());
        dialog.setMessageEditable(true);
        // The sender is looked up again when Send is pressed, and the text typed into the dialog
        // becomes the message body.
        dialog.setPositiveButton(R.string.popup_send, v -> MessageOrb.this.mSMSManager.send(new Text.Builder()
                .message(dialog.getMessage())
                .addRecipient(MessageOrb.this.mSMSManager.getSender(MessageOrb.this.mItem.getLatestMessage()).get())
                .build()));
        dialog.setNegativeButton(R.string.popup_cancel, null);
        dialog.show();
    }

    @Override
    protected void openFirstMenu(View parent, View orb, int size) {
        mSecondMenuOpening = false;
        super.openFirstMenu(parent, orb, size);
    }

    @Override
    protected void openSecondMenu(View layout2, int pos, int size) {
        mSecondMenuOpening = true;
        super.openSecondMenu(layout2, pos, size);
    }
}
